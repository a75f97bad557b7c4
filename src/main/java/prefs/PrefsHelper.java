package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.taskstore.TaskStore;

/** The downloader's preferences (TaskStore.getSharedPreferences) under another name. */
public final class PrefsHelper {
    private PrefsHelper() {
    }

    public static SharedPreferences getPrefs(Context context) {
        return TaskStore.getSharedPreferences(context);
    }
}
