/*
 * Runs the splash lifecycle through one shared instance. requestSplash fetches the config over
 * HTTP and runs refreshData. It then either clears the stored splash and the splash directory or
 * downloads the media. The Splash is saved to preferences as JSON under SPLASH_DATA once its file
 * exists, or at once if it is already past its end time. getCachedSplash reads that JSON back and
 * returns it only if the file is present, the end time has not passed and the app version is
 * unchanged; otherwise it returns an empty Splash of type 1. handleRedirect turns a clicked splash
 * into navigation chosen by redirect_type.
 */
package com.zaltatro.fanxing.splash;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.common.storage.StoragePaths;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.splash.protocol.SplashConfigRequest;
import com.zaltatro.dormemex.DormeMexManager;
import com.zaltatro.dormemex.core.GifConfig;
import com.zaltatro.shortvideo.common.helper.PrefsStore;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.IllegalFormatException;

import org.json.JSONObject;

public class SplashHandler {
   private SplashHandler() {
   }

   /**
    * The instance is built when Holder is first loaded, which happens on the first call here.
    */
   public static SplashHandler getInstance() {
      return SplashHandler.Holder.INSTANCE;
   }

   /**
    * Each case skips an empty or unparsable redirect_id or url without a message, and types
    * outside 1 to 5 do nothing.
    */
   public void handleRedirect(Activity context, Splash splash) {
      long id;
      switch(splash.redirect_type) {
      case 1:
         if(!TextUtils.isEmpty(splash.redirect_id)) {
            AppNavigator.openVideoPlayer(context, splash.redirect_id, (String)null, (String)null, 136);
         }
         break;
      case 2:
         try {
            if(!TextUtils.isEmpty(splash.redirect_id)) {
               AppNavigator.openTopicById(context, splash.redirect_id);
            }
         } catch (IllegalFormatException e) {
            ;
         }
         break;
      case 3:
         try {
            // Types 3 and 4 need a numeric id; a value such as "abc" or null throws
            // NumberFormatException and nothing opens.
            int pkId = Integer.parseInt(splash.redirect_id);
            AppNavigator.openPKDetail((Context)context, pkId, "");
         } catch (NumberFormatException e) {
            ;
         }
         break;
      case 4:
         try {
            id = Long.parseLong(splash.redirect_id);
            AppNavigator.openMineHome(context, id, "闪屏");
         } catch (NumberFormatException e) {
            ;
         }
         break;
      case 5:
         if(!TextUtils.isEmpty(splash.redirect_url)) {
            AppNavigator.openWebPage(context, "", splash.redirect_url);
         }
      }

   }

   /**
    * Never returns null: the fallback is a fresh Splash whose type is 1, so callers can branch on
    * type alone.
    */
   public Splash getCachedSplash() {
      Gson gson = new Gson();
      String dataString = PrefsStore.getString("SPLASH_DATA", "");
      Splash data = null;

      try {
         data = gson.fromJson(dataString, Splash.class);
         // An empty stored string makes Gson return null, and a splash whose media file is gone is
         // treated as absent.
         if(data != null && FileUtils2.isFileExist(data.save_path)) {
            // Re-derives type and save_path from the file names in the stored JSON.
            data.refreshData();
            // A stored splash is dropped once it has ended or the app version has changed.
            if(data.checkEndTime() && !AndroidUtils.isVersionChanged(FxApplication.appContext)) {
               // display time in seconds, kept between 3 and 60
               data.time_length = Math.max(3, Math.min(60, data.time_length));
               return data;
            }
         }
      } catch (JsonSyntaxException e) {
         e.printStackTrace();
      }

      return new Splash();
   }

   /**
    * The result is only stored for a later getCachedSplash call; nothing here updates a view.
    */
   public void requestSplash() {
      SplashConfigRequest request = new SplashConfigRequest(FxApplication.appContext);
      request.loadConfig(new HttpProtocol.RawStringCallback() {
         public void onSuccess(String jsonString) {
            if(!TextUtils.isEmpty(jsonString)) {
               try {
                  JSONObject jsonObject = new JSONObject(jsonString);
                  // Only status 1 is acted on; any other status leaves the stored splash as it
                  // was.
                  if(jsonObject != null && jsonObject.optInt("status") == 1) {
                     Gson gson = new Gson();
                     Splash result = gson.fromJson(jsonObject.optString("data"), Splash.class);
                     // Missing data from the server clears any stored splash and its files.
                     if(result == null) {
                        SplashHandler.this.clearSplash();
                     } else {
                        result.refreshData();
                        if(DebugLog.debug) {
                           DebugLog.infoTag("SplashHandler", "result:" + result.toString());
                        }

                        switch(result.type) {
                        case 1:
                        // Type 1 (no media) and any unexpected type both clear the stored splash.
                        default:
                           SplashHandler.this.clearSplash();
                           break;
                        case 2:
                           SplashHandler.this.download(result, result.picture_file_name, result.save_path);
                           break;
                        case 3:
                           SplashHandler.this.download(result, result.video_bss_file_name, result.save_path);
                        }
                     }
                  }
               } catch (Exception e) {
                  if(DebugLog.debug) {
                     e.printStackTrace();
                     DebugLog.infoTag("SplashHandler", "获取闪屏数据失败:" + jsonString);
                  }
               }
            }

         }

         public void onNetworkError() {
            DebugLog.infoTag("SplashHandler", "获取闪屏数据失败，网络错误");
         }

         public void onFail(Integer errorCode, String errorMessage) {
            DebugLog.infoTag("SplashHandler", "获取闪屏数据失败，errorMessage:" + errorMessage);
         }
      });
   }

