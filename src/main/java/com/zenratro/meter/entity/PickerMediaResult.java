/*
 * Carries the outcome of one pick request, tagged with its request code. isPicker starts false and
 * becomes true only when addData runs, which also replaces any earlier entries with a copy of the
 * given list.
 */
package com.zenratro.meter.entity;

import java.util.ArrayList;

public class PickerMediaResult {
    private final int requestCode;
    private final ArrayList<MediaModel> resultData = new ArrayList<>();
    private boolean isPicker = false;

    public PickerMediaResult(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public ArrayList<MediaModel> getResultData() {
        return resultData;
    }

    public boolean isPicker() {
        return isPicker;
    }

    public void addData(ArrayList<MediaModel> resultData) {
        this.isPicker = true;
        this.resultData.clear();
        this.resultData.addAll(resultData);
    }
}
