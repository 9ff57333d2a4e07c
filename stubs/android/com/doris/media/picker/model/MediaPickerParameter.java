// Stand-in for the media picker's MediaPickerParameter (com.doris.media.picker, not served): what to pick and how many.
package com.doris.media.picker.model;

public class MediaPickerParameter {

    private int max = 1;
    private int requestCode;
    private boolean gif;

    public MediaPickerParameter max(int max) {
        this.max = max;
        return this;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public MediaPickerParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** Only GIF images. */
    public MediaPickerParameter gif() {
        gif = true;
        return this;
    }

    public int getMax() {
        return max;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public boolean isGif() {
        return gif;
    }
}
