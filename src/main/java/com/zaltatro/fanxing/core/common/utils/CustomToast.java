/*
 * Shows in-app toast overlays inside an Activity's content view, one at a time per Activity. The
 * show methods move to the main thread and call create; the constructor's initView finds or adds a
 * shared container and a default toast view, and registers a ToastState for the Activity. enqueue
 * appends to that Activity's queue, and when the queue has just one entry it calls showNext.
 * showNext posts a fade-in of the queue head and, after the toast's duration, a fade-out whose end
 * removes the head and calls showNext again. The static handler and the Activity-keyed state map
 * are shared by all toasts, and cancel tears one Activity's state down.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 本地Toast帮助类
 * 
 */
public class CustomToast
{
    /**
     * The toast's own view: either the shared default view tagged with id u inside the container,
     * or a caller view that is added to the container on show and removed on dismiss.
     */
    private View view;
    /**
     * One container per Activity content view, found again by id v, so every toast of that
     * Activity is drawn inside it.
     */
    private LinearLayout container;
    private ViewGroup contentView;
    private int duration;
    private String message;
    private ImageView iconView;
    /**
     * True when the shared default view is used; fadeIn and dismiss branch on it to show or hide
     * that view instead of adding or removing a caller view.
     */
    private boolean useDefaultView = true;
    private Drawable icon;
    private boolean showIcon = false;
    
    private Context context;
    
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by Activity; an entry is added on the first toast for that Activity and stays until
     * cancel is called with it.
     */
    private static Map<Activity, ToastState> stateMap = new HashMap<Activity, ToastState>();
    
    /**
     * Used only as the container's top and bottom padding when the container is first created.
     */
    private static int paddingTop;
    private static int paddingBottom;
    
    /**
     * Groups one Activity's queue with the runnables that act on it; ShowRunnable and HideRunnable
     * hold the same LinkedList, so removing the head in dismiss is seen by both.
     */
    private static class ToastState{
        public NextRunnable nextRunnable;
        public ShowRunnable showRunnable;
        public HideRunnable hideRunnable;
        public LinkedList<CustomToast> queue;
        public ToastState(Activity activity){
            queue = new LinkedList<CustomToast>();
            showRunnable = new ShowRunnable(queue);
            hideRunnable = new HideRunnable(queue);
            nextRunnable = new NextRunnable(activity);
        }
        
        /**
         * Clears pending toasts, removes any posted show or hide callbacks so they cannot run
         * later, and drops the runnables' references to the queue and state.
         */
        public void release(){
            if(queue != null){
                queue.clear();
            }
            if(showRunnable != null){
                mainHandler.removeCallbacks(showRunnable);
                showRunnable.queue = null;
                showRunnable = null;
            }
            if(hideRunnable != null){
                mainHandler.removeCallbacks(hideRunnable);
                hideRunnable.queue = null;
                hideRunnable = null;
            }
            if(nextRunnable != null){
                mainHandler.removeCallbacks(nextRunnable);
                nextRunnable.state = null;
                nextRunnable = null;
            }
        }
    }
    
    private static class ShowRunnable implements Runnable{
        private LinkedList<CustomToast> queue;
        
        public ShowRunnable(LinkedList<CustomToast> toastQueue){
            this.queue = toastQueue;
        }
        
        /**
         * Only peeks, so the shown toast stays at the head until dismiss polls it; enqueue relies
         * on this to tell whether a toast is already on screen.
         */
        @Override
        public void run()
        {
            CustomToast fxToast = queue.peek();
            fadeIn(fxToast);
        }
    }
    
    private static class HideRunnable implements Runnable{
        
        public LinkedList<CustomToast> queue;
        
        public HideRunnable(LinkedList<CustomToast> toastQueue){
            queue = toastQueue;
        }
        
        @Override
        public void run()
        {
            dismiss(queue);
        }
    }
    
    private static class NextRunnable implements Runnable{
        
        public ToastState state;
        
        public NextRunnable(Activity activity){
        	this.state = stateMap.get(activity); 
        }
        
        @Override
        public void run()
        {
            showNext(state);
        }
    }
    
