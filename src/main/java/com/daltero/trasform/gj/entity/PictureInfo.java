package com.daltero.trasform.gj.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture being worked on: its source path, the output written for it (desPath) and what the
 * screens show about it.
 */
public class PictureInfo implements Parcelable {

    private String picPath;
    private String desPath;
    private String showName;
    /** The file's extension, e.g. "jpg". */
    private String format;
    private int width;
    private int height;
    /** "WxH" */
    private String sizeInfo;
    /** The file size as text. */
    private String length;
    private int frameCount;
    private int compressIndex;
    private int compressWidth;
    private int compressHeight;

    public PictureInfo() {
    }

    protected PictureInfo(Parcel in) {
        picPath = in.readString();
        desPath = in.readString();
        showName = in.readString();
        format = in.readString();
        width = in.readInt();
        height = in.readInt();
        sizeInfo = in.readString();
        length = in.readString();
        frameCount = in.readInt();
        compressIndex = in.readInt();
        compressWidth = in.readInt();
        compressHeight = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picPath);
        dest.writeString(desPath);
        dest.writeString(showName);
        dest.writeString(format);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(sizeInfo);
        dest.writeString(length);
        dest.writeInt(frameCount);
        dest.writeInt(compressIndex);
        dest.writeInt(compressWidth);
        dest.writeInt(compressHeight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PictureInfo> CREATOR = new Creator<PictureInfo>() {
        @Override
        public PictureInfo createFromParcel(Parcel in) {
            return new PictureInfo(in);
        }

        @Override
        public PictureInfo[] newArray(int size) {
            return new PictureInfo[size];
        }
    };

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getDesPath() {
        return desPath;
    }

    public void setDesPath(String desPath) {
        this.desPath = desPath;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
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

    public String getSizeInfo() {
        return sizeInfo;
    }

    public void setSizeInfo(String sizeInfo) {
        this.sizeInfo = sizeInfo;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public int getCompressIndex() {
        return compressIndex;
    }

    public void setCompressIndex(int compressIndex) {
        this.compressIndex = compressIndex;
    }

    public int getCompressWidth() {
        return compressWidth;
    }

    public void setCompressWidth(int compressWidth) {
        this.compressWidth = compressWidth;
    }

    public int getCompressHeight() {
        return compressHeight;
    }

    public void setCompressHeight(int compressHeight) {
        this.compressHeight = compressHeight;
    }
}
