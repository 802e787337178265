/*
 * Collects Android resource identifiers from this package's generated R class into nested holder
 * classes, one per resource kind: drawables, dimensions, view ids and styleable attribute arrays
 * with their indices. Each field is a static final int or int[] assigned straight from one R
 * field, so other code can name a resource through this class instead of through R. There is no
 * shared mutable state and no call order to keep. The numbers are only identifiers; turning them
 * into drawables, sizes or attribute values is left to code that passes them to a Context,
 * Resources or TypedArray.
 */
package com.zaltatro.shortvideo;

/**
 * 各个模块的资源声明文件
 */
public final class ShortVideoResources {
    /**
     * Every field here holds an R.drawable identifier, not a Drawable; it has to be resolved
     * through something like Resources.getDrawable or ContextCompat.getDrawable before it can be
     * shown, and an id that is not present in the built resources makes that lookup throw
     * Resources.NotFoundException.
     */
    public static final class Drawable2 {
        // 选择框背景， 未选框背景
        public static final int fx3_common_box_selected = R.drawable.fx3_common_box_selected;
        /**
         * Each field is assigned from an R field rather than from a literal, so renaming or
         * deleting the drawable file removes the matching R field and this line stops compiling,
         * which surfaces a stale reference at build time instead of at run time.
         */
        public static final int fx3_common_box_unselected = R.drawable.fx3_common_box_unselected;
        // 描边按钮背景
        public static final int fx3_primary_border_btn_normal = R.drawable.fx3_primary_border_btn_normal;
        public static final int fx3_primary_border_btn_pressed = R.drawable.fx3_primary_border_btn_pressed;
        /**
         * The selector and the normal and pressed backgrounds above are three separate ids;
         * whether the selector file refers to the other two is decided in the resource XML, so
         * changing one of these lines does not change the others.
         */
        public static final int fx3_primary_border_btn_selector = R.drawable.fx3_primary_border_btn_selector;
        public static final int fx_classify_detail_item_normal = R.drawable.fx_classify_detail_item_normal;
        public static final int fx_classify_detail_item_press = R.drawable.fx_classify_detail_item_press;
        // item未选中背景
        public static final int fx_all_area_item_normal_drawable = R.drawable.fx_all_area_item_normal_drawable;
        // item选中背景
        public static final int fx_all_area_item_press_drawable = R.drawable.fx_all_area_item_press_drawable;
        /**
         * The normal and press pair for rank items are two independent ids; swapping between them
         * when an item changes state is up to the calling code, since nothing in this class links
         * them.
         */
        public static final int fx_rank_item_normal = R.drawable.fx_rank_item_normal;
        public static final int fx_rank_item_press = R.drawable.fx_rank_item_press;

        /**
         * A resource id for a drawable; it is unrelated to the fx_dialog_button_corners and
         * fx_dialog_button_padding dimensions declared under Dimen, which live in a different
         * resource type.
         */
        public static final int fx_dialog_button_confirm = R.drawable.fx_dialog_button_confirm;

        // 返回按钮
        public static final int csv_title_back_icon = R.drawable.csv_title_back_icon;

        public static final int fx_dialog_bg = R.drawable.fx_dialog_bg;

        /**
         * Although the name mentions a color, this constant is taken from R.drawable, so it must
         * be loaded as a drawable; passing it to Resources.getColor would look in the color type
         * and fail to find it.
         */
        public static final int fx_default_theme_blue_color = R.drawable.fx_default_theme_blue_color;
        public static final int fx_green = R.drawable.fx_green;
        
        /**
         * The dk_ prefix is kept exactly as in the resource name, because the R field name is
         * derived from the resource file name and the two must match for this line to compile.
         */
        public static final int dk_top_lr_round_dialog_bg = R.drawable.dk_top_lr_round_dialog_bg;
        public static final int dk_skin_msg_box_round_rectangle = R.drawable.dk_skin_msg_box_round_rectangle;

        // Fx Toast 背景图片
        public static final int fx_bg_fxtoast = R.drawable.fx_bg_fxtoast;

        /**
         * The field name follows the resource file name letter for letter, including its spelling,
         * so a rename has to happen in the resource and here together.
         */
        public static final int fx_sv_img_emtry = R.drawable.fx_sv_img_emtry;

        public static final int sv_audio_record_icon = R.drawable.sv_audio_record_icon;
        public static final int sv_common_text_selector = R.drawable.sv_common_text_selector;
        public static final int sv_tab_indicator = R.drawable.sv_tab_indicator;
        public static final int sv_toast_bg = R.drawable.sv_toast_bg;
        public static final int sv_top_lr_round_title_bar_bg = R.drawable.sv_top_lr_round_title_bar_bg;

        // 选中框
        public static final int fx_select_box_bg = R.drawable.fx_select_box_bg;

        public static final int fx_ic_dialog_close = R.drawable.fx_ic_dialog_close;

        public static final int fx_comm_progress_bg = R.drawable.fx_comm_progress_bg;

        public static final int fx_ic_launcher = R.drawable.fx_ic_launcher;

