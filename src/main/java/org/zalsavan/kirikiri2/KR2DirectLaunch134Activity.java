/*
 * Tries to load krkr2_134 first and, if it cannot be linked, falls back to the parent's library
 * loading; the launch flow itself is inherited.
 */
package org.zalsavan.kirikiri2;

import android.util.Log;

/**
 * 1.3.4 版启动 Activity
 *
 * 加载 1.3.4 引擎库 (libkrkr2_134)，
 * 复用 KR2DirectLaunchActivity 的完整启动流程。
 */
public class KR2DirectLaunch134Activity extends KR2DirectLaunchActivity {

    private static final String TAG = "KR2Launch134";

    @Override
    public void onLoadNativeLibraries() {
        try {
            System.loadLibrary("krkr2_134");
            Log.i(TAG, "Loaded krkr2_134 (1.3.4 engine)");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "krkr2_134 not available, falling back to default", e);
            super.onLoadNativeLibraries();
        }
    }
}
