/*
 * Takes the game path from the launching intent, makes it the only entry of recentpath.xml, and
 * narrows the storage paths to the game's directory. Start attempts are timed on the main looper
 * and then run on the GL thread. Each outcome posts back to the main looper to fade the overlay,
 * so mLoadingOverlay is changed on the main thread while mRetryCount is incremented on the GL
 * thread. The static block loads kr2_launcher when the class initializes, before any instance's
 * onLoadNativeLibraries runs.
 */
package org.zalsavan.kirikiri2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * 直接启动游戏的 Activity
 *
 * 流程:
 * 1. onCreate: 读取 gamePath，写入 recentpath.xml
 * 2. 在内容视图之上叠加 loading overlay
 * 3. 延迟 3 秒后通过 runOnGLThread 调用 nativeStartGame
 * 4. 如果失败，最多重试 5 次，每次延迟 1 秒
 * 5. 成功后延迟 1.5 秒淡出 loading overlay
 */
public class KR2DirectLaunchActivity extends KR2Activity {

    private static final String TAG = "KR2DirectLaunch";

    /** 首次启动延迟 (ms) */
    private static final long INITIAL_DELAY_MS = 3000;
    /** 重试间隔 (ms) */
    private static final long RETRY_INTERVAL_MS = 1000;
    /** 最大重试次数 */
    private static final int MAX_RETRIES = 5;
    /** 成功后淡出前延迟 (ms) */
    private static final long EXTRA_HOLD_MS = 1500;
    /** 淡出动画时长 (ms) */
    private static final long FADE_OUT_DURATION_MS = 500;

    /**
     * Null when the intent lacks "gamePath"; then no XML is written, no overlay is shown, no start
     * is scheduled and storage paths come from the parent.
     */
    private String mGamePath;
    private View mLoadingOverlay;
    /**
     * Retries already scheduled; with MAX_RETRIES at 5 there are at most six nativeStartGame calls
     * (counts 0 through 5) before the overlay is hidden.
     */
    private int mRetryCount = 0;

    @Override
    public String[] getStoragePath() {
        if (mGamePath != null) {
            File f = new File(mGamePath);
            // A file path yields its parent, e.g. "/sdcard/game/data.xp3" gives "/sdcard/game"; a
            // bare name has no parent, so null falls through to the parent's paths.
            String dir = f.isDirectory() ? f.getAbsolutePath() : f.getParent();
            if (dir != null) return new String[]{ dir };
        }
        return super.getStoragePath();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            mGamePath = intent.getStringExtra("gamePath");
        }

        Log.i(TAG, "onCreate - gamePath: " + mGamePath);

        if (mGamePath != null) {
            // Runs before super.onCreate, so the file already exists when the parent's setup
            // starts.
            writeRecentPathXml(mGamePath);
        }

        super.onCreate(savedInstanceState);

        if (mGamePath != null) {
            // Added after super.onCreate, the overlay comes after any content the parent placed in
            // the FrameLayout and is drawn on top of it.
            showLoadingOverlay();
            scheduleStartGame(INITIAL_DELAY_MS);
        }
    }

    private void writeRecentPathXml(String gamePath) {
        File prefDir = new File(getFilesDir(), ".preference");
        if (!prefDir.exists()) {
            // The mkdirs result is not checked; if the directory is missing, the FileWriter below
            // throws and the IOException is only logged.
            prefDir.mkdirs();
        }
        File xmlFile = new File(prefDir, "recentpath.xml");

        // & must be replaced first. Otherwise "a<b" would become "a&amp;lt;b" instead of "a&lt;b".
        String escaped = gamePath
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");

        // The false flag truncates, so the file always holds exactly one Item, e.g. "/sdcard/A&B"
        // is written as Path="/sdcard/A&amp;B".
        try (FileWriter writer = new FileWriter(xmlFile, false)) {
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            writer.write("<RecentPathList>\n");
            writer.write("\t<Item Path=\"" + escaped + "\"/>\n");
            writer.write("</RecentPathList>\n");
            writer.flush();
            Log.i(TAG, "Wrote recentpath.xml: " + xmlFile.getAbsolutePath());
        } catch (IOException e) {
            Log.e(TAG, "Failed to write recentpath.xml", e);
        }
    }

    private void scheduleStartGame(long delayMs) {
        Log.i(TAG, "Scheduling start in " + delayMs + "ms (attempt " + (mRetryCount + 1) + ")");

        // A new Handler per call; the delay is measured on the main looper, and the actual call
        // then waits until the GL thread drains its queue.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // 通过 GL 线程调用 nativeStartGame
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        invokeNativeStart();
                    }
                });
            }
        }, delayMs);
    }

    private void invokeNativeStart() {
        try {
            Log.i(TAG, "Calling nativeStartGame on GL thread...");
            // Static native method bound from kr2_launcher, which the static block loads.
            boolean success = nativeStartGame(mGamePath);
            Log.i(TAG, "nativeStartGame result: " + success);

            if (success) {
                scheduleHideOverlay(EXTRA_HOLD_MS);
            } else if (mRetryCount < MAX_RETRIES) {
                mRetryCount++;
                scheduleStartGame(RETRY_INTERVAL_MS);
            } else {
                scheduleHideOverlay(0);
            }
        } catch (Throwable t) {
            Log.e(TAG, "nativeStartGame exception", t);
            // An exception is handled exactly like a false result, using the same retry budget.
            if (mRetryCount < MAX_RETRIES) {
                mRetryCount++;
                scheduleStartGame(RETRY_INTERVAL_MS);
            } else {
                // Once retries are exhausted the overlay is removed at once, with no error shown
                // to the user.
                scheduleHideOverlay(0);
            }
        }
    }

    private void scheduleHideOverlay(long delayMs) {
        // Posted to the main looper because the overlay is a view and this may be called from the
        // GL thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoadingOverlay();
            }
        }, delayMs);
    }

    // 加载遮罩层

    private void showLoadingOverlay() {
        FrameLayout root = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);

        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        container.setBackgroundColor(Color.parseColor("#1A1A2E"));
        // Being clickable and focusable, the overlay takes touches and focus, so the game views
        // beneath get no input while it is visible.
        container.setClickable(true);
        container.setFocusable(true);

        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(dp(48), dp(48));
        pbParams.bottomMargin = dp(16);
        container.addView(progressBar, pbParams);

        TextView textView = new TextView(this);
        textView.setText("正在启动游戏...");
        textView.setTextColor(Color.parseColor("#E0E0E0"));
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        container.addView(textView);

        root.addView(container, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        mLoadingOverlay = container;
    }

    private void hideLoadingOverlay() {
        // Null when the overlay was never shown or has already been removed, making the call a
        // no-op.
        if (mLoadingOverlay == null) return;

        mLoadingOverlay.animate()
                .alpha(0f)
                .setDuration(FADE_OUT_DURATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The overlay is nulled after removal so later hide calls return early.
                        if (mLoadingOverlay != null && mLoadingOverlay.getParent() != null) {
                            ((ViewGroup) mLoadingOverlay.getParent()).removeView(mLoadingOverlay);
                            mLoadingOverlay = null;
                        }
                    }
                })
                .start();
    }

    private int dp(int value) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 48dp at density 1.33
        // gives 63.84 + 0.5, which becomes 64.
        return (int) (value * density + 0.5f);
    }

    // ── JNI ──

    private static native boolean nativeStartGame(String gamePath);

    static {
        // Runs once at class initialization, before any subclass loads its own engine library.
        System.loadLibrary("kr2_launcher");
    }
}
