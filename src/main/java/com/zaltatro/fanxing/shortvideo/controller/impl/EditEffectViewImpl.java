/*
 * Drives an effect-editing screen for a RecordView controller. attachView looks up the child views
 * and sets the click listeners; setListener must come after it, because it uses those views to
 * store the controller, build the MultiShowEffectDelegate from the root view, bind the player and
 * seek bar, and fill the effect strip. Long-pressing a strip item asks the controller for a
 * countdown and stops the delegate's effect, and the strip's action-up pauses playback and
 * restarts the effect. Seek-bar and lifecycle callbacks reach the controller and the delegate, and
 * after the first layout the video container is sized once to the video's aspect ratio.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.common.widget.FxHorizontalListView;
import com.zaltatro.fanxing.core.common.base.DelegateDispatcher;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.adapter.GifEffectAdapter;
import com.zaltatro.fanxing.shortvideo.controller.EditEffectView;
import com.zaltatro.fanxing.shortvideo.controller.RecordView;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.effect.MultiShowEffectDelegate;
import com.zaltatro.fanxing.shortvideo.widget.CornerMaskView;
import com.zaltatro.fanxing.shortvideo.widget.FrameEditorView;
import com.zaltatro.shortvideo.common.base.LifecycleDelegate;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;

public class EditEffectViewImpl implements EditEffectView, View.OnClickListener, FrameEditorView.OnProgressChangedListener {

    private View rootView;
    private ImageView addEffectButton;
    private TextView redoButton;
    private EditPlayerView playerView;
    private ImageView playButton;
    private FrameEditorView frameEditorView;
    private FxHorizontalListView effectListView;
    /**
     * Icon of the most recently long-pressed item. Its animation is cleared before another item is
     * pressed and again on action-up, and the reference is kept afterwards.
     */
    private View selectedItemView;
    private ImageView undoButton;
    private View tipView;

    /**
     * Both animations are loaded in attachView. The press animation plays on long-press; the
     * release animation plays on action-up only when the controller is editable.
     */
    private Animation pressAnimation;
    private Animation releaseAnimation;
    private CornerMaskView cornerMaskView;

    /**
     * Null until the first setListener call, which is why the click, strip and seek-bar handlers
     * check it before use.
     */
    private MultiShowEffectDelegate presenter;
    /**
     * Null until setListener, so lifecycle calls made before it do nothing.
     */
    private LifecycleDelegate lifecycleDelegate;

    /**
     * The delegate's multi-show view; it is the view that fitVideoSize resizes.
     */
    private View videoContainer;
    private RecordView controller;
    /**
     * Set once fitVideoSize has applied a size; it is never cleared, so the container is sized at
     * most once per instance.
     */
    private boolean sizeApplied = false;

    private ImageView fullscreenButton;

    public EditEffectViewImpl() {
    }

    @Override
    public void attachView(View mRoot) {
        this.rootView = mRoot;
        undoButton = (ImageView) mRoot.findViewById(R.id.ael);
        redoButton = (TextView) mRoot.findViewById(R.id.aen);
        cornerMaskView= (CornerMaskView) mRoot.findViewById(R.id.aer);
        playButton = (ImageView) mRoot.findViewById(R.id.aes);
        frameEditorView = (FrameEditorView) mRoot.findViewById(R.id.aet);
        effectListView = (FxHorizontalListView) mRoot.findViewById(R.id.aex);
        playerView = (EditPlayerView) mRoot.findViewById(R.id.aeo);
        addEffectButton = (ImageView) mRoot.findViewById(R.id.aew);
        // Starts disabled; setupEffectView and hide later set it from controller.isFinished().
        addEffectButton.setEnabled(false);
        tipView = mRoot.findViewById(R.id.aey);

        fullscreenButton = (ImageView) mRoot.findViewById(R.id.aeq);

        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        tipView.setOnClickListener(this);
        addEffectButton.setOnClickListener(this);
        pressAnimation = AnimationUtils.loadAnimation(mRoot.getContext(), R.anim.a5);
        releaseAnimation = AnimationUtils.loadAnimation(mRoot.getContext(), R.anim.a6);
    }

    /**
     * Waits for a global layout so the container has a real size before fitVideoSize reads it. The
     * listener removes itself first, so it runs only once. In double mode the container's own
     * measured size is passed as the video size, which keeps its current ratio. Otherwise a fixed
     * 540x960 ratio is used: in a 1080x1500 container this gives 843x1500.
     */
    private void registerLayoutListener() {
        rootView.getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing a listener through an observer that is no longer alive throws
                    // IllegalStateException, so the body runs only on a live one.
                    if (rootView.getViewTreeObserver().isAlive()) {
                        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        if (controller.getRecordSession().isMultiShowDoubleMode()) {
                            int width = videoContainer.getMeasuredWidth();
                            int height = videoContainer.getMeasuredHeight();
                            // Only double mode sets this background on the container.
                            videoContainer.setBackgroundResource(R.color.si);
                            fitVideoSize(videoContainer, new int[] { width, height });
                        } else {
                            fitVideoSize(videoContainer, new int[] { 540, 960 });
                        }
                    }
                }
            });
    }

    /**
     * Needs the controller, so it runs only from setListener. Each call installs a new adapter and
     * new long-click and action listeners on the strip.
     */
    private void setupEffectView() {
        frameEditorView.setEffectList(controller.getEffectParams());
        frameEditorView.setOnProgressChangedListener(this);
        // The same listener goes to the adapter and is called directly by the long-click and
        // action-up handlers below.
        GifEffectAdapter.OnEffectListener listener = new GifEffectAdapter.OnEffectListener() {

            @Override
            public void onSelect(int index) {
                getController().showCountdown(index);
            }

            @Override
            public void onReset() {
                getController().pausePlayback();
            }
        };
        effectListView.setAdapter(
            new GifEffectAdapter(getController().getActivity(), getController().getMusicPanel(), listener, null));
        effectListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                FxLogger.debug("EditEffectViewImpl", "on item " + position + " long clicked.");
                if (selectedItemView != null) {
                    selectedItemView.clearAnimation();
                }
                // Items without an R.id.afb child are ignored: nothing is selected, and the
                // countdown and effect are left untouched.
                View iconView = view.findViewById(R.id.afb);
                if (iconView != null) {
                    iconView.findViewById(R.id.afc).setVisibility(View.VISIBLE);
                    iconView.clearAnimation();
                    iconView.startAnimation(pressAnimation);
                    selectedItemView = iconView;
                    // The raw strip position is passed through the music panel's getOrder, so
                    // showCountdown receives the ordered index rather than the slot number.
                    listener.onSelect(getController().getMusicPanel().getOrder(position));
                    if (presenter != null) {
                        presenter.stopEffect();
                    }
                }
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
        effectListView.setActionListener(new FxHorizontalListView.ActionListener() {

            @Override
            public void onActionUp() {
                FxLogger.debug("EditEffectViewImpl", "on item action up.");
                // Read before onReset pauses playback, so the choice of release animation uses the
                // state from before the pause.
                boolean isAdding = getController().isEditable();
                listener.onReset();
                if (presenter != null) {
                    presenter.startEffect();
                }
                if (selectedItemView != null) {
                    // The R.id.afc child is looked up again and checked, because the saved view
                    // may lack it.
                    if (selectedItemView.findViewById(R.id.afc) != null) {
                        selectedItemView.findViewById(R.id.afc).setVisibility(View.INVISIBLE);
                    }
                    selectedItemView.clearAnimation();
                    if (isAdding) {
                        selectedItemView.startAnimation(releaseAnimation);
                    }
                }
            }
        });
        // The tip shows only on a first open; tapping it hides it through onClick.
        if (SessionManager.getInstance().isFirstOpen()) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }
        getController().bindSeekBar(frameEditorView.getSeekBar());

        // The divider is sized so that four and a half 50dp items and four gaps fill the screen
        // width minus 15dp. For example, at 3 px per dp on a 1080px screen: screenW = 1035, the
        // items take 4.5 * 150 = 675, and (1035 - 675) / 4 = 90.
        final int mPerWidth = AndroidUtils.dpToPx(getController().getActivity(), 50.0F);
        final int screenW = AndroidUtils.getScreenWidth(getController().getActivity()) - AndroidUtils.dpToPx(getController().getActivity(), 15.0F);
        int marginW=AndroidUtils.dpToPx(getController().getActivity(), 0.0F);
        float newDivWidth=(screenW-marginW-(4.5f*mPerWidth))/4;
        FxLogger.debug("EditEffectViewImpl", "listview reset div width to " + newDivWidth);

        // The cast drops any fraction, so 90.75 becomes 90.
        effectListView.setDividerWidth((int) newDivWidth);
        setAddButtonEnabled(controller.isFinished());
    }

    @Override
    public void release() {
        onDestroy();
    }

    /**
     * Call after attachView. The delegate, layout listener and dispatcher are created only on the
     * first call, so the delegate keeps the controller it was built with. Every call rebinds the
     * player and runs setupEffectView again.
     */
    @Override
    public void setListener(RecordView controller) {
        this.controller = controller;
        if (presenter == null) {
            presenter = new MultiShowEffectDelegate(this.controller.getActivity(), controller);
            // attachView must run before getMultiShowView, which supplies the container.
            presenter.attachView(rootView);
            videoContainer = presenter.getMultiShowView();
            cornerMaskView.setOnClickListener(this);
            // Registered after videoContainer and controller are set, since the layout callback
            // reads both.
            registerLayoutListener();
            if (lifecycleDelegate == null) {
                lifecycleDelegate = new DelegateDispatcher();
            }
            lifecycleDelegate.addDelegate(presenter);
        }
        getController().bindPlayer(playerView);
        setupEffectView();
    }

    public RecordView getController() {
        return controller;
    }

    /**
     * The value is logged as a position in ms and moves the frame editor's progress.
     */
    @Override
    public void setSelectedIndex(int mCurrent) {
        FxLogger.debug("EditEffectViewImpl", "setPositionMs: " + mCurrent);
        frameEditorView.setProgress(mCurrent);
    }

    @Override
    public void setVisible(boolean isPlaying) {
        // The play button shows only while playback is stopped.
        if (isPlaying) {
            playButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        // Clears the frame editor, then re-checks the add button against the controller's finished
        // state.
        frameEditorView.reset();
        setAddButtonEnabled(controller.isFinished());
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only shows or hides the view bound to R.id.aeq.
        fullscreenButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate() {
    }

    /**
     * Like the other forwarding callbacks, this does nothing until setListener creates the
     * dispatcher. onCreate and onRestart forward nothing.
     */
    @Override
    public void onResume() {
        if (lifecycleDelegate != null) {
            lifecycleDelegate.onResume();
        }
    }

    @Override
    public void onPause() {
        if (lifecycleDelegate != null) {
            lifecycleDelegate.onPause();
        }
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onStart() {
        if (lifecycleDelegate != null) {
            lifecycleDelegate.onStart();
        }
    }

    @Override
    public void onStop() {
        if (lifecycleDelegate != null) {
            lifecycleDelegate.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (lifecycleDelegate != null) {
            lifecycleDelegate.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        if (lifecycleDelegate != null) {
            lifecycleDelegate.onBackPressed();
        }
    }

    @Override
    public void seekTo(long max) {
        FxLogger.debug("EditEffectViewImpl", "updateProgressMaxValue: " + max);
        if (frameEditorView != null) {
            frameEditorView.setMaxProgressValue(max);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ael) {
            if (ClickDelayHelper.allowClick()) {
                if (!getController().isEditable()) {
                    getController().showLoading();
                }
            }
        } else if (v.getId() == R.id.aen) {
            if (ClickDelayHelper.allowClick()) {
                if (!getController().isEditable()) {

                    getController().resetView();
                }
            }
        } else if (v.getId() == R.id.aes) {
            if (ClickDelayHelper.allowClick()) {
                // Also requires playback to be stopped; it then starts recording mode and stops
                // the delegate's effect.
                if (!getController().isEditable() && !getController().isPlaying()) {
                    getController().setRecording(true);
                    if (presenter != null) {
                        presenter.stopEffect();
                    }
                }
            }
        } else if (v.getId() == R.id.aey) {
            if (ClickDelayHelper.allowClick()) {
                // Hides the tip on any allowed tap, whatever the editable state.
                v.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.aew) {
            if (ClickDelayHelper.allowClick()) {
                if (!getController().isEditable()) {

                    getController().refreshView();
                }
            }
        } else if (v == cornerMaskView) {
            if (ClickDelayHelper.allowClick()) {
                if (!getController().isEditable()) {
                    if (getController().isPlaying()) {
                        getController().hideMusicPanel();
                        if (presenter != null) {
                            presenter.startEffect();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The controller gets each seek-bar event first, then the delegate if one exists.
        getController().onProgressChanged(seekBar, progress, fromUser);
        if (presenter != null) {
            presenter.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        getController().onStartTrackingTouch(seekBar);
        if (presenter != null) {
            presenter.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        getController().onStopTrackingTouch(seekBar);
        if (presenter != null) {
            presenter.onStopTrackingTouch(seekBar);
        }
    }

    // Fits the view to the video's aspect ratio inside its current bounds; applied only once.
    public void fitVideoSize(View view, int[] size) {
        // Once a size has been applied, later calls are ignored even if they pass other sizes.
        if (sizeApplied || view == null) {
            return;
        }
        int videoWidth = size[0];
        int videoHeight = size[1];
        // A zero dimension returns without setting sizeApplied, so a later call can still apply a
        // size.
        if (videoHeight == 0 || videoWidth == 0) {
            return;
        }
        float rateWH = videoWidth * 1f / (videoHeight * 1f);
        float rateHW = videoHeight * 1f / (videoWidth * 1f);
        // Uses the laid-out size, which is 0x0 before layout; this is why the layout listener
        // calls this method.
        int width = view.getWidth();
        int height = view.getHeight();
        int realWidth;
        int realHeight;
        // For landscape video the width is filled and the height scaled. If the result is too
        // tall, the height is clamped instead: 1920x1080 in 1080x600 gives 1080x607, clamped to
        // 1066x600.
        if (videoWidth > videoHeight) {
            realWidth = width;
            realHeight = (int) (width * rateHW);
            if (realHeight > height) {
                realHeight = height;
                realWidth = (int) (realHeight * rateWH);
            }
        } else {
            // Portrait or square video fills the height first: 540x960 in 1080x1500 gives
            // 843x1500, which already fits the width.
            realHeight = height;
            realWidth = (int) (realHeight * rateWH);
            if (realWidth > width) {
                realWidth = width;
                realHeight = (int) (width * rateHW);
            }
        }
        // The params are changed in place, then reassigned and a layout is requested so the new
        // size takes effect.
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = realWidth;
        lp.height = realHeight;
        view.setLayoutParams(lp);
        view.requestLayout();

        // The mask becomes visible only here, with the same inner size as the container.
        cornerMaskView.setInnerSize(realWidth,realHeight);
        cornerMaskView.setVisibility(View.VISIBLE);

        sizeApplied = true;
    }

    private void setAddButtonEnabled(boolean enable) {
        // The null check lets this run before attachView.
        if (addEffectButton != null) {
            addEffectButton.setEnabled(enable);
        }
    }

}