    /**
     * 显示Toast(短于三秒)
     */
    public static void show(final Activity activity, final String message){
        // Views must be touched on the main thread, so calls from other threads are posted to the
        // main looper and build the toast there.
        if(isMainThread()){
            CustomToast.create(activity, message, Toast.LENGTH_SHORT, null).enqueue(false);
        }else{
            if(mainHandler != null){
                mainHandler.post(new Runnable(){

                    @Override
                    public void run()
                    {
                        CustomToast.create(activity, message, Toast.LENGTH_SHORT, null).enqueue(false);
                    }
                });
            }
        }
    }
    
    /**
     * 显示Toast(长于三秒)
     */
    public static void showLong(final Activity activity, final String message){
        if(isMainThread()){
            CustomToast.create(activity, message, Toast.LENGTH_LONG, null).enqueue(false);
        }else{
            if(mainHandler != null){
                mainHandler.post(new Runnable(){

                    @Override
                    public void run()
                    {
                        CustomToast.create(activity, message, Toast.LENGTH_LONG, null).enqueue(false);
                    }
                });
            }
        }
    }
    
    /**
     * duration goes through create, so Toast.LENGTH_SHORT or Toast.LENGTH_LONG map to fixed times
     * and any other value is read as milliseconds.
     */
    public static void showWithIcon(final Activity activity, final String message,final int duration, final boolean withIcon){
        if(isMainThread()){
            CustomToast.create(activity, message, duration, null).enqueue(withIcon);
        }else{
            if(mainHandler != null){
                mainHandler.post(new Runnable(){

                    @Override
                    public void run()
                    {
                        CustomToast.create(activity, message, duration, null).enqueue(withIcon);
                    }
                });
            }
        }
    }
    
    /**
     * Toast.LENGTH_SHORT (0) gives 2000 ms and Toast.LENGTH_LONG (1) gives 3500 ms; any other
     * value is used as milliseconds, so passing 5000 shows for 5000 ms, while passing 1 means
     * long, not 1 ms.
     */
    public static CustomToast create(final Activity activity, String message, int duration, View view){
        CustomToast fxToast = new CustomToast(activity, view);
        if(duration == Toast.LENGTH_LONG){
            fxToast.duration = 3500;
        }else if(duration == Toast.LENGTH_SHORT){
            fxToast.duration = 2000;
        }else{
            fxToast.duration = duration;
        }
        fxToast.message = message;
        return fxToast;
    }
    
    /**
     * Requires the constructor to have run, since initView registers the ToastState this reads. A
     * show starts only when the queue goes from empty to one; if a toast is already showing, the
     * dismiss chain picks up the new one later.
     */
    public void enqueue(boolean flag){
        this.showIcon = flag;
        ToastState state = stateMap.get(context);
        LinkedList<CustomToast> toastQueue = state.queue;
        if(toastQueue != null){
            // Caps the queue. With 51 waiting, the oldest one behind the head is dropped before
            // adding, so at most 51 are kept.
            if(toastQueue.size() > 50){
                toastQueue.remove(1);
            }
            toastQueue.offer(this);
            if(1 == toastQueue.size()){
                showNext(state);
            }
        }
    }

    /**
     * 初始化Toast的视图及该Activity的Toast队列
     */
    private void initView(View view){
        // The context is always the Activity passed to the constructor, so the casts to Activity
        // hold.
        contentView = (ViewGroup) ((Activity)context).findViewById(android.R.id.content);

        container = (LinearLayout) contentView.findViewById(R.id.v);
        // The container is built only once per content view: it fills the parent, centers its
        // children and stays hidden until a toast is shown.
        if(container == null){
            container = new LinearLayout(context);
            container.setId(R.id.v);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            container.setLayoutParams(params);
            if(contentView.indexOfChild(container) < 0){
                contentView.addView(container, params);
            }
            container.setPadding(0, paddingTop, 0, paddingBottom);
            container.setVisibility(View.GONE);
        }
        if(view != null){
            useDefaultView = false;
            this.view = view;
        }else{
            useDefaultView = true;
            // The default view is inflated only once, tagged with id u and then reused by later
            // toasts; its text is set at show time because several queued toasts share it.
            this.view = container.findViewById(R.id.u);
            if(this.view == null){
                this.view = ((Activity)context).getLayoutInflater().inflate(R.layout.m6, null);
                this.view.setVisibility(View.GONE);
                this.view.setId(R.id.u);
                container.addView(this.view, -2, -2);
            }
            // Only the default view gets an icon view; for a caller view iconView stays null and
            // fadeIn skips the icon step.
            iconView = (ImageView) this.view.findViewById(R.id.arr);
        }
        //初始化ToastQueue
        ToastState state = stateMap.get(context);
        if(state == null){
            stateMap.put((Activity) context, new ToastState((Activity) context));
        }
    }
    