        // 分享
        public static final int fx_comm_share_logo_capture = R.drawable.fx_comm_share_logo_capture;
        // 腾讯登录
        public static final int fx_login_tencent_btn = R.drawable.fx_login_tencent_btn;
        /**
         * The plain normal, normal_new and selector variants of each login button are separate
         * resources; choosing which one a screen uses happens outside this class, and removing one
         * here does not affect the others.
         */
        public static final int fx_login_tencent_btn_normal_new = R.drawable.fx_login_tencent_btn_normal_new;
        public static final int fx_login_tencent_btn_normal = R.drawable.fx_login_tencent_btn_normal;
        // 微信的登录
        public static final int fx_login_wechat_btn_normal_new = R.drawable.fx_login_wechat_btn_normal_new;
        public static final int fx_login_wechat_btn_normal = R.drawable.fx_login_wechat_btn_normal;
        public static final int fx_login_wechat_btn = R.drawable.fx_login_wechat_btn;
        // 新浪的登录
        public static final int fx_login_sina_btn = R.drawable.fx_login_sina_btn;
        public static final int fx_login_sina_btn_normal = R.drawable.fx_login_sina_btn_normal;
        public static final int fx_login_sina_btn_normal_new = R.drawable.fx_login_sina_btn_normal_new;
        /**
         * The capture and capture_pressed pair are two distinct drawable ids with no link between
         * them in this class.
         */
        public static final int fx_share_capture = R.drawable.fx_share_capture;
        public static final int fx_share_capture_pressed = R.drawable.fx_share_capture_pressed;
        public static final int fx_share_logo = R.drawable.fx_share_logo;

        public static final int fx_mobile_new_live_end_bg = R.drawable.fx_mobile_new_live_end_bg;
        public static final int fx_pc_live_room_head_bg = R.drawable.fx_pc_live_room_head_bg;
        
        // 绿色按钮背景
        public static final int fx_green_btn_normal = R.drawable.fx_green_btn_normal;
        public static final int fx_green_btn_pressed = R.drawable.fx_green_btn_pressed;
        public static final int fx_green_btn_selector = R.drawable.fx_green_btn_selector;
        public static final int fx_shape_dialog = R.drawable.fx_shape_dialog;
        /**
         * Like fx_default_theme_blue_color, the black_30 and black_80 entries come from
         * R.drawable, so callers must use a drawable lookup for them even though the names read
         * like colors.
         */
        public static final int fx_black_30 = R.drawable.fx_black_30;
        public static final int fx_black_80 = R.drawable.fx_black_80;
        /**
         * The attention, error and right icons are independent ids; whichever one a toast shows is
         * picked by code that reads these constants, typically together with the toast view ids
         * declared under Id.
         */
        public static final int fx_toast_icon_attention = R.drawable.fx_toast_icon_attention;
        public static final int fx_toast_icon_error = R.drawable.fx_toast_icon_error;
        public static final int fx_toast_icon_right = R.drawable.fx_toast_icon_right;
        /**
         * Two tab background ids, one for the selected look and one for the normal look; keeping
         * them as separate constants lets a caller switch a tab's background by id without
         * inflating anything.
         */
        public static final int fx_tab_item_bg_drawable = R.drawable.fx_tab_item_bg_drawable;
        public static final int fx_tab_item_bg_normal_drawable = R.drawable.fx_tab_item_bg_normal_drawable;
    }

