/*
 * Describes one saved sound-level record that LitePal stores as a table row and that Android can
 * pass between components as a Parcelable. Level readings, time, location and file path are kept
 * as strings, and an int type picks the record kind. writeToParcel and the Parcel constructor form
 * a pair: the constructor must read fields in exactly the order they were written, so a field
 * added to one has to be added at the same position in the other.
 */
package com.zenratro.meter.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.litepal.crud.LitePalSupport;

public class DecibelsModel extends LitePalSupport implements Parcelable {

    /**
     * Boxed so that a record can carry no id; the parcel code keeps that null apart from any
     * number.
     */
    private Long id;
    private String avg, min, max, db, time;
    // 0：测量值；1：视频；2：图片
    private int type;
    private String filePath;
    private String location;
    private List<Float> dbList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A flag byte comes before the id: a null id writes just 0, while id 42 writes 1 and then
        // 42, so the reader knows whether a long follows.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.id);
        }
        dest.writeString(this.avg);
        dest.writeString(this.min);
        dest.writeString(this.max);
        dest.writeString(this.db);
        dest.writeString(this.time);
        dest.writeInt(this.type);
        dest.writeString(this.filePath);
        dest.writeString(this.location);
    }

    public DecibelsModel() {
    }

    protected DecibelsModel(Parcel in) {
        // Mirrors the flag byte: 0 gives a null id without reading a long, and any other value
        // reads the long that follows.
        id = in.readByte() == 0 ? null : Long.valueOf(in.readLong());
        this.avg = in.readString();
        this.min = in.readString();
        this.max = in.readString();
        this.db = in.readString();
        this.time = in.readString();
        this.type = in.readInt();
        this.filePath = in.readString();
        this.location = in.readString();
    }

    /**
     * Android rebuilds instances through this public static field, which hands each parcel to the
     * protected constructor.
     */
    public static final Creator<DecibelsModel> CREATOR = new Creator<DecibelsModel>() {
        @Override
        public DecibelsModel createFromParcel(Parcel source) {
            return new DecibelsModel(source);
        }

        @Override
        public DecibelsModel[] newArray(int size) {
            return new DecibelsModel[size];
        }
    };

    public String getAvg() {
        return avg;
    }

    public void setAvg(String avg) {
        this.avg = avg;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getDb() {
        return db;
    }

    public void setDb(String db) {
        this.db = db;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public List<Float> getDbList() {
        return dbList;
    }

    public void setDbList(List<Float> dbList) {
        this.dbList = dbList;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
