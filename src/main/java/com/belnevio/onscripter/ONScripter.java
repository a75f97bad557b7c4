/*
 * Adds the native entry point that sets up engine callbacks to SDLActivity.
 */
package com.belnevio.onscripter;

import org.libsdl.app.SDLActivity;

public abstract class ONScripter extends SDLActivity {
    public native int nativeInitJavaCallbacks();
}