    /**
     * Every field here is an R.dimen identifier. Resources.getDimension returns the size in pixels
     * as a float, getDimensionPixelSize rounds it to a whole pixel count of at least one for a
     * non-zero size, and getDimensionPixelOffset truncates. For example, a dimen written as 8dp on
     * a screen with density 2.0 reads as 16.0 from getDimension and 16 from the other two.
     */
    public static final class Dimen {
        public static final int common_title_bar_height = R.dimen.common_title_bar_height;
        public static final int fx3_default_margin_l = R.dimen.fx3_default_margin_l;
        public static final int fx3_default_margin_m = R.dimen.fx3_default_margin_m;
        public static final int fx3_default_margin_s = R.dimen.fx3_default_margin_s;
        public static final int fx3_default_margin_xl = R.dimen.fx3_default_margin_xl;
        public static final int fx3_default_margin_xs = R.dimen.fx3_default_margin_xs;
        public static final int fx3_default_padding_l = R.dimen.fx3_default_padding_l;
        public static final int fx3_default_padding_m = R.dimen.fx3_default_padding_m;
        public static final int fx3_default_padding_s = R.dimen.fx3_default_padding_s;
        public static final int fx3_default_padding_xl = R.dimen.fx3_default_padding_xl;
        public static final int fx3_default_padding_xs = R.dimen.fx3_default_padding_xs;
        public static final int fx3_large_text_size = R.dimen.fx3_large_text_size;
        /**
         * The misspelled part of the name is kept as it stands; it must stay identical to the name
         * in the dimens resource or this assignment no longer compiles.
         */
        public static final int fx3_liveroom_starfan_tab_unfllow_title_size = R.dimen.fx3_liveroom_starfan_tab_unfllow_title_size;
        public static final int fx3_liveroom_titlebar_full_screen_roomname_width = R.dimen.fx3_liveroom_titlebar_full_screen_roomname_width;
        public static final int fx3_liveroom_titlebar_half_screen_roomname_width = R.dimen.fx3_liveroom_titlebar_half_screen_roomname_width;
        public static final int fx3_mall_level_allow_size = R.dimen.fx3_mall_level_allow_size;
        public static final int fx3_middle_text_size = R.dimen.fx3_middle_text_size;
        public static final int fx3_small_text_size = R.dimen.fx3_small_text_size;
        public static final int fx3_xlarge_text_size = R.dimen.fx3_xlarge_text_size;
        public static final int fx3_xsmall_text_size = R.dimen.fx3_xsmall_text_size;
		public static final int fx_guide_page2_line_margin_top = R.dimen.fx_guide_page2_line_margin_top;
        /**
         * This value is stored as a dimension even though its name says factor, so what a caller
         * reads depends on the unit written in the resource: a dp or sp value is multiplied by the
         * display density when read with getDimension, while a px value is not.
         */
        public static final int fx_guide_page4_scale_factor = R.dimen.fx_guide_page4_scale_factor;
        public static final int fx_guide_page4_start_button_margin_bottom = R.dimen.fx_guide_page4_start_button_margin_bottom;
        /**
         * Heights and widths in this group are plain ids; layouts or code that size views with
         * them get whatever value the resource system selects for the current configuration, such
         * as screen size or orientation qualifiers.
         */
        public static final int fx_homepage_tabbar_height = R.dimen.fx_homepage_tabbar_height;
        public static final int fx_kugou_live_end_top_margin = R.dimen.fx_kugou_live_end_top_margin;
        public static final int fx_kugou_live_land_dialog_min_width = R.dimen.fx_kugou_live_land_dialog_min_width;
        public static final int fx_liveroom_bottom_tab_button_margin = R.dimen.fx_liveroom_bottom_tab_button_margin;
        public static final int fx_liveroom_dialog_min_height = R.dimen.fx_liveroom_dialog_min_height;
		public static final int fx_liveroom_weekstar_tips_title = R.dimen.fx_liveroom_weekstar_tips_title;
		public static final int fx_loveshow_bottom_button_font_size = R.dimen.fx_loveshow_bottom_button_font_size;
        public static final int fx_loveshow_bottom_button_height = R.dimen.fx_loveshow_bottom_button_height;
        public static final int fx_loveshow_close_btn_font_size = R.dimen.fx_loveshow_close_btn_font_size;
        public static final int fx_loveshow_tips_font_size = R.dimen.fx_loveshow_tips_font_size;
        public static final int fx_loveshow_title_bar_font_size = R.dimen.fx_loveshow_title_bar_font_size;
        public static final int fx_loveshow_title_bar_height = R.dimen.fx_loveshow_title_bar_height;
        public static final int fx_main_tab_width = R.dimen.fx_main_tab_width;
        public static final int fx_mobile_live_room_chat_layout_top_margin = R.dimen.fx_mobile_live_room_chat_layout_top_margin;
        public static final int fx_mobile_live_room_viewer_entering_logo_top_margin = R.dimen.fx_mobile_live_room_viewer_entering_logo_top_margin;
        public static final int fx_mobile_live_room_viewer_star_info_follow_width = R.dimen.fx_mobile_live_room_viewer_star_info_follow_width;
        public static final int fx_mobile_live_room_viewer_star_info_width = R.dimen.fx_mobile_live_room_viewer_star_info_width;
        public static final int fx_prepare_live_clip_layout_btn_bottom_margin = R.dimen.fx_prepare_live_clip_layout_btn_bottom_margin;
        public static final int fx_prepare_live_clip_layout_btn_height = R.dimen.fx_prepare_live_clip_layout_btn_height;
        public static final int fx_prepare_live_clip_layout_title_height = R.dimen.fx_prepare_live_clip_layout_title_height;
		public static final int fx_prepare_live_edit_text_bottom_margin = R.dimen.fx_prepare_live_edit_text_bottom_margin;
        public static final int fx_prepare_live_location_layout_bottom_margin = R.dimen.fx_prepare_live_location_layout_bottom_margin;
        public static final int fx_prepare_live_location_text_top_margin = R.dimen.fx_prepare_live_location_text_top_margin;
        public static final int fx_prepare_live_share_item_margin = R.dimen.fx_prepare_live_share_item_margin;
        public static final int fx_prepare_live_share_item_text_size = R.dimen.fx_prepare_live_share_item_text_size;
        
        /**
         * The song square group spans font sizes, icon sizes, paddings and button offsets, all
         * under one id type; the l, m and s suffixes on the first three are only part of the names
         * and are not ordered or checked here.
         */
        public static final int fx_song_square_common_l_size = R.dimen.fx_song_square_common_l_size;
        public static final int fx_song_square_common_m_size = R.dimen.fx_song_square_common_m_size;
        public static final int fx_song_square_common_s_size = R.dimen.fx_song_square_common_s_size;
        public static final int fx_song_square_font_noanchor_size = R.dimen.fx_song_square_font_noanchor_size;
        public static final int fx_song_square_font_size = R.dimen.fx_song_square_font_size;
        public static final int fx_song_square_headline_font_size = R.dimen.fx_song_square_headline_font_size;
        public static final int fx_song_square_headline_height = R.dimen.fx_song_square_headline_height;
        public static final int fx_song_square_headline_icon_size = R.dimen.fx_song_square_headline_icon_size;
        public static final int fx_song_square_headline_padding = R.dimen.fx_song_square_headline_padding;
        public static final int fx_song_square_icon_size = R.dimen.fx_song_square_icon_size;
        public static final int fx_song_square_index_itme_anchor_margin = R.dimen.fx_song_square_index_itme_anchor_margin;
        public static final int fx_song_square_index_order_btn_left = R.dimen.fx_song_square_index_order_btn_left;
        public static final int fx_song_square_index_order_btn_top = R.dimen.fx_song_square_index_order_btn_top;
        public static final int fx_song_square_order_font_size = R.dimen.fx_song_square_order_font_size;
        public static final int fx_song_square_selected_text_size = R.dimen.fx_song_square_selected_text_size;
        
