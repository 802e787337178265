/*
 * Drives a screen's status area by switching among a loading container, a placeholder (icon, text
 * and an optional button) and an optional content view, all found by id inside the parent given to
 * attach. The constructor reads the default texts from string resources, and setters change texts,
 * icons and listeners; listeners set before attach are bound when attach runs. Every state method
 * first fills the placeholder through updateViews and then sets the visibility of the three parts,
 * skipping any view that was not found. Calls made before attach therefore change no placeholder
 * or loading views. The methods near the end forward to the main ones under other names.
 */
package com.zaltatro.fanxing.core.common.guard;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.widget.DkLoadingView;

public class StatusViewHolder {
	
	/**
	 * Ids of the loading container and the placeholder's parts; attach looks these up inside the
	 * parent.
	 */
	private int loadingContainerId = R.id.y9;
	private View loadingContainer;
	
	private int placeholderViewId = R.id.qq;
	private View placeholderView;
	private int placeholderIconId = R.id.qr;
	private int placeholderTextId = R.id.qs;
	private int placeholderButtonId = R.id.k;
	private ImageView placeholderIcon;
	private TextView placeholderText;
	private TextView placeholderButton;
    
	// 主界面
	private View contentView;
    
    /**
     * Icon resources for each state. A value of 0 makes updateViews clear the icon instead of
     * loading a resource.
     */
    private int emptyIconRes = R.drawable.a95;
	private CharSequence emptyText;
    /**
     * The constructor sets this to an empty string, so the placeholder button stays hidden until
     * setButtonText gives it text.
     */
    private CharSequence buttonText;
    
    private int errorIconRes = R.drawable.a_r;
    private CharSequence errorText;
    
    private CharSequence refreshText;
    private int refreshIconRes = R.drawable.a_r;
    
    private CharSequence networkErrorText;
    private int networkErrorIconRes = R.drawable.a_r;
    
    private View.OnClickListener placeholderClickListener;
    private View.OnClickListener buttonClickListener;
    /**
     * When false, showLoading returns without touching any view.
     */
    private boolean autoShow = true;
    
    public StatusViewHolder(Context context) {
        emptyText = context.getString(R.string.fu);
        buttonText = ""; 
        errorText = context.getString(R.string.fv);
        refreshText = context.getString(R.string.fw);
        networkErrorText = context.getString(R.string.fx);
    }
    
    public void setEmptyIconRes(int resid){
        this.emptyIconRes = resid;
    }
    
    public int getErrorIconRes(){
        return errorIconRes;
    }
    
    public CharSequence getErrorText(){
        return errorText;
    }
    
    public void setEmptyText(CharSequence emptyText) {
        this.emptyText = emptyText;
    }
    
    /**
     * The label is used by every state method except showIconStateWithButton, which takes its own
     * label.
     */
    public void setButtonText(CharSequence refreshText){
        this.buttonText = refreshText;
    }
    
    public void setErrorText(CharSequence failText) {
        this.errorText = failText;
    }
    
	public void attach(View parent){
	    attach(parent, null);
	}
    
    /**
     * Throws IllegalStateException when parent is null. Listeners stored earlier are bound here,
     * and later setters rebind them directly. The closing setPlaceholderShown(false) leaves a
     * freshly attached holder with the loading container shown and the placeholder hidden, while
     * the content view keeps its visibility.
     */
    public void attach(View parent, View normalView){
        
        if (parent == null){
            throw new IllegalStateException("parent can not be null!");
        }
        
        this.contentView = normalView;
        
        placeholderView = parent.findViewById(placeholderViewId);
        loadingContainer = parent.findViewById(loadingContainerId);
        
        if (placeholderView != null){
            placeholderIcon = (ImageView) placeholderView.findViewById(placeholderIconId);
            placeholderText = (TextView) placeholderView.findViewById(placeholderTextId);
            placeholderButton = (TextView) placeholderView.findViewById(placeholderButtonId);
            if (placeholderButton != null) {
                // buttonClickListener is still null here if no listener was set before attach.
                placeholderButton.setOnClickListener(buttonClickListener);
            }
            placeholderView.setOnClickListener(placeholderClickListener);
        }
        setPlaceholderShown(false);

	}
    
    public void setContentView(View normalView){
        this.contentView = normalView;
    }
    
    public void stopLoading(){
        if (loadingContainer != null) {
        	// Only calls hideLoading on the DkLoadingView inside the container; the container's
        	// own visibility is left as it is.
        	DkLoadingView loading = (DkLoadingView) loadingContainer.findViewById(R.id.y_);
        	if(loading != null)
        		loading.hideLoading();
        }
    }
    
    /**
     * The DkLoadingView is looked up on every call instead of being cached. If it is missing, the
     * container's visibility still toggles.
     */
    public void setLoadingVisible(boolean show){
        if (loadingContainer != null) {
        	DkLoadingView loading = (DkLoadingView) loadingContainer.findViewById(R.id.y_);
            if (show) {
                loadingContainer.setVisibility(View.VISIBLE);
                if (loading != null){
                	loading.showLoading();
                }
            } else {
                loadingContainer.setVisibility(View.GONE);
                if (loading != null){
                	loading.hideLoading();
                }
            }
        }
    }

