/*
 * Hosts draggable text overlays, one inflated item per MVController.TextWM, each placed by left
 * and top margins inside this FrameLayout. createItemView rescales stored margins and text size
 * when the current width differs from the width saved in the TextWM, then updateItemLayout sizes
 * each item to its measured text in a posted pass. In edit mode a grabbed item is intercepted once
 * the finger passes the touch slop, and it is dragged with its new margins written back into its
 * TextWM. updateVisibility shows only items whose time window holds a timestamp, and exportTextWMs
 * writes normalized positions, millisecond times and two PNG renders back into each TextWM.
 */
package com.zaltatro.collegeshortvideo.module.videotext.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.common.player.liveplayer.mvplayer.MVController;
import com.zaltatro.fanxing.splash.entity.SplashBitmapUtil;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.ToastUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 导演模式相关文字布局
 */
public class TextDirectorLayout extends FrameLayout {
    /**
     * Text size in pixels at scale 1; createItemView multiplies it by getScale so text grows and
     * shrinks with the layout width.
     */
    private final static float baseTextSize = (float) AndroidUtils.dpToPx(FxApplication.appContext, 22);
    /**
     * Lower bound on the measured text width in updateItemLayout, so an item with empty text still
     * gets a frame of usable width.
     */
    private final int minTextWidth = AndroidUtils.dpToPx(FxApplication.appContext, 15);
    /**
     * Painted behind the text only for the first bitmap in renderBitmaps; the second bitmap is
     * drawn on a transparent background.
     */
    private final int chromaKeyColor = 0x60e5e5e5;


    /**
     * Read when an item is created (close button and frame background), on export (whether
     * parentWidth is refreshed) and on every touch, so changing it does not restyle items already
     * added.
     */
    private boolean editMode = true;     //是否处于编辑模式下。即是否允许删除，编辑

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public TextDirectorLayout(Context context) {
        super(context);
        initTouchSlop();
    }

