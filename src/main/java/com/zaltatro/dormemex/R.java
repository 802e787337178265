package com.zaltatro.dormemex;

public final class R {
	public static final class drawable {
		public static final int fx_worship_bg=0x7f020533;

        public static final int fx_bg_user = 0x7f0202dc;
        public static final int fx_default_user = 0x7f020314;
        public static final int fx_bg_win = 0x7f0202e3;
        public static final int fx_bg_lost = 0x7f0202d2;
        public static final int fx_bg_star = 0x7f0202d6;
        public static final int fx_default_star = 0x7f020313;
        /** pk结果动效 **/
        public static final int fx_pk_result_default_headicon = 0x7f0203ea;
        public static final int fx_pk_tv_win_star = 0x7f0203ed;
        public static final int fx_pk_tv_win_fans = 0x7f0203ec;
        public static final int fx_pk_tv_lost_star = 0x7f0203eb;
	}

	public static final class layout {
		public static final int fx_fragment_libgdx_anim=0x7f0300d4;
		public static final int fx_fragment_libgdx_anim_test=0x7f0300d5;
	}
	
	public static final class id {
		public static final int fx_libgdx_container=0x7f0e03b5;
		public static final int fx_layout_bottom=0x7f0e03b6;
		public static final int fx_btn_girl_and_anim=0x7f0e03b7;
		public static final int fx_btn_pk_result_win=0x7f0e03b8;
		public static final int fx_btn_pk_result_fail=0x7f0e03b9;
        public static final int fx_btn_digital_album=0x7f0e03ba;
        public static final int fx_btn_love_travel=0x7f0e03bb;
        public static final int fx_btn_light_burst_blue=0x7f0e03bc;
        public static final int fx_btn_light_burst_yellow=0x7f0e03bd;
        public static final int fx_btn_love_rocket=0x7f0e03be;
        public static final int fx_btn_generic_guitar=0x7f0e03bf;
        public static final int fx_btn_generic_piano=0x7f0e03c0;
        public static final int fx_btn_generic_party=0x7f0e03c1;
        public static final int fx_btn_generic_dinner=0x7f0e03c2;
        public static final int fx_btn_generic_artist=0x7f0e03c3;
        public static final int fx_btn_generic_starrode=0x7f0e03c4;
        public static final int fx_btn_firework_season=0x7f0e03c5;
        public static final int fx_btn_flowers_rain=0x7f0e03c6;

        public static final int fx_btn_dance_tap=0x7f0e03c8;
        public static final int fx_btn_dance_ballet=0x7f0e03c7;
        public static final int fx_btn_dance_spacestep=0x7f0e03c9;
        public static final int fx_btn_dance_hiphop=0x7f0e03ca;
        public static final int fx_btn_dance_joy=0x7f0e03cb;
        public static final int fx_btn_dance_hula=0x7f0e03cc;
        public static final int fx_btn_dance_nobody=0x7f0e03cd;
        public static final int fx_btn_dance_belly=0x7f0e03ce;
        public static final int fx_btn_dance_tango=0x7f0e03cf;
        public static final int fx_btn_dance_street=0x7f0e03d0;
        public static final int fx_btn_screen_fireworkstube=0x7f0e03d1;
        public static final int fx_btn_screen_bomb=0x7f0e03d2;
        public static final int fx_btn_tesla=0x7f0e03d3;
        public static final int fx_btn_bentley=0x7f0e03d4;
        public static final int fx_btn_aston_martin=0x7f0e03d5;
        public static final int fx_btn_ferrari=0x7f0e03d6;
        public static final int fx_btn_wally_yachts=0x7f0e03d7;
        public static final int fx_btn_plane=0x7f0e03d8;
        public static final int fx_btn_gulf_stream=0x7f0e03d9;
        public static final int fx_btn_sendtype=0x7f0e03da;
        public static final int fx_btn_iscontinue=0x7f0e03db;
        public static final int fx_btn_ismore=0x7f0e03dc;
        public static final int fx_iv1 = 0x7f0e03dd;
        public static final int fx_iv2 = 0x7f0e03de;
    }
	
	public static final class string {
		public static final int app_name=0x7f0b0021;
	}
}
