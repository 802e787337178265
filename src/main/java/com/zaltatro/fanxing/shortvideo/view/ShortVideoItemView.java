/*
 * Builds a list cell entirely in code. The constructor creates a vertical body that holds a cover
 * frame with overlays, a title line and an author row, and keeps a reference to each text and
 * image view. Callers fill the cell through the getters, and the parent class reaches the cover
 * through getTargetWebpImageView. Sizes are given in dp and sp and converted with the display
 * metrics, so the cell scales with screen density.
 */
package com.zaltatro.fanxing.shortvideo.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.widget.SVFrescoImageView;
import com.zaltatro.common.utils.DraweeLoader;
import com.zaltatro.fanxing.modul.listplaygif.AbsGiftItemView;

/**
 * A video cell of the category lists: the cover with play and like counts and a distance label
 * over it, and below it the title and the author's avatar and name. The cell builds its own
 * children. Its cover is the animated one that ListPlayGifPresenter plays.
 */
public class ShortVideoItemView extends AbsGiftItemView {

    /**
     * All seven views are created once in buildChildren and never replaced, so each getter returns
     * the same object for the life of the cell.
     */
    private SVFrescoImageView coverPhotoIv;
    private TextView playNumsTv;
    private TextView likeNumsTv;
    private TextView distanceTv;
    private TextView titleTv;
    private SVFrescoImageView authorAvatarIv;
    private TextView authorNameTv;

    public ShortVideoItemView(Context context) {
        this(context, null);
    }

    /**
     * Children are built as soon as super returns, so they exist before any caller can reach the
     * getters. Inflation from XML also comes through this constructor.
     */
    public ShortVideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildChildren(context);
    }

    /**
     * Converts dp to pixels and drops the fraction: 6 dp at density 2.75 is 16.5, which gives 16.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Every text in the cell is a single line that ends in an ellipsis, so a long title or name
     * never wraps and never changes the cell's height.
     */
    private TextView newText(Context context, float sizeSp, int color) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        tv.setTextColor(color);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        return tv;
    }

    private void buildChildren(Context context) {
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        addView(body, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        FrameLayout coverBox = new FrameLayout(context);
        coverPhotoIv = new SVFrescoImageView(context);
        // The cover is 200 dp tall whatever the shape of the image. The overlays are added after
        // it, so they draw on top of it.
        coverBox.addView(coverPhotoIv, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(200)));

        LinearLayout counts = new LinearLayout(context);
        counts.setOrientation(LinearLayout.HORIZONTAL);
        counts.setPadding(dp(6), dp(4), dp(6), dp(4));
        playNumsTv = newText(context, 11, Color.WHITE);
        likeNumsTv = newText(context, 11, Color.WHITE);
        likeNumsTv.setPadding(dp(8), 0, 0, 0);
        counts.addView(playNumsTv);
        counts.addView(likeNumsTv);
        // The counts sit at the cover's bottom-left corner and the distance label at its top-right
        // corner.
        coverBox.addView(counts, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));

        distanceTv = newText(context, 11, Color.WHITE);
        distanceTv.setPadding(dp(6), dp(4), dp(6), dp(4));
        coverBox.addView(distanceTv, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        body.addView(coverBox, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        titleTv = newText(context, 13, 0xFF333333);
        titleTv.setPadding(dp(6), dp(4), dp(6), 0);
        body.addView(titleTv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout author = new LinearLayout(context);
        author.setOrientation(LinearLayout.HORIZONTAL);
        author.setGravity(Gravity.CENTER_VERTICAL);
        author.setPadding(dp(6), dp(4), dp(6), dp(6));
        authorAvatarIv = new SVFrescoImageView(context);
        author.addView(authorAvatarIv, new LinearLayout.LayoutParams(dp(20), dp(20)));
        authorNameTv = newText(context, 11, 0xFF999999);
        authorNameTv.setPadding(dp(4), 0, 0, 0);
        // Zero width with weight 1 gives the name all the space the 20 dp avatar leaves, and the
        // ellipsis cuts it at the end of the row.
        author.addView(authorNameTv, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        body.addView(author, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public SVFrescoImageView getCoverPhotoIv() {
        return coverPhotoIv;
    }

    /**
     * Returns the same view as getCoverPhotoIv, so the parent class works on the very cover that
     * callers load into.
     */
    @Override
    public SVFrescoImageView getTargetWebpImageView() {
        return coverPhotoIv;
    }

    public TextView getPlayNumsTv() {
        return playNumsTv;
    }

    public TextView getLikeNumsTv() {
        return likeNumsTv;
    }

    public TextView getDistanceTv() {
        return distanceTv;
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    public SVFrescoImageView getAuthorAvatarIv() {
        return authorAvatarIv;
    }

    public TextView getAuthorNameTv() {
        return authorNameTv;
    }

    /**
     * Loads url into the image view; an empty url shows the placeholder colour.
     */
    public void loadCover(String url, SimpleDraweeView imageView) {
        // The target view is passed in, so this loads the avatar as well as the cover. The
        // placeholder colour is set before the url.
        DraweeLoader.of(imageView)
                .setPlaceholder(R.color.o_)
                .setUrl(url)
                .load();
    }
}
