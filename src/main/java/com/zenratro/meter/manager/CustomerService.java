package com.zenratro.meter.manager;

import com.zenratro.meter.App;
import com.zenratro.meter.R;

/**
 * The support contact shown on the about page.
 */
public class CustomerService {

    public static String qqNumber;

    public static void init() {
        qqNumber = App.getContext().getString(R.string.qq_number);
    }
}
