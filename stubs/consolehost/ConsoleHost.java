// Console host: stands in for Flutter's Dart side, which can't run here. It runs MainActivity in
// Robolectric (the Android host), reads commands from standard input, sends method calls through the
// Flutter stand-in's messenger to the handlers MainActivity registered, prints their replies and
// every call the app sends to Dart, and runs the activities and services the app starts.
package consolehost;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.torrevik.belnevio.MainActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsoleHost implements BinaryMessenger {
  private static final String END = "\u0000end";
  private final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
  private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
  private final List<ServiceController<? extends Service>> services = new ArrayList<>();
  private final Map<Integer, Intent> pendingResults = new LinkedHashMap<>();
  private ShadowApplication app;

  public static void main(String[] args) {
    System.setProperty("robolectric.usePreinstrumentedJars", "false");
    org.junit.runner.Result result = new JUnitCore().run(ConsoleHost.class);
    for (org.junit.runner.notification.Failure failure : result.getFailures()) {
      System.out.println("host failed: " + failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void run() throws Exception {
    ShadowLog.stream = System.err;
    DartExecutor.dartSide = this;
    app = shadowOf(RuntimeEnvironment.getApplication());
    // As on a device: a primary external storage volume (Environment.isExternalStorageManager asks for it),
    // and all-files access not yet granted.
    ShadowEnvironment.addExternalDir("emulated");
    android.app.Application application = RuntimeEnvironment.getApplication();
    shadowOf(application.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
        application.getApplicationInfo().uid, application.getPackageName(), AppOpsManager.MODE_DEFAULT);
    Thread reader = new Thread(() -> {
      try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
        for (String line; (line = in.readLine()) != null; ) {
          lines.add(line);
        }
      } catch (Exception ignored) {
      }
      lines.add(END);
    }, "console-stdin");
    reader.setDaemon(true);
    reader.start();
    launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    System.out.println("ready");
    while (true) {
      String line = lines.poll(50, TimeUnit.MILLISECONDS);
      if (END.equals(line)) {
        break;
      }
      if (line != null && !line.isBlank()) {
        try {
          if (!handle(line.trim())) {
            break;
          }
        } catch (Exception e) {
          System.out.println("failed: " + e);
        }
      }
      settle();
    }
    System.out.println("bye");
  }

  private void settle() {
    for (int round = 0; round < 20; round++) {
      shadowOf(Looper.getMainLooper()).idle();
      boolean changed = runStarted();
      changed |= reapFinished();
      if (!changed) {
        return;
      }
    }
  }

  private boolean handle(String line) throws Exception {
    String[] words = line.split("\\s+", 4);
    switch (words[0]) {
      case "call":
        if (words.length < 3) {
          System.out.println("usage: call <channel> <method> <JSON arguments>");
        } else {
          callFromDart(words[1], words[2], words.length > 3 ? fromJson(new JSONTokener(words[3]).nextValue()) : null);
        }
        return true;
      case "result":
        answerResult(line.split("\\s+"));
        return true;
      case "grant":
        grant(words.length > 1 ? words[1] : "");
        return true;
      case "install":
        install(words.length > 1 ? words[1] : "");
        return true;
      case "back":
        top().onBackPressed();
        return true;
      case "finish":
        top().finish();
        return true;
      case "tap":
        tap(line.substring(3).trim());
        return true;
      case "shot":
        shot(words.length > 1 ? line.substring(4).trim() : "shot.png");
        return true;
      case "quit":
        return false;
      default:
        System.out.println("unknown command: " + words[0]
            + " (call, result, grant, install, back, finish, tap, shot, quit)");
        return true;
    }
  }

  // ---- messages between the app and the Dart side ----

  private void callFromDart(String channel, String method, Object arguments) {
    DartExecutor messenger = ((FlutterActivity) activities.get(0).get()).getFlutterEngine().getDartExecutor();
    ByteBuffer message = StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments));
    messenger.handleMessageFromDart(channel, message, reply -> printReply(channel, method, reply));
  }

  private void printReply(String channel, String method, ByteBuffer reply) {
    if (reply == null) {
      System.out.println("reply " + channel + " " + method + ": notImplemented");
      return;
    }
    reply.rewind();
    try {
      Object value = StandardMethodCodec.INSTANCE.decodeEnvelope(reply);
      System.out.println("reply " + channel + " " + method + ": " + toJson(value));
    } catch (FlutterException e) {
      System.out.println("reply " + channel + " " + method + ": error " + e.code + " " + toJson(e.getMessage())
          + " " + toJson(e.details));
    }
  }

  /** What the app sends to the Dart side: printed; no Dart handler answers it. */
  @Override
  public void send(String channel, ByteBuffer message, BinaryReply callback) {
    String text;
    try {
      MethodCall call = StandardMethodCodec.INSTANCE.decodeMethodCall(message);
      text = call.method + " " + toJson(call.arguments);
    } catch (RuntimeException notAMethodCall) {
      text = "message of " + (message == null ? 0 : message.limit()) + " bytes";
    }
    System.out.println("dart " + channel + " " + text);
    if (callback != null) {
      callback.reply(null);
    }
  }

  @Override
  public void setMessageHandler(String channel, BinaryMessageHandler handler) {
  }

  // ---- activities and services ----

  private Activity top() {
    for (int i = activities.size() - 1; i >= 0; i--) {
      Activity a = activities.get(i).get();
      if (!a.isFinishing()) {
        return a;
      }
    }
    throw new IllegalStateException("no activity");
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private boolean runStarted() {
    boolean changed = false;
    for (ShadowActivity.IntentForResult started; (started = app.getNextStartedActivityForResult()) != null; ) {
      app.getNextStartedActivity();
      changed = true;
      Intent intent = started.intent;
      Class<?> cls = ownClass(intent);
      System.out.println("started activity " + describe(intent));
      if (started.requestCode >= 0) {
        pendingResults.put(started.requestCode, intent);
      }
      if (cls != null && Activity.class.isAssignableFrom(cls)) {
        try {
          launch((Class) cls, intent);
        } catch (RuntimeException e) {
          System.out.println("activity " + cls.getName() + " failed: " + e);
          e.printStackTrace(System.out);
        }
      }
    }
    for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
      changed = true;
      System.out.println("started service " + describe(intent));
      Class<?> cls = ownClass(intent);
      if (cls != null && Service.class.isAssignableFrom(cls)) {
        try {
          ServiceController<? extends Service> service = Robolectric.buildService((Class) cls, intent).create();
          service.startCommand(0, services.size() + 1);
          services.add(service);
        } catch (RuntimeException e) {
          System.out.println("service " + cls.getName() + " failed: " + e);
        }
      }
    }
    return changed;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void launch(Class<? extends Activity> cls, Intent intent) {
    ActivityController<? extends Activity> previous = activities.isEmpty() ? null : activities.get(activities.size() - 1);
    if (previous != null && !previous.get().isFinishing()) {
      previous.pause();
    }
    ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class) cls, intent);
    activities.add(controller);
    controller.setup();
    if (previous != null && !previous.get().isFinishing()) {
      previous.stop();
    }
  }

  private boolean reapFinished() {
    boolean changed = false;
    for (int i = activities.size() - 1; i >= 0; i--) {
      ActivityController<? extends Activity> controller = activities.get(i);
      if (controller.get().isFinishing()) {
        boolean wasTop = i == activities.size() - 1;
        activities.remove(i);
        if (wasTop && !activities.isEmpty()) {
          activities.get(activities.size() - 1).restart().start().resume();
        }
        controller.pause().stop().destroy();
        System.out.println("finished activity " + controller.get().getClass().getName());
        changed = true;
      }
    }
    for (int i = services.size() - 1; i >= 0; i--) {
      ServiceController<? extends Service> service = services.get(i);
      if (shadowOf(service.get()).isStoppedBySelf()) {
        services.remove(i);
        service.destroy();
        System.out.println("stopped service " + service.get().getClass().getName());
        changed = true;
      }
    }
    return changed;
  }

  private static Class<?> ownClass(Intent intent) {
    ComponentName component = intent.getComponent();
    if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
      return null;
    }
    try {
      return Class.forName(component.getClassName());
    } catch (ClassNotFoundException e) {
      return null;
    }
  }

  private static String describe(Intent intent) {
    StringBuilder sb = new StringBuilder();
    sb.append(intent.getComponent() != null ? intent.getComponent().getClassName() : "(no component)");
    if (intent.getAction() != null) {
      sb.append(" action=").append(intent.getAction());
    }
    if (intent.getData() != null) {
      sb.append(" data=").append(intent.getData());
    }
    if (intent.getType() != null) {
      sb.append(" type=").append(intent.getType());
    }
    Bundle extras = intent.getExtras();
    if (extras != null) {
      Map<String, Object> map = new java.util.TreeMap<>();
      for (String key : extras.keySet()) {
        map.put(key, extras.get(key));
      }
      sb.append(" extras=").append(toJson(map));
    }
    return sb.toString();
  }

  // ---- the user's answers to the system ----

  private void answerResult(String[] words) {
    if (words.length < 3) {
      System.out.println("usage: result <requestCode> <resultCode> [data URI]");
      return;
    }
    int requestCode = Integer.parseInt(words[1]);
    int resultCode = Integer.parseInt(words[2]);
    Intent request = pendingResults.remove(requestCode);
    if (request == null) {
      System.out.println("no pending request " + requestCode);
      return;
    }
    Intent data = words.length > 3 ? new Intent().setData(Uri.parse(words[3])) : null;
    shadowOf(top()).receiveResult(request, resultCode, data);
  }

  private void grant(String what) {
    android.app.Application application = RuntimeEnvironment.getApplication();
    if (what.equals("all-files")) {
      AppOpsManager appOps = application.getSystemService(AppOpsManager.class);
      shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, application.getApplicationInfo().uid,
          application.getPackageName(), AppOpsManager.MODE_ALLOWED);
    } else {
      app.grantPermissions(what);
    }
    System.out.println("granted " + what);
  }

  private void install(String packageName) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    System.out.println("installed " + packageName);
  }

  // ---- the screen ----

  private View window() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      return dialog.getWindow().getDecorView();
    }
    return top().getWindow().getDecorView();
  }

  private void tap(String text) {
    View view = find(window(), text);
    if (view == null) {
      System.out.println("no view shows " + text);
      return;
    }
    view.performClick();
    System.out.println("tapped " + text);
  }

  private static View find(View view, String text) {
    if (view.getVisibility() == View.VISIBLE && view instanceof TextView
        && text.contentEquals(((TextView) view).getText())) {
      return view;
    }
    if (view.getContentDescription() != null && text.contentEquals(view.getContentDescription())) {
      return view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        View found = find(group.getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private void shot(String path) throws Exception {
    View view = window();
    if (view.getWidth() == 0 || view.getHeight() == 0) {
      view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
      view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    File file = new File(path);
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("shot " + file.getAbsolutePath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
  }

  // ---- JSON ----

  static Object fromJson(Object json) throws Exception {
    if (json == JSONObject.NULL) {
      return null;
    } else if (json instanceof JSONObject) {
      JSONObject object = (JSONObject) json;
      Map<String, Object> map = new java.util.HashMap<>();
      for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
        String key = keys.next();
        map.put(key, fromJson(object.get(key)));
      }
      return map;
    } else if (json instanceof JSONArray) {
      JSONArray array = (JSONArray) json;
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < array.length(); i++) {
        list.add(fromJson(array.get(i)));
      }
      return list;
    } else if (json instanceof Long || json instanceof Integer) {
      long value = ((Number) json).longValue();
      return value == (int) value ? (Object) (int) value : (Object) value;
    }
    return json;
  }

  static String toJson(Object value) {
    if (value == null) {
      return "null";
    } else if (value instanceof Map) {
      StringBuilder sb = new StringBuilder("{");
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        if (sb.length() > 1) {
          sb.append(',');
        }
        sb.append(JSONObject.quote(String.valueOf(entry.getKey()))).append(':').append(toJson(entry.getValue()));
      }
      return sb.append('}').toString();
    } else if (value instanceof Collection || value.getClass().isArray()) {
      List<Object> items = new ArrayList<>();
      if (value instanceof Collection) {
        items.addAll((Collection<?>) value);
      } else {
        for (int i = 0; i < Array.getLength(value); i++) {
          items.add(Array.get(value, i));
        }
      }
      StringBuilder sb = new StringBuilder("[");
      for (Object item : items) {
        if (sb.length() > 1) {
          sb.append(',');
        }
        sb.append(toJson(item));
      }
      return sb.append(']').toString();
    } else if (value instanceof Number || value instanceof Boolean) {
      return String.valueOf(value);
    }
    return JSONObject.quote(String.valueOf(value));
  }
}
