/*
 * Builds and updates the audio detail screen. onViewEvent finds the views, sets up the two-title
 * tab strip and the click handlers, and reports the header height once through the facade. The
 * bound AudioSongView supplies the player and receives clicks, and pushes content through
 * bindAudio and state through updateState. During playback a runnable posted on stateIcon reposts
 * itself every 500 ms to show the elapsed and total time. The cover URL goes straight to
 * coverImage and is also fetched at 400x400, compressed in an AsyncTask and shown in coverView.
 * bindPresenter and onViewEvent must both run before any other call.
 */
package com.zaltatro.collegeshortvideo.module.audiocollection.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.fanxing.common.storage.BitmapCompressor;
import com.zaltatro.fanxing.core.common.guard.ImageUrlHelper;
import com.zaltatro.fanxing.shortvideo.widget.SwipeTabView;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadingListener;
import com.zaltatro.shortvideo.common.util.ConvertUtil;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

public class AudioPlayView implements View.OnClickListener, AudioCollectionContracts.AudioSongPresenter {

    private Activity activity;

    private AudioCollectionContracts.AudioSongView presenter;

    private View rootView;

    private SwipeTabView tabView;

    private TextView songNameText, nickNameText, useCountText;

    private   ImageView coverView, stateIcon, favoriteButton;

    private SimpleDraweeView coverImage;

    private View pageView, playButton, infoView;

    private TextView currentTimeText, totalTimeText;

    /**
     * The two formatTime calls on each tick share this builder.
     */
    private StringBuilder timeBuilder;
    /**
     * True while a cover fetch or compression is running, and loadCover starts no new fetch while
     * it is set. It is cleared by a failed load, a null bitmap, or showBitmap.
     */
    private boolean loadingCover;

    private Facade facade;

    public AudioPlayView(Facade facade) {
        activity = facade.getActivity();
        this.facade = facade;

        timeBuilder = new StringBuilder();
    }

    @Override
    public void selectTab(int position) {
        tabView.setCurrentItem(position);
        // Calls onPageScrolled with a zero offset, the same way the tab listener does, so the
        // indicator lines up with the selected position.
        tabView.onPageScrolled(position, 0, 0);
    }

