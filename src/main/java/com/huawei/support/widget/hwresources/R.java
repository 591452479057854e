package com.huawei.support.widget.hwresources;

public final class R {

    public static final class attr {
        public static final int hwColumnEnabled = 0x7F030029;

        private attr() {
        }
    }

    public static final class color {
        public static final int emui_accent = 0x7F05000C;
        public static final int emui_accent_dark = 0x7F05000D;
        public static final int emui_accent_inverse = 0x7F05000E;
        public static final int emui_accent_inverse_dark = 0x7F05000F;
        public static final int emui_accent_inverse_translucent = 0x7F050010;
        public static final int emui_accent_pressed = 0x7F050011;
        public static final int emui_accent_pressed_dark = 0x7F050012;
        public static final int emui_accent_pressed_translucent = 0x7F050013;
        public static final int emui_accent_translucent = 0x7F050014;
        public static final int emui_black = 0x7F05001C;
        public static final int emui_button_default = 0x7F050020;
        public static final int emui_button_default_dark = 0x7F050021;
        public static final int emui_button_default_disabled = 0x7F050022;
        public static final int emui_button_default_disabled_dark = 0x7F050023;
        public static final int emui_button_default_disabled_translucent = 0x7F050024;
        public static final int emui_button_default_translucent = 0x7F050025;
        public static final int emui_card_bg = 0x7F050026;
        public static final int emui_card_bg_dark = 0x7F050027;
        public static final int emui_card_bg_translucent = 0x7F050028;
        public static final int emui_clickeffic_default_color = 0x7F050029;
        public static final int emui_clickeffic_default_color_dark = 0x7F05002A;
        public static final int emui_clickeffic_default_color_translucent = 0x7F05002B;
        public static final int emui_color_1 = 0x7F05002C;
        public static final int emui_color_10 = 0x7F05002D;
        public static final int emui_color_10_dark = 0x7F05002E;
        public static final int emui_color_10_translucent = 0x7F05002F;
        public static final int emui_color_11 = 0x7F050030;
        public static final int emui_color_11_dark = 0x7F050031;
        public static final int emui_color_11_translucent = 0x7F050032;
        public static final int emui_color_1_dark = 0x7F050033;
        public static final int emui_color_1_translucent = 0x7F050034;
        public static final int emui_color_2 = 0x7F050035;
        public static final int emui_color_2_dark = 0x7F050036;
        public static final int emui_color_2_translucent = 0x7F050037;
        public static final int emui_color_3 = 0x7F050038;
        public static final int emui_color_3_dark = 0x7F050039;
        public static final int emui_color_3_translucent = 0x7F05003A;
        public static final int emui_color_4 = 0x7F05003B;
        public static final int emui_color_4_dark = 0x7F05003C;
        public static final int emui_color_4_translucent = 0x7F05003D;
        public static final int emui_color_5 = 0x7F05003E;
        public static final int emui_color_5_dark = 0x7F05003F;
        public static final int emui_color_5_translucent = 0x7F050040;
        public static final int emui_color_6 = 0x7F050041;
        public static final int emui_color_6_dark = 0x7F050042;
        public static final int emui_color_6_translucent = 0x7F050043;
        public static final int emui_color_7 = 0x7F050044;
        public static final int emui_color_7_dark = 0x7F050045;
        public static final int emui_color_7_translucent = 0x7F050046;
        public static final int emui_color_8 = 0x7F050047;
        public static final int emui_color_8_dark = 0x7F050048;
        public static final int emui_color_8_translucent = 0x7F050049;
        public static final int emui_color_9 = 0x7F05004A;
        public static final int emui_color_9_dark = 0x7F05004B;
        public static final int emui_color_9_translucent = 0x7F05004C;
        public static final int emui_color_bg = 0x7F05004D;
        public static final int emui_color_bg_dark = 0x7F05004E;
        public static final int emui_color_bg_floating = 0x7F05004F;
        public static final int emui_color_bg_translucent = 0x7F050050;
        public static final int emui_color_connected = 0x7F050051;
        public static final int emui_color_connected_dark = 0x7F050052;
        public static final int emui_color_connected_translucent = 0x7F050053;
        public static final int emui_color_divider_horizontal = 0x7F050054;
        public static final int emui_color_divider_horizontal_dark = 0x7F050055;
        public static final int emui_color_divider_horizontal_translucent = 0x7F050056;
        public static final int emui_color_fg = 0x7F050057;
        public static final int emui_color_fg_dark = 0x7F050058;
        public static final int emui_color_fg_inverse = 0x7F050059;
        public static final int emui_color_fg_inverse_dark = 0x7F05005A;
        public static final int emui_color_fg_inverse_disable = 0x7F05005B;
        public static final int emui_color_fg_inverse_disable_dark = 0x7F05005C;
        public static final int emui_color_fg_inverse_disable_translucent = 0x7F05005D;
        public static final int emui_color_fg_inverse_translucent = 0x7F05005E;
        public static final int emui_color_fg_translucent = 0x7F05005F;
        public static final int emui_color_gray_1 = 0x7F050060;
        public static final int emui_color_gray_10 = 0x7F050061;
        public static final int emui_color_gray_2 = 0x7F050062;
        public static final int emui_color_gray_3 = 0x7F050063;
        public static final int emui_color_gray_4 = 0x7F050064;
        public static final int emui_color_gray_5 = 0x7F050065;
        public static final int emui_color_gray_6 = 0x7F050066;
        public static final int emui_color_gray_7 = 0x7F050067;
        public static final int emui_color_gray_8 = 0x7F050068;
        public static final int emui_color_gray_9 = 0x7F050069;
        public static final int emui_color_handup = 0x7F05006A;
        public static final int emui_color_handup_dark = 0x7F05006B;
        public static final int emui_color_handup_translucent = 0x7F05006C;
        public static final int emui_color_list_divider = 0x7F05006D;
        public static final int emui_color_list_divider_dark = 0x7F05006E;
        public static final int emui_color_list_divider_translucent = 0x7F05006F;
        public static final int emui_color_primary = 0x7F050070;
        public static final int emui_color_primary_dark = 0x7F050071;
        public static final int emui_color_primary_translucent = 0x7F050072;
        public static final int emui_color_secondary = 0x7F050073;
        public static final int emui_color_secondary_dark = 0x7F050074;
        public static final int emui_color_secondary_translucent = 0x7F050075;
        public static final int emui_color_subheader_divider = 0x7F050076;
        public static final int emui_color_subheader_divider_dark = 0x7F050077;
        public static final int emui_color_subheader_divider_translucent = 0x7F050078;
        public static final int emui_color_tertiary = 0x7F050079;
        public static final int emui_color_tertiary_dark = 0x7F05007A;
        public static final int emui_color_tertiary_translucent = 0x7F05007B;
        public static final int emui_color_text_highlight = 0x7F05007C;
        public static final int emui_color_text_highlight_dark = 0x7F05007D;
        public static final int emui_color_text_highlight_translucent = 0x7F05007E;
        public static final int emui_color_text_primary = 0x7F05007F;
        public static final int emui_color_text_primary_dark = 0x7F050080;
        public static final int emui_color_text_primary_translucent = 0x7F050081;
        public static final int emui_color_text_secondary = 0x7F050082;
        public static final int emui_color_text_secondary_dark = 0x7F050083;
        public static final int emui_color_text_secondary_translucent = 0x7F050084;
        public static final int emui_color_text_tertiary = 0x7F050085;
        public static final int emui_color_text_tertiary_dark = 0x7F050086;
        public static final int emui_color_text_tertiary_translucent = 0x7F050087;
        public static final int emui_color_warning = 0x7F050088;
        public static final int emui_color_warning_dark = 0x7F050089;
        public static final int emui_color_warning_translucent = 0x7F05008A;
        public static final int emui_control_highlight = 0x7F05008B;
        public static final int emui_control_highlight_dark = 0x7F05008C;
        public static final int emui_control_highlight_translucent = 0x7F05008D;
        public static final int emui_control_normal = 0x7F05008E;
        public static final int emui_control_normal_dark = 0x7F05008F;
        public static final int emui_control_normal_disabled = 0x7F050090;
        public static final int emui_control_normal_disabled_dark = 0x7F050091;
        public static final int emui_control_normal_disabled_translucent = 0x7F050092;
        public static final int emui_control_normal_translucent = 0x7F050093;
        public static final int emui_fab_bg_normal = 0x7F050094;
        public static final int emui_fab_bg_normal_dark = 0x7F050095;
        public static final int emui_fab_bg_normal_translucent = 0x7F050096;
        public static final int emui_fab_bg_pressed = 0x7F050097;
        public static final int emui_fab_bg_pressed_dark = 0x7F050098;
        public static final int emui_fab_bg_pressed_translucent = 0x7F050099;
        public static final int emui_fab_icon = 0x7F05009A;
        public static final int emui_fab_icon_dark = 0x7F05009B;
        public static final int emui_fab_icon_translucent = 0x7F05009C;
        public static final int emui_functional_blue = 0x7F05009D;
        public static final int emui_functional_blue_dark = 0x7F05009E;
        public static final int emui_functional_blue_inverse = 0x7F05009F;
        public static final int emui_functional_blue_inverse_dark = 0x7F0500A0;
        public static final int emui_functional_blue_inverse_translucent = 0x7F0500A1;
        public static final int emui_functional_blue_translucent = 0x7F0500A2;
        public static final int emui_functional_green = 0x7F0500A3;
        public static final int emui_functional_red = 0x7F0500A4;
        public static final int emui_functional_red_dark = 0x7F0500A5;
        public static final int emui_functional_red_translucent = 0x7F0500A6;
        public static final int emui_list_separator_text = 0x7F0500A7;
        public static final int emui_list_separator_text_dark = 0x7F0500A8;
        public static final int emui_list_separator_text_translucent = 0x7F0500A9;
        public static final int emui_primary = 0x7F0500AA;
        public static final int emui_primary_dark = 0x7F0500AB;
        public static final int emui_primary_inverse = 0x7F0500AC;
        public static final int emui_primary_inverse_dark = 0x7F0500AD;
        public static final int emui_primary_inverse_translucent = 0x7F0500AE;
        public static final int emui_primary_translucent = 0x7F0500AF;
        public static final int emui_selector_button_default = 0x7F0500B0;
        public static final int emui_selector_button_default_dark = 0x7F0500B1;
        public static final int emui_selector_button_default_translucent = 0x7F0500B2;
        public static final int emui_selector_color_primary = 0x7F0500B3;
        public static final int emui_selector_color_primary_dark = 0x7F0500B4;
        public static final int emui_selector_color_primary_translucent = 0x7F0500B5;
        public static final int emui_selector_color_secondary = 0x7F0500B6;
        public static final int emui_selector_color_secondary_dark = 0x7F0500B7;
        public static final int emui_selector_color_secondary_translucent = 0x7F0500B8;
        public static final int emui_selector_color_tertiary = 0x7F0500B9;
        public static final int emui_selector_color_tertiary_dark = 0x7F0500BA;
        public static final int emui_selector_color_tertiary_translucent = 0x7F0500BB;
        public static final int emui_selector_control_normal = 0x7F0500BC;
        public static final int emui_selector_control_normal_dark = 0x7F0500BD;
        public static final int emui_selector_control_normal_translucent = 0x7F0500BE;
        public static final int emui_selector_text_color_highlight = 0x7F0500BF;
        public static final int emui_selector_text_color_highlight_dark = 0x7F0500C0;
        public static final int emui_selector_text_color_highlight_translucent = 0x7F0500C1;
        public static final int emui_selector_text_primary = 0x7F0500C2;
        public static final int emui_selector_text_primary_dark = 0x7F0500C3;
        public static final int emui_selector_text_primary_disable_only = 0x7F0500C4;
        public static final int emui_selector_text_primary_disable_only_dark = 0x7F0500C5;
        public static final int emui_selector_text_primary_disable_only_translucent = 0x7F0500C6;
        public static final int emui_selector_text_primary_inverse_disable_only = 0x7F0500C7;
        public static final int emui_selector_text_primary_inverse_disable_only_dark = 0x7F0500C8;
        public static final int emui_selector_text_primary_inverse_disable_only_translucent = 0x7F0500C9;
        public static final int emui_selector_text_primary_nodisable = 0x7F0500CA;
        public static final int emui_selector_text_primary_nodisable_dark = 0x7F0500CB;
        public static final int emui_selector_text_primary_nodisable_translucent = 0x7F0500CC;
        public static final int emui_selector_text_primary_translucent = 0x7F0500CD;
        public static final int emui_selector_text_secondary = 0x7F0500CE;
        public static final int emui_selector_text_secondary_dark = 0x7F0500CF;
        public static final int emui_selector_text_secondary_nodisable = 0x7F0500D0;
        public static final int emui_selector_text_secondary_nodisable_dark = 0x7F0500D1;
        public static final int emui_selector_text_secondary_nodisable_translucent = 0x7F0500D2;
        public static final int emui_selector_text_secondary_translucent = 0x7F0500D3;
        public static final int emui_selector_text_tertiary = 0x7F0500D4;
        public static final int emui_selector_text_tertiary_dark = 0x7F0500D5;
        public static final int emui_selector_text_tertiary_translucent = 0x7F0500D6;
        public static final int emui_text_alert_dialog_list_item_dark = 0x7F0500D7;
        public static final int emui_text_disabled = 0x7F0500D8;
        public static final int emui_text_disabled_dark = 0x7F0500D9;
        public static final int emui_text_disabled_translucent = 0x7F0500DA;
        public static final int emui_text_highlight_inverse = 0x7F0500DB;
        public static final int emui_text_highlight_inverse_dark = 0x7F0500DC;
        public static final int emui_text_highlight_inverse_translucent = 0x7F0500DD;
        public static final int emui_text_hint = 0x7F0500DE;
        public static final int emui_text_hint_dark = 0x7F0500DF;
        public static final int emui_text_hint_inverse = 0x7F0500E0;
        public static final int emui_text_hint_inverse_dark = 0x7F0500E1;
        public static final int emui_text_hint_inverse_translucent = 0x7F0500E2;
        public static final int emui_text_hint_translucent = 0x7F0500E3;
        public static final int emui_text_inverse_disable = 0x7F0500E4;
        public static final int emui_text_inverse_disable_dark = 0x7F0500E5;
        public static final int emui_text_inverse_disable_translucent = 0x7F0500E6;
        public static final int emui_text_primary = 0x7F0500E7;
        public static final int emui_text_primary_dark = 0x7F0500E8;
        public static final int emui_text_primary_inverse = 0x7F0500E9;
        public static final int emui_text_primary_inverse_dark = 0x7F0500EA;
        public static final int emui_text_primary_inverse_translucent = 0x7F0500EB;
        public static final int emui_text_primary_translucent = 0x7F0500EC;
        public static final int emui_text_secondary_inverse = 0x7F0500ED;
        public static final int emui_text_secondary_inverse_dark = 0x7F0500EE;
        public static final int emui_text_secondary_inverse_translucent = 0x7F0500EF;
        public static final int emui_text_tertiary_inverse = 0x7F0500F0;
        public static final int emui_text_tertiary_inverse_dark = 0x7F0500F1;
        public static final int emui_text_tertiary_inverse_translucent = 0x7F0500F2;
        public static final int emui_white = 0x7F0500F3;

