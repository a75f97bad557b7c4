/*
 * Artemis activity variant that loads the artemis-compatible native library.
 */
package com.priratec;

/**
 * 加载 `artemis-compatible` so 的兼容变体。
 */
public final class ArtemisGameActivityV2 extends ArtemisGameActivity {
    @Override
    public void loadNativeLibrary() {
        System.loadLibrary("artemis-compatible");
    }
}
