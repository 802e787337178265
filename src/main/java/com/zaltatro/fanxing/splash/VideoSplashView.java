/*
 * Plays a splash video on a TextureView. show stores the splash and registers the surface
 * listener, and playback starts once the surface becomes available. A splash of type 1, or one
 * whose file fails to load, falls back to the bundled raw video R.raw.w; a 5-second timer forces
 * finish, and on listed device models the resource is opened on an io thread with a 2-second
 * timeout. The player lives from surface availability until release, which timers, clicks,
 * completion and surface destruction all call. attachTo must run before show.
 */
package com.zaltatro.fanxing.splash;

import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VideoSplashView implements SplashView {
   private SplashViewListener callBack;
   private TextureView textureView;
   private MediaPlayer mediaPlayer;
   private Surface surface;
   private Splash splash;
   private final int timeoutMillis = 5000;
   /**
    * Device models for which the raw fallback video is opened off the main thread.
    */
   private String[] specialDevices;
   /**
    * Holds the listener's onClicked result; true skips the timed onFinished call, and the click
    * handler releases the player at once.
    */
   private boolean clicked;
   private TextureView.SurfaceTextureListener surfaceListener;

   public VideoSplashView(SplashViewListener callBack) {
      this.specialDevices = new String[]{"VIVO Y55A", "VIVO Y53L", "VIVO Y55"};
      this.clicked = false;
      this.surfaceListener = new TextureView.SurfaceTextureListener() {
         public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // A new player is made each time the surface appears; onSurfaceTextureDestroyed
            // releases it.
            VideoSplashView.this.surface = new Surface(surface);
            VideoSplashView.this.mediaPlayer = new MediaPlayer();
            if(VideoSplashView.this.splash.type == 1) {
               VideoSplashView.this.showDefaultSplash();
            } else if(!VideoSplashView.this.playVideo(VideoSplashView.this.splash)) {
               // reset clears the half-set data source so the same player can take the raw video.
               VideoSplashView.this.mediaPlayer.reset();
               VideoSplashView.this.showDefaultSplash();
            }

         }

         public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
         }

         public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            VideoSplashView.this.release();
            if(VideoSplashView.this.surface != null) {
               VideoSplashView.this.surface.release();
               VideoSplashView.this.surface = null;
            }
            // Returning true lets TextureView release the SurfaceTexture itself, after the player
            // and Surface are released here.
            return true;
         }

         public void onSurfaceTextureUpdated(SurfaceTexture surface) {
         }
      };
      this.callBack = callBack;
   }

   private boolean isSpecialDevice() {
      boolean result = false;
      String deviceModel = AndroidUtils.getDeviceModel();
      String[] devices = this.specialDevices;
      int count = devices.length;

      for(int index = 0; index < count; ++index) {
         String anrDevice = devices[index];
         // Exact, case-sensitive match against AndroidUtils.getDeviceModel.
         if(anrDevice.equals(deviceModel)) {
            result = true;
            break;
         }
      }

      return result;
   }

   private void showDefaultSplash() {
      this.textureView.postDelayed(new Runnable() {
         public void run() {
            if(DebugLog.debug) {
               DebugLog.infoTag("VideoSplashView", "handleDefaultSplash time out, force complete.");
            }

            // A null player means release already ran, for example after completion, so finish is
            // not repeated.
            if(VideoSplashView.this.mediaPlayer != null || VideoSplashView.this.mediaPlayer != null) {
               VideoSplashView.this.finish();
            }

         }
      }, 5000L);
      if(!this.isSpecialDevice()) {
         if(DebugLog.debug) {
            DebugLog.infoTag("VideoSplashView", "Run normal case for normal device.");
         }

         // On other devices the resource is opened on the calling thread.
         this.playRawVideo(FxApplication.appContext.getResources().openRawResourceFd(R.raw.w));
      } else {
         if(DebugLog.debug) {
            DebugLog.infoTag("VideoSplashView", "Run special case for anr device.");
         }

         // on devices listed as prone to ANR, the raw video is opened on an io thread with a timeout
         rx.Observable.just(Integer.valueOf(R.raw.w)).subscribeOn(Schedulers.io()).map(new Func1() {
            public Object call(Object resId) {
               return this.openRawResourceFd(((Integer)resId).intValue());
            }

            public AssetFileDescriptor openRawResourceFd(int id) {
               return FxApplication.appContext.getResources().openRawResourceFd(id);
            }
         }).timeout(2L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            public void call(Object data) {
               this.onLoadSuccess((AssetFileDescriptor)data);
            }

            public void onLoadSuccess(AssetFileDescriptor data) {
               VideoSplashView.this.playRawVideo(data);
            }
         }, new rx.functions.Action1() {
            public void call(Object data) {
               this.onLoadError((Throwable)data);
            }

            public void onLoadError(Throwable data) {
               VideoSplashView.this.finish();
            }
         });
      }

   }

   /**
    * Returns false when setting the data source or preparing throws IOException; the caller then
    * resets the player and falls back to the raw video.
    */
   private boolean playVideo(final Splash splash) {
      try {
         this.mediaPlayer.setDataSource(splash.save_path);
      } catch (IOException e) {
         if(DebugLog.debug) {
            e.printStackTrace();
         }

         return false;
      }

      this.mediaPlayer.setSurface(this.surface);
      // Stream type 3 is AudioManager.STREAM_MUSIC.
      this.mediaPlayer.setAudioStreamType(3);
      this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
         public void onPrepared(MediaPlayer mp) {
            if(VideoSplashView.this.callBack != null) {
               VideoSplashView.this.callBack.onShown(splash);
               // The timer starts only when a listener is set; for example, a time_length of 5
               // ends the splash 5000 ms after prepare, and the player is released whether or not
               // onFinished ran.
               VideoSplashView.this.textureView.postDelayed(new Runnable() {
                  public void run() {
                     if(!VideoSplashView.this.clicked) {
                        VideoSplashView.this.callBack.onFinished(splash);
                     }

                     VideoSplashView.this.release();
                  }
               }, (long)(splash.time_length * 1000));
            }

            VideoSplashView.this.mediaPlayer.start();
         }
      });

      try {
         this.mediaPlayer.prepare();
      } catch (IOException e) {
         if(DebugLog.debug) {
            e.printStackTrace();
         }

         return false;
      }

      // The click handler is set only after a good prepare, so the raw fallback video takes no
      // clicks.
      this.textureView.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            if(VideoSplashView.this.callBack != null) {
               VideoSplashView.this.clicked = VideoSplashView.this.callBack.onClicked(splash);
               if(VideoSplashView.this.clicked) {
                  VideoSplashView.this.release();
               }
            }

         }
      });
      return true;
   }

   private void playRawVideo(AssetFileDescriptor data) {
      // A null descriptor ends the splash at once.
      if(data == null) {
         this.finish();
      } else {
         try {
            this.mediaPlayer.setDataSource(data.getFileDescriptor(), data.getStartOffset(), data.getLength());
         } catch (IOException e) {
            this.finish();
            if(DebugLog.debug) {
               e.printStackTrace();
            }
            return;
         } finally {
            // Closes the descriptor whether setDataSource succeeded or threw, including on the
            // early return above.
            try {
               data.close();
            } catch (IOException e) {
            }
         }

         this.mediaPlayer.setSurface(this.surface);
         this.mediaPlayer.setAudioStreamType(3);
         this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
               VideoSplashView.this.mediaPlayer.start();
            }
         });
         this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
               // The raw video ends the splash when it plays through, unless the 5-second timer
               // finished it first.
               VideoSplashView.this.finish();
            }
         });
         // Prepares in the background; playback starts in onPrepared.
         this.mediaPlayer.prepareAsync();
      }
   }

   private void finish() {
      // The splash is reported as null, and unlike the other listener calls there is no null
      // check, so a listener must be supplied when this path runs.
      this.callBack.onFinished((Splash)null);
      this.release();
   }

   public void attachTo(ViewGroup parentView) {
      if(this.textureView == null) {
         // Inflated without a parent, then added at index 0 so it sits beneath the parent's other
         // children.
         this.textureView = (TextureView)LayoutInflater.from(parentView.getContext()).inflate(R.layout.c_, (ViewGroup)null, false);
         parentView.addView(this.textureView, 0);
      }

   }

   public View getView() {
      return this.textureView;
   }

   public void show(Splash splash) {
      this.splash = splash;
      // Nothing plays until the surface becomes available, and the splash must be stored first
      // because the listener reads it.
      this.textureView.setSurfaceTextureListener(this.surfaceListener);
   }

   public void release() {
      // Calls after the first do nothing, because the field is cleared.
      if(this.mediaPlayer != null) {
         this.mediaPlayer.stop();
         this.mediaPlayer.release();
         this.mediaPlayer = null;
      }

   }
}