        private color() {
        }
    }

    public static final class dimen {
        public static final int download_bar_height = 0x7F060050;
        public static final int download_bar_item_icon_size = 0x7F060051;
        public static final int download_bar_item_min_text = 0x7F060052;
        public static final int download_bar_item_text = 0x7F060053;
        public static final int emui_corner_radius_grid = 0x7F06005C;
        public static final int emui_corner_radius_icon = 0x7F06005D;
        public static final int emui_corner_radius_large = 0x7F06005E;
        public static final int emui_corner_radius_mediums = 0x7F06005F;
        public static final int emui_corner_radius_notification = 0x7F060060;
        public static final int emui_corner_radius_small = 0x7F060061;
        public static final int emui_corner_radius_xsmal = 0x7F060062;
        public static final int emui_dimens_card_end = 0x7F060063;
        public static final int emui_dimens_card_middle = 0x7F060064;
        public static final int emui_dimens_card_start = 0x7F060065;
        public static final int emui_dimens_default_bottom_fixed = 0x7F060066;
        public static final int emui_dimens_default_bottom_flexible = 0x7F060067;
        public static final int emui_dimens_default_end = 0x7F060068;
        public static final int emui_dimens_default_start = 0x7F060069;
        public static final int emui_dimens_default_top = 0x7F06006A;
        public static final int emui_dimens_element_horizontal_large = 0x7F06006B;
        public static final int emui_dimens_element_horizontal_middle = 0x7F06006C;
        public static final int emui_dimens_element_vertical_large = 0x7F06006D;
        public static final int emui_dimens_element_vertical_middle = 0x7F06006E;
        public static final int emui_dimens_max_end = 0x7F06006F;
        public static final int emui_dimens_max_start = 0x7F060070;
        public static final int emui_dimens_text_horizontal = 0x7F060071;
        public static final int emui_dimens_text_margin_fifth = 0x7F060072;
        public static final int emui_dimens_text_margin_fourth = 0x7F060073;
        public static final int emui_dimens_text_margin_primary = 0x7F060074;
        public static final int emui_dimens_text_margin_secondary = 0x7F060075;
        public static final int emui_dimens_text_margin_tertiary = 0x7F060076;
        public static final int emui_dimens_text_vertical = 0x7F060077;
        public static final int emui_disabled_alpha = 0x7F060078;
        public static final int emui_disabled_alpha_dark = 0x7F060079;
        public static final int emui_disabled_alpha_translucent = 0x7F06007A;
        public static final int emui_divider_alpha = 0x7F06007B;
        public static final int emui_divider_alpha_dark = 0x7F06007C;
        public static final int emui_divider_alpha_translucent = 0x7F06007D;
        public static final int emui_highlight_bg_alpha = 0x7F06007E;
        public static final int emui_highlight_bg_alpha_dark = 0x7F06007F;
        public static final int emui_highlight_bg_alpha_translucent = 0x7F060080;
        public static final int emui_master_body_1 = 0x7F060081;
        public static final int emui_master_body_2 = 0x7F060082;
        public static final int emui_master_caption_1 = 0x7F060083;
        public static final int emui_master_caption_2 = 0x7F060084;
        public static final int emui_master_display_1 = 0x7F060085;
        public static final int emui_master_display_2 = 0x7F060086;
        public static final int emui_master_display_3 = 0x7F060087;
        public static final int emui_master_display_4 = 0x7F060088;
        public static final int emui_master_display_5 = 0x7F060089;
        public static final int emui_master_subtitle = 0x7F06008A;
        public static final int emui_master_title_1 = 0x7F06008B;
        public static final int emui_master_title_2 = 0x7F06008C;
        public static final int emui_normal_bg_alpha = 0x7F06008D;
        public static final int emui_normal_bg_alpha_dark = 0x7F06008E;
        public static final int emui_normal_bg_alpha_translucent = 0x7F06008F;
        public static final int emui_primary_content_alpha = 0x7F060090;
        public static final int emui_primary_content_alpha_dark = 0x7F060091;
        public static final int emui_primary_content_alpha_translucent = 0x7F060092;
        public static final int emui_secondary_content_alpha = 0x7F060093;
        public static final int emui_secondary_content_alpha_dark = 0x7F060094;
        public static final int emui_secondary_content_alpha_translucent = 0x7F060095;
        public static final int emui_tertiary_content_alpha = 0x7F060096;
        public static final int emui_tertiary_content_alpha_dark = 0x7F060097;
        public static final int emui_tertiary_content_alpha_translucent = 0x7F060098;
        public static final int emui_text_size_body1 = 0x7F060099;
        public static final int emui_text_size_body2 = 0x7F06009A;
        public static final int emui_text_size_body3 = 0x7F06009B;
        public static final int emui_text_size_button1 = 0x7F06009C;
        public static final int emui_text_size_button2 = 0x7F06009D;
        public static final int emui_text_size_caption = 0x7F06009E;
        public static final int emui_text_size_headline1 = 0x7F06009F;
        public static final int emui_text_size_headline2 = 0x7F0600A0;
        public static final int emui_text_size_headline3 = 0x7F0600A1;
        public static final int emui_text_size_headline4 = 0x7F0600A2;
        public static final int emui_text_size_headline5 = 0x7F0600A3;
        public static final int emui_text_size_headline6 = 0x7F0600A4;
        public static final int emui_text_size_headline7 = 0x7F0600A5;
        public static final int emui_text_size_overline = 0x7F0600A6;
        public static final int emui_text_size_space_large = 0x7F0600A7;
        public static final int emui_text_size_space_short = 0x7F0600A8;
        public static final int emui_text_size_subtitle1 = 0x7F0600A9;
        public static final int emui_text_size_subtitle2 = 0x7F0600AA;
        public static final int emui_text_size_subtitle3 = 0x7F0600AB;
        public static final int emui_tips_bg_alpha = 0x7F0600AC;
        public static final int emui_tips_bg_alpha_dark = 0x7F0600AD;
        public static final int emui_tips_bg_alpha_translucent = 0x7F0600AE;
        public static final int linespacing_l = 0x7F0600F7;
        public static final int linespacing_m = 0x7F0600F8;
        public static final int linespacing_s = 0x7F0600F9;
        public static final int margin_l = 0x7F0600FA;
        public static final int margin_m = 0x7F0600FB;
        public static final int margin_s = 0x7F0600FC;
        public static final int margin_xl = 0x7F0600FD;
        public static final int margin_xs = 0x7F0600FE;
        public static final int padding_l = 0x7F060122;
        public static final int padding_m = 0x7F060123;
        public static final int padding_s = 0x7F060124;
        public static final int padding_xl = 0x7F060125;
        public static final int padding_xs = 0x7F060126;
        public static final int radius_l = 0x7F060141;
        public static final int radius_m = 0x7F060142;
        public static final int radius_s = 0x7F060143;

        private dimen() {
        }
    }

    public static final class string {
        public static final int emui_text_font_family_medium = 0x7F0E004A;
        public static final int emui_text_font_family_regular = 0x7F0E004B;

        private string() {
        }
    }

    public static final class style {
        public static final int Widget_Emui = 0x7F0F000F;

        private style() {
        }
    }

    private R() {
    }
}