    /**
     * An AnimationDrawable icon is started when the placeholder is shown and stopped when it is
     * hidden, so it does not keep running while invisible.
     */
    public void setPlaceholderVisible(boolean show){
        if (placeholderView != null) {
            if (show) {
            	placeholderView.setVisibility(View.VISIBLE);
            	if (placeholderIcon != null && placeholderIcon.getDrawable() instanceof AnimationDrawable){
            		AnimationDrawable animDrawable = (AnimationDrawable) placeholderIcon.getDrawable();
            		animDrawable.start();
            	}
            } else {
            	placeholderView.setVisibility(View.GONE);
            	if (placeholderIcon != null && placeholderIcon.getDrawable() instanceof AnimationDrawable){
            		AnimationDrawable animDrawable = (AnimationDrawable) placeholderIcon.getDrawable();
            		animDrawable.stop();
            	}
            }
        }
    }
    
    public void setContentVisible(boolean show){
        if (contentView != null) {
            if (show) {
                contentView.setVisibility(View.VISIBLE);
            } else {
                // Hidden content uses INVISIBLE rather than GONE, so it keeps its layout space
                // while the placeholder or loading view is showing.
                contentView.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    /**
     * attach calls this with false, which turns the loading view on and the placeholder off.
     */
    public void setPlaceholderShown(boolean show){
        if (show){
            setPlaceholderVisible(true);
            setLoadingVisible(false);
        } else {
            setPlaceholderVisible(false);
            setLoadingVisible(true);
        }
    }
    
    public void showRefreshState(){
        showIconState(refreshText, refreshIconRes);
    }
    
    /**
     * showIconState, showIconMessage and showIconNotice run the same steps; only the preset state
     * methods that call them differ.
     */
    public void showIconState(CharSequence text, int res){
        updateViews(text, res, buttonText);
        setLoadingVisible(false);
        setPlaceholderVisible(true);
        setContentVisible(false);
    }
    
    public void showErrorState(){
        showIconMessage(errorText, errorIconRes);
    }
    
    public void showIconMessage(CharSequence text, int res){
        updateViews(text, res, buttonText);
        setLoadingVisible(false);
        setPlaceholderVisible(true);
        setContentVisible(false);
    }
    
    
    public void showEmptyState(){
        showIconStateWithButton(emptyText, emptyIconRes, buttonText);
    }
    
    /**
     * refreshText here is the button label, not the refresh state's text. A null or empty label
     * hides the button.
     */
    public void showIconStateWithButton(CharSequence text, int res, CharSequence refreshText){
        updateViews(text, res, refreshText);
        setLoadingVisible(false);
        setPlaceholderVisible(true);
        setContentVisible(false);
    }
    
    public void showNetworkErrorState(){
        showIconNotice(networkErrorText, networkErrorIconRes);
    }
    
    public void showIconNotice(CharSequence text, int res){
        updateViews(text, res, buttonText);
        setLoadingVisible(false);
        setPlaceholderVisible(true);
        setContentVisible(false);
    }
    
    /**
     * The text is set as given, even when null, and res 0 clears the image. The button is shown
     * only with a non-empty label; for example, showEmptyState with the default empty buttonText
     * hides it.
     */
    private void updateViews(CharSequence text, int res, CharSequence refhreshBtn) {
        if (placeholderText != null) {
            placeholderText.setText(text);
        }
        if (placeholderIcon != null) {
            if (res == 0) {
            	placeholderIcon.setImageDrawable(null);
            } else {
            	placeholderIcon.setImageResource(res);
            }
        }
        
        if(placeholderButton != null) {
            if(!TextUtils.isEmpty(refhreshBtn)) {
            	placeholderButton.setVisibility(View.VISIBLE);
                placeholderButton.setText(refhreshBtn);
            } else {
                placeholderButton.setVisibility(View.GONE);
            }
        }
    }
    
    public void showContent(){
        setLoadingVisible(false);
        setPlaceholderVisible(false);
        setContentVisible(true);
    }
    
    /**
     * Only this method checks autoShow; showContent and the placeholder states always apply.
     */
    public void showLoading(){
        if (!autoShow) {
            return;
        }
        setLoadingVisible(true);
        setPlaceholderVisible(false);
        setContentVisible(false);
    }

    /**
     * The listener is stored so that a later attach binds it, and it is applied at once if attach
     * has already run.
     */
    public void setPlaceholderClickListener(View.OnClickListener listener){
        placeholderClickListener = listener;
        
        if (placeholderView != null) {
            placeholderView.setOnClickListener(listener);
        }
    }
    
    public void setButtonClickListener(View.OnClickListener listener) {
        this.buttonClickListener = listener;
        if(placeholderButton != null) {
            placeholderButton.setOnClickListener(listener);
        }
    }
  
    public View getPlaceholderView(){
        
        return placeholderView != null ? placeholderView : null;
    }

    /*
     * The names other screens call these by.
     */
    public void setEmptyIcon(int resid) {
        setEmptyIconRes(resid);
    }

    public void setEmptyImage(int resid) {
        setEmptyIconRes(resid);
    }

    public void setOnRetryClickListener(View.OnClickListener listener) {
        setButtonClickListener(listener);
    }

    public void setButtonListener(View.OnClickListener listener) {
        setButtonClickListener(listener);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        setPlaceholderClickListener(listener);
    }

    public void showEmpty() {
        showEmptyState();
    }

    /**
     * The failure placeholder with the given text.
     */
    public void showFailState(CharSequence text) {
        // Combines the caller's text with errorIconRes and the stored buttonText.
        showIconMessage(text, errorIconRes);
    }

    public void setVisible(boolean show) {
        setPlaceholderVisible(show);
    }

    /**
     * Shows the placeholder as last filled.
     */
    public void show() {
        setLoadingVisible(false);
        setPlaceholderVisible(true);
        setContentVisible(false);
    }

    /**
     * Whether loading shows the loading view; off keeps the screen as it is while loading.
     */
    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }
}
