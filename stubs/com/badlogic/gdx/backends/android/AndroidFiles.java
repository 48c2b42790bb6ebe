package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.Files;

/**
 * Stand-in for libGDX's Android backend files interface (com.badlogic.gdx.backends.android.AndroidFiles),
 * the type AndroidApplication.createFiles() hands back. APK expansion files are not served here.
 */
public interface AndroidFiles extends Files {
}
