/*
 * Shows a splash as a full-screen image. attachTo inserts a cropping ImageView into the parent,
 * and show then decodes the bitmap at screen size. After a good decode, onShown fires at once and
 * onFinished fires after time_length seconds, unless a click set the clicked flag first. A failed
 * decode reports onLoadFailed instead. show uses imageView directly, so attachTo must run first.
 */
package com.zaltatro.fanxing.splash;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.fanxing.splash.entity.SplashBitmapUtil;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;

public class ImageSplashView implements SplashView {
   private SplashViewListener callBack;
   private ImageView imageView;
   /**
    * Holds the listener's onClicked result; once true, the delayed finish callback skips
    * onFinished.
    */
   private boolean clicked;

   public ImageSplashView(SplashViewListener callBack) {
      this.clicked = false;
      this.callBack = callBack;
   }

   public void attachTo(ViewGroup parentView) {
      if(this.imageView == null) {
         this.imageView = new ImageView(parentView.getContext());
         this.imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
         this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
         // Index 0 puts the image beneath any views already in the parent.
         parentView.addView(this.imageView, 0);
      }
   }

   public void show(final Splash splash) {
      int width = AndroidUtils.getDisplayWidth(FxApplication.appContext);
      int height = AndroidUtils.getRealScreenHeight(FxApplication.appContext);
      Bitmap bitmap = this.loadBitmap(splash, width, height);
      // On a null bitmap, loadBitmap has already reported onLoadFailed, so no image, timer or
      // click handler is set.
      if(bitmap != null) {
         this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
         this.imageView.setBackgroundColor(Color.parseColor("#00D2E6"));
         this.imageView.setImageBitmap(bitmap);
         if(this.callBack != null) {
            this.callBack.onShown(splash);
         }

         this.imageView.postDelayed(new Runnable() {
            public void run() {
               if(ImageSplashView.this.callBack != null && !ImageSplashView.this.clicked) {
                  ImageSplashView.this.callBack.onFinished(splash);
               }

            }
         }, (long)(splash.time_length * 1000));
         this.imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               if(ImageSplashView.this.callBack != null) {
                  ImageSplashView.this.clicked = ImageSplashView.this.callBack.onClicked(splash);
               }

            }
         });
      }

   }

   private Bitmap loadBitmap(Splash splash, int width, int height) {
      Bitmap bitmap = null;

      try {
         bitmap = SplashBitmapUtil.decodeSampledBitmap(splash.save_path, width, height);
      } catch (Error e) {
         if(DebugLog.debug) {
            e.printStackTrace();
         }
      }

      // A recycled bitmap counts as a load failure, the same as null.
      if(bitmap != null && !bitmap.isRecycled()) {
         return bitmap;
      } else {
         if(this.callBack != null) {
            this.callBack.onLoadFailed(splash);
         }

         return null;
      }
   }

   public View getView() {
      return this.imageView;
   }
}
