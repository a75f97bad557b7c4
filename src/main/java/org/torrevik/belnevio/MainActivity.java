/*
 * Hosts the Flutter UI and connects it to native code. configureFlutterEngine binds the
 * archive-manager channel to ArchiveManagerHandler, and binds each of six launcher channels to a
 * GameBridgeHandler that receives the channel's group index. Storage-permission, folder and
 * document requests share one pendingResult slot; the matching result callback answers through b
 * or d, then clears the slot, and picked tree or document ids are turned into filesystem paths by
 * resolveStoragePath. The resumed flag, kept by onResume and onPause, decides whether
 * showArchiveNotification posts anything. Cancelling archive work sets the cancelled flag on
 * workerState and sends a message to the worker's Messenger.
 */
package org.torrevik.belnevio;

import notifications.ExtractChannel;
import notifications.ExtractNotifications;

import app.downloader.Concat;
import app.downloader.CancelAction;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import a9.h_2;
import a9.v_2;

import aa.b0_2;
import kotlinx.coroutines.Dispatchers;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.provider.DocumentsContract;

import kotlinx.coroutines.CoroutineScope;


import i5.g_2;

import k8.l_2;

import kotlin.coroutines.Continuation;
import app.archive.ArchiveExtractor;
import app.archive.ArchiveManagerHandler;
import app.archive.SevenZipSafety;
import io.flutter.plugin.common.MethodChannel;
import app.archive.ExtractCoroutine2;
import app.archive.GameBridgeHandler;

import app.enginelog.EngineFileLog;

import w.i_2;

import x9.m_2;
import x9.u;

public final class MainActivity extends FlutterActivity {
  public static final int DEFAULT_FLAGS;
  /**
   * Each name must equal the one used on the Dart side, because a MethodChannel only receives
   * calls made under its exact name.
   */
  public final String kr2LauncherChannel="com.belnevio/kr2_launcher";
  public final String artemisLauncherChannel="com.belnevio/artemis_launcher";
  public final String rpgmvLauncherChannel="com.belnevio/rpgmv_launcher";
  public final String onsLauncherChannel="com.belnevio/ons_launcher";
  public final String tyranoLauncherChannel="com.belnevio/tyrano_launcher";
  public final String externalLauncherChannel="com.belnevio/external_launcher";
  public final String archiveManagerChannel="com.belnevio/archive_manager";
  public final String engineLogChannel="com.belnevio/engine_log";
  public final String appUpdateChannel="com.belnevio/app_update";
  /**
   * These request codes route results in onActivityResult and onRequestPermissionsResult, so they
   * must stay distinct from each other.
   */
  public final int REQUEST_STORAGE_PERMISSION=1001;
  public final int REQUEST_PICK_DIRECTORY=1002;
  public final int REQUEST_PICK_DOCUMENT=1003;
  /**
   * Reply slot for the request in flight. Each result branch below answers it if it is set and
   * then nulls it, so a late or repeated result finds nothing to answer.
   */
  public l_2 pendingResult;
  /**
   * Written in onResume and onPause; volatile so that a read from another thread sees the latest
   * value.
   */
  public volatile boolean resumed;
  public boolean finished;
  /**
   * Both are read by cancelWorker. When either is null, that half of the cancel is skipped.
   */
  public volatile ArchiveExtractor workerState;
  public volatile Messenger workerMessenger;
  /**
   * Coroutine scope built on the IO dispatcher; it is handed to b0_2.e in onDestroy.
   */
  public final CoroutineScope scope=b0_2.b(g_2.P(Dispatchers.getIO(), b0_2.d()));

  public MainActivity(){
  }

  @Override
  public final void onCreate(Bundle bundle){
    super.onCreate(bundle);
    // Called again in onResume, so the task label is refreshed each time the activity returns.
    this.updateTaskDescription();
    SevenZipSafety.init(this);
  }

  @Override
  public final void configureFlutterEngine(FlutterEngine flutterEngine){
    super.configureFlutterEngine(flutterEngine);
    MethodChannel archiveChannel=new MethodChannel(flutterEngine.getDartExecutor(), archiveManagerChannel);
    // The handler receives its own channel as well as the activity.
    archiveChannel.setMethodCallHandler(new ArchiveManagerHandler(this, archiveChannel));
    // The launcher channels in GameBridgeHandler's group order; rpgmv_launcher is group 5, its default branch.
    String[] launcherChannels={kr2LauncherChannel,artemisLauncherChannel,onsLauncherChannel,tyranoLauncherChannel,externalLauncherChannel,rpgmvLauncherChannel};
    // The group equals the array position: kr2 is 0, artemis 1, ons 2, tyrano 3, external 4 and
    // rpgmv 5. Reordering the array changes which behaviour each channel gets.
    for(int group=0;group<launcherChannels.length;group++){
      new MethodChannel(flutterEngine.getDartExecutor(),launcherChannels[group]).setMethodCallHandler(new GameBridgeHandler(this,group));
    }
  }

