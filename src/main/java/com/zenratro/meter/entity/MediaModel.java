package com.zenratro.meter.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One image, video or audio file from the media store. Parcelable for the picker's launch extra,
 * Serializable for its result extra (an ArrayList of these).
 */
public class MediaModel implements Parcelable, Serializable {

    /**
     * Fixed so a serialized result extra still reads back after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private String path;
    private String name;
    private long sizeV; // 字节数
    private String size; // 格式化后的大小
    private String mimeType;
    private int width;
    private int height;
    // 0：图片；1：音频；2：视频
    private int flag;
    private long duration; // 毫秒
    private String durationText; // mm:ss

    public MediaModel() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSizeV() {
        return sizeV;
    }

    public void setSizeV(long sizeV) {
        this.sizeV = sizeV;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getDurationText() {
        return durationText;
    }

    /**
     * Both are set together so durationText stays in step with duration, e.g. 75000 ms with 01:15.
     */
    public void setDuration(long duration, String durationText) {
        this.duration = duration;
        this.durationText = durationText;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected MediaModel(Parcel in) {
        this.path = in.readString();
        this.name = in.readString();
        this.sizeV = in.readLong();
        this.size = in.readString();
        this.mimeType = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.flag = in.readInt();
        this.duration = in.readLong();
        this.durationText = in.readString();
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must keep the field order of the Parcel constructor; a new field goes at the same place
        // in both.
        dest.writeString(this.path);
        dest.writeString(this.name);
        dest.writeLong(this.sizeV);
        dest.writeString(this.size);
        dest.writeString(this.mimeType);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.flag);
        dest.writeLong(this.duration);
        dest.writeString(this.durationText);
    }

    /**
     * Parcelable requires this public static field named CREATOR to rebuild the object.
     */
    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel source) {
            return new MediaModel(source);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };
}
