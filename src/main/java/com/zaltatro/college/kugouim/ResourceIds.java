/*
 * Copies resource ids from the app's R into nested holder classes grouped by resource kind, so IM
 * code writes ResourceIds.Id.tv_chatcontent where it would otherwise write R.id.tv_chatcontent.
 * Each field takes its R value when its holder class is initialized. Some kinds are spread over
 * several holders whose names differ only in letter case or a trailing 2 (Id and id; Layout2,
 * layout2 and layout). No field name appears in two holders, so a reference compiles only against
 * the holder that declares it.
 */
package com.zaltatro.college.kugouim;

import com.zaltatro.collegeshortvideo.R;

/**
 * The app's resources that the IM module uses, gathered in one place so that the module names
 * them apart from the app's own R.
 */
public final class ResourceIds {

    /**
     * Private and not called anywhere here, so ResourceIds serves only as a namespace for its
     * nested holders.
     */
    private ResourceIds() {
    }

    /**
     * View ids looked up inside chat rows. For example, ChatRowText finds tv_chatcontent in the
     * layout it inflates, and ChatRowWish finds sg_tv_title and sg_tv_label in its layout.
     */
    public static final class Id {
        public static final int bubble = R.id.bubble;
        public static final int image = R.id.image;
        public static final int iv_expression = R.id.iv_expression;
        public static final int iv_userhead = R.id.iv_userhead;
        public static final int msg_status = R.id.msg_status;
        public static final int percentage = R.id.percentage;
        public static final int progress_bar = R.id.progress_bar;
        public static final int sg_iv_gender = R.id.sg_iv_gender;
        public static final int sg_iv_introvideo_thumb = R.id.sg_iv_introvideo_thumb;
        public static final int sg_iv_thumb = R.id.sg_iv_thumb;
        public static final int sg_ll_location = R.id.sg_ll_location;
        public static final int sg_tv_age = R.id.sg_tv_age;
        public static final int sg_tv_introvideo_title = R.id.sg_tv_introvideo_title;
        public static final int sg_tv_location = R.id.sg_tv_location;
        public static final int sg_tv_title = R.id.sg_tv_title;
        public static final int sg_tv_username = R.id.sg_tv_username;
        public static final int timestamp = R.id.timestamp;
        public static final int tv_ack = R.id.tv_ack;
        public static final int tv_delivered = R.id.tv_delivered;
        public static final int tv_name = R.id.tv_name;
        public static final int tv_userid = R.id.tv_userid;
        /**
         * Must exist in both im_row_received_message and im_row_sent_message. ChatRowText inflates
         * one of them depending on direction and then looks this id up, so a layout without it
         * would leave the content view null.
         */
        public static final int tv_chatcontent = R.id.tv_chatcontent;
        /**
         * ChatRowWish hides this view when a wish has no label name. Otherwise it sets the view's
         * text and colour, falling back to grey when the colour does not parse.
         */
        public static final int sg_tv_label = R.id.sg_tv_label;
    }

    /**
     * A second view-id holder that differs from Id only by letter case; its fields must be reached
     * through id, not Id.
     */
    public static final class id {
        public static final int loading_bar = R.id.loading_bar;
        public static final int sg_iv_loading_frame_middle = R.id.sg_iv_loading_frame_middle;
        public static final int sg_ll_container = R.id.sg_ll_container;
        public static final int sg_tv_cancel = R.id.sg_tv_cancel;
        public static final int sg_tv_tips = R.id.sg_tv_tips;
        public static final int sg_tv_tipsempty = R.id.sg_tv_tipsempty;
        public static final int sg_vs_loading = R.id.sg_vs_loading;
        public static final int sg_vs_loading_failed = R.id.sg_vs_loading_failed;
        public static final int sg_vs_loadingempty = R.id.sg_vs_loadingempty;
    }

    /**
     * Row layouts in received/sent pairs. A row picks one of each pair from the message direction:
     * ChatRowText uses im_row_received_message for direct 1 and im_row_sent_message otherwise, and
     * ChatRowWish does the same with the wish pair.
     */
    public static final class Layout2 {
        public static final int im_row_big_expression = R.layout.im_row_big_expression;
        public static final int im_row_expression = R.layout.im_row_expression;
        public static final int im_row_received_common_video = R.layout.im_row_received_common_video;
        public static final int im_row_received_introvideo = R.layout.im_row_received_introvideo;
        public static final int im_row_received_match_video = R.layout.im_row_received_match_video;
        public static final int im_row_received_picture = R.layout.im_row_received_picture;
        public static final int im_row_sent_common_video = R.layout.im_row_sent_common_video;
        public static final int im_row_sent_introvideo = R.layout.im_row_sent_introvideo;
        public static final int im_row_sent_match_video = R.layout.im_row_sent_match_video;
        public static final int im_row_sent_picture = R.layout.im_row_sent_picture;
        public static final int im_row_received_message = R.layout.im_row_received_message;
        public static final int im_row_sent_message = R.layout.im_row_sent_message;
        public static final int im_row_received_wish = R.layout.im_row_received_wish;
        public static final int im_row_sent_wish = R.layout.im_row_sent_wish;
    }

