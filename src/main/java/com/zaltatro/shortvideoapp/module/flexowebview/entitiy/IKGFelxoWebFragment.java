/*
 * Declares the string keys used to pass options to a web fragment: URL, title, full-page and
 * transparent modes, share and balance switches, header, menu and playing-bar visibility, and
 * SSL-error handling. Fields of an interface are implicitly public, static and final, so callers
 * read them as constants and implementing classes can use them without qualification.
 */
package com.zaltatro.shortvideoapp.module.flexowebview.entitiy;

public interface  IKGFelxoWebFragment {
	
	public static final  String EXTRA_WEB_URL = "web_url";
	
	public static final  String EXTRA_WEB_TITLE = "web_title";
	
	// web 是在activity中跳转，而非虚拟几菜单中联通需要按持ssl proceed
	public static final  String EXTRA_WEB_ACTIVITYT = "web_activity";
	
	/**
	 *  全屏本H5页面
	 */
	public static final  String EXTRA_FULL_PAGE  = "extra_full_page";
	
	/**
	 * 透明模式webview 
	 */
	public static final  String EXTRA_FULL_PAGE_TRANSPARENT  = "extra_full_page_transparent";

	/**
	 * This key, like EXTRA_ENABLE_BALANCE and PROCEED_SSL_ERROR, is the upper-case constant name
	 * itself, while the other keys are lower-case.
	 */
	public static final  String EXTRA_ENABLE_SHARE  = "EXTRA_ENABLE_SHARE";
	
	public static final  String EXTRA_ENABLE_BALANCE  ="EXTRA_ENABLE_BALANCE";
	
	
	public static final  String EXTRA_KEY_PAGE_FROM  = "extra_key_page_from";
	/**
	 * 渠道需要根据这个暗号去开启联通流量
	 */
	public static final  String EXTRA_IS_PROXY  = "is_proxy";
	
	/***
	 * 是否有标题
	 * */
	public static final  String EXTRA_HASHEAD  = "extra_hashead";
	
	public static final String PROCEED_SSL_ERROR= "PROCEED_SSL_ERROR";

	/**
	 * 是否增加标题的右上角的菜单
	 */
	public static final String EXTRA_HAS_MENU = "felxo_fragment_has_menu";

	/**
	 * 演唱会页面标题的右上角的菜单显示
	 */
	public static final String EXTRA_HAS_TITLE_MENU = "felxo_fragment_has_title_menu";

	/**
	 *  是否显示播放条
	 */
	public static final String EXTRA_HAS_PLAYING_BAR = "felxo_fragment_has_playing_bar";

	/**
	 *  为了pk界面，加载失败时退出时停止播放
	 */
	public static final String EXTRA_EXIT_STOP_PLAY = "felxo_fragment_exit_stop_play";
}
