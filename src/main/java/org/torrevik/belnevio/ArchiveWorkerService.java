/*
 * Hosts archive work behind a bound Messenger interface and keeps its own notification channel and
 * progress notification. Clients bind and receive the Messenger's binder. IncomingHandler handles
 * their messages on the main looper, and replies go back through sendMessage, which tolerates a
 * missing or dead client. Cancellation is a shared flag: cancelToken's cancelled field is set when
 * the notification's cancel action arrives as a start command, and again in onDestroy. onCreate
 * initialises file logging and SevenZipSafety first. onDestroy sets the flag, drops the foreground
 * notification and passes the coroutine scope to b0_2.e.
 */
package org.torrevik.belnevio;

import aa.b0_2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;


import kotlinx.coroutines.Dispatchers;

import messaging.IncomingHandler;

import i5.g_2;

import app.archive.ArchiveExtractor;
import app.archive.SevenZipSafety;

import app.enginelog.EngineFileLog;

import notifications.ExtractChannel;

import w.i_2;

import x9.m_2;

public final class ArchiveWorkerService extends Service{
  public static final int defaultId;
  /**
   * Null while no extraction is tracked; both cancel paths check for null before setting
   * cancelled.
   */
  public ArchiveExtractor cancelToken;
  public volatile long lastUpdateMillis;
  public final Messenger messenger;
  /**
   * Guards stopForegroundNotification so that stopForeground runs only once while the flag is set.
   */
  public boolean foreground;
  public final kotlinx.coroutines.CoroutineScope scope=b0_2.b(g_2.P(Dispatchers.getIO(), b0_2.d()));

  public ArchiveWorkerService(){
    // The handler is built on the main looper, so messages from bound clients are processed on the
    // main thread, not on a binder thread.
    this.messenger=new Messenger(new IncomingHandler(this, Looper.getMainLooper(), 1));
  }

  @Override
  public final void onCreate(){
    super.onCreate();
    // Logging is set up first so that the start message below and any later errors reach the file
    // log.
    EngineFileLog.init(this,true);
    SevenZipSafety.init(this);
    // Notification channels exist only from API 26; older releases post without one.
    if(Build.VERSION.SDK_INT>=26){
      NotificationManager notificationManager=this.getSystemService(NotificationManager.class);
      if(notificationManager!=null){
        NotificationChannel channel=ExtractChannel.createChannel();
        ExtractChannel.applyDefaults(channel);
        ExtractChannel.applyAlertSettings(channel);
        notificationManager.createNotificationChannel(channel);
      }
    }
    EngineFileLog.writeInfo("ArchiveWorker", "Archive worker process started");
  }

  @Override
  public final int onStartCommand(Intent intent,int _ignored,int startId){
    String action=intent!=null?intent.getAction():null;
    if("com.belnevio.archive.worker.CANCEL".equals(action)){
      EngineFileLog.writeInfo("ArchiveWorker", "notification cancel tapped");
      ArchiveExtractor token=this.cancelToken;
      if(token!=null) token.cancelled=true;
    }
    this.stopSelf(startId);
    return Service.START_NOT_STICKY;
  }

  @Override
  public final void onDestroy(){
    // The shared ArchiveExtractor is marked cancelled before the notification and scope are torn
    // down, so the job sees the stop request even when the service goes away mid-job.
    ArchiveExtractor token=this.cancelToken;
    if(token!=null) token.cancelled=true;
    this.stopForegroundNotification();
    b0_2.e(this.scope);
    EngineFileLog.writeInfo("ArchiveWorker", "Archive worker process stopped");
    super.onDestroy();
  }

  @Override
  public final IBinder onBind(Intent _ignored){
    // Every bind receives the same Messenger, so all clients talk to one handler.
    return this.messenger.getBinder();
  }

  /**
   * Errors travel as what 103, with code and message strings in the data Bundle. When messenger is
   * null, nothing is sent.
   */
  public static final void sendError(ArchiveWorkerService archiveWorkerService,Messenger messenger, String code, String message){
    Bundle data=new Bundle();
    data.putString("code",code);
    data.putString("message",message);
    ArchiveWorkerService.sendMessage(messenger,103,data);
  }

  /**
   * A null target is ignored. Send failures, such as the RemoteException from a client whose
   * process has died, are logged with their trace and not rethrown, so a failed report cannot
   * throw out of this method.
   */
  public static void sendMessage(Messenger messenger,int what,Bundle data){
    if(messenger==null) return;
    try{
      Message message=Message.obtain(null,what);
      message.setData(data);
      messenger.send(message);
    }catch(Throwable error){
      EngineFileLog.errorWithTrace("ArchiveWorker","Failed to send archive worker message",error);
    }
  }
  /**
   * With a known total, writtenFiles 3, totalFiles 10 and packageName "pkg" give the text "3 / 10
   * · pkg", and the determinate progress call is used. When totalFiles is 0 or negative, the text
   * is a fixed placeholder or the package name, chosen by m_2.M, and the other progress call is
   * used.
   */
  public final Notification buildProgressNotification(int writtenFiles,int totalFiles,String currentFile,String packageName){
    String text;
    if(totalFiles>0){
      text=writtenFiles+" / "+totalFiles+" · "+packageName;
    }else{
      text=m_2.M(packageName)?"解压中…":packageName;
    }
    Intent cancelIntent=new Intent(this, ArchiveWorkerService.class).setAction("com.belnevio.archive.worker.CANCEL");
    // The cancel button starts this same service with the CANCEL action, which onStartCommand
    // turns into the cancelled flag. FLAG_IMMUTABLE is required for PendingIntents from API 31.
    // FLAG_UPDATE_CURRENT keeps one intent for request code 1 across rebuilds.
    PendingIntent cancelPendingIntent=PendingIntent.getService(this, 1,cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
    i_2 notificationBuilder=new i_2(this, ExtractChannel.CHANNEL_ID);
    notificationBuilder.e=i_2.c("正在解压 ".concat(currentFile));
    notificationBuilder.f=i_2.c(text);
    notificationBuilder.q.icon=android.R.drawable.stat_sys_download;
    notificationBuilder.d(Notification.FLAG_ONGOING_EVENT);
    notificationBuilder.d(Notification.FLAG_ONLY_ALERT_ONCE);
    notificationBuilder.m=Notification.CATEGORY_PROGRESS;
    notificationBuilder.a(0,"取消",cancelPendingIntent);
    if(totalFiles>0){
      notificationBuilder.e(totalFiles,false,writtenFiles);
    }else{
      notificationBuilder.e(0,true,0);
    }
    return notificationBuilder.b();
  }

  /**
   * Once the flag is clear, repeated calls, including the one from onDestroy, do nothing.
   */
  public final void stopForegroundNotification(){
    if(!this.foreground) return;
    this.foreground=false;
    this.stopForeground(Service.STOP_FOREGROUND_REMOVE);
  }

  static{
    defaultId=0;
  }
}
