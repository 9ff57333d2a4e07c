package com.daltero.trasform.gj;

import android.app.Application;

import org.litepal.LitePal;

import java.io.File;

import rxhttp.wrapper.param.RxHttp;

public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public static App getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LitePal.initialize(this);
        RxHttp.setBaseUrl(getString(R.string.server_url));
    }

    /**
     * A folder under the app's external files dir (the internal files dir when there is none),
     * created if absent.
     */
    private String dir(String name) {
        File root = getExternalFilesDir(null);
        File dir = new File(root != null ? root : getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public String getImagePath() {
        return dir("image");
    }

    public String getOutputDir() {
        return dir("output");
    }

    public String getPdfDir() {
        return dir("pdf");
    }

    public String getResPath() {
        return dir("res");
    }

    public String cacheDirPath() {
        return dir("cache");
    }

    public String getAlbumPath() {
        return dir("album");
    }

    public String getFilePath() {
        return dir("file");
    }
}