        /**
         * The px or dp at the end of these names is only part of the name; the unit actually
         * applied, and so whether density scaling happens, is whatever the resource XML declares
         * for each entry.
         */
        public static final int fx_common_1px = R.dimen.fx_common_1px;
        public static final int fx_common_2px = R.dimen.fx_common_2px;
        public static final int fx_common_6px = R.dimen.fx_common_6px;
        public static final int fx_common_8px = R.dimen.fx_common_8px;

        /**
         * A fixed spacing scale kept as resource ids rather than literals, so a caller that reads,
         * say, fx_common_10dp through getDimensionPixelSize gets the size for the current density
         * instead of a hard-coded pixel count.
         */
        public static final int fx_common_1dp = R.dimen.fx_common_1dp;
        public static final int fx_common_2dp = R.dimen.fx_common_2dp;
        public static final int fx_common_3dp = R.dimen.fx_common_3dp;
        public static final int fx_common_4dp = R.dimen.fx_common_4dp;
        public static final int fx_common_5dp = R.dimen.fx_common_5dp;
        public static final int fx_common_6dp = R.dimen.fx_common_6dp;
        public static final int fx_common_7dp = R.dimen.fx_common_7dp;
        public static final int fx_common_8dp = R.dimen.fx_common_8dp;
        public static final int fx_common_10dp = R.dimen.fx_common_10dp;
        public static final int fx_common_12dp = R.dimen.fx_common_12dp;
        public static final int fx_common_14dp = R.dimen.fx_common_14dp;
        public static final int fx_common_15dp = R.dimen.fx_common_15dp;
        public static final int fx_common_18dp = R.dimen.fx_common_18dp;
        public static final int fx_common_20dp = R.dimen.fx_common_20dp;
        public static final int fx_common_22dp = R.dimen.fx_common_22dp;
        public static final int fx_common_25dp = R.dimen.fx_common_25dp;
        public static final int fx_common_30dp = R.dimen.fx_common_30dp;
        public static final int fx_common_40dp = R.dimen.fx_common_40dp;
        public static final int fx_common_50dp = R.dimen.fx_common_50dp;
        public static final int fx_common_60dp = R.dimen.fx_common_60dp;
        public static final int fx_common_90dp = R.dimen.fx_common_90dp;
        public static final int fx_common_100dp = R.dimen.fx_common_100dp;
        public static final int fx_common_120dp = R.dimen.fx_common_120dp;
        public static final int fx_common_124dp = R.dimen.fx_common_124dp;
        public static final int fx_common_141dp = R.dimen.fx_common_141dp;
        public static final int fx_common_280dp = R.dimen.fx_common_280dp;

        /**
         * The px-named set sits beside the dp-named set with some overlapping numbers, such as
         * fx_common_20px and fx_common_20dp; these are different resources and can resolve to
         * different pixel sizes on the same screen.
         */
        public static final int fx_common_14px = R.dimen.fx_common_14px;
        public static final int fx_common_16px = R.dimen.fx_common_16px;
        public static final int fx_common_20px = R.dimen.fx_common_20px;
        public static final int fx_common_22px = R.dimen.fx_common_22px;
        public static final int fx_common_24px = R.dimen.fx_common_24px;
        public static final int fx_common_28px = R.dimen.fx_common_28px;
        public static final int fx_common_30px = R.dimen.fx_common_30px;
        public static final int fx_common_32px = R.dimen.fx_common_32px;
        public static final int fx_common_36px = R.dimen.fx_common_36px;
        public static final int fx_common_40px = R.dimen.fx_common_40px;
        public static final int fx_common_41px = R.dimen.fx_common_41px;
        public static final int fx_common_46px = R.dimen.fx_common_46px;
        public static final int fx_common_48px = R.dimen.fx_common_48px;
        public static final int fx_common_64px = R.dimen.fx_common_64px;
        public static final int fx_common_68px = R.dimen.fx_common_68px;
        public static final int fx_common_80px = R.dimen.fx_common_80px;
        public static final int fx_common_108px = R.dimen.fx_common_108px;
        public static final int fx_common_120px = R.dimen.fx_common_120px;
        public static final int fx_common_160px = R.dimen.fx_common_160px;
        public static final int fx_common_176px = R.dimen.fx_common_176px;
        public static final int fx_common_228px = R.dimen.fx_common_228px;
        public static final int fx_common_230px = R.dimen.fx_common_230px;
        public static final int fx_common_298px = R.dimen.fx_common_298px;
        public static final int fx_common_398px = R.dimen.fx_common_398px;
        public static final int fx_common_480px = R.dimen.fx_common_480px;
        public static final int fx_common_550px = R.dimen.fx_common_550px;

