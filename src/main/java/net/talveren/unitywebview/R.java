package net.talveren.unitywebview;

public final class R {

	private R()
    {
        
    }
	public static final class attr
	{
		private attr() {}

        public static final int alpha = 2130903082;

        public static final int font = 2130903202;

        public static final int fontProviderAuthority = 2130903204;

        public static final int fontProviderCerts = 2130903205;

        public static final int fontProviderFetchStrategy = 2130903207;

        public static final int fontProviderFetchTimeout = 2130903208;

        public static final int fontProviderPackage = 2130903209;

        public static final int fontProviderQuery = 2130903210;

        public static final int fontProviderSystemFontFamily = 2130903211;

        public static final int fontStyle = 2130903212;

        public static final int fontVariationSettings = 2130903213;

        public static final int fontWeight = 2130903214;

        public static final int nestedScrollViewStyle = 2130903274;

        public static final int queryPatterns = 2130903292;

        public static final int shortcutMatchRequired = 2130903306;

        public static final int ttcIndex = 2130903372;
    
	}
	public static final class color
	{
        private color() {}

        public static final int androidx_core_ripple_material_light = 2131034138;

        public static final int androidx_core_secondary_text_default_material_light = 2131034139;

        public static final int notification_action_color_filter = 2131034295;

        public static final int notification_icon_bg_color = 2131034296;
    
	}
	public static final class dimen
	{
        private dimen() {}

        public static final int compat_button_inset_horizontal_material = 2131099755;

        public static final int compat_button_inset_vertical_material = 2131099756;

        public static final int compat_button_padding_horizontal_material = 2131099757;

        public static final int compat_button_padding_vertical_material = 2131099758;

        public static final int compat_control_corner_material = 2131099759;

        public static final int compat_notification_large_icon_max_height = 2131099760;

        public static final int compat_notification_large_icon_max_width = 2131099761;

        public static final int notification_action_icon_size = 2131099789;

        public static final int notification_action_text_size = 2131099790;

        public static final int notification_big_circle_margin = 2131099791;

        public static final int notification_content_margin_start = 2131099792;

        public static final int notification_large_icon_height = 2131099793;

        public static final int notification_large_icon_width = 2131099794;

        public static final int notification_main_column_padding_top = 2131099795;

        public static final int notification_media_narrow_margin = 2131099796;

        public static final int notification_right_icon_size = 2131099797;

        public static final int notification_right_side_padding_top = 2131099798;

        public static final int notification_small_icon_background_padding = 2131099799;

        public static final int notification_small_icon_size_as_large = 2131099800;

        public static final int notification_subtext_size = 2131099801;

        public static final int notification_top_pad = 2131099802;

        public static final int notification_top_pad_large_text = 2131099803;
    
	}
	public static final class drawable
	{
        private drawable() {}

        public static final int notification_action_background = 2131165548;

        public static final int notification_bg = 2131165549;

        public static final int notification_bg_low = 2131165550;

        public static final int notification_bg_low_normal = 2131165551;

        public static final int notification_bg_low_pressed = 2131165552;

        public static final int notification_bg_normal = 2131165553;

        public static final int notification_bg_normal_pressed = 2131165554;

        public static final int notification_icon_background = 2131165555;

        public static final int notification_template_icon_bg = 2131165557;

        public static final int notification_template_icon_low_bg = 2131165558;

        public static final int notification_tile_bg = 2131165559;

        public static final int notify_panel_notification_icon_bg = 2131165560;
    
	}
	public static final class id {
		private id() {}

        public static final int accessibility_action_clickable_span = 2131230726;

        public static final int accessibility_custom_action_0 = 2131230727;

        public static final int accessibility_custom_action_1 = 2131230728;

        public static final int accessibility_custom_action_10 = 2131230729;

        public static final int accessibility_custom_action_11 = 2131230730;

        public static final int accessibility_custom_action_12 = 2131230731;

        public static final int accessibility_custom_action_13 = 2131230732;

        public static final int accessibility_custom_action_14 = 2131230733;

        public static final int accessibility_custom_action_15 = 2131230734;

        public static final int accessibility_custom_action_16 = 2131230735;

        public static final int accessibility_custom_action_17 = 2131230736;

        public static final int accessibility_custom_action_18 = 2131230737;

        public static final int accessibility_custom_action_19 = 2131230738;

        public static final int accessibility_custom_action_2 = 2131230739;

        public static final int accessibility_custom_action_20 = 2131230740;

        public static final int accessibility_custom_action_21 = 2131230741;

        public static final int accessibility_custom_action_22 = 2131230742;

        public static final int accessibility_custom_action_23 = 2131230743;

        public static final int accessibility_custom_action_24 = 2131230744;

        public static final int accessibility_custom_action_25 = 2131230745;

        public static final int accessibility_custom_action_26 = 2131230746;

        public static final int accessibility_custom_action_27 = 2131230747;

        public static final int accessibility_custom_action_28 = 2131230748;

        public static final int accessibility_custom_action_29 = 2131230749;

        public static final int accessibility_custom_action_3 = 2131230750;

        public static final int accessibility_custom_action_30 = 2131230751;

        public static final int accessibility_custom_action_31 = 2131230752;

        public static final int accessibility_custom_action_4 = 2131230753;

        public static final int accessibility_custom_action_5 = 2131230754;

        public static final int accessibility_custom_action_6 = 2131230755;

        public static final int accessibility_custom_action_7 = 2131230756;

        public static final int accessibility_custom_action_8 = 2131230757;

        public static final int accessibility_custom_action_9 = 2131230758;

        public static final int action_container = 2131230767;

        public static final int action_divider = 2131230769;

        public static final int action_image = 2131230770;

