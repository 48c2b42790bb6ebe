package com.badlogic.gdx.backends.android;

import java.io.File;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.badlogic.gdx.files.FileHandle;

/**
 * Stand-in for libGDX's Android backend files (com.badlogic.gdx.backends.android.DefaultAndroidFiles):
 * internal files are the APK assets, local files the app's files folder and external files the app's
 * external files folder.
 */
public class DefaultAndroidFiles implements AndroidFiles {
    protected final String externalFilesPath;
    protected final String localpath;
    protected final AssetManager assets;

    public DefaultAndroidFiles(AssetManager assets, ContextWrapper contextWrapper, boolean useExternalFiles) {
        this.assets = assets;
        String localPath = contextWrapper.getFilesDir().getAbsolutePath();
        this.localpath = localPath.endsWith("/") ? localPath : localPath + "/";
        File externalFilesDir = useExternalFiles ? contextWrapper.getExternalFilesDir(null) : null;
        if (externalFilesDir != null) {
            String externalPath = externalFilesDir.getAbsolutePath();
            this.externalFilesPath = externalPath.endsWith("/") ? externalPath : externalPath + "/";
        } else {
            this.externalFilesPath = null;
        }
    }

    /**
     * In this stub, internal handles always come straight from the APK assets. libGDX instead
     * first looks in an APK expansion file, when one has been set, and returns the file from there
     * if the file exists in it.
     */
    @Override
    public FileHandle getFileHandle(String path, FileType type) {
        return new AndroidFileHandle(type == FileType.Internal ? assets : null, path, type);
    }

    @Override
    public FileHandle classpath(String path) {
        return new AndroidFileHandle(null, path, FileType.Classpath);
    }

    /**
     * This stub never checks an APK expansion file, unlike libGDX, which serves an internal path
     * from a set expansion file when the path exists there.
     */
    @Override
    public FileHandle internal(String path) {
        return new AndroidFileHandle(assets, path, FileType.Internal);
    }

    @Override
    public FileHandle external(String path) {
        return new AndroidFileHandle(null, path, FileType.External);
    }

    @Override
    public FileHandle absolute(String path) {
        return new AndroidFileHandle(null, path, FileType.Absolute);
    }

    @Override
    public FileHandle local(String path) {
        return new AndroidFileHandle(null, path, FileType.Local);
    }

    @Override
    public String getExternalStoragePath() {
        return externalFilesPath;
    }

    @Override
    public boolean isExternalStorageAvailable() {
        return externalFilesPath != null;
    }

    @Override
    public String getLocalStoragePath() {
        return localpath;
    }

    @Override
    public boolean isLocalStorageAvailable() {
        return true;
    }
}
