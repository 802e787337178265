/*
 * A row view for one day's MV entry. After XML inflation it looks up a cover image view and three
 * text views by id and exposes them through getters, so an adapter can fill them. The getters
 * return null until onFinishInflate has run, so the view has to be inflated from a layout that
 * holds those child ids.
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

public class SVDayMvItemView extends RelativeLayout {

    private SVFrescoImageView coverIv;
    private TextView playNumsTv;
    private TextView titleTv;
    private TextView authorTv;

    public SVDayMvItemView(Context context) {
        super(context);
    }

    public SVDayMvItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVDayMvItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SVDayMvItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SVFrescoImageView getCoverIv() {
        return coverIv;
    }

    public TextView getPlayNumsTv() {
        return playNumsTv;
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    public TextView getAuthorTv() {
        return authorTv;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each cast throws ClassCastException if the inflated layout puts a different view type
        // under that id. A missing id leaves its field null.
        coverIv = (SVFrescoImageView) findViewById(R.id.t2);
        playNumsTv = (TextView) findViewById(R.id.t5);
        titleTv = (TextView) findViewById(R.id.t6);
        authorTv = (TextView) findViewById(R.id.t7);

    }
}
