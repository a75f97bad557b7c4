/*
 * Artemis activity variant that loads the artemis-compatible-v2 native library instead.
 */
package com.priratec;

/**
 * 加载 `artemis-compatible-v2` so 的兼容变体。
 */
public final class ArtemisGameActivityV3 extends ArtemisGameActivity {
    @Override
    public void loadNativeLibrary() {
        System.loadLibrary("artemis-compatible-v2");
    }
}