  @Override
  public final void onResume(){
    super.onResume();
    this.resumed=true;
    this.updateTaskDescription();
    String cachedCrash;
    // checkPreviousSession is called only when a session file exists and no report is cached yet.
    // Otherwise the cached lastCrashReport, possibly null, is used as is.
    if(EngineFileLog.sessionFile==null){
      cachedCrash=EngineFileLog.lastCrashReport;
    }else if(EngineFileLog.lastCrashReport!=null){
      cachedCrash=EngineFileLog.lastCrashReport;
    }else{
      EngineFileLog.INSTANCE.checkPreviousSession();
      cachedCrash=EngineFileLog.lastCrashReport;
    }
    // A non-null report for which m_2.M is false is logged as an error on this resume, and again
    // on each later resume while it stays cached.
    if(cachedCrash!=null&&!m_2.M(cachedCrash)){
      EngineFileLog.error("BelnevioMain","[Engine] child unclean exit: "+cachedCrash);
    }
  }

  /**
   * The Builder exists only from API 33, so earlier releases use the label-only constructor. Both
   * set only the label, taken from app_name.
   */
  public final void updateTaskDescription(){
    String appName=getString(R.string.app_name);
    if(Build.VERSION.SDK_INT>=33){
      ActivityManager.TaskDescription.Builder taskDescriptionBuilder=new ActivityManager.TaskDescription.Builder();
      ActivityManager.TaskDescription builtDescription=taskDescriptionBuilder.setLabel(appName).build();
      this.setTaskDescription(builtDescription);
    }else{
      ActivityManager.TaskDescription taskDescription=new ActivityManager.TaskDescription(appName);
      this.setTaskDescription(taskDescription);
    }
  }

  @Override
  public final void onPause(){
    // Cleared first, so from here on showArchiveNotification posts a notification instead of
    // returning false.
    this.resumed=false;
    super.onPause();
  }

  /**
   * The local state is marked cancelled first, so it is set even when no Messenger is connected or
   * the send fails.
   */
  public final void cancelWorker(){
    Object result;
    ArchiveExtractor state=this.workerState;
    if(state!=null) state.cancelled=true;
    Messenger messenger=this.workerMessenger;
    if(messenger!=null){
      try{
        // 3 asks the worker process to cancel
        Message cancelMessage=Message.obtain(null, 3);
        messenger.send(cancelMessage);
        result=v_2.a;
      }catch(Throwable error){
        result=new kotlin.Result.Failure(error);
      }
      Throwable err=h_2.a(result);
      if(err!=null){
        EngineFileLog.errorWithTrace("BelnevioMain","[Archive] failed to send worker cancel",err);
      }
    }
  }

  @Override
  public final void onDestroy(){
    // Passes the activity's coroutine scope to b0_2.e before the superclass tears down.
    b0_2.e(this.scope);
    super.onDestroy();
  }