        public static final int action_text = 2131230777;

        public static final int actions = 2131230778;

        public static final int async = 2131230812;

        public static final int blocking = 2131230820;

        public static final int chronometer = 2131230843;

        public static final int dialog_button = 2131230867;

        public static final int forever = 2131230881;

        public static final int icon = 2131230887;

        public static final int icon_group = 2131230888;

        public static final int info = 2131230894;

        public static final int italic = 2131230898;

        public static final int line1 = 2131230905;

        public static final int line3 = 2131230906;

        public static final int normal = 2131231114;

        public static final int notification_background = 2131231116;

        public static final int notification_main_column = 2131231117;

        public static final int notification_main_column_container = 2131231118;

        public static final int right_icon = 2131231144;

        public static final int right_side = 2131231145;

        public static final int tag_accessibility_actions = 2131231185;

        public static final int tag_accessibility_clickable_spans = 2131231186;

        public static final int tag_accessibility_heading = 2131231187;

        public static final int tag_accessibility_pane_title = 2131231188;

        public static final int tag_on_apply_window_listener = 2131231189;

        public static final int tag_on_receive_content_listener = 2131231190;

        public static final int tag_on_receive_content_mime_types = 2131231191;

        public static final int tag_screen_reader_focusable = 2131231192;

        public static final int tag_state_description = 2131231193;

        public static final int tag_transition_group = 2131231194;

        public static final int tag_unhandled_key_event_manager = 2131231195;

        public static final int tag_unhandled_key_listeners = 2131231196;

        public static final int tag_window_insets_animation_callback = 2131231197;

        public static final int text = 2131231198;

        public static final int text2 = 2131231199;

        public static final int time = 2131231205;

        public static final int title = 2131231207;
    
	}
	public static final class integer {
		private integer() {}

        public static final int status_bar_notification_info_maxnum = 2131296261;
    
	}
	public static final class layout {
		private layout() {}

        public static final int custom_dialog = 2131427368;

        public static final int notification_action = 2131427440;

        public static final int notification_action_tombstone = 2131427441;

        public static final int notification_template_custom_big = 2131427448;

        public static final int notification_template_icon_group = 2131427449;

        public static final int notification_template_part_chronometer = 2131427453;

        public static final int notification_template_part_time = 2131427454;
    
	}
	public static final class string {
		private string() {}

        public static final int status_bar_notification_info_overflow = 2131689699;
    
	}
	public static final class style {
		private style() {}

        public static final int TextAppearance_Compat_Notification = 2131755258;

        public static final int TextAppearance_Compat_Notification_Info = 2131755259;

        public static final int TextAppearance_Compat_Notification_Line2 = 2131755261;

        public static final int TextAppearance_Compat_Notification_Time = 2131755264;

        public static final int TextAppearance_Compat_Notification_Title = 2131755266;

        public static final int Widget_Compat_NotificationActionContainer = 2131755378;

        public static final int Widget_Compat_NotificationActionText = 2131755379;
    
	}
	public static final class styleable {
		private styleable() {}

        public static final int[] Capability = {2130903292, 2130903306};

        public static final int Capability_queryPatterns = 0;

        public static final int Capability_shortcutMatchRequired = 1;

        public static final int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130903082, 2130903233};

        public static final int ColorStateListItem_alpha = 3;

        public static final int ColorStateListItem_android_alpha = 1;

        public static final int ColorStateListItem_android_color = 0;

        public static final int ColorStateListItem_android_lStar = 2;

        public static final int ColorStateListItem_lStar = 4;

        public static final int[] FontFamily = {2130903204, 2130903205, 2130903206, 2130903207, 2130903208, 2130903209, 2130903210, 2130903211};

        public static final int FontFamily_fontProviderAuthority = 0;

        public static final int FontFamily_fontProviderCerts = 1;

        public static final int FontFamily_fontProviderFallbackQuery = 2;

        public static final int FontFamily_fontProviderFetchStrategy = 3;

        public static final int FontFamily_fontProviderFetchTimeout = 4;

        public static final int FontFamily_fontProviderPackage = 5;

        public static final int FontFamily_fontProviderQuery = 6;

        public static final int FontFamily_fontProviderSystemFontFamily = 7;

        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903202, 2130903212, 2130903213, 2130903214, 2130903372};

        public static final int FontFamilyFont_android_fontWeight = 1;

        public static final int FontFamilyFont_android_font = 0;

        public static final int FontFamilyFont_android_fontStyle = 2;

        public static final int FontFamilyFont_android_ttcIndex = 3;

        public static final int FontFamilyFont_android_fontVariationSettings = 4;

        public static final int FontFamilyFont_font = 5;

        public static final int FontFamilyFont_fontStyle = 6;

        public static final int FontFamilyFont_fontVariationSettings = 7;

        public static final int FontFamilyFont_fontWeight = 8;

        public static final int FontFamilyFont_ttcIndex = 9;

        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

        public static final int GradientColor_android_gradientRadius = 5;

        public static final int GradientColor_android_endColor = 1;

        public static final int GradientColor_android_startX = 8;

        public static final int GradientColor_android_type = 2;

        public static final int GradientColor_android_centerX = 3;

        public static final int GradientColor_android_centerY = 4;

        public static final int GradientColor_android_endX = 10;

        public static final int GradientColor_android_endY = 11;

        public static final int GradientColor_android_centerColor = 7;

        public static final int GradientColor_android_startY = 9;

        public static final int GradientColor_android_startColor = 0;

        public static final int GradientColor_android_tileMode = 6;

        public static final int[] GradientColorItem = {16843173, 16844052};

        public static final int GradientColorItem_android_offset = 1;

        public static final int GradientColorItem_android_color = 0;
    
	}

}
