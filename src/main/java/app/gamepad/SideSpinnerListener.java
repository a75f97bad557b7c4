/*
 * Shows the given side view only while the spinner's selected entry in sides equals "right"; any
 * other entry, including null, hides it with GONE.
 */
package app.gamepad;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class SideSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final LinearLayout sideView;
    public final List sides;

    public SideSpinnerListener(LinearLayout sideView, List sides) {
        this.sideView = sideView;
        this.sides = sides;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        this.sideView.setVisibility(Intrinsics.areEqual(this.sides.get(position), "right") ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {}
}
