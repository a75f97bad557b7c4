// Stand-in for the Flutter embedding (io.flutter.embedding.engine.dart.DartExecutor): the engine's
// messenger. It keeps the platform side's handler for each channel; messages the platform sends go
// to the Dart side, which can't run here: a host that plays it sets dartSide (it also plays the
// Dart callbacks an executor is asked to run, answering on the channels they would serve).
package io.flutter.embedding.engine.dart;

import android.content.res.AssetManager;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.view.FlutterCallbackInformation;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
  /** Receives what the platform side sends to Dart; without one, sends are answered with null. */
  public static volatile BinaryMessenger dartSide;

  private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();

  /** A Dart callback to run: the bundle it is in and what the engine knows of it (nothing here reads them). */
  public static class DartCallback {
    public DartCallback(AssetManager androidAssetManager, String pathToBundle, FlutterCallbackInformation callbackHandle) {
    }
  }

  /** Dart's VM can't run the callback here; the side that plays Dart does its work. */
  public void executeDartCallback(DartCallback dartCallback) {
  }

  @Override
  public void send(String channel, ByteBuffer message, BinaryReply callback) {
    if (message != null) {
      message.rewind();
    }
    BinaryMessenger dart = dartSide;
    if (dart != null) {
      dart.send(channel, message, callback);
    } else if (callback != null) {
      callback.reply(null);
    }
  }

  @Override
  public void setMessageHandler(String channel, BinaryMessageHandler handler) {
    if (handler == null) {
      handlers.remove(channel);
    } else {
      handlers.put(channel, handler);
    }
  }

  /** Delivers a message from the Dart side to the handler set on its channel, or replies null. */
  public void handleMessageFromDart(String channel, ByteBuffer message, BinaryReply reply) {
    BinaryMessageHandler handler = handlers.get(channel);
    if (message != null) {
      message.rewind();
    }
    if (handler == null) {
      reply.reply(null);
    } else {
      handler.onMessage(message, reply);
    }
  }
}
