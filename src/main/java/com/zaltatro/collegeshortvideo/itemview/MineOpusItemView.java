/*
 * Gives a list item for the user's own works access to its child views: once the layout is
 * inflated, onFinishInflate looks each child up by id and stores it in a field, and a binder then
 * fills the item through the getters. getTargetWebpImageView returns the same view as
 * getImageView, so the image the base AbsGiftItemView asks for as its target is the main cover
 * view. Every field stays null, and every getter returns null, until inflation has finished.
 */
package com.zaltatro.collegeshortvideo.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.widget.SVFrescoImageView;
import com.zaltatro.fanxing.modul.listplaygif.AbsGiftItemView;

public class MineOpusItemView extends AbsGiftItemView {

    private SVFrescoImageView pngImageView;
    private SVFrescoImageView imageView;

    private TextView videoTitleTv;
    private TextView numTv;
    private TextView deleteTv;
    private TextView videoStatusTv;
    private ImageView videoInvalidImage;
    private TextView playText;
    private View videoStatusLayout;

    /**
     * All four constructors only forward to the base class; the child views are looked up later in
     * onFinishInflate, not here.
     */
    public MineOpusItemView(Context context) {
        super(context);
    }

    public MineOpusItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MineOpusItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MineOpusItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns the same instance as getImageView, so code working through either method touches one
     * view.
     */
    @Override
    public SVFrescoImageView getTargetWebpImageView() {
        return getImageView();
    }

    @Override
    protected void onFinishInflate() {
        // The base class finishes its own inflation work first, and the lookups below only succeed
        // after the children exist.
        super.onFinishInflate();
        this.pngImageView = (SVFrescoImageView)this.findViewById(R.id.aun);
        this.imageView = (SVFrescoImageView)this.findViewById(R.id.da);
        this.numTv = (TextView)findViewById(R.id.auq);
        this.videoTitleTv = (TextView)findViewById(R.id.auo);
        this.playText = (TextView)findViewById(R.id.aup);
        this.deleteTv = (TextView)findViewById(R.id.aut);
        this.videoStatusTv = (TextView)findViewById(R.id.auu);
        this.videoInvalidImage = (ImageView)findViewById(R.id.aus);
        this.videoStatusLayout = findViewById(R.id.aur);
    }

    public SVFrescoImageView getPngImageView() {
        return pngImageView;
    }

    public SVFrescoImageView getImageView() {
        return imageView;
    }

    public TextView getNumTv() {
        return numTv;
    }

    public TextView getmVideoTitleTv() {
        return videoTitleTv;
    }

    public TextView getmDeleteTv() {
        return deleteTv;
    }

    public TextView getmVideoStatusTv() {
        return videoStatusTv;
    }

    public View getmVideoStatusLayout() {
        return videoStatusLayout;
    }

    public ImageView getmVideoInvalidImage() {
        return videoInvalidImage;
    }

    public TextView getPlayText() {
        return playText;
    }
}