    public TextDirectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    public TextDirectorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop();
    }

    /**
     * Distance a press must travel from its down point before onInterceptTouchEvent takes over the
     * gesture as a drag.
     */
    private int touchSlop;

    /**
     * Called from every constructor; moveThreshold is one eighth of the scaled slop, e.g. a slop
     * of 24 px gives 3 px, so a drag updates margins in small steps rather than on every tiny
     * move.
     */
    private void initTouchSlop() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        moveThreshold = (int) (ViewConfiguration.get(getContext()).getScaledTouchSlop() / 8F);
    }


    /**
     * A child is shown only when timeStamp lies inside its tuningFrame window, both ends
     * inclusive: with a window of 2 to 4, 4 shows and 4.1 hides. Hidden children are GONE, so
     * findViewAt also skips them; children without a TextWM tag are left as they are.
     */
    public void updateVisibility(float timeStamp) {
        int childTotal = getChildCount();
        MVController.TextWM textWM;
        for (int i = 0; i < childTotal; i++) {
            final View v = getChildAt(i);
            if (v.getTag() instanceof MVController.TextWM) {
                textWM = (MVController.TextWM) v.getTag();
                boolean show = timeStamp >= textWM.tuningFrame.startTime && timeStamp <= textWM.tuningFrame.endTime;
                v.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Matches children by identity of the tag, so the caller must pass the same TextWM object
     * given at creation. It reapplies text, colour and gravity, then resizes the frame without
     * recentring it.
     */
    public void updateItemText(final MVController.TextWM itemTag) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View itemFrame = getChildAt(i);
            if (itemFrame != null && itemTag == itemFrame.getTag()) {
                final TextView textView = itemFrame.findViewById(R.id.hz);
                textView.setText(itemTag.content);
                textView.setTextColor(itemTag.textColor);
                textView.setGravity(itemTag.gravity);
                updateItemLayout(itemFrame, textView, itemTag, false);
            }
        }
    }

    /**
     * Adds an item with no click listener and keeps its stored or default position instead of
     * centring it.
     */
    public void addItem(MVController.TextWM itemTag) {
        createItemView(itemTag, null, false);
    }

    /**
     * Both margins at Integer.MIN_VALUE mark a new item, placed 5 dp from the left at half the
     * current height; otherwise the stored margins are scaled. With crateItem true,
     * updateItemLayout later centres the item and stores those margins.
     */
    public void createItemView(final MVController.TextWM itemTag, final OnClickListener customListener, boolean crateItem) {
        final View item = LayoutInflater.from(getContext()).inflate(R.layout.an, null, false);
        final float scale = getScale(itemTag.parentWidth);
        final LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        if (itemTag.leftMargin == Integer.MIN_VALUE && itemTag.topMargin == Integer.MIN_VALUE) {
            //新增一个
            layoutParams.setMargins(AndroidUtils.dpToPx(FxApplication.appContext, 5), getHeight() / 2, 0, 0);
        } else {
            // Example: saved at parentWidth 720 and shown at width 1080, scale is 1.5, so a stored
            // leftMargin of 100 becomes 150 plus 0.5 times 18 dp.
            final int margin = (int) ((scale - 1) * AndroidUtils.dpToPx(FxApplication.appContext, 18));
            layoutParams.setMargins(scale == 1 ? itemTag.leftMargin : (int) (itemTag.leftMargin * scale + margin), scale == 1 ? itemTag.topMargin : (int) (itemTag.topMargin * scale + margin), 0, 0);
        }

        final TextView textView = item.findViewById(R.id.hz);
        final View contentFrame = item.findViewById(R.id.hy);
        final View closeButton = item.findViewById(R.id.i0);

        // The close button carries the TextWM as its tag, so deleteListener can tell which item is
        // being removed.
        closeButton.setOnClickListener(closeClickListener);
        closeButton.setTag(itemTag);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * scale);
        textView.setText(itemTag.content);
        textView.setTextColor(itemTag.textColor);
        textView.setGravity(itemTag.gravity);
        // Shadow radius and offsets scale with the text, so the shadow keeps its proportion at any
        // layout width.
        textView.setShadowLayer(6 * scale, 3 * scale, 3 * scale, 0xa0000000);

        item.setTag(itemTag);
        item.setOnClickListener(customListener);

        // Outside edit mode the close button is hidden and the frame background cleared, so only
        // the text shows.
        if (!editMode) {
            ViewUtils.hideView(closeButton);
            contentFrame.setBackgroundDrawable(null);
        }

        // Must come before updateItemLayout, whose posted task reads the layout params that
        // addView attaches.
        addView(item, layoutParams);

        updateItemLayout(item, textView, itemTag, crateItem);
    }

    /**
     * @param parentWidth TextWM保存的父布局宽度
     * @return 修正比例，当前宽度是原来宽度的 修正比例 倍
     */
    private float getScale(int parentWidth) {
        // Returns 1 when either width is 0 or the widths match; otherwise current width over saved
        // width, e.g. 1080 / 720 = 1.5.
        return (parentWidth == 0 || getWidth() == 0 || parentWidth == getWidth()) ? 1f : (float) getWidth() / parentWidth;
    }

    private void updateItemLayout(final View itemFrame, final TextView textView, final MVController.TextWM itemTag, final boolean crateItem) {
        if (itemTag != null) {
            // Deferred with post, so the sizing runs after the caller has set text, size and
            // colour; it reads this layout's width and height when centring.
            textView.post(new Runnable() {
                @Override
                public void run() {
                    // Null or empty content is replaced by an empty string, so the split below
                    // always has text to work on.
                    if (TextUtils.isEmpty(itemTag.content)) {
                        itemTag.content = "";
                    }
                    // Width follows the widest line and height the number of lines: "a\nbb" gives
                    // two lines with the width of "bb".
                    final String[] contents = itemTag.content.split("\n");
                    float maxTextWidth = 0;
                    if (contents != null && contents.length > 0) {
                        for (String content : contents) {
                            maxTextWidth = Math.max(maxTextWidth, textView.getPaint().measureText(content));
                        }
                    }
                    final Paint.FontMetrics fontMetrics = textView.getPaint().getFontMetrics();
                    final float textHeight = fontMetrics.bottom - fontMetrics.top + fontMetrics.leading;
                    final int fitPadding = AndroidUtils.dpToPx(FxApplication.appContext, 36);
                    final MarginLayoutParams layoutParams1 = (MarginLayoutParams) itemFrame.getLayoutParams();
                    // Frame size is the text extent rounded to whole pixels plus 36 dp of padding
                    // in each direction.
                    layoutParams1.width = (int) (Math.max(minTextWidth, maxTextWidth) + 0.5f) + fitPadding;
                    layoutParams1.height = (int) (Math.max(1, contents.length) * (textView.getLineSpacingExtra() + textHeight) + 0.5f) + fitPadding;
                    // A created item is centred in this layout, and those margins are stored in
                    // the TextWM so later drags and exports start from them.
                    if (crateItem) {
                        layoutParams1.leftMargin = (getWidth() - layoutParams1.width) / 2;
                        layoutParams1.topMargin = (getHeight() - layoutParams1.height) / 2;
                        itemTag.leftMargin = layoutParams1.leftMargin;
                        itemTag.topMargin = layoutParams1.topMargin;
                    }
                    itemFrame.setLayoutParams(layoutParams1);
                }
            });
        }
    }

    /**
     * Mutates and returns the TextWM objects themselves, in child order. A failed PNG save shows a
     * toast, but the item is still returned.
     */
    public List<MVController.TextWM> exportTextWMs(String imagePartDir, int beatDuration) {
        final List<MVController.TextWM> result = new ArrayList<>();
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View itemFrame = getChildAt(i);

            if (itemFrame.getTag() instanceof MVController.TextWM) {
                final TextView textView = itemFrame.findViewById(R.id.hz);
                final MVController.TextWM textInfo = (MVController.TextWM) itemFrame.getTag();

                final int[] viewOffsets = new int[2];
                final int[] parentOffsets = new int[2];
                textView.getLocationOnScreen(viewOffsets);
                getLocationOnScreen(parentOffsets);

                // The text view's offset from this layout is mapped from 0..width to -1..1: 270 px
                // in a 1080 px layout gives 270 / 1080 * 2 - 1 = -0.5.
                textInfo.x = ((viewOffsets[0] - parentOffsets[0]) * 1F / getWidth() * 2 - 1);
                textInfo.y = ((viewOffsets[1] - parentOffsets[1]) * 1F / getHeight() * 2 - 1);

                // tuningFrame times are multiplied by beatDuration, e.g. 2.5 × 400 gives 1000 ms.
                textInfo.startMs = (int) (textInfo.tuningFrame.startTime * beatDuration);
                textInfo.endMs = (int) (textInfo.tuningFrame.endTime * beatDuration);

                if (editMode) {
                    // The saved width lets getScale rescale this item when it is shown later at
                    // another width.
                    textInfo.parentWidth = getWidth(); //编辑中导出的绘制
                }

                final Bitmap[] bitmap = renderBitmaps(textView);
                // A file name is only set when none is stored, using the text view's hashCode;
                // files at stored paths are overwritten on each export.
                if (TextUtils.isEmpty(textInfo.path)) {
                    textInfo.path = imagePartDir + textView.hashCode() + ".png";
                }

                if (TextUtils.isEmpty(textInfo.coverBasePath)) {
                    textInfo.coverBasePath = imagePartDir + textView.hashCode() + "_cover.png";
                }

                final boolean save1 = SplashBitmapUtil.saveBitmap(bitmap[0], textInfo.path, Bitmap.CompressFormat.PNG);
                final boolean save2 = SplashBitmapUtil.saveBitmap(bitmap[1], textInfo.coverBasePath, Bitmap.CompressFormat.PNG);

                if(!save1 || !save2){
                    ToastUtils.makeToastWithDuration(FxApplication.appContext, "处理视频字幕异常", Toast.LENGTH_SHORT);
                }

                result.add(textInfo);
            }
        }

        return result;
    }

    public void setDeleteListener(OnClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    private OnClickListener deleteListener;

    /**
     * Calls the external listener first, while the button and its TextWM tag are still attached,
     * then removes the button's parent view from this layout.
     */
    private OnClickListener closeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (deleteListener != null) {
                deleteListener.onClick(v);
            }
            removeView((View) v.getParent());
        }
    };

    /**
     * Set by a hit test on each down event in edit mode; null when the press misses every visible
     * item.
     */
    private View selectedView;
    // 以点击点为坐标系，记录基于相框的左上角的位移
    private float grabOffsetX, grabOffsetY;
    /**
     * Point of the last applied move, so moveThreshold is measured from there rather than from the
     * down point.
     */
    private float lastTouchX, lastTouchY;
    /**
     * Down point used for the touchSlop test that starts interception.
     */
    private float touchDownX, touchDownY;

    // 是否正在拖拽
    private boolean isDragging = false;

    /**
     * In edit mode, a down event records the hit item and grab offset. A move starts interception
     * only when an item is held and the finger is touchSlop or more from the down point, after
     * which later events go to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isDragging = false;

                    float x = event.getX();
                    float y = event.getY();
                    touchDownX = x;
                    touchDownY = y;
                    selectedView = findViewAt((int) x, (int) y);
                    if (selectedView != null) {
                        grabOffsetX = x - selectedView.getLeft();
                        grabOffsetY = y - selectedView.getTop();
                    } else {
                        grabOffsetX = 0;
                        grabOffsetY = 0;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    isDragging = selectedView != null && distanceFromTouch(event, touchDownX, touchDownY) >= touchSlop;
                    break;
                default:
                    break;
            }
        }

        // True only while dragging, so plain taps still reach the item's click listener.
        return editMode && isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every event while an item is selected in edit mode; otherwise falls back to the
        // default handling.
        if (this.selectedView != null && editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float distance = distanceFromTouch(event, lastTouchX, lastTouchY);
                    // Moves only after moveThreshold pixels from the last applied point, placing
                    // the item's top-left at the finger minus the grab offset so it does not jump
                    // under the finger.
                    if (distance >= moveThreshold) {
                        moveSelectedView(event.getX() - grabOffsetX, event.getY() - grabOffsetY);
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                    }
                    break;
                default:
                    break;
            }

            return true;
        }

        return super.onTouchEvent(event);
    }

    private int moveThreshold;

    /**
     * Clamps margins so at least half the item stays inside: a 200 px wide item in a 1080 px
     * layout keeps leftMargin within -100..980. The result is copied into the TextWM and applied.
     */
    private void moveSelectedView(float transX, float transY) {
        if (this.selectedView != null) {
            if (DebugLog.debug)
                DebugLog.infoTag("TextDirectorLayout", "transX:" + transX + "transY:" + transY);

            LayoutParams layoutParams = (LayoutParams) this.selectedView.getLayoutParams();
            layoutParams.leftMargin = Math.min(getWidth() - this.selectedView.getWidth() / 2, Math.max((int) transX, -this.selectedView.getWidth() / 2));
            layoutParams.topMargin = Math.min(getHeight() - this.selectedView.getHeight() / 2, Math.max((int) transY, -this.selectedView.getHeight() / 2));

            MVController.TextWM textWM = (MVController.TextWM) this.selectedView.getTag();
            textWM.leftMargin = layoutParams.leftMargin;
            textWM.topMargin = layoutParams.topMargin;

            this.selectedView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Scans from the last child to the first, so the item drawn on top wins; bounds include the
     * left and top edges but not the right and bottom.
     */
    public View findViewAt(int x, int y) {
        View castView = null;

        int childCount = getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            View child = getChildAt(i);

            if (child == null || child.getVisibility() != VISIBLE) {
                continue;
            }

            if (x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                castView = child;
                break;
            }
        }

        return castView;
    }

    /**
     * Straight-line distance in pixels between the event point and (tx, ty).
     */
    private float distanceFromTouch(MotionEvent event, float tx, float ty) {
        return (float) Math.sqrt(Math.pow(event.getX() - tx, 2) + Math.pow(event.getY() - ty, 2));
    }


    /**
     * Scales the text view's size against a 540 × 960 output: 270 px wide in a 1080 px layout
     * gives 135 px and a canvas scale of 0.5. Math.max(1, …) keeps both sizes positive, because
     * createBitmap rejects a zero size.
     */
    private Bitmap[] renderBitmaps(TextView textView) {
        final float wmtWidth = textView.getWidth();
        final float wmtHeight = textView.getHeight();

        final int dstWidth = Math.max(1, (int) (wmtWidth / getWidth() * 540));
        final int dstHeight = Math.max(1, (int) (wmtHeight / getHeight() * 960));

        final float scale = wmtWidth > 0 ? dstWidth / wmtWidth : 1f;
        final Bitmap[] result = new Bitmap[2];

        //导出带背景色的效果图
        textView.setBackgroundColor(chromaKeyColor);
        final Bitmap bitmap1 = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas exportCanvas = new Canvas(bitmap1);
        exportCanvas.save();
        exportCanvas.scale(scale, scale);
        textView.draw(exportCanvas);
        exportCanvas.restore();

        //导出封面文字抠像
        textView.setBackgroundColor(Color.TRANSPARENT);
        final Bitmap bitmap2 = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        exportCanvas = new Canvas(bitmap2);
        exportCanvas.save();
        exportCanvas.scale(scale, scale);
        textView.draw(exportCanvas);
        exportCanvas.restore();

        result[0] = bitmap1;
        result[1] = bitmap2;

        return result;
    }
}
