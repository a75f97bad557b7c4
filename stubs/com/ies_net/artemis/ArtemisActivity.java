// Stand-in for the Artemis engine's ArtemisActivity (a NativeActivity): like NativeActivity it hands
// the engine its data folders, here to the log, and shows the surface the engine draws on. The
// engine library is loaded by the subclass.
package com.ies_net.artemis;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

public class ArtemisActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("ArtemisActivity", "internalDataPath=" + getFilesDir() + " externalDataPath=" + getExternalFilesDir(null));
        // Unlike NativeActivity, this onCreate loads and starts no native code; the surface is a
        // plain black view.
        FrameLayout surface = new FrameLayout(this);
        surface.setBackgroundColor(Color.BLACK);
        setContentView(surface);
    }
}