    /**
     * More layout ids, kept apart from Layout2 and from layout below; callers must name the exact
     * holder.
     */
    public static final class layout2 {
        public static final int im_layout_list_loading_view1 = R.layout.im_layout_list_loading_view1;
        public static final int im_layout_loadingtips = R.layout.im_layout_loadingtips;
    }

    public static final class layout {
        public static final int im_dialog_option = R.layout.im_dialog_option;
    }

    public static final class Drawable2 {
        public static final int common_delete = R.drawable.common_delete;
        public static final int ease_default_expression = R.drawable.ease_default_expression;
        public static final int im_img_msgfemale = R.drawable.im_img_msgfemale;
        public static final int im_img_msgmale = R.drawable.im_img_msgmale;
        public static final int im_img_userheader_default = R.drawable.im_img_userheader_default;
        /**
         * Six drawables in a fixed order. ChatInputMenu pairs entry i with its i-th expression
         * string, so this array needs at least as many entries as that list (six each). Reordering
         * it changes which picture goes with which text.
         */
        public static final int[] im_emojis = {R.drawable.im_emoji_1, R.drawable.im_emoji_2, R.drawable.im_emoji_3,
                R.drawable.im_emoji_4, R.drawable.im_emoji_5, R.drawable.im_emoji_6};
    }

    public static final class drawable {
        public static final int im_selector_dialogitem = R.drawable.im_selector_dialogitem;
    }

    public static final class drawable2 {
        public static final int im_img_red_point1 = R.drawable.im_img_red_point1;
        public static final int im_img_red_point2 = R.drawable.im_img_red_point2;
        public static final int im_img_red_point3 = R.drawable.im_img_red_point3;
    }

    public static final class color {
        public static final int im_text_commonblack = R.color.im_text_commonblack;
    }

    public static final class dimen {
        public static final int im_sizetitle = R.dimen.im_sizetitle;
    }

    public static final class style {
        public static final int sg_PopDialogTheme = R.style.sg_PopDialogTheme;
    }

    /**
     * Attribute arrays and index constants for custom views. By Android's R.styleable convention,
     * the int[] is what obtainStyledAttributes reads, and each IM_pressview_* constant is a
     * position in the TypedArray that call returns. An index is meaningful only with its own
     * array.
     */
    public static final class Styleable {
        public static final int[] IM_pressview = R.styleable.IM_pressview;
        public static final int IM_pressview_normalAlpha = R.styleable.IM_pressview_normalAlpha;
        public static final int IM_pressview_pressedAlpha = R.styleable.IM_pressview_pressedAlpha;
        public static final int IM_pressview_selectedAlpha = R.styleable.IM_pressview_selectedAlpha;
        public static final int IM_pressview_focusedAlpha = R.styleable.IM_pressview_focusedAlpha;
    }

    /**
     * Same convention as Styleable. Each index belongs to the array its name starts with:
     * IM_overlayImageView_bg_width indexes the result of reading IM_overlayImageView.
     */
    public static final class styleable {
        public static final int[] IM_RoundAngleFrameLayout = R.styleable.IM_RoundAngleFrameLayout;
        public static final int IM_RoundAngleFrameLayout_layoutRadius = R.styleable.IM_RoundAngleFrameLayout_layoutRadius;
        public static final int IM_RoundAngleFrameLayout_topLeftRadius = R.styleable.IM_RoundAngleFrameLayout_topLeftRadius;
        public static final int IM_RoundAngleFrameLayout_topRightRadius = R.styleable.IM_RoundAngleFrameLayout_topRightRadius;
        public static final int IM_RoundAngleFrameLayout_bottomLeftRadius = R.styleable.IM_RoundAngleFrameLayout_bottomLeftRadius;
        public static final int IM_RoundAngleFrameLayout_bottomRightRadius = R.styleable.IM_RoundAngleFrameLayout_bottomRightRadius;
        public static final int[] IM_overlayImageView = R.styleable.IM_overlayImageView;
        public static final int IM_overlayImageView_bg_src = R.styleable.IM_overlayImageView_bg_src;
        public static final int IM_overlayImageView_bg_width = R.styleable.IM_overlayImageView_bg_width;
        public static final int IM_overlayImageView_bg_height = R.styleable.IM_overlayImageView_bg_height;
        public static final int IM_overlayImageView_bg_iscircle = R.styleable.IM_overlayImageView_bg_iscircle;
        public static final int IM_overlayImageView_overlay_src = R.styleable.IM_overlayImageView_overlay_src;
        public static final int IM_overlayImageView_overlay_width = R.styleable.IM_overlayImageView_overlay_width;
        public static final int IM_overlayImageView_overlay_height = R.styleable.IM_overlayImageView_overlay_height;
        public static final int IM_overlayImageView_overlay_iscircle = R.styleable.IM_overlayImageView_overlay_iscircle;
        /**
         * One attribute only; im_loading_vtype is its index in the array read from im_loading.
         */
        public static final int[] im_loading = R.styleable.im_loading;
        public static final int im_loading_vtype = R.styleable.im_loading_vtype;
    }
}
