/*
 * Lets image and video splashes be driven the same way: attach to a parent, show, then report
 * through SplashViewListener.
 */
package com.zaltatro.fanxing.splash;

import android.view.View;
import android.view.ViewGroup;

public interface SplashView {
   void attachTo(ViewGroup parentView);

   View getView();

   void show(Splash splash);

   public interface SplashViewListener {
      void onLoadFailed(Splash splash);

      /**
       * A true result marks the view as clicked and suppresses the timed onFinished.
       */
      boolean onClicked(Splash splash);

      void onFinished(Splash splash);

      void onShown(Splash splash);
   }
}
