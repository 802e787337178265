/*
 * Builds one tab of the strip. On construction it inflates the layout R.layout.gh into itself and
 * keeps two of its children: a title TextView and a RedPointEventView. PagerSlidingTabStrip uses
 * the getters to set the text, styling, click handling and red-point configs.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.common.widget.RedPointEventView;

public class PagerSlidingTabItemView extends RelativeLayout {

    private TextView mTvTab;
    private RedPointEventView mRedPointEventView;

    public PagerSlidingTabItemView(Context context) {
        this(context, null);
    }

    public PagerSlidingTabItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs from the constructor, so both getters return the found children as soon as the view
     * exists. The casts need the inflated layout to hold those view types under those ids.
     */
    private void initView() {
        inflate(getContext(), R.layout.gh, this);
        mTvTab = (TextView) findViewById(R.id.a44);
        mRedPointEventView = (RedPointEventView) findViewById(R.id.a45);
    }

    public TextView getTvTab() {
        return mTvTab;
    }

    public RedPointEventView getRedPointEventView() {
        return mRedPointEventView;
    }
}
