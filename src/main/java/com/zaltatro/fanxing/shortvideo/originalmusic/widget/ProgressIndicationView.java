/*
 * Shows a three-step progress header of three numbered step labels joined by two lines, with a
 * caption for each step. initViews loads colours and backgrounds, inflates the layout into this
 * view and places the outer labels and side captions relative to the screen width. It then paints
 * everything in the inactive style. setStep restyles the labels, captions and lines for the
 * current step and can be called repeatedly to move between steps.
 */
package com.zaltatro.fanxing.shortvideo.originalmusic.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class ProgressIndicationView extends RelativeLayout {

    private TextView stepOne;
    private TextView stepTwo;
    private TextView stepThree;
    private TextView leftCaption;
    private TextView middleCaption;
    private TextView rightCaption;
    private View lineOne;
    private View lineTwo;
    private RelativeLayout.LayoutParams firstLabelParams;
    private RelativeLayout.LayoutParams thirdLabelParams;
    private RelativeLayout.LayoutParams secondLeftParams;
    private RelativeLayout.LayoutParams secondRightParams;
    private int screenWidth;
    private int activeColor;
    private int inactiveColor;
    private int captionColor;
    private int captionActiveColor;
    private Drawable stepInactiveBg;
    private Drawable stepActiveBg;
    private Drawable stepDoneBg;

    public ProgressIndicationView(Context context) {
        super(context);
        initViews();
    }

    public ProgressIndicationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ProgressIndicationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        screenWidth = AndroidUtils.getDisplayWidth(getContext());
        inactiveColor = getContext().getResources().getColor(R.color.rd);
        activeColor = getContext().getResources().getColor(R.color.s3);
        stepInactiveBg = getContext().getResources().getDrawable(R.drawable.b6);
        captionColor = getContext().getResources().getColor(R.color.rd);
        captionActiveColor = getContext().getResources().getColor(R.color.s3);
        stepActiveBg =  getContext().getResources().getDrawable(R.drawable.b5);
        stepDoneBg =  getContext().getResources().getDrawable(R.drawable.abm);
        View root = inflate(getContext(), R.layout.cx,this);
        stepOne = (TextView) root.findViewById(R.id.s2);
        stepTwo = (TextView) root.findViewById(R.id.s3);
        stepThree = (TextView) root.findViewById(R.id.s4);
        leftCaption = (TextView) root.findViewById(R.id.s7);
        middleCaption = (TextView) root.findViewById(R.id.s8);
        rightCaption = (TextView) root.findViewById(R.id.s9);
        lineOne = root.findViewById(R.id.s5);
        lineTwo = root.findViewById(R.id.s6);
        
        firstLabelParams = (LayoutParams) stepOne.getLayoutParams();
        // screenWidth/3/2 is the centre of the first third of the screen. On a 1080px screen that
        // is 180px, and where 11dp is 33px the left margin becomes 147px. The third label mirrors
        // this from the right, and the side captions use 26dp instead.
        firstLabelParams.leftMargin = screenWidth/3/2 - AndroidUtils.dpToPx(getContext(), 11);
        stepOne.setLayoutParams(firstLabelParams);

        thirdLabelParams = (LayoutParams) stepThree.getLayoutParams();
        thirdLabelParams.rightMargin = screenWidth/3/2 - AndroidUtils.dpToPx(getContext(),11);
        stepThree.setLayoutParams(thirdLabelParams);

        secondLeftParams = (LayoutParams) leftCaption.getLayoutParams();
        secondLeftParams.leftMargin = screenWidth/3/2 - AndroidUtils.dpToPx(getContext(), 26);
        leftCaption.setLayoutParams(secondLeftParams);

        secondRightParams = (LayoutParams) rightCaption.getLayoutParams();
        secondRightParams.rightMargin = screenWidth/3/2 - AndroidUtils.dpToPx(getContext(), 26);
        rightCaption.setLayoutParams(secondRightParams);


        stepOne.setTextColor(inactiveColor);
        stepTwo.setTextColor(inactiveColor);
        stepThree.setTextColor(inactiveColor);

        stepOne.setBackground(stepInactiveBg);
        stepTwo.setBackground(stepInactiveBg);
        stepThree.setBackground(stepInactiveBg);

        leftCaption.setTextColor(captionColor);
        middleCaption.setTextColor(captionColor);
        rightCaption.setTextColor(captionColor);

        lineOne.setBackgroundColor(inactiveColor);
        lineTwo.setBackgroundColor(inactiveColor);

    }

    /**
     * Trace for step 2: step one shows as done, step two active, line one active and step three
     * inactive. Values outside 1 to 3 are not rejected: 0 leaves only step one done, and 4 marks
     * steps one and two done while step three and line two stay inactive.
     */
    public void setStep(int step) {
        // Step one and the left caption are always styled active. Step one shows "1" only on step
        // 1; otherwise it takes the done background with no text.
        stepOne.setText(step == 1 ? "1" : "");
        stepOne.setTextColor(activeColor);
        stepOne.setBackground(step == 1 ? stepActiveBg : stepDoneBg);
        leftCaption.setTextColor(captionActiveColor);

        // Step two shows "2" up to step 2 and is active from step 2 on. Past step 2 it turns to
        // the done background with no text.
        stepTwo.setText(step <= 2 ? "2" : "");
        stepTwo.setTextColor(step >= 2?activeColor:inactiveColor);
        //step 2 不做check
        stepTwo.setBackground(step > 2 ?stepDoneBg : (step == 2?stepActiveBg : stepInactiveBg));

        middleCaption.setTextColor(step >= 2 ? captionActiveColor : captionColor);
        lineOne.setBackgroundColor(step >= 2 ? activeColor : inactiveColor);

        // Step three's text is never changed here; step three, the right caption and the second
        // line go active only when step is exactly 3.
        stepThree.setTextColor(step == 3 ? activeColor : inactiveColor);
        stepThree.setBackground(step == 3 ? stepActiveBg : stepInactiveBg);
        rightCaption.setTextColor(step == 3 ? captionActiveColor : captionColor);
        lineTwo.setBackgroundColor(step == 3 ? activeColor : inactiveColor);
    }
    
}
