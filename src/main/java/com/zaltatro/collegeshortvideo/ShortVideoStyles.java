package com.zaltatro.collegeshortvideo;

/**
 * The styleable attribute arrays that the app's own views read. Each view reads its array by index,
 * so the attributes of each declare-styleable (res/values/p5_college_home.xml) stand in that order.
 */
public final class ShortVideoStyles {

    public static final int[] FxCircleProgressBar = R.styleable.FxCircleProgressBar;
    public static final int[] FxInputEditText = R.styleable.FxInputEditText;

    public static final class StyleableAttrs {
        public static final int[] FxPagerSlidingTabStrip = R.styleable.FxPagerSlidingTabStrip;
        public static final int[] RecorderMenuItem = R.styleable.RecorderMenuItem;
        public static final int[] RecordProgressView = R.styleable.RecordProgressView;
        public static final int[] RulerView = R.styleable.RulerView;
        public static final int[] fx_SwipeTabView = R.styleable.fx_SwipeTabView;
        public static final int[] CornerMaskView = R.styleable.CornerMaskView;
        public static final int[] CustomButton = R.styleable.CustomButton;
        public static final int[] ProgressView = R.styleable.ProgressView;
        public static final int[] KGTransTextView = R.styleable.KGTransTextView;
        public static final int[] VoteBar = R.styleable.VoteBar;
        public static final int[] ArrowTipsView = R.styleable.ArrowTipsView;

        private StyleableAttrs() {
        }
    }

    private ShortVideoStyles() {
    }
}
