package com.daltero.trasform.app.util;

import android.graphics.BitmapFactory;

import com.daltero.trasform.gj.entity.PictureInfo;

public class PictureInfoUtils {

    public static PictureInfo buildPictureInfo(String path) {
        PictureInfo info = new PictureInfo();
        info.setPicPath(path);
        String name = FileUtils.getFileName(path);
        int dot = name.lastIndexOf('.');
        info.setShowName(dot < 0 ? name : name.substring(0, dot));
        info.setFormat(FileUtils.getFileExtension(path));
        int[] size = getImageSize(path);
        if (size != null) {
            info.setWidth(size[0]);
            info.setHeight(size[1]);
        }
        info.setSizeInfo(info.getWidth() + "x" + info.getHeight());
        info.setLength(FileUtils.getFileSizeText(path));
        return info;
    }

    /** [width, height] read from the file's bounds, or null when it is no image. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new int[]{options.outWidth, options.outHeight};
    }
}