        /**
         * The number in each name is a label, not a size this class can vouch for. Text sizes read
         * through getDimension are already in pixels, so they should be applied with
         * TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value); passing them to
         * setTextSize(float), which treats its argument as sp, scales twice, so 14sp at scale 2.0
         * reads as 28 and would be drawn at 56 pixels.
         */
        public static final int fx_text_size_1 = R.dimen.fx_text_size_1;
        public static final int fx_text_size_2 = R.dimen.fx_text_size_2;
        public static final int fx_text_size_3 = R.dimen.fx_text_size_3;
        public static final int fx_text_size_4 = R.dimen.fx_text_size_4;
        public static final int fx_text_size_5 = R.dimen.fx_text_size_5;
        public static final int fx_text_size_6 = R.dimen.fx_text_size_6;
        public static final int fx_text_size_7 = R.dimen.fx_text_size_7;
        public static final int fx_text_size_8 = R.dimen.fx_text_size_8;
        public static final int fx_text_size_9 = R.dimen.fx_text_size_9;
        public static final int fx_text_size_10 = R.dimen.fx_text_size_10;
        public static final int fx_text_size_11 = R.dimen.fx_text_size_11;
        public static final int fx_text_size_12 = R.dimen.fx_text_size_12;
        public static final int fx_text_size_13 = R.dimen.fx_text_size_13;
        public static final int fx_text_size_14 = R.dimen.fx_text_size_14;
        public static final int fx_text_size_15 = R.dimen.fx_text_size_15;
        public static final int fx_text_size_16 = R.dimen.fx_text_size_16;
        public static final int fx_text_size_17 = R.dimen.fx_text_size_17;
        public static final int fx_text_size_18 = R.dimen.fx_text_size_18;
        public static final int fx_text_size_19 = R.dimen.fx_text_size_19;
        public static final int fx_text_size_20 = R.dimen.fx_text_size_20;
        public static final int fx_text_size_21 = R.dimen.fx_text_size_21;
        public static final int fx_text_size_22 = R.dimen.fx_text_size_22;
        public static final int fx_text_size_23 = R.dimen.fx_text_size_23;
        public static final int fx_text_size_24 = R.dimen.fx_text_size_24;
        public static final int fx_text_size_25 = R.dimen.fx_text_size_25;
        public static final int fx_text_size_26 = R.dimen.fx_text_size_26;
        public static final int fx_text_size_27 = R.dimen.fx_text_size_27;
        public static final int fx_text_size_28 = R.dimen.fx_text_size_28;
        public static final int fx_text_size_29 = R.dimen.fx_text_size_29;
        public static final int fx_text_size_30 = R.dimen.fx_text_size_30;
        public static final int fx_text_size_31 = R.dimen.fx_text_size_31;
        public static final int fx_text_size_32 = R.dimen.fx_text_size_32;
        public static final int fx_text_size_33 = R.dimen.fx_text_size_33;
        public static final int fx_text_size_34 = R.dimen.fx_text_size_34;
        public static final int fx_text_size_35 = R.dimen.fx_text_size_35;
        public static final int fx_text_size_36 = R.dimen.fx_text_size_36;
        public static final int fx_text_size_37 = R.dimen.fx_text_size_37;
        public static final int fx_text_size_38 = R.dimen.fx_text_size_38;
        public static final int fx_text_size_39 = R.dimen.fx_text_size_39;
        public static final int fx_text_size_40 = R.dimen.fx_text_size_40;
        public static final int fx_text_size_41 = R.dimen.fx_text_size_41;
        public static final int fx_text_size_42 = R.dimen.fx_text_size_42;

        /**
         * One id for the user image size; any view that should match it has to read this same
         * resource, since no other constant in this class refers to it.
         */
        public static final int fx_user_image_size = R.dimen.fx_user_image_size;
        
        /**
         * Three level-icon measurements: a fixed height, a height and a margin, each a separate
         * resource that can be tuned without touching the others.
         */
        public static final int fx_user_level_icon_fix_height = R.dimen.fx_user_level_icon_fix_height;
        public static final int fx_user_level_icon_height = R.dimen.fx_user_level_icon_height;
        public static final int fx_user_level_icon_margin = R.dimen.fx_user_level_icon_margin;
        
        /**
         * The capture group holds sizes and offsets for the width, height, QR code, label, room
         * id, hint and buttons of one arrangement; changing one entry in the resource file moves
         * only the element that reads it.
         */
        public static final int capture_height = R.dimen.capture_height;
        public static final int capture_width = R.dimen.capture_width;
        public static final int capture_qrcode_size = R.dimen.capture_qrcode_size;
        public static final int capture_qrcode_margin_right = R.dimen.capture_qrcode_margin_right;
        public static final int capture_qrcode_margin_bottom = R.dimen.capture_qrcode_margin_bottom;
        public static final int capture_label_desc_txt_size = R.dimen.capture_label_desc_txt_size;
        public static final int capture_label_desc_margin_left = R.dimen.capture_label_desc_margin_left;
        public static final int capture_room_id_margin_bottom = R.dimen.capture_room_id_margin_bottom;
        public static final int capture_room_id_txt_size = R.dimen.capture_room_id_txt_size;
        public static final int capture_hint_height = R.dimen.capture_hint_height;
        public static final int capture_btn_height = R.dimen.capture_btn_height;
        public static final int capture_btn_margin = R.dimen.capture_btn_margin;
        public static final int capture_label_height = R.dimen.capture_label_height;
        public static final int capture_label_logo_width = R.dimen.capture_label_logo_width;
        public static final int capture_label_logo_height = R.dimen.capture_label_logo_height;
        public static final int capture_label_logo_margin_bottom = R.dimen.capture_label_logo_margin_bottom;
        public static final int capture_label_logo_margin_left = R.dimen.capture_label_logo_margin_left;
        
