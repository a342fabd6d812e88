package com.dorrevik.antiaddiction;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int font = 2130837553;
        public static final int fontProviderAuthority = 2130837554;
        public static final int fontProviderCerts = 2130837555;
        public static final int fontProviderFetchStrategy = 2130837556;
        public static final int fontProviderFetchTimeout = 2130837557;
        public static final int fontProviderPackage = 2130837558;
        public static final int fontProviderQuery = 2130837559;
        public static final int fontStyle = 2130837560;
        public static final int fontWeight = 2130837561;
        public static final int keylines = 2130837565;
        public static final int layout_anchor = 2130837567;
        public static final int layout_anchorGravity = 2130837568;
        public static final int layout_behavior = 2130837569;
        public static final int layout_dodgeInsetEdges = 2130837570;
        public static final int layout_insetEdge = 2130837571;
        public static final int layout_keyline = 2130837572;
        public static final int statusBarBackground = 2130837608;

        private attr() {
        }
    }

    public static final class color {
        public static final int daa_black = 2130968580;
        public static final int daa_blue = 2130968581;
        public static final int daa_gray = 2130968582;
        public static final int daa_hint = 2130968583;
        public static final int daa_light_black = 2130968584;
        public static final int daa_line = 2130968585;
        public static final int daa_list_color = 2130968586;
        public static final int daa_orange = 2130968587;
        public static final int daa_tips_content = 2130968588;
        public static final int daa_tips_title = 2130968589;
        public static final int daa_white = 2130968590;
        public static final int notification_action_color_filter = 2130968680;
        public static final int notification_icon_bg_color = 2130968681;
        public static final int notification_material_background_media_default_color = 2130968682;
        public static final int primary_text_default_material_dark = 2130968700;
        public static final int ripple_material_light = 2130968701;
        public static final int secondary_text_default_material_dark = 2130968702;
        public static final int secondary_text_default_material_light = 2130968703;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034115;
        public static final int compat_button_inset_vertical_material = 2131034116;
        public static final int compat_button_padding_horizontal_material = 2131034117;
        public static final int compat_button_padding_vertical_material = 2131034118;
        public static final int compat_control_corner_material = 2131034119;
        public static final int daa_font_big = 2131034120;
        public static final int daa_font_normal = 2131034121;
        public static final int daa_font_small = 2131034122;
        public static final int daa_font_smaller = 2131034123;
        public static final int daa_font_smallest = 2131034124;
        public static final int daa_input_height = 2131034125;
        public static final int daa_space_big = 2131034126;
        public static final int daa_space_bigger = 2131034127;
        public static final int daa_space_biggest = 2131034128;
        public static final int daa_space_normal = 2131034129;
        public static final int daa_space_small = 2131034130;
        public static final int daa_title_height = 2131034131;
        public static final int notification_action_icon_size = 2131034203;
        public static final int notification_action_text_size = 2131034204;
        public static final int notification_big_circle_margin = 2131034205;
        public static final int notification_content_margin_start = 2131034206;
        public static final int notification_large_icon_height = 2131034207;
        public static final int notification_large_icon_width = 2131034208;
        public static final int notification_main_column_padding_top = 2131034209;
        public static final int notification_media_narrow_margin = 2131034210;
        public static final int notification_right_icon_size = 2131034211;
        public static final int notification_right_side_padding_top = 2131034212;
        public static final int notification_small_icon_background_padding = 2131034213;
        public static final int notification_small_icon_size_as_large = 2131034214;
        public static final int notification_subtext_size = 2131034215;
        public static final int notification_top_pad = 2131034216;
        public static final int notification_top_pad_large_text = 2131034217;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int daa_real_name_idnumber = 2131099648;
        public static final int daa_real_name_name = 2131099649;
        public static final int notification_action_background = 2131100406;
        public static final int notification_bg = 2131100407;
        public static final int notification_bg_low = 2131100408;
        public static final int notification_bg_low_normal = 2131100409;
        public static final int notification_bg_low_pressed = 2131100410;
        public static final int notification_bg_normal = 2131100411;
        public static final int notification_bg_normal_pressed = 2131100412;
        public static final int notification_icon_background = 2131100413;
        public static final int notification_template_icon_bg = 2131100414;
        public static final int notification_template_icon_low_bg = 2131100415;
        public static final int notification_tile_bg = 2131100416;
        public static final int notify_panel_notification_icon_bg = 2131100417;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131165194;
        public static final int action_container = 2131165195;
        public static final int action_divider = 2131165196;
        public static final int action_image = 2131165197;
        public static final int action_text = 2131165198;
        public static final int actions = 2131165199;
        public static final int async = 2131165201;
        public static final int blocking = 2131165203;
        public static final int bottom = 2131165204;
        public static final int cancel_action = 2131165207;
        public static final int chronometer = 2131165213;
        public static final int daa_id_number_ed = 2131165218;
        public static final int daa_name_ed = 2131165219;
        public static final int daa_tips_content = 2131165220;
        public static final int daa_tips_negative = 2131165221;
        public static final int daa_tips_positive = 2131165222;
        public static final int daa_tips_remark = 2131165223;
        public static final int daa_tips_remark2 = 2131165224;
        public static final int daa_tips_title = 2131165225;
        public static final int end = 2131166071;
        public static final int end_padder = 2131166072;
        public static final int forever = 2131166092;
        public static final int icon = 2131166120;
        public static final int icon_group = 2131166121;
        public static final int info = 2131166129;
        public static final int italic = 2131166131;
        public static final int left = 2131166136;
        public static final int line1 = 2131166138;
        public static final int line3 = 2131166139;
        public static final int media_actions = 2131166151;
        public static final int none = 2131166157;
        public static final int normal = 2131166158;
        public static final int notification_background = 2131166159;
        public static final int notification_main_column = 2131166160;
        public static final int notification_main_column_container = 2131166161;
        public static final int right = 2131166260;
        public static final int right_icon = 2131166261;
        public static final int right_side = 2131166262;
        public static final int start = 2131166271;
        public static final int status_bar_latest_event_content = 2131166272;
        public static final int text = 2131166277;
        public static final int text2 = 2131166278;
        public static final int time = 2131166279;
        public static final int title = 2131166280;
        public static final int top = 2131166281;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131230721;
        public static final int status_bar_notification_info_maxnum = 2131230725;

        private integer() {
        }
    }

    public static final class layout {
        public static final int daa_real_name_layout = 2131296256;
        public static final int daa_tips_layout = 2131296257;
        public static final int notification_action = 2131296442;
        public static final int notification_action_tombstone = 2131296443;
        public static final int notification_media_action = 2131296444;
        public static final int notification_media_cancel_action = 2131296445;
        public static final int notification_template_big_media = 2131296446;
        public static final int notification_template_big_media_custom = 2131296447;
        public static final int notification_template_big_media_narrow = 2131296448;
        public static final int notification_template_big_media_narrow_custom = 2131296449;
        public static final int notification_template_custom_big = 2131296450;
        public static final int notification_template_icon_group = 2131296451;
        public static final int notification_template_lines_media = 2131296452;
        public static final int notification_template_media = 2131296453;
        public static final int notification_template_media_custom = 2131296454;
        public static final int notification_template_part_chronometer = 2131296455;
        public static final int notification_template_part_time = 2131296456;

        private layout() {
        }
    }

    public static final class string {
        public static final int daa_commit_real_name = 2131492900;
        public static final int daa_id_number_input_hint = 2131492901;
        public static final int daa_name_input_hint = 2131492902;
        public static final int daa_real_name_title = 2131492903;
        public static final int daa_skip_real_name = 2131492904;
        public static final int daa_tips_comfirm = 2131492905;
        public static final int daa_tips_exit_game = 2131492906;
        public static final int daa_tips_goto_real_name = 2131492907;
        public static final int daa_tips_title = 2131492908;
        public static final int status_bar_notification_info_overflow = 2131493404;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131558410;
        public static final int TextAppearance_Compat_Notification_Info = 2131558411;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131558412;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558413;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558414;
        public static final int TextAppearance_Compat_Notification_Media = 2131558415;
        public static final int TextAppearance_Compat_Notification_Time = 2131558416;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131558417;
        public static final int TextAppearance_Compat_Notification_Title = 2131558418;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131558419;
        public static final int Widget_Compat_NotificationActionContainer = 2131558421;
        public static final int Widget_Compat_NotificationActionText = 2131558422;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] CoordinatorLayout = new int[]{2130837565, 2130837608};
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout_Layout = new int[]{16842931, 2130837567, 2130837568, 2130837569, 2130837570, 2130837571, 2130837572};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int[] FontFamily = new int[]{2130837554, 2130837555, 2130837556, 2130837557, 2130837558, 2130837559};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = new int[]{2130837553, 2130837560, 2130837561};
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;

        private styleable() {
        }
    }
}