   /**
    * There are three outcomes. If the file already exists, the splash is saved at once. If it has
    * expired, it is saved without a download, and getCachedSplash will then reject it by end time.
    * Otherwise the old files and record are cleared and a download starts, and the splash is saved
    * only on completion.
    */
   public void download(final Splash splash, String url, String path) {
      if(FileUtils2.isFileExist(path)) {
         if(DebugLog.debug) {
            DebugLog.infoTag("SplashHandler", "闪屏下载, 文件已存在：" + path);
         }

         this.saveSplash(splash);
      } else if(!splash.checkEndTime()) {
         if(DebugLog.debug) {
            DebugLog.infoTag("SplashHandler", "闪屏下载, 闪屏已经过期，终止下载！");
         }

         this.saveSplash(splash);
      } else {
         // After this clear, until completed runs, the stored record is empty, so getCachedSplash
         // returns an empty Splash.
         this.clearSplash();
         // The URL passes through GifConfig.fixGiftResUrl, and the splash rides along as the task
         // tag.
         BaseDownloadTask downloadTask = FileDownloader.getImpl().create(GifConfig.INSTANCE.fixGiftResUrl(url)).setTag(splash).setForceReDownload(false).setPath(path);
         FileDownloadQueueSet queueSet = new FileDownloadQueueSet(new FileDownloadListener() {
            protected boolean isInvalid() {
               // Listener callbacks are dropped once DormeMexManager reports the app as finished.
               return DormeMexManager.INSTANCE.isAppFinish;
            }

            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
               if(DebugLog.debug) {
                  DebugLog.infoTag("SplashHandler", "闪屏下载 Progress:" + (float)soFarBytes * 1.0F / (float)totalBytes + "%");
               }

            }

            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            protected void error(BaseDownloadTask task, Throwable e) {
               if(DebugLog.debug) {
                  DebugLog.infoTag("SplashHandler", "闪屏下载失败:" + task.getUrl());
               }

            }

            protected void warn(BaseDownloadTask task) {
            }

            protected void completed(BaseDownloadTask task) {
               if(DebugLog.debug) {
                  DebugLog.infoTag("SplashHandler", "闪屏下载完成:" + task.getUrl());
               }

               // Saving only here means a failed download leaves no record, so no splash shows on
               // the next launch.
               SplashHandler.this.saveSplash(splash);
            }

            protected void blockComplete(BaseDownloadTask task) {
            }

            protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
               if(DebugLog.debug) {
                  DebugLog.infoTag("SplashHandler", "闪屏下载重试:" + task.getUrl());
               }

            }

            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            }
         });
         queueSet.setForceReDownload(true);
         queueSet.disableCallbackProgressTimes();
         // Up to 3 automatic retries, each reported through retry, before error is called.
         queueSet.setAutoRetryTimes(3);
         queueSet.downloadTogether(new BaseDownloadTask[]{downloadTask});
         queueSet.start();
      }

   }

   /**
    * Overwrites any earlier record; a serialization failure only prints a stack trace.
    */
   private void saveSplash(Splash data) {
      try {
         Gson gson = new Gson();
         String jsonString = gson.toJson(data);
         PrefsStore.putString("SPLASH_DATA", jsonString);
         if(DebugLog.debug) {
            DebugLog.infoTag("SplashHandler", "闪屏保存成功:" + jsonString);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Deletes the whole splash directory, not just one file, and resets the record to an empty
    * string, which getCachedSplash reads as no splash.
    */
   private void clearSplash() {
      try {
         if(DebugLog.debug) {
            DebugLog.infoTag("SplashHandler", "清除闪屏及闪屏下载素材.");
         }

         FileUtils2.deleteFile(StoragePaths.splashDir);
         PrefsStore.putString("SPLASH_DATA", "");
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private static class Holder {
      private static final SplashHandler INSTANCE = new SplashHandler();
   }
}
