/*
 * A child item view for a music-info list. In onFinishInflate it binds a name text, a count text
 * and a cover image from its own inflated children, and hands them out through getters for the
 * caller to fill. Until inflation finishes, or when the view is built in code without the layout,
 * every getter returns null.
 */
package com.zaltatro.fanxing.shortvideo.musicmv.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.widget.SVFrescoImageView;

public class SVMusicInfoChildItemView extends RelativeLayout {

    private TextView nameTv;

    private TextView countTv;

    private SVFrescoImageView coverIv;

    public SVMusicInfoChildItemView(Context context) {
        super(context);
    }

    public SVMusicInfoChildItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVMusicInfoChildItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SVMusicInfoChildItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public TextView getNameTv() {
        return nameTv;
    }

    public TextView getCountTv() {
        return countTv;
    }

    public SVFrescoImageView getCoverIv() {
        return coverIv;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookups search only this view's subtree, so each item instance keeps references to
        // its own children even when many rows share one layout.
        nameTv = (TextView) findViewById(R.id.b0a);
        countTv = (TextView) findViewById(R.id.b0_);
        coverIv = (SVFrescoImageView) findViewById(R.id.b08);
    }
}
