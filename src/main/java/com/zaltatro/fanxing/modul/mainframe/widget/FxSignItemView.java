/*
 * Shows one day of a sign-in record. setData fills in the day number, a multi-line name, a remote
 * picture and a check mark from a NewSignEntity.SignActItem, and picks the row's background from
 * its receive state. When receiveState is 2, dispatchDraw also paints a drawable over the child
 * views; that drawable is chosen once, from the view's width. setData therefore has to run before
 * the next draw for the overlay to match the data.
 */
package com.zaltatro.fanxing.modul.mainframe.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.modul.signin.entity.NewSignEntity;
import com.zaltatro.shortvideo.common.base.SdkFacade;

/**
 * 签到记录
 *
 */
public class FxSignItemView extends LinearLayout {

    private TextView dayText;
    private TextView nameText;
    private ImageView pictureView;
    private ImageView checkView;

    /**
     * Set only by setData, and true only when receiveState is 2; it switches the overlay in
     * dispatchDraw on or off.
     */
    private boolean drawBackground = false;
    /**
     * Both the resource id and the drawable are resolved on the first overlay draw and then kept,
     * so a later width change does not swap the drawable.
     */
    private int backgroundResId = 0;
    private Drawable backgroundDrawable;


    public FxSignItemView(Context context) {
        this(context, null);
    }

    public FxSignItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FxSignItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        // Inflates the child views into this layout, so the findViewById calls below can find
        // them.
        inflate(getContext(), R.layout.hw, this);

        dayText = (TextView)findViewById(R.id.a_4);
        nameText = (TextView)findViewById(R.id.a_7);
        pictureView = (ImageView)findViewById(R.id.a_6);
        checkView = (ImageView)findViewById(R.id.a_5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // super.dispatchDraw has already run, so the overlay is painted on top of the children,
        // not under them.
        if (drawBackground) {
            if (backgroundResId == 0) {
                final int totalWidth = getWidth();
                final int threshold = getResources().getDimensionPixelSize(R.dimen.f3);
                // A width above the threshold takes the first drawable; a width equal to it or
                // below takes the second. For example, 300px against a 280px threshold picks the
                // first.
                if (totalWidth > threshold) {
                    backgroundResId = R.drawable.a7d;
                } else {
                    backgroundResId = R.drawable.xz;
                }
            }
            if (backgroundDrawable == null) {
                backgroundDrawable = getResources().getDrawable(backgroundResId);
            }
            // Bounds are reset on every draw so the cached drawable follows the current size.
            backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
            backgroundDrawable.draw(canvas);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    public void setData(NewSignEntity.SignActItem item) {
        if (item != null) {
            dayText.setText("" + item.day + "");
            // Each '@' becomes a CRLF line break, so "A@B" shows on two lines. secondOrderName is
            // expected to be non-null here.
            String nameStr = item.secondOrderName.replace("@", "\r\n");
            nameText.setText(nameStr);
            SdkFacade.getImageLoader().displayImage(item.pictureLink, pictureView, R.drawable.y1);

            // receiveState 1 shows the check mark and one background; any other value hides the
            // mark and uses the other background. Only 2 enables the overlay.
            drawBackground = (item.receiveState == 2);
            final boolean receiveState = (item.receiveState == 1);
            setBackgroundResource(receiveState ? R.drawable.a3_ : R.drawable.a39);
            checkView.setVisibility(receiveState ? View.VISIBLE : View.GONE);
        }
    }

}
