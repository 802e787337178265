/*
 * Once started, a RelativeLayout posts a tick every second that launches one note image from its
 * bottom-right corner. Over 2000 ms the note rises, drifts sideways at a random angle, rotates,
 * fades and shrinks. start and stop drive the repeating Handler post. spawnNote takes an idle
 * NoteItem from recycledNotes or builds a new one. When a note's animation ends it puts itself
 * back in that list. Every note shares the parent's Random and reads the parent's noteResIds and
 * viewHeight.
 */
package com.zaltatro.fanxing.shortvideo.player.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.utils.anim.SimpleAnimatorListener;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.TraceLog;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Random;

public class AlbumMusicalNoteView extends RelativeLayout {

    /**
     * There are ten drawables. A note picks one at random when its ImageView is created and again
     * on every play.
     */
    private int[] noteResIds;
    private boolean running = false;
    /**
     * Holds notes whose animation has ended. spawnNote removes from the head and onAnimationEnd
     * appends, so a note sits here only while it is idle.
     */
    private LinkedList<NoteItem> recycledNotes = new LinkedList<>();
    /**
     * Starts at 80dp and is overwritten on every measure. viewHeight sets how far a note rises.
     */
    private int viewWidth;
    private int viewHeight;
    private Random random = new Random();
    private Handler handler;
    /**
     * Spawns one note, then reposts itself 1000 ms later while running is set, which gives one
     * note per second.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            spawnNote();
            if (running) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public AlbumMusicalNoteView(Context context) {
        this(context, null);
    }

    public AlbumMusicalNoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumMusicalNoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        noteResIds = new int[10];
        noteResIds[0] = R.drawable.a5h;
        noteResIds[1] = R.drawable.a5i;
        noteResIds[2] = R.drawable.a5j;
        noteResIds[3] = R.drawable.a5k;
        noteResIds[4] = R.drawable.a5l;
        noteResIds[5] = R.drawable.a5m;
        noteResIds[6] = R.drawable.a5n;
        noteResIds[7] = R.drawable.a5o;
        noteResIds[8] = R.drawable.a5p;
        noteResIds[9] = R.drawable.a5q;

        // A Handler built without a looper is bound to the constructing thread's looper, so ticks
        // run on that thread.
        handler = new Handler();

        viewWidth = AndroidUtils.dpToPx(getContext(), 80.0F);
        viewHeight = AndroidUtils.dpToPx(getContext(), 80.0F);
    }

    public void start() {
        // Calling stop first removes any pending tick, so repeated start calls never leave two
        // chains of posts running in parallel.
        stop();
        running = true;
        handler.post(tickRunnable);
    }

    /**
     * This only ends spawning. Notes already animating finish their 2000 ms run and return to the
     * cache.
     */
    public void stop() {
        running = false;
        handler.removeCallbacks(tickRunnable);
    }

    /**
     * Reusing an idle note avoids adding another ImageView. A new NoteItem adds a child view, so
     * the child count grows only while notes overlap in time.
     */
    private void spawnNote() {
        NoteItem noteItem;
        if (recycledNotes.isEmpty()) {
            noteItem = new NoteItem(this);
        } else {
            int size = recycledNotes.size();
            int index = random.nextInt(size);
            TraceLog.log("AlbumMusicalNoteView", "startAnimation: size = " + size + ",index" + index);
            noteItem = recycledNotes.remove();
        }
        noteItem.play();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewWidth = getMeasuredWidth();
        this.viewHeight = getMeasuredHeight();
    }

    /**
     * Each reusable note owns one ImageView added to the parent, plus an AnimatorSet that runs
     * five 2000 ms animators together.
     */
    private static class NoteItem {
        private ValueAnimator translateAnimator;
        private ObjectAnimator alphaAnimator;
        private ObjectAnimator rotationAnimator;
        private ObjectAnimator scaleXAnimator;
        private ObjectAnimator scaleYAnimator;
        private WeakReference<AlbumMusicalNoteView> viewRef;
        private ImageView imageView;
        private AnimatorSet animatorSet;
        private Random random;
        private int angle;

        public NoteItem(AlbumMusicalNoteView mtv) {
            this.viewRef = new WeakReference<>(mtv);
            // Sharing the parent's Random makes all notes draw from one sequence.
            this.random = mtv.random;
            prepareAnimations();
        }