    private CustomToast(final Activity activity, View view)
    {
        context = activity;
        initView(view);
    }
    
    /**
     * Runs from ShowRunnable on the main thread. The head toast's view is shown, then the
     * container scales from zero to full size around its center over 400 ms.
     */
    private static void fadeIn(CustomToast fxToast){
        if(fxToast == null || fxToast.container == null){
            return;
        }
        if(fxToast.useDefaultView){
            fxToast.view.setVisibility(View.VISIBLE);
            fxToast.setMessage(fxToast.message);
        }else{
            fxToast.container.addView(fxToast.view, -2, -2);
        }
        fxToast.container.setVisibility(View.VISIBLE);
        
        if(null != fxToast.iconView){//设置Icon
            // The icon shows only when enqueue was called with true and an icon drawable is set;
            // otherwise it is hidden, so a shared default view does not keep an icon from an
            // earlier toast.
            if(fxToast.showIcon && fxToast.icon != null){
                fxToast.iconView.setVisibility(View.VISIBLE);
                fxToast.iconView.setImageDrawable(fxToast.icon);
            }else{
                fxToast.iconView.setVisibility(View.GONE);
            }
        }
        
        ScaleAnimation mFadeInAnimation = new ScaleAnimation(0f, 1.0f, 0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mFadeInAnimation.setDuration(400);
        
        fxToast.container.startAnimation(mFadeInAnimation);
    }

    /**
     * Fades the container out over 400 ms; only when the animation ends is the head polled and the
     * next toast started. For a short toast that means about 2000 ms visible, then 400 ms of
     * fade-out, before the next one begins.
     */
    private static void dismiss(LinkedList<CustomToast> toastQueue){
    	CustomToast fxToast = toastQueue.peek();
        if(fxToast == null || fxToast.container == null){
            return;
        }
        AlphaAnimation mFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        mFadeOutAnimation.setDuration(400);
        mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                if(fxToast.container != null){
                    if(fxToast.useDefaultView){
                        fxToast.view.setVisibility(View.GONE);
                    }else{
                        fxToast.container.removeView(fxToast.view);
                    }
                    fxToast.container.setVisibility(View.GONE);
                }
                toastQueue.poll();
                // After cancel the Activity has no state, so the chain stops here instead of
                // showing more toasts.
                ToastState state = stateMap.get(fxToast.context);
                if(state != null){
                    showNext(state);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
        fxToast.container.startAnimation(mFadeOutAnimation);
    }
    
    /**
     * Both posts are made at once, so the hide timer counts from the show request; the 400 ms
     * fade-in falls inside the toast's duration.
     */
    private static void showNext(final ToastState state){
        CustomToast fxToast = state.queue.peek();
        if(fxToast != null){
            mainHandler.post(state.showRunnable);
            mainHandler.postDelayed(state.hideRunnable, fxToast.duration);
        }
    }
    
    /**
     * The map is keyed by Activity, so this only finds state when given the same Activity that the
     * toasts were shown on.
     */
    public static void cancel(final Context context){
    	ToastState state = stateMap.get(context);
    	if(state != null){
    		state.release();
    	}
        stateMap.remove(context);
    }
    
    /**
     * Looks up the text view by id ars in the toast's view; if there is no view or no such child,
     * nothing changes.
     */
    public void setMessage(CharSequence text){
        if(this.view != null){
            TextView mTextView = (TextView) this.view.findViewById(R.id.ars);
            if(mTextView != null){
                mTextView.setText(text);
            }
        }
    }
    
    private static boolean isMainThread(){
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
