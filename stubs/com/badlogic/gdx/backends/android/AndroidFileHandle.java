/*
 * Reads, lists, sizes and probes internal files through the AssetManager much as libGDX's Android
 * handle does. Unlike that handle, it does not override the filtered and suffix forms of list(),
 * so on internal files those forms fall to FileHandle's java.io.File code instead of the assets.
 */
package com.badlogic.gdx.backends.android;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * Stand-in for libGDX's Android backend file handle (com.badlogic.gdx.backends.android.AndroidFileHandle):
 * internal files are read and listed through the APK's AssetManager, local files live in the app's
 * files folder, the other types are plain files.
 */
public class AndroidFileHandle extends FileHandle {
    /** The asset manager, or null if this is not an internal file. */
    private final AssetManager assets;

    AndroidFileHandle(AssetManager assets, String fileName, FileType type) {
        super(fileName.replace('\\', '/'), type);
        this.assets = assets;
    }

    AndroidFileHandle(AssetManager assets, File file, FileType type) {
        super(file, type);
        this.assets = assets;
    }

    @Override
    public FileHandle child(String name) {
        name = name.replace('\\', '/');
        if (file.getPath().length() == 0) return new AndroidFileHandle(assets, new File(name), type);
        return new AndroidFileHandle(assets, new File(file, name), type);
    }

    @Override
    public FileHandle sibling(String name) {
        name = name.replace('\\', '/');
        if (file.getPath().length() == 0) throw new GdxRuntimeException("Cannot get the sibling of the root.");
        return Gdx.files.getFileHandle(new File(file.getParent(), name).getPath(), type);
    }

    @Override
    public FileHandle parent() {
        File parent = file.getParentFile();
        if (parent == null) parent = new File(type == FileType.Absolute ? "/" : "");
        return new AndroidFileHandle(assets, parent, type);
    }

    @Override
    public InputStream read() {
        if (type == FileType.Internal) {
            try {
                return assets.open(file.getPath());
            } catch (IOException ex) {
                throw new GdxRuntimeException("Error reading file: " + file + " (" + type + ")", ex);
            }
        }
        return super.read();
    }

    @Override
    public FileHandle[] list() {
        if (type == FileType.Internal) {
            try {
                String[] relativePaths = assets.list(file.getPath());
                FileHandle[] handles = new FileHandle[relativePaths.length];
                for (int i = 0; i < handles.length; i++)
                    handles[i] = new AndroidFileHandle(assets, new File(file, relativePaths[i]), type);
                return handles;
            } catch (IOException ex) {
                throw new GdxRuntimeException("Error listing children: " + file + " (" + type + ")", ex);
            }
        }
        return super.list();
    }

    @Override
    public boolean isDirectory() {
        if (type == FileType.Internal) {
            try {
                return assets.list(file.getPath()).length > 0;
            } catch (IOException ex) {
                return false;
            }
        }
        return super.isDirectory();
    }

    @Override
    public boolean exists() {
        if (type == FileType.Internal) {
            try {
                assets.open(file.getPath()).close();
                return true;
            } catch (IOException ex) {
                // Not a file; a folder of the assets exists when it lists anything.
                return isDirectory();
            }
        }
        return super.exists();
    }

    @Override
    public long length() {
        if (type == FileType.Internal) {
            // Compressed assets have no file descriptor; the base class then counts the stream.
            try (AssetFileDescriptor fileDescriptor = assets.openFd(file.getPath())) {
                return fileDescriptor.getLength();
            } catch (IOException ignored) {
            }
        }
        return super.length();
    }

    @Override
    public File file() {
        if (type == FileType.Local) return new File(Gdx.files.getLocalStoragePath(), file.getPath());
        return super.file();
    }
}