        private void prepareAnimations() {
            if (null == viewRef) {
                return;
            }
            AlbumMusicalNoteView mtv = viewRef.get();
            if (null == mtv) {
                return;
            }
            int size = mtv.noteResIds.length;
            // src is used only when the ImageView is first created. After that, play sets a fresh
            // random image on each run.
            int src = mtv.noteResIds[random.nextInt(size)];

            if (null == imageView) {
                imageView = new ImageView(viewRef.get().getContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // -1 is RelativeLayout.TRUE. It anchors the note at the bottom-right corner, which
                // is the origin for all the translations below.
                params.addRule(ALIGN_PARENT_RIGHT, -1);
                params.addRule(ALIGN_PARENT_BOTTOM, -1);
                // SRC_IN replaces the drawable's colours with the filter colour while keeping the
                // drawable's own alpha shape.
                imageView.setColorFilter(Color.parseColor("#8FFFFFFF"), PorterDuff.Mode.SRC_IN);
                imageView.setImageResource(src);
                viewRef.get().addView(imageView, params);
            }

            if (null == alphaAnimator) {
                alphaAnimator = new ObjectAnimator();
            }
            alphaAnimator.setPropertyName("alpha");
            alphaAnimator.setFloatValues(1.0f, 0.0f);
            alphaAnimator.setTarget(imageView);
            alphaAnimator.setDuration(2000L);

            if (null == rotationAnimator) {
                rotationAnimator = new ObjectAnimator();
            }
            rotationAnimator.setPropertyName("rotation");
            rotationAnimator.setFloatValues(0f, 180f);
            rotationAnimator.setDuration(2000L);
            rotationAnimator.setTarget(imageView);

            if (null == scaleXAnimator) {
                scaleXAnimator = new ObjectAnimator();
            }
            scaleXAnimator.setPropertyName("scaleX");
            scaleXAnimator.setFloatValues(1f, 0.5f);
            scaleXAnimator.setDuration(2000L);
            scaleXAnimator.setTarget(imageView);

            if (null == scaleYAnimator) {
                scaleYAnimator = new ObjectAnimator();
            }
            scaleYAnimator.setPropertyName("scaleY");
            scaleYAnimator.setFloatValues(1f, 0.5f);
            scaleYAnimator.setDuration(2000L);
            scaleYAnimator.setTarget(imageView);

            if (null == translateAnimator) {
                translateAnimator = new ValueAnimator();
            }
            translateAnimator.setTarget(imageView);
            translateAnimator.setInterpolator(new LinearInterpolator());
            translateAnimator.setDuration(2000L);
            // The rise distance is read once, because prepareAnimations runs only from the
            // constructor. A reused note keeps the height measured when it was built, even if the
            // view is resized later.
            translateAnimator.setFloatValues(0f, -(float) viewRef.get().viewHeight);
            translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentValue = (Float) animation.getAnimatedValue();
                    // X follows Y along a line tilted by angle degrees. For angle 45 and Y of -100
                    // px, tan is 1, so X is -100 and the note moves up and to the left by equal
                    // amounts.
                    float currentValueX = (float) Math.tan((angle * Math.PI) / 180) * currentValue;
                    imageView.setTranslationX(currentValueX);
                    imageView.setTranslationY(currentValue);
                }
            });
            animatorSet = new AnimatorSet();
            // All five animators start together with equal durations, so position, rotation, fade
            // and scale finish at the same moment.
            animatorSet.play(translateAnimator).with(rotationAnimator).with(alphaAnimator).with(scaleYAnimator).with(scaleXAnimator);

            animatorSet.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The angle is drawn on every start and ranges from 5 to 54 degrees, so each
                    // reuse of the same note drifts along a different path.
                    angle = random.nextInt(50) + 5;
                    TraceLog.log("AlbumMusicalNoteView", "onAnimationStart: angle= " + angle);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // return the finished note to the cache for reuse
                    if (!mtv.recycledNotes.contains(NoteItem.this)) {
                        mtv.recycledNotes.add(NoteItem.this);
                        TraceLog.log("AlbumMusicalNoteView", "onAnimationEnd: add in cache,size = " + mtv.recycledNotes.size());
                    }
                }
            });
        }

        public void play() {
            // While the parent is still reachable, the note picks a new image and restarts its
            // set. If the parent has been collected, the set is cancelled instead.
            if (viewRef != null && viewRef.get() != null) {
                AlbumMusicalNoteView mtv = viewRef.get();
                if (null != mtv) {
                    int size = mtv.noteResIds.length;
                    int src = mtv.noteResIds[random.nextInt(size)];
                    imageView.setImageResource(src);
                }

                if (null != animatorSet) {
                    animatorSet.start();
                }
            } else {
                if (null != animatorSet) {
                    animatorSet.cancel();
                }
            }
        }
    }
}
