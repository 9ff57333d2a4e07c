package com.daltero.trasform.gj.entity;

import org.litepal.crud.LitePalSupport;

/** A saved file in the history list. */
public class RecordModel extends LitePalSupport {

    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