    // state 1: playing, 2: paused, 3: downloading
    @Override
    public void updateState(int state, int precent) {
        if (state == 1) {
            stateIcon.setImageResource(R.drawable.ut);
            stateIcon.setVisibility(View.VISIBLE);
            // Posting once starts the polling loop, and progressUpdater then reschedules itself.
            stateIcon.post(progressUpdater);

        } else if (state == 2) {
            stateIcon.setImageResource(R.drawable.ur);
            stateIcon.setVisibility(View.VISIBLE);
            // Removing the callback ends the loop, so while paused the time labels keep their last
            // values.
            stateIcon.removeCallbacks(progressUpdater);
        } else if (state == 3) {
            stateIcon.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void setHeaderAlpha(float alpha) {

    }

    @Override
    public void setVisibility(int visible) {
        rootView.setVisibility(visible);
    }

    @Override
    public void bindAudio(AudioEntity audioEntity) {
        if (audioEntity != null) {
            if (!TextUtils.isEmpty(audioEntity.song_name)) {
                songNameText.setVisibility(View.VISIBLE);
                songNameText.setText(audioEntity.song_name);
            } else {
                // An empty song_name makes the label INVISIBLE, which keeps its layout space,
                // whereas an empty nick_name makes its label GONE.
                songNameText.setVisibility(View.INVISIBLE);
            }

            nickNameText.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(audioEntity.nick_name)) {
                nickNameText.setVisibility(View.VISIBLE);
                nickNameText.setText("@" + activity.getResources().getString(R.string.abp));
            } else {
                nickNameText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(audioEntity.filename)) {
                stateIcon.setVisibility(View.VISIBLE);
            } else {
                stateIcon.setVisibility(View.GONE);
            }

            // A positive use_users fills the argument of R.string.abq. Zero or less hides the
            // label but keeps its space.
            if (audioEntity.use_users > 0) {
                useCountText.setVisibility(View.VISIBLE);
                useCountText.setText(activity.getResources().getString(R.string.abq, audioEntity.use_users));
            } else {
                useCountText.setVisibility(View.INVISIBLE);
            }

            stateIcon.setVisibility(TextUtils.isEmpty(audioEntity.filename) ? View.GONE : View.VISIBLE);

            // The same img feeds both covers: loadCover fills coverView with a compressed copy,
            // and coverImage loads the URL directly.
            loadCover(audioEntity.img);
            coverImage.setImageURI(audioEntity.img);
        }
    }

    /**
     * Removing before reposting leaves only one pending callback, even when updateState(1) has
     * posted it twice. The labels change only when both current and total are above 0, so at
     * position 0 the earlier text stays. Any exception, including one from getSongPlayer, stops
     * the loop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                int current = presenter.getSongPlayer().getCurrentPosition();
                int total = presenter.getSongPlayer().getDuration();
                stateIcon.removeCallbacks(progressUpdater);
                stateIcon.postDelayed(progressUpdater, 500);
                if (total > 0 && current > 0) {
                    currentTimeText.setText(ConvertUtil.formatTime(timeBuilder, current));
                    totalTimeText.setText(ConvertUtil.formatTime(timeBuilder, total));
                }
            } catch (Exception e) {
                e.printStackTrace();
                stateIcon.removeCallbacks(progressUpdater);
            }
        }
    };

    @Override
    public void bindPresenter(AudioCollectionContracts.AudioSongView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewEvent(View contentView) {
        // Every later view lookup is scoped to the acx root, so the tab and header views come from
        // this part of the layout.
        rootView = contentView.findViewById(R.id.acx);
        StatusBarUtils.setStatusBarPadding(activity, rootView.findViewById(R.id.avq));
        favoriteButton = rootView.findViewById(R.id.avs);
        infoView = rootView.findViewById(R.id.anb);
        playButton = rootView.findViewById(R.id.ly);
        pageView = rootView.findViewById(R.id.avt);
        coverImage = rootView.findViewById(R.id.aqg);
        coverView = rootView.findViewById(R.id.anc);
        songNameText = rootView.findViewById(R.id.aqj);
        nickNameText = rootView.findViewById(R.id.aql);
        useCountText = rootView.findViewById(R.id.aqx);
        currentTimeText = rootView.findViewById(R.id.aqo);
        totalTimeText = rootView.findViewById(R.id.aqp);
        stateIcon = rootView.findViewById(R.id.aqi);

        tabView = rootView.findViewById(R.id.aj);
        tabView.setTitleColor(R.drawable.kd);
        tabView.setTabArrays(R.string.v0, R.string.v1);
        // A tab tap moves the indicator and sends event 1506 with the index. AudioPlayPresenter
        // then calls selectTab on this view, and AudioTabPresenter calls it on TabView.
        tabView.setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                tabView.onPageScrolled(position, 0, 0);
                Bundle bundle = new Bundle();
                bundle.putInt("extra_key_int", position);
                facade.dispatchEvent(1506, bundle);
            }
        });
        coverImage.setOnClickListener(this);
        playButton.setOnClickListener(this);
        pageView.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);

        final View headRootView = contentView.findViewById(R.id.ah);
        // Waits for the first layout with a non-zero measured height, sends that height as event
        // 1512, and then removes itself so it fires only once.
        headRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = headRootView.getMeasuredHeight();
                if (height > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_key_int", height);
                    facade.dispatchEvent(1512, bundle);
                    headRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ly:
                presenter.finishActivity();
                break;
            case R.id.aqg:
                presenter.openUserPage();
                break;
            case R.id.avt:
                presenter.pausePlayer();
                break;

            case R.id.avs:
                // The tag holds the favourite state as a Boolean and defaults to false before the
                // first tap. A tap flips it, showing a_x for true and a_z for false. Only the icon
                // and tag change; the presenter is not told.
                if(favoriteButton.getTag() == null){
                    favoriteButton.setTag(false);
                }
                boolean tag = (Boolean) favoriteButton.getTag();
                if(tag){
                    favoriteButton.setTag(false);
                    favoriteButton.setImageResource(R.drawable.a_z);
                }else{
                    favoriteButton.setTag(true);
                    favoriteButton.setImageResource(R.drawable.a_x);
                }
                break;
        }
    }

    private void loadCover(String coverUrl) {
        if (!TextUtils.isEmpty(coverUrl)) {
            String tag = (String) coverView.getTag();
            // The fetch is skipped when coverView's tag already equals this URL or another fetch
            // is running. The tag is set only after a successful load, so a failed URL is tried
            // again on the next bind.
            if (!coverUrl.equals(tag) && !loadingCover) {
                loadingCover = true;
                String imageUrl = ImageUrlHelper.adaptImageUrl(coverUrl, "400x400");
                SdkFacade.getImageLoader().loadImage(imageUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, String failReason) {
                        coverView.setImageResource(R.drawable.a2j);
                        loadingCover = false;
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            // When the facade is missing or the activity is finishing, the bitmap
                            // is not compressed and the tag is left as it was.
                            if (facade == null || facade.isFinishing()) {
                                return;
                            }

                            // The compression runs in the background and onPostExecute shows the
                            // result, so the tag is set before the smaller bitmap appears.
                            new CoverDecodeTask().execute(loadedImage);
                            coverView.setTag(coverUrl);
                        } else {
                            loadingCover = false;
                        }
                    }
                });
            }
        } else {
            coverView.setImageResource(R.drawable.a2j);
        }
    }

    class CoverDecodeTask extends AsyncTask<Bitmap, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            return decodeScaled(bitmaps);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);
        }

        /**
         * Compresses the first bitmap with BitmapCompressor and a limit of 100. Any exception
         * gives null, which showBitmap skips while still clearing loadingCover.
         */
        protected Bitmap decodeScaled(Bitmap... bitmaps) {
            Bitmap bmp = null;
            try {
                int maxScreenSize = 100;
                bmp = BitmapCompressor.compress(activity, bitmaps[0], maxScreenSize);
            } catch (Exception ex) {

            }
            return bmp;
        }

        protected void showBitmap(Bitmap bitmap) {

            if (bitmap != null) {
                coverView.setImageBitmap(bitmap);
            }
            loadingCover = false;
        }
    }
}