        /**
         * A second QR code and text group prefixed live_end_capture; it is distinct from the
         * capture group above, so adjusting capture_qrcode_size does not change
         * live_end_capture_qrcode_size.
         */
        public static final int live_end_capture_qrcode_size = R.dimen.live_end_capture_qrcode_size;
		public static final int live_end_capture_qrcode_margin = R.dimen.live_end_capture_qrcode_margin;
		public static final int live_end_capture_share_btn_margin_top = R.dimen.live_end_capture_share_btn_margin_top;
		public static final int live_end_capture_roomid_txt_width = R.dimen.live_end_capture_roomid_txt_width;
		public static final int live_end_capture_qrcode_margin_top = R.dimen.live_end_capture_qrcode_margin_top;
		public static final int live_end_capture_text_size = R.dimen.live_end_capture_text_size;
		public static final int live_end_capture_text_margin_bottom = R.dimen.live_end_capture_text_margin_bottom;
		
		/**
		 * A dimension id whose name ties it to drag scrolling per frame; reading it through
		 * getDimensionPixelSize gives a density-dependent pixel limit rather than a fixed number.
		 */
		public static final int item_touch_helper_max_drag_scroll_per_frame = R.dimen.item_touch_helper_max_drag_scroll_per_frame;
		
         //新手任务标题
        public static final int fx_new_user_task_list_title_text_size = R.dimen.fx_new_user_task_list_title_text_size;
        //分享
		public static final int fx_loveshow_share_bottom_button_height = R.dimen.fx_loveshow_share_bottom_button_height;
		/**
		 * The share cover square and its tip height are separate resources, so a layout that
		 * stacks the tip under the cover must read both ids.
		 */
		public static final int fx_loveshow_share_cover_square = R.dimen.fx_loveshow_share_cover_square;
		public static final int fx_loveshow_share_title_bar_height = R.dimen.fx_loveshow_share_title_bar_height;
		public static final int fx_loveshow_share_cover_square_tip_height = R.dimen.fx_loveshow_share_cover_square_tip_height;
		public static final int fx_loveshow_share_divide_margin_top = R.dimen.fx_loveshow_share_divide_margin_top;
		public static final int fx_loveshow_share_tip_margin_top = R.dimen.fx_loveshow_share_tip_margin_top;
        /**
         * Corner radius and padding for dialog backgrounds and buttons are dimension ids; a
         * rounded shape built in code would read them with getDimension to get the radius in
         * pixels.
         */
        public static final int fx_dialog_bg_corners = R.dimen.fx_dialog_bg_corners;
        public static final int fx_dialog_button_corners = R.dimen.fx_dialog_button_corners;
        public static final int fx_dialog_button_padding = R.dimen.fx_dialog_button_padding;
        public static final int fx_sing_support_name_width = R.dimen.fx_sing_support_name_width;
        public static final int fx_sing_support_song_width = R.dimen.fx_sing_support_song_width;
        /**
         * Radius for a tag shape, again only an id; the size itself lives in the resource file.
         */
        public static final int fx_star_tag_radius = R.dimen.fx_star_tag_radius;
        /**
         * A bottom margin id; code that lays out the matching dialog reads the value from
         * resources, so it can differ per configuration without changing this line.
         */
        public static final int sv_student_dialog_margin_bottom = R.dimen.sv_student_dialog_margin_bottom;
    }

    /**
     * Every field here is an R.id value. Such ids serve as view ids for findViewById and as keys
     * for View.setTag(int, Object), which requires an application resource id as its key and
     * throws IllegalArgumentException for other values.
     */
    public static final class Id {
        /**
         * These ids only find views when the inflated layout declares them; findViewById returns
         * null when no descendant carries the id, so code using the progress and toast ids must
         * work against a layout that includes them.
         */
        public static final int comm_progress_loading = R.id.comm_progress_loading;
        public static final int comm_progress_description = R.id.comm_progress_description;
        public static final int toast_linear = R.id.toast_linear;
        public static final int fx_toast_icon = R.id.fx_toast_icon;
        public static final int fx_toast_message = R.id.fx_toast_message;
        public static final int fx_toast_default_view = R.id.fx_toast_default_view;
        public static final int fx_toast_layout = R.id.fx_toast_layout;
        public static final int fx_ll_bg = R.id.fx_ll_bg;
        // View 的Tag
        public static final int fx_view_tag_holder = R.id.fx_view_tag_holder;
        /**
         * The remove, item and holder tag ids are separate keys on the same view, so one view can
         * carry several tags at once without them overwriting each other.
         */
        public static final int fx_view_tag_remove = R.id.fx_view_tag_remove;
        public static final int fx_view_tag_item = R.id.fx_view_tag_item;
        /**
         * fx_item_tag and fx_item_type are two distinct keys; a value stored under one cannot be
         * read back under the other.
         */
        public static final int fx_item_tag = R.id.fx_item_tag;
        public static final int fx_item_type = R.id.fx_item_type;
        public static final int fx_inc_anim_callback = R.id.fx_inc_anim_callback;
        public static final int fx_user_level_tag = R.id.fx_user_level_tag;

