/*
 * Runs a started Android service that shows an extraction notification while an archive job is
 * active and passes a cancel tap on to that job. The intent action chooses the work. START posts
 * the foreground notification and sets running. STOP clears running, removes the notification and
 * stops the service. CANCEL calls cancel() on whatever task is stored in activeTask. The static
 * volatile fields are its only shared state, and any thread can read them without holding the
 * service.
 */
package org.torrevik.belnevio;

import notifications.ExtractNotifications;

import app.downloader.CancelAction;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import app.enginelog.EngineFileLog;

import foreground.ForegroundStarter;

public final class ArchiveForegroundService extends Service {
  /**
   * Read when a cancel tap arrives; while null, the tap is only logged.
   */
  public static volatile CancelAction activeTask;
  public static volatile boolean running;
  public static volatile long lastStartTime;

  @Override
  public final IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public final void onCreate() {
    super.onCreate();
    ExtractNotifications.ensureChannel(this);
  }

  @Override
  public final void onDestroy() {
    running=false;
    super.onDestroy();
  }

  @Override
  public final int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent, or one without an action, does nothing and just returns.
    String action = intent!=null?intent.getAction():null;
    if (action!=null) {
      if (!action.equals("com.belnevio.archive.fg.CANCEL")) {
        if (!action.equals("com.belnevio.archive.fg.START")) {
          if (action.equals("com.belnevio.archive.fg.STOP")) {
            running=false;
            this.stopForeground(Service.STOP_FOREGROUND_REMOVE);
            this.stopSelf();
          }
        } else {
          String name=intent.getStringExtra("archiveName");
          // A missing archiveName extra falls back to a fixed label. Progress starts at 0 of 0
          // with a preparing status.
          String archiveName=name!=null?name:"压缩包";
          Notification fgNotif=ExtractNotifications.buildNotification(this,archiveName, 0, 0, "准备中…");

          // From API 34 (Android 14), a foreground start must match a declared service type, so
          // that level is routed through ForegroundStarter.
          if (Build.VERSION.SDK_INT >= 34) {
            ForegroundStarter.start(this,fgNotif);
          } else {
            this.startForeground(4202, fgNotif);
          }
          running=true;
        }
      } else {
        EngineFileLog.writeInfo("ArchiveFgService", "notification cancel tapped");
        CancelAction task=activeTask;
        if (task!=null) {
          task.cancel();
        }
      }
    }
    // START_NOT_STICKY means the system does not restart the service on its own after its process
    // is killed.
    return Service.START_NOT_STICKY;
  }
}