  @Override
  public final void onActivityResult(int requestCode,int resultCode,Intent intent){
    super.onActivityResult(requestCode, resultCode, intent);
    String path;
    l_2 pending;
    // The grant is read from Environment.isExternalStorageManager(), not from resultCode. Below
    // API 30, where that call does not exist, the answer is always false.
    if(requestCode==this.REQUEST_STORAGE_PERMISSION){
      boolean granted;
      if(Build.VERSION.SDK_INT>=30){
        granted=Environment.isExternalStorageManager();
      }else{
        granted=false;
      }
      pending=this.pendingResult;
      if(pending!=null) pending.b(granted);
      this.pendingResult=null;
    }else if(requestCode==this.REQUEST_PICK_DIRECTORY){
      // A cancel or missing URI answers null.
      if(resultCode==RESULT_OK&&(intent!=null?intent.getData():null)!=null){
        Uri treeUri=intent.getData();
        try{
          // Persisting the grant keeps read and write access to the folder across restarts. A
          // SecurityException is ignored so that path resolution still runs.
          this.getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }catch(SecurityException ignored){}
        String pick=null;
        try{
          // A tree id such as "primary:Download/Games" is preferred. If it cannot be read, the
          // URI's last path segment is tried instead.
          pick=DocumentsContract.getTreeDocumentId(treeUri);
        }catch(Exception ignored){}
        if(pick==null){
          pick=treeUri.getLastPathSegment();
        }
        if(pick==null) path=null; else path=resolveStoragePath(pick);
        // A usable path is the answer. Otherwise the request fails with PATH_RESOLVE_FAILED and
        // the URI as details, unlike a cancel, which answers null.
        if(path!=null&&!m_2.M(path)){
          pending=this.pendingResult;
          if(pending!=null) pending.b(path);
        }else{
          EngineFileLog.warn("BelnevioMain","pickDirectory: cannot resolve path from "+treeUri);
          pending=this.pendingResult;
          if(pending!=null) pending.d("PATH_RESOLVE_FAILED","Cannot resolve filesystem path from selected folder",String.valueOf(treeUri));
        }
      }else{
        pending=this.pendingResult;
        if(pending!=null) pending.b(null);
      }
      this.pendingResult=null;
    }else if(requestCode==this.REQUEST_PICK_DOCUMENT){
      if(resultCode==RESULT_OK&&(intent!=null?intent.getData():null)!=null){
        Uri docUri=intent.getData();
        String documentId=null;
        try{
          // Unlike a folder pick, a document whose id cannot be read or resolved is answered with
          // null rather than an error.
          documentId=DocumentsContract.getDocumentId(docUri);
        }catch(Exception ignored){}
        if(documentId==null) path=null; else path=resolveStoragePath(documentId);
        pending=this.pendingResult;
        if(pending!=null) pending.b(path);
      }else{
        pending=this.pendingResult;
        if(pending!=null) pending.b(null);
      }
      this.pendingResult=null;
    }
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode==this.REQUEST_STORAGE_PERMISSION){
      // An empty grantResults, which happens when the request is interrupted, counts as denied.
      // Only the first entry is checked.
      boolean
        granted=grantResults.length!=0&&grantResults[0]==PackageManager.PERMISSION_GRANTED;

      l_2
        res=this.pendingResult;

      if(res!=null){
                    res.b(granted);
      }
      pendingResult =null;
    }
  }

  /**
   * Returns false without posting while the activity is resumed. Otherwise it returns true, even
   * when no NotificationManager is available and nothing is posted.
   */
  public static final boolean showArchiveNotification(MainActivity activity, String archiveName, boolean success, String message){
    boolean shown;
    if(activity.resumed){
      shown=false;
    }else{
      CancelAction activeTask=ArchiveForegroundService.activeTask;
      ExtractNotifications.ensureChannel(activity);
      NotificationManager notificationManager=activity.getSystemService(NotificationManager.class);
      if(notificationManager==null) shown=true; else{
        // A fixed id, so each new completion notification replaces the previous one. It differs
        // from the 4202 used for the foreground notification.
        int notifId=4203;
        // Tapping reopens the app; SINGLE_TOP reuses a MainActivity already on top instead of
        // stacking a new one.
        Intent openAppIntent=new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent openAppPendingIntent=PendingIntent.getActivity(activity, 0,openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        String title=success?"解压完成":"解压失败";
        // For example, archiveName "a.zip" with message "disk full" gives "a.zip · disk full".
        // When m_2.M(message) holds, the name stands alone.
        String detail=archiveName.concat(m_2.M(message)?"":" · ".concat(message));
        i_2 notificationBuilder=new i_2(activity, ExtractChannel.CHANNEL_ID);
        notificationBuilder.e=i_2.c(title);
        notificationBuilder.f=i_2.c(detail);
        int smallIcon=success?android.R.drawable.stat_sys_download_done:android.R.drawable.stat_notify_error;
        notificationBuilder.q.icon=smallIcon;
        // Tapping dismisses the notification.
        notificationBuilder.d(Notification.FLAG_AUTO_CANCEL);
        notificationBuilder.g=openAppPendingIntent;
        Notification notification=notificationBuilder.b();
        notificationManager.notify(notifId, notification);
        shown=true;
      }
    }
    return shown;
  }

  /**
   * Wraps the activity, callback and bundle in an ExtractCoroutine2 and hands it to b0_2.z with
   * the main dispatcher. That call's result goes back to the suspending caller through
   * continuation.
   */
  public static final Object handleBundle(MainActivity activity,Bundle bundle,kotlin.jvm.functions.Function1 callback,Continuation continuation){
    ExtractCoroutine2 block=new ExtractCoroutine2(activity, callback, 2, bundle);
    return b0_2.z(Dispatchers.getMain(), block, continuation);
  }

  // Turns a storage document id such as "primary:Download/Games" into a filesystem path
  public static String resolveStoragePath(String documentId){
    // Uri.decode turns percent escapes back into characters, so "primary%3ADownload" becomes
    // "primary:Download" before the colon search.
    String decoded = Uri.decode(documentId);
    String trimmed = m_2.c0(decoded).toString();
    if(trimmed.length()!=0){
      int colon = m_2.J(trimmed, ':', 0, 6);
      // Only a positive colon index continues. Otherwise the result is null, as it is for an empty
      // string.
      if(colon>0){
        String volume = trimmed.substring(0, colon);
        String relative = u.B(m_2.f0(trimmed.substring(colon + 1), '/'), '\\', '/');
        // Volumes other than primary or home, in any letter case, map under /storage/. For
        // example, "1234-ABCD" with relative "Music" gives "/storage/1234-ABCD/Music", and an
        // empty relative part gives "/storage/1234-ABCD".
        if(!volume.equalsIgnoreCase("primary")&&!volume.equalsIgnoreCase("home")){
          if(relative.length()==0){
            return "/storage/".concat(volume);
          }
          return Concat.join("/storage/",volume,"/",relative);
        }
        // primary and home map to the external storage directory, with any relative part appended
        // after a slash.
        String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        if(relative.length()==0){
          return externalRoot;
        }
        return Concat.concat(externalRoot,"/",relative);
      }
    }
    return null;
  }

  static{
    DEFAULT_FLAGS=0;
  }
}
