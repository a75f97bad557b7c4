// Stand-in for Kirikiroid2's KR2Activity, the Java side of the KiriKiri2 engine (a cocos2d-x
// activity): it loads the engine's native libraries and shows the surface the engine draws on.
package org.zalsavan.kirikiri2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.widget.FrameLayout;

public class KR2Activity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLoadNativeLibraries();
        FrameLayout surface = new FrameLayout(this);
        surface.setBackgroundColor(Color.BLACK);
        setContentView(surface);
    }

    /** The engine library itself is the one the subclasses load. */
    public void onLoadNativeLibraries() {
    }

    /** The folders the engine lists games from. */
    public String[] getStoragePath() {
        return new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()};
    }
}