        /**
         * Two rank tag ids; as with all tag keys, a value set under item_view_tag_rank_first is
         * invisible to a lookup under item_view_tag_rank.
         */
        public static final int item_view_tag_rank = R.id.item_view_tag_rank;
        public static final int item_view_tag_rank_first = R.id.item_view_tag_rank_first;

        /**
         * Ids for a content container and a menu container; code that finds or replaces views by
         * these ids depends on layouts declaring exactly these names.
         */
        public static final int framework_content = R.id.framework_content;
        public static final int framework_menu = R.id.framework_menu;

        public static final int fx_image = R.id.fx_image;

        /**
         * Delete and report ids for a popup menu; a click handler can tell the two entries apart
         * by comparing the clicked view or item id against these constants.
         */
        public static final int fx_sv_comment_pop_rightmenu_delete = R.id.fx_sv_comment_pop_rightmenu_delete;
        public static final int fx_sv_comment_pop_rightmenu_report = R.id.fx_sv_comment_pop_rightmenu_report;
        
        public static final int selected_view = R.id.selected_view;

        /**
         * A tag key id; storing a value on a view under it keeps that value attached to the view
         * until the same key is set again.
         */
        public static final int item_touch_helper_previous_elevation = R.id.item_touch_helper_previous_elevation;
        
        public static final int sv_header = R.id.sv_header;
        public static final int sv_status_bar = R.id.sv_status_bar;
        public static final int sv_tab = R.id.sv_tab;
        public static final int sv_title = R.id.sv_title;
        public static final int sv_title_bar = R.id.sv_title_bar;
        public static final int update_bottom_view = R.id.update_bottom_view;
        /**
         * Resource ids are unique per name across the package R, so tvLoad and the update ids each
         * map to one number wherever a layout declares them.
         */
        public static final int tvLoad = R.id.tvLoad;
        public static final int update_message_layout = R.id.update_message_layout;
        public static final int update_message_txt = R.id.update_message_txt;
        public static final int sv_view_pager = R.id.sv_view_pager;
        public static final int update_top_view = R.id.update_top_view;
        public static final int update_btn = R.id.update_btn;
        public static final int mv_follow_roominfo = R.id.mv_follow_roominfo;
        /**
         * kggrid_item_realPos and kggrid_item_pos are two separate keys, so a view can hold both
         * positions at the same time and each must be read back with its own key.
         */
        public static final int kggrid_item_realPos = R.id.kggrid_item_realPos;
        public static final int kggrid_item_pos = R.id.kggrid_item_pos;
        public static final int mv_follow_roomid = R.id.mv_follow_roomid;
        public static final int ignore_update_btn = R.id.ignore_update_btn;
        public static final int search_btn = R.id.search_btn;
        public static final int mv_follow_userid = R.id.mv_follow_userid;
        
        /**
         * These view_tag ids are different resources from the fx_view_tag ids above with similar
         * names, so a tag stored with view_tag_item is not found with fx_view_tag_item.
         */
        public static final int view_tag_item = R.id.view_tag_item;
        public static final int view_tag_type = R.id.view_tag_type;
        public static final int view_tag_holder = R.id.view_tag_holder;
        public static final int view_tag_remove = R.id.view_tag_remove;
        public static final int view_tag_all_in = R.id.view_tag_all_in;
        public static final int view_tag_stop_animation = R.id.view_tag_stop_animation;
        /**
         * Short names such as none, left, right, margin and fullscreen are single id names in R,
         * so every layout in the build that uses one of these names gets this same number.
         */
        public static final int none = R.id.none;
        public static final int left = R.id.left;
        public static final int view_click_url = R.id.view_click_url;
        public static final int view_tag_pk_room = R.id.view_tag_pk_room;
        public static final int margin = R.id.margin;
        public static final int fullscreen = R.id.fullscreen;
        public static final int right = R.id.right;

    }

    /**
     * Each int[] here lists the attribute ids of one declare-styleable group, and each int beside
     * it is a position inside that array, not an attribute id. They are used together:
     * obtainStyledAttributes(attrs, RecyclerView) gives a TypedArray, and RecyclerView_spanCount
     * picks the span count out of it; an index is meaningless against an array obtained from a
     * different group, and the TypedArray should be recycled after reading.
     */
    public static final class Styleable {
        /**
         * Assigning an array field copies the reference, so this is the same array object as
         * R.styleable.RecyclerView and any write into it would be seen through both names.
         */
        public static final int[] RecyclerView = R.styleable.RecyclerView;
        /**
         * The android_ part of the name means the group includes the framework attribute
         * android:orientation rather than one declared by this package.
         */
        public static final int RecyclerView_android_orientation = R.styleable.RecyclerView_android_orientation;
        public static final int RecyclerView_layoutManager = R.styleable.RecyclerView_layoutManager;
        public static final int RecyclerView_spanCount = R.styleable.RecyclerView_spanCount;
        public static final int RecyclerView_reverseLayout = R.styleable.RecyclerView_reverseLayout;
        public static final int RecyclerView_stackFromEnd = R.styleable.RecyclerView_stackFromEnd;
        
