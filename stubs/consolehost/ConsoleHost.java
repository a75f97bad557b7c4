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
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.app.Notification;
import android.app.NotificationManager;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.torrevik.belnevio.MainActivity;
import unnamed.ScalarSerializers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = ConsoleHost.Binding.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsoleHost implements BinaryMessenger {
  private static final String END = "\u0000end";
  private final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
  private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
  private final List<ServiceController<? extends Service>> services = new ArrayList<>();
  private final Map<Integer, Intent> pendingResults = new LinkedHashMap<>();
  private final Map<String, Object> answers = java.util.Collections.synchronizedMap(new java.util.HashMap<>());
  private int startId;
  private long clock = System.nanoTime();
  private ShadowApplication app;
  private ShadowActivity.PermissionsRequest answeredPermissions;
  /** The engine of the latest MainActivity: Dart still talks through it after the activity finishes. */
  private io.flutter.embedding.engine.FlutterEngine engine;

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
    // StatFs measures this machine's file systems, as Android measures the device's.
    for (String mount : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("/proc/self/mounts"))) {
      File dir = new File(mount.split(" ")[1]);
      if (dir.isDirectory()) {
        ShadowStatFs.registerStats(dir, (int) (dir.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
            (int) (dir.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (dir.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
      }
    }
    // Android's media provider, which MediaStore's URIs reach.
    Robolectric.setupContentProvider(MediaProvider.class, android.provider.MediaStore.AUTHORITY);
    // Android gives the app a folder of its native libraries; Robolectric leaves it unset.
    RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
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
    long clock = System.nanoTime();
    while (true) {
      String line = lines.poll(50, TimeUnit.MILLISECONDS);
      // The app's clock runs with the real one, so its delayed tasks come due.
      long now = System.nanoTime();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
      clock = now;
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
    // The app's clock runs with the real one, so its delayed tasks come due.
    long now = System.nanoTime();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
    clock = now;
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
      case "send":
        if (words.length < 2) {
          System.out.println("usage: send <channel> <JSON message>");
        } else {
          String json = line.split("\\s+", 3).length > 2 ? line.split("\\s+", 3)[2] : "null";
          sendFromDart(words[1], json);
        }
        return true;
      case "answer":
        if (words.length < 2) {
          System.out.println("usage: answer <channel> <JSON value>");
        } else {
          String json = line.split("\\s+", 3).length > 2 ? line.split("\\s+", 3)[2] : "null";
          answers.put(words[1], fromJson(new JSONTokener(json).nextValue()));
          System.out.println("answering " + words[1] + " with " + json);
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
        Activity activity = top();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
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
      case "js":
        if (words.length < 3) {
          System.out.println("usage: js <interface> <method> <JSON arguments>");
        } else {
          js(words[1], words[2], new JSONArray(words.length > 3 ? words[3] : "[]"));
        }
        return true;
      case "evaluated":
        evaluated(line.substring(9).trim());
        return true;
      case "load":
        load(line.substring(4).trim());
        return true;
      case "wait":
        long until = System.currentTimeMillis() + (long) (1000 * Double.parseDouble(words.length > 1 ? words[1] : "1"));
        while (System.currentTimeMillis() < until) {
          settle();
          Thread.sleep(20);
        }
        return true;
      case "home":
        ActivityController<? extends Activity> current = activities.get(activities.size() - 1);
        current.pause().stop();
        System.out.println("left " + current.get().getClass().getName());
        return true;
      case "return":
        activities.get(activities.size() - 1).restart().start().resume();
        System.out.println("returned to " + top().getClass().getName());
        return true;
      case "restart":
        restart();
        return true;
      case "notifications":
        notifications();
        return true;
      case "action":
        action(line.split("\\s+", 3));
        return true;
      case "prefs":
        prefs(line.split("\\s+", 4));
        return true;
      case "quit":
        return false;
      default:
        System.out.println("unknown command: " + words[0]
            + " (call, send, answer, result, grant, install, back, finish, tap, shot, js, evaluated, load, wait, home, return,"
            + " restart, notifications, action, prefs, quit)");
        return true;
    }
  }

  // ---- messages between the app and the Dart side ----

  private void callFromDart(String channel, String method, Object arguments) {
    ByteBuffer message = StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments));
    engine.getDartExecutor().handleMessageFromDart(channel, message, reply -> printReply(channel, method, reply));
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

  /** The pigeon codec of a plugin's message channel (ScalarSerializers), or null for other channels. */
  private static MessageCodec<Object> pigeonCodec(String channel) {
    if (channel.startsWith("dev.flutter.pigeon.wakelock_plus")) {
      return new ScalarSerializers(0);
    }
    return channel.startsWith("dev.flutter.pigeon.") ? new ScalarSerializers(7) : null;
  }

  /** A message from Dart on a plugin's message channel, written with its pigeon codec; prints the reply. */
  private void sendFromDart(String channel, String json) throws Exception {
    MessageCodec<Object> codec = pigeonCodec(channel);
    if (codec == null) {
      System.out.println("no pigeon codec for " + channel);
      return;
    }
    Object message = pigeonValue(fromJson(new JSONTokener(json).nextValue()));
    engine.getDartExecutor().handleMessageFromDart(channel, codec.encodeMessage(message), reply -> System.out.println("reply " + channel + ": "
        + (reply == null ? "no handler" : toJson(codec.decodeMessage((ByteBuffer) reply.rewind())))));
  }

  /**
   * A JSON object with one key naming a class of the codec's package or one nested in the codec
   * ({"ToggleMessage":[true]}, {"Instance":[1]}) becomes that object, made from the list.
   */
  private static Object pigeonValue(Object value) throws Exception {
    if (value instanceof List) {
      List<Object> list = new ArrayList<>();
      for (Object item : (List<?>) value) {
        list.add(pigeonValue(item));
      }
      return list;
    }
    if (!(value instanceof Map) || ((Map<?, ?>) value).size() != 1) {
      return value;
    }
    Map.Entry<?, ?> entry = ((Map<?, ?>) value).entrySet().iterator().next();
    Class<?> type = null;
    for (String name : new String[] {"unnamed." + entry.getKey(), "unnamed.ScalarSerializers$" + entry.getKey()}) {
      try {
        type = Class.forName(name);
        break;
      } catch (ClassNotFoundException notThisOne) {
      }
    }
    if (type == null || !(entry.getValue() instanceof List)) {
      return value;
    }
    List<?> args = (List<?>) entry.getValue();
    for (java.lang.reflect.Constructor<?> constructor : type.getConstructors()) {
      Class<?>[] params = constructor.getParameterTypes();
      if (params.length == args.size()) {
        Object[] converted = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
          Object arg = pigeonValue(args.get(i));
          converted[i] = params[i] == long.class || params[i] == Long.class ? (Object) ((Number) arg).longValue() : arg;
        }
        return constructor.newInstance(converted);
      }
    }
    return value;
  }

  /**
   * What the app sends to the Dart side: printed. A method call is answered with what the answer
   * command set for its channel (as a Dart handler returning it), else as having no handler.
   */
  @Override
  public void send(String channel, ByteBuffer message, BinaryReply callback) {
    String text;
    MessageCodec<Object> codec = pigeonCodec(channel);
    boolean methodCall = false;
    try {
      if (codec != null) {
        text = toJson(codec.decodeMessage(message));
      } else {
        MethodCall call = StandardMethodCodec.INSTANCE.decodeMethodCall(message);
        text = call.method + " " + toJson(call.arguments);
        methodCall = true;
      }
    } catch (RuntimeException notAMethodCall) {
      text = "message of " + (message == null ? 0 : message.limit()) + " bytes";
    }
    System.out.println("dart " + channel + " " + text);
    if (callback != null) {
      callback.reply(methodCall && answers.containsKey(channel)
          ? (ByteBuffer) StandardMethodCodec.INSTANCE.encodeSuccessEnvelope(answers.get(channel)).rewind() : null);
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
        } catch (RuntimeException | Error e) {
          System.out.println("activity " + cls.getName() + " failed: " + e);
          e.printStackTrace(System.out);
          // As its process dies on Android: the activity gets no more callbacks, the one below resumes.
          if (!activities.isEmpty() && activities.get(activities.size() - 1).get().getClass() == cls) {
            activities.remove(activities.size() - 1);
          }
          if (!activities.isEmpty() && !activities.get(activities.size() - 1).get().isFinishing()) {
            activities.get(activities.size() - 1).resume();
          }
        }
      }
    }
    for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
      changed = true;
      System.out.println("started service " + describe(intent));
      Class<?> cls = ownClass(intent);
      if (cls != null && Service.class.isAssignableFrom(cls)) {
        try {
          // A start reaches the running instance of the service, if there is one.
          ServiceController<? extends Service> service = running(cls);
          if (service == null) {
            service = Robolectric.buildService((Class) cls, intent).create();
            services.add(service);
          }
          service.withIntent(intent).startCommand(0, ++startId);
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
    if (controller.get() instanceof MainActivity) {
      engine = ((FlutterActivity) controller.get()).getFlutterEngine();
    }
    if (previous != null && !previous.get().isFinishing()) {
      previous.stop();
    }
  }

  private ServiceController<? extends Service> running(Class<?> cls) {
    List<ServiceController<? extends Service>> all = new ArrayList<>(Binding.bound.values());
    all.addAll(services);
    for (ServiceController<? extends Service> service : all) {
      if (service.get().getClass() == cls) {
        return service;
      }
    }
    return null;
  }

  /** A new start of the app: its activities are closed and MainActivity is launched again. */
  private void restart() {
    for (int i = activities.size() - 1; i >= 0; i--) {
      ActivityController<? extends Activity> controller = activities.remove(i);
      if (!controller.get().isFinishing()) {
        controller.get().finish();
      }
      controller.pause().stop().destroy();
    }
    launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    System.out.println("restarted " + MainActivity.class.getName());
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

  /**
   * Binding as Android does it: the app's own service is created on the main thread at its first
   * bind, the binder its onBind returns goes to the connection, and it is unbound and destroyed when
   * its last connection goes. (Robolectric's stand-in binding hands connections no binder.)
   */
  @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
  public static class Binding extends ShadowContextImpl {
    private static final Map<ComponentName, ServiceController<? extends Service>> bound = new LinkedHashMap<>();
    private static final Map<ComponentName, IBinder> binders = new LinkedHashMap<>();
    private static final Map<ServiceConnection, Intent> connections = new LinkedHashMap<>();

    @Override
    @Implementation
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
      Class<?> cls = ownClass(intent);
      if (cls == null || !Service.class.isAssignableFrom(cls)) {
        return super.bindService(intent, connection, flags);
      }
      ComponentName component = intent.getComponent();
      synchronized (connections) {
        connections.put(connection, intent);
      }
      new Handler(Looper.getMainLooper()).post(() -> {
        if (!bound.containsKey(component)) {
          ServiceController<? extends Service> service = Robolectric.buildService((Class) cls, intent).create();
          bound.put(component, service);
          binders.put(component, service.get().onBind(intent));
          System.out.println("bound service " + describe(intent));
        }
        connection.onServiceConnected(component, binders.get(component));
      });
      return true;
    }

    @Override
    @Implementation
    protected void unbindService(ServiceConnection connection) {
      Intent intent;
      synchronized (connections) {
        intent = connections.remove(connection);
      }
      if (intent == null) {
        super.unbindService(connection);
        return;
      }
      new Handler(Looper.getMainLooper()).post(() -> {
        ComponentName component = intent.getComponent();
        synchronized (connections) {
          for (Intent other : connections.values()) {
            if (component.equals(other.getComponent())) {
              return;
            }
          }
        }
        ServiceController<? extends Service> service = bound.remove(component);
        if (service != null) {
          binders.remove(component);
          service.get().onUnbind(intent);
          service.destroy();
          System.out.println("unbound service " + component.getClassName());
        }
      });
    }
  }

  private static void notifications() {
    NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    StatusBarNotification[] posted = shadowOf(manager).getActiveNotifications();
    if (posted.length == 0) {
      System.out.println("no notifications");
    }
    for (StatusBarNotification sbn : posted) {
      Notification n = sbn.getNotification();
      StringBuilder actions = new StringBuilder();
      if (n.actions != null) {
        for (Notification.Action a : n.actions) {
          actions.append(" [").append(a.title).append(']');
        }
      }
      System.out.println("notification " + sbn.getId() + " " + toJson(n.extras.getCharSequence(Notification.EXTRA_TITLE))
          + " " + toJson(n.extras.getCharSequence(Notification.EXTRA_TEXT)) + actions);
    }
  }

  /** The user presses a button of a posted notification: its PendingIntent is sent. */
  private static void action(String[] words) throws Exception {
    if (words.length < 3) {
      System.out.println("usage: action <notification id> <button title>");
      return;
    }
    NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    for (StatusBarNotification sbn : shadowOf(manager).getActiveNotifications()) {
      Notification.Action[] buttons = sbn.getNotification().actions;
      if (sbn.getId() == Integer.parseInt(words[1]) && buttons != null) {
        for (Notification.Action a : buttons) {
          if (words[2].contentEquals(a.title)) {
            a.actionIntent.send();
            System.out.println("pressed " + words[2] + " on notification " + words[1]);
            return;
          }
        }
      }
    }
    System.out.println("no button " + words[2] + " on notification " + words[1]);
  }

  /** Prints the app's shared preferences file of that name, or first sets one key to a JSON value. */
  private static void prefs(String[] words) throws Exception {
    if (words.length < 2) {
      System.out.println("usage: prefs <file> [<key> <JSON value>]");
      return;
    }
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(words[1], 0);
    if (words.length > 3) {
      Object value = fromJson(new JSONTokener(words[3]).nextValue());
      SharedPreferences.Editor editor = prefs.edit();
      if (value instanceof Boolean) {
        editor.putBoolean(words[2], (Boolean) value);
      } else if (value instanceof Integer) {
        editor.putInt(words[2], (Integer) value);
      } else if (value instanceof Long) {
        editor.putLong(words[2], (Long) value);
      } else if (value == null) {
        editor.remove(words[2]);
      } else {
        editor.putString(words[2], String.valueOf(value));
      }
      editor.commit();
    }
    System.out.println("prefs " + words[1] + " " + toJson(new java.util.TreeMap<>(prefs.getAll())));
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
    // The top activity's pending permission request, as after the user's answer, gets its result.
    if (activities.stream().allMatch(a -> a.get().isFinishing())) {
      return;
    }
    ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
    if (request != null && request != answeredPermissions) {
      answeredPermissions = request;
      int[] results = new int[request.requestedPermissions.length];
      for (int i = 0; i < results.length; i++) {
        results[i] = application.checkSelfPermission(request.requestedPermissions[i]);
      }
      top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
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
    if (view.hasOnClickListeners()) {
      view.performClick();
    } else {
      // A view that reads touches itself (a gamepad key, the MOD badge) gets a press and a release.
      long now = SystemClock.uptimeMillis();
      view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
      view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }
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

  // ---- the page in the top activity's WebView (Robolectric runs no JavaScript) ----

  private static WebView webView(View view) {
    if (view instanceof WebView) {
      return (WebView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        WebView found = webView(((ViewGroup) view).getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * The WebView in the top activity's window, else the latest one the WebView plugin created for
   * Dart (those are kept in its instance manager, not in a window here).
   */
  private WebView webView() throws Exception {
    WebView shown = webView(top().getWindow().getDecorView());
    if (shown != null || engine == null) {
      return shown;
    }
    Object plugin = engine.getPlugins().get(webview.WebViewFlutterPlugin.class);
    if (plugin == null) {
      return null;
    }
    java.lang.reflect.Field registrar = plugin.getClass().getDeclaredField("registrar");
    registrar.setAccessible(true);
    java.lang.reflect.Field instances = webview.InstanceManager.class.getDeclaredField("instances");
    instances.setAccessible(true);
    Map<?, ?> all = (Map<?, ?>) instances.get(((registrar.ApiRegistrar) registrar.get(plugin)).instanceManager);
    WebView latest = null;
    long latestId = Long.MIN_VALUE;
    for (Map.Entry<?, ?> entry : all.entrySet()) {
      if (entry.getValue() instanceof WebView && (Long) entry.getKey() > latestId) {
        latest = (WebView) entry.getValue();
        latestId = (Long) entry.getKey();
      }
    }
    return latest;
  }

  /** The page calls a @JavascriptInterface method of an object the app added to its WebView. */
  private void js(String name, String method, JSONArray args) throws Exception {
    WebView webView = webView();
    Object target = webView != null ? shadowOf(webView).getJavascriptInterface(name) : null;
    if (target == null) {
      System.out.println("no JavaScript interface " + name);
      return;
    }
    for (Method m : target.getClass().getMethods()) {
      if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class) && m.getParameterCount() == args.length()) {
        Object[] values = new Object[args.length()];
        for (int i = 0; i < values.length; i++) {
          Class<?> type = m.getParameterTypes()[i];
          Object arg = args.get(i);
          values[i] = type == String.class ? (arg == JSONObject.NULL ? null : String.valueOf(arg))
              : type == boolean.class ? args.getBoolean(i) : type == int.class ? args.getInt(i)
              : type == long.class ? args.getLong(i) : type == double.class ? args.getDouble(i) : arg;
        }
        Object result = m.invoke(target, values);
        System.out.println("js " + name + "." + method + " " + (m.getReturnType() == void.class ? "undefined" : toJson(result)));
        return;
      }
    }
    System.out.println("no method " + name + "." + method + " taking " + args.length() + " arguments");
  }

  /** The page's script that the app evaluated last ends with this JSON value: its callback gets it. */
  private void evaluated(String json) throws Exception {
    WebView webView = webView();
    android.webkit.ValueCallback<String> callback = webView == null ? null : shadowOf(webView).getLastEvaluatedJavascriptCallback();
    if (callback == null) {
      System.out.println("no script being evaluated");
      return;
    }
    System.out.println("evaluated " + shadowOf(webView).getLastEvaluatedJavascript());
    callback.onReceiveValue(json.isEmpty() ? "null" : json);
  }

  /** The WebView loads a URL: the app's WebViewClient answers it, or leaves it to the network (null). */
  private void load(String url) throws Exception {
    WebView webView = webView();
    if (webView == null) {
      System.out.println("no WebView");
      return;
    }
    WebResourceRequest request = new WebResourceRequest() {
      public Uri getUrl() { return Uri.parse(url); }
      public boolean isForMainFrame() { return false; }
      public boolean isRedirect() { return false; }
      public boolean hasGesture() { return false; }
      public String getMethod() { return "GET"; }
      public Map<String, String> getRequestHeaders() { return new LinkedHashMap<>(); }
    };
    android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
    WebResourceResponse response = client == null ? null : client.shouldInterceptRequest(webView, request);
    if (response == null) {
      System.out.println("load " + url + " not answered by the app");
      return;
    }
    int size = 0;
    if (response.getData() != null) {
      try (java.io.InputStream in = response.getData()) {
        size = in.readAllBytes().length;
      }
    }
    // A response made without a status is taken by the WebView as 200.
    int status = response.getStatusCode() == 0 ? 200 : response.getStatusCode();
    System.out.println("load " + url + " " + status + " " + response.getMimeType() + " " + size + " bytes");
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
