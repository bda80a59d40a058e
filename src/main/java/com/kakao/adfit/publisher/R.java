package com.kakao.adfit.publisher;

public final class R {
	public static final class anim {
		public static final int activity_hold = 2131034122;
		public static final int inapp_view_fold = 2131034129;
		public static final int inapp_view_hide = 2131034130;
		public static final int inapp_view_show = 2131034131;
		public static final int slide_in_done_text = 2131034136;
		public static final int slide_in_start_text = 2131034137;
		public static final int slide_out_done_text = 2131034138;
		public static final int slide_out_start_text = 2131034139;
	}

	public static final class attr {
		public static final int supportLongClick = 2130772237;
	}

	public static final class color {
		public static final int black_alpha_15 = 2131623949;
		public static final int black_alpha_25 = 2131623950;
		public static final int common_webview_loading_bg = 2131623983;
		public static final int common_webview_more_popup_item_selector = 2131623984;
		public static final int common_webview_more_popup_item_text_color = 2131623985;
		public static final int common_webview_navigator_icon_bg = 2131623986;
		public static final int default_list_selected_background = 2131623993;
		public static final int font_black = 2131624015;
		public static final int font_black_40 = 2131624016;
		public static final int font_gray1 = 2131624017;
		public static final int font_gray2 = 2131624018;
		public static final int font_gray4 = 2131624019;
		public static final int font_point2 = 2131624020;
		public static final int light_gray = 2131624027;
		public static final int line_1 = 2131624028;
		public static final int line_3 = 2131624029;
		public static final int schedule_item_selectable_bg_color = 2131624064;
		public static final int transparent = 2131624074;
		public static final int tt_text_black = 2131624075;
	}

	public static final class dimen {
		public static final int actionbar_height = 2131296358;
		public static final int chat_room_item_me_padding_left = 2131296364;
		public static final int common_webview_more_popup_item_height = 2131296368;
		public static final int common_webview_more_popup_item_margin_top = 2131296369;
		public static final int common_webview_more_popup_width = 2131296370;
		public static final int common_webview_navigator_width = 2131296371;
		public static final int common_webview_refresh_margin_top = 2131296372;
		public static final int common_webview_widget_banner_height = 2131296373;
		public static final int common_webview_widget_banner_width = 2131296374;
		public static final int font_15_dp = 2131296429;
		public static final int font_level_0 = 2131296430;
		public static final int font_level_2 = 2131296431;
		public static final int font_level_3 = 2131296432;
		public static final int font_level_4 = 2131296433;
		public static final int font_level_5 = 2131296434;
		public static final int new_message_toast_padding = 2131296446;
		public static final int padding_10 = 2131296458;
		public static final int padding_12 = 2131296459;
		public static final int padding_2 = 2131296460;
		public static final int padding_27 = 2131296461;
		public static final int padding_6 = 2131296462;
		public static final int padding_normal = 2131296463;
		public static final int padding_small = 2131296464;
		public static final int padding_top1 = 2131296465;
		public static final int padding_top2 = 2131296466;
		public static final int padding_top3 = 2131296467;
	}

	public static final class drawable {
		public static final int common_webview_loading_drawable = 2130837608;
		public static final int inapp_btn_close = 2130837727;
		public static final int inapp_error_icon_reload = 2130837728;
		public static final int inapp_error_icon_reload_bg = 2130837729;
		public static final int inapp_error_icon_reload_p = 2130837730;
		public static final int inapp_ico_downarrow = 2130837731;
		public static final int inapp_navi_icon_bg = 2130837732;
		public static final int transparent = 2130837773;
	}

	public static final class id {
		public static final int anim = 2131689476;
		public static final int bitmap_holder = 2131689477;
		public static final int channel_touch_x = 2131689478;
		public static final int channel_touch_y = 2131689479;
		public static final int chat_room_information = 2131689480;
		public static final int complete = 2131689482;
		public static final int controller_stub = 2131689964;
		public static final int fullscreen_view = 2131689972;
		public static final int game_center_search = 2131689485;
		public static final int modified = 2131689488;
		public static final int music = 2131689489;
		public static final int ok = 2131689490;
		public static final int param = 2131689491;
		public static final int root = 2131689963;
		public static final int start_new_chat = 2131689495;
		public static final int story = 2131689496;
		public static final int tag_model = 2131689497;
		public static final int tag_position = 2131689498;
		public static final int tag_type = 2131689499;
		public static final int text_for_load = 2131690019;
		public static final int text_for_title = 2131690020;
		public static final int webview = 2131689968;
		public static final int webview_center = 2131689967;
		public static final int webview_content = 2131689991;
		public static final int webview_error_page = 2131689970;
		public static final int webview_navi_address = 2131689961;
		public static final int webview_navi_center = 2131689959;
		public static final int webview_navi_close_button = 2131689962;
		public static final int webview_navi_controls = 2131689958;
		public static final int webview_navi_title = 2131689960;
		public static final int webview_progress = 2131689965;
		public static final int webview_refresh_button = 2131689971;
		public static final int webview_underline = 2131689966;
		public static final int widget_stub = 2131689969;
	}

	public static final class layout {
		public static final int common_web_layout_controller = 2130968652;
		public static final int common_webview_layout = 2130968653;
		public static final int inapp_browser = 2130968671;
		public static final int webview_titleview = 2130968695;
	}

	public static final class string {
		public static final int Close = 2131231046;
		public static final int desc_for_refresh = 2131231064;
		public static final int desc_for_webview_error_message = 2131231065;
		public static final int label_for_open = 2131231077;
		public static final int label_for_request_web = 2131231078;
	}

	public static final class style {
		public static final int Theme_Base = 2131362088;
		public static final int Theme_Default = 2131362089;
		public static final int Theme_NoTitleBar = 2131362097;
	}

	public static final class styleable {
		public static final int[] IABLayout = { 2130772237 };
		public static final int IABLayout_supportLongClick = 0;
	}
}