        /**
         * Three index constants for one array; each is only valid with a TypedArray obtained from
         * CommonMediaController.
         */
        public static final int[] CommonMediaController = R.styleable.CommonMediaController;
        public static final int CommonMediaController_scalable = R.styleable.CommonMediaController_scalable;
        public static final int CommonMediaController_showDanmuButton = R.styleable.CommonMediaController_showDanmuButton;
        public static final int CommonMediaController_alwaysShowBack = R.styleable.CommonMediaController_alwaysShowBack;
        
        /**
         * The sliding menu group has fourteen index constants; code reading them should take each
         * value through the TypedArray getter that fits the attribute's format, using defaults for
         * attributes not set in XML.
         */
        public static final int[] SlidingMenu = R.styleable.SlidingMenu;
        public static final int SlidingMenu_slidingmenu_mode = R.styleable.SlidingMenu_slidingmenu_mode;
        public static final int SlidingMenu_slidingmenu_viewAbove = R.styleable.SlidingMenu_slidingmenu_viewAbove;
        public static final int SlidingMenu_slidingmenu_viewBehind = R.styleable.SlidingMenu_slidingmenu_viewBehind;
        public static final int SlidingMenu_slidingmenu_behindOffset = R.styleable.SlidingMenu_slidingmenu_behindOffset;
        public static final int SlidingMenu_slidingmenu_behindWidth = R.styleable.SlidingMenu_slidingmenu_behindWidth;
        public static final int SlidingMenu_slidingmenu_behindScrollScale = R.styleable.SlidingMenu_slidingmenu_behindScrollScale;
        public static final int SlidingMenu_slidingmenu_touchModeAbove = R.styleable.SlidingMenu_slidingmenu_touchModeAbove;
        public static final int SlidingMenu_slidingmenu_touchModeBehind = R.styleable.SlidingMenu_slidingmenu_touchModeBehind;
        public static final int SlidingMenu_slidingmenu_shadowDrawable = R.styleable.SlidingMenu_slidingmenu_shadowDrawable;
        public static final int SlidingMenu_slidingmenu_shadowWidth = R.styleable.SlidingMenu_slidingmenu_shadowWidth;
        public static final int SlidingMenu_slidingmenu_fadeEnabled = R.styleable.SlidingMenu_slidingmenu_fadeEnabled;
        public static final int SlidingMenu_slidingmenu_fadeDegree = R.styleable.SlidingMenu_slidingmenu_fadeDegree;
        public static final int SlidingMenu_slidingmenu_selectorEnabled = R.styleable.SlidingMenu_slidingmenu_selectorEnabled;
        public static final int SlidingMenu_slidingmenu_selectorDrawable = R.styleable.SlidingMenu_slidingmenu_selectorDrawable;
        
        /**
         * Indices for the marquee view attributes; a missing attribute in XML leaves its slot
         * empty, so getters such as getDimensionPixelSize need a default value.
         */
        public static final int[] MarqueeView = R.styleable.MarqueeView;
        public static final int MarqueeView_speed = R.styleable.MarqueeView_speed;
        public static final int MarqueeView_txt = R.styleable.MarqueeView_txt;
        public static final int MarqueeView_txt_color = R.styleable.MarqueeView_txt_color;
        public static final int MarqueeView_txt_shadow = R.styleable.MarqueeView_txt_shadow;
        public static final int MarqueeView_txt_size = R.styleable.MarqueeView_txt_size;
        public static final int MarqueeView_max_width = R.styleable.MarqueeView_max_width;
        
        /**
         * Spacing and column-count indices for one grid view group, all valid only against a
         * TypedArray built from KGGridListView.
         */
        public static final int[] KGGridListView = R.styleable.KGGridListView;
        public static final int KGGridListView_horizontalSpacing = R.styleable.KGGridListView_horizontalSpacing;
        public static final int KGGridListView_verticalSpacing = R.styleable.KGGridListView_verticalSpacing;
        public static final int KGGridListView_leftSpacing = R.styleable.KGGridListView_leftSpacing;
        public static final int KGGridListView_rightSpacing = R.styleable.KGGridListView_rightSpacing;
        public static final int KGGridListView_kg_numColumns = R.styleable.KGGridListView_kg_numColumns;
        
        /**
         * Indices for the border flag, the radius flag and the corner radius; these are separate
         * attributes, so a caller reads each one on its own.
         */
        public static final int[] SkinRectLinearLayout = R.styleable.SkinRectLinearLayout;
        public static final int SkinRectLinearLayout_need_border = R.styleable.SkinRectLinearLayout_need_border;
        public static final int SkinRectLinearLayout_need_radius = R.styleable.SkinRectLinearLayout_need_radius;
        public static final int SkinRectLinearLayout_cornerRadius = R.styleable.SkinRectLinearLayout_cornerRadius;
    }
}
