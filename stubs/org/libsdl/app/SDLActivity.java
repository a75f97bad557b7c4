// Stand-in for SDL2's org.libsdl.app.SDLActivity: it loads the libraries, shows the surface SDL draws
// on and starts the engine's main with getArguments(); what the app hands SDL's native side
// (environment, key presses, the main call) goes to the log.
package org.libsdl.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.Arrays;

public class SDLActivity extends Activity {
    private static final String TAG = "SDL";

    public static void nativeSetenv(String name, String value) {
        Log.i(TAG, "setenv " + name + "=" + value);
    }

    public static void onNativeKeyDown(int keycode) {
        Log.i(TAG, "key down " + keycode);
    }

    public static void onNativeKeyUp(int keycode) {
        Log.i(TAG, "key up " + keycode);
    }

    public String[] getLibraries() {
        return new String[]{"SDL2", "main"};
    }

    public void loadLibraries() {
        for (String lib : getLibraries()) {
            System.loadLibrary(lib);
        }
    }

    public String[] getArguments() {
        return new String[0];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A library that fails to load throws out of onCreate here, whereas SDL's activity catches
        // the error and shows a dialog.
        loadLibraries();
        // A plain black FrameLayout, not SDL's SurfaceView, so nothing is drawn on it.
        FrameLayout surface = new FrameLayout(this);
        surface.setBackgroundColor(Color.BLACK);
        setContentView(surface);
        Log.i(TAG, "main " + Arrays.toString(getArguments()));
    }
}
