// Stand-in for the media picker's MediaPickerResult (com.doris.media.picker, not served): the picked files.
package com.doris.media.picker.result;

import com.doris.media.picker.model.MediaModel;

import java.util.ArrayList;

public class MediaPickerResult {

    private final int requestCode;
    private final ArrayList<MediaModel> data;

    public MediaPickerResult(int requestCode, ArrayList<MediaModel> data) {
        this.requestCode = requestCode;
        this.data = data;
    }

    /** False when the pick was cancelled or brought nothing. */
    public boolean isPicker() {
        return !data.isEmpty();
    }

    public int getRequestCode() {
        return requestCode;
    }

    public ArrayList<MediaModel> getData() {
        return data;
    }

    public ArrayList<String> getPathData() {
        ArrayList<String> paths = new ArrayList<>();
        for (MediaModel m : data) {
            paths.add(m.getPath());
        }
        return paths;
    }

    public String getFirstPath() {
        return data.isEmpty() ? null : data.get(0).getPath();
    }
}
