package com.daimajia.swipe;

public final class R {
    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131493010;
        public static final int TextAppearance_Compat_Notification_Info = 2131493011;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131493012;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131493192;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131493193;
        public static final int TextAppearance_Compat_Notification_Media = 2131493013;
        public static final int TextAppearance_Compat_Notification_Time = 2131493014;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131493015;
        public static final int TextAppearance_Compat_Notification_Title = 2131493016;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131493017;
        public static final int Widget_Compat_NotificationActionContainer = 2131493018;
        public static final int Widget_Compat_NotificationActionText = 2131493019;

        public style() {
        }
    }

    public static final class id {
        public static final int action0 = 2131755412;
        public static final int action_container = 2131755409;
        public static final int action_divider = 2131755416;
        public static final int action_image = 2131755410;
        public static final int action_text = 2131755411;
        public static final int actions = 2131755424;
        public static final int async = 2131755111;
        public static final int blocking = 2131755112;
        public static final int bottom = 2131755093;
        public static final int cancel_action = 2131755413;
        public static final int chronometer = 2131755420;
        public static final int end_padder = 2131755426;
        public static final int forever = 2131755113;
        public static final int icon = 2131755147;
        public static final int icon_group = 2131755425;
        public static final int info = 2131755421;
        public static final int italic = 2131755114;
        public static final int item_touch_helper_previous_elevation = 2131755022;
        public static final int lay_down = 2131755135;
        public static final int left = 2131755099;
        public static final int line1 = 2131755025;
        public static final int line3 = 2131755026;
        public static final int media_actions = 2131755415;
        public static final int normal = 2131755070;
        public static final int notification_background = 2131755423;
        public static final int notification_main_column = 2131755418;
        public static final int notification_main_column_container = 2131755417;
        public static final int pull_out = 2131755136;
        public static final int right = 2131755100;
        public static final int right_icon = 2131755422;
        public static final int right_side = 2131755419;
        public static final int status_bar_latest_event_content = 2131755414;
        public static final int text = 2131755054;
        public static final int text2 = 2131755055;
        public static final int time = 2131755209;
        public static final int title = 2131755058;
        public static final int top = 2131755102;

        public id() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131689472;
        public static final int notification_icon_bg_color = 2131689594;
        public static final int notification_material_background_media_default_color = 2131689595;
        public static final int primary_text_default_material_dark = 2131689609;
        public static final int ripple_material_light = 2131689617;
        public static final int secondary_text_default_material_dark = 2131689618;
        public static final int secondary_text_default_material_light = 2131689619;

        public color() {
        }
    }

    public static final class attr {
        public static final int bottomEdgeSwipeOffset = 2130772364;
        public static final int clickToClose = 2130772366;
        public static final int drag_edge = 2130772360;
        public static final int fastScrollEnabled = 2130772320;
        public static final int fastScrollHorizontalThumbDrawable = 2130772323;
        public static final int fastScrollHorizontalTrackDrawable = 2130772324;
        public static final int fastScrollVerticalThumbDrawable = 2130772321;
        public static final int fastScrollVerticalTrackDrawable = 2130772322;
        public static final int font = 2130772231;
        public static final int fontProviderAuthority = 2130772224;
        public static final int fontProviderCerts = 2130772227;
        public static final int fontProviderFetchStrategy = 2130772228;
        public static final int fontProviderFetchTimeout = 2130772229;
        public static final int fontProviderPackage = 2130772225;
        public static final int fontProviderQuery = 2130772226;
        public static final int fontStyle = 2130772230;
        public static final int fontWeight = 2130772232;
        public static final int layoutManager = 2130772316;
        public static final int leftEdgeSwipeOffset = 2130772361;
        public static final int reverseLayout = 2130772318;
        public static final int rightEdgeSwipeOffset = 2130772362;
        public static final int show_mode = 2130772365;
        public static final int spanCount = 2130772317;
        public static final int stackFromEnd = 2130772319;
        public static final int topEdgeSwipeOffset = 2130772363;

        public attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131558400;

        public bool() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131427464;
        public static final int compat_button_inset_vertical_material = 2131427465;
        public static final int compat_button_padding_horizontal_material = 2131427466;
        public static final int compat_button_padding_vertical_material = 2131427467;
        public static final int compat_control_corner_material = 2131427468;
        public static final int fastscroll_default_thickness = 2131427510;
        public static final int fastscroll_margin = 2131427511;
        public static final int fastscroll_minimum_range = 2131427512;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131427526;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131427527;
        public static final int item_touch_helper_swipe_escape_velocity = 2131427528;
        public static final int notification_action_icon_size = 2131427531;
        public static final int notification_action_text_size = 2131427532;
        public static final int notification_big_circle_margin = 2131427533;
        public static final int notification_content_margin_start = 2131427385;
        public static final int notification_large_icon_height = 2131427534;
        public static final int notification_large_icon_width = 2131427535;
        public static final int notification_main_column_padding_top = 2131427386;
        public static final int notification_media_narrow_margin = 2131427387;
        public static final int notification_right_icon_size = 2131427536;
        public static final int notification_right_side_padding_top = 2131427383;
        public static final int notification_small_icon_background_padding = 2131427537;
        public static final int notification_small_icon_size_as_large = 2131427538;
        public static final int notification_subtext_size = 2131427539;
        public static final int notification_top_pad = 2131427540;
        public static final int notification_top_pad_large_text = 2131427541;

        public dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2130837892;
        public static final int notification_bg = 2130837893;
        public static final int notification_bg_low = 2130837894;
        public static final int notification_bg_low_normal = 2130837895;
        public static final int notification_bg_low_pressed = 2130837896;
        public static final int notification_bg_normal = 2130837897;
        public static final int notification_bg_normal_pressed = 2130837898;
        public static final int notification_icon_background = 2130837900;
        public static final int notification_template_icon_bg = 2130837996;
        public static final int notification_template_icon_low_bg = 2130837997;
        public static final int notification_tile_bg = 2130837901;
        public static final int notify_panel_notification_icon_bg = 2130837902;

        public drawable() {
        }
    }

    public static final class styleable {
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 6;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 9;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 10;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 7;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 8;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int SwipeLayout_bottomEdgeSwipeOffset = 4;
        public static final int SwipeLayout_clickToClose = 6;
        public static final int SwipeLayout_drag_edge = 0;
        public static final int SwipeLayout_leftEdgeSwipeOffset = 1;
        public static final int SwipeLayout_rightEdgeSwipeOffset = 2;
        public static final int SwipeLayout_show_mode = 5;
        public static final int SwipeLayout_topEdgeSwipeOffset = 3;
        public static final int[] FontFamily;
        public static final int[] FontFamilyFont;
        public static final int[] RecyclerView;
        public static final int[] SwipeLayout;

        static {
            int[] fontFamilyAttrs = new int[6];
            fontFamilyAttrs[0] = R.attr.fontProviderAuthority;
            fontFamilyAttrs[1] = R.attr.fontProviderPackage;
            fontFamilyAttrs[2] = R.attr.fontProviderQuery;
            fontFamilyAttrs[3] = R.attr.fontProviderCerts;
            fontFamilyAttrs[4] = R.attr.fontProviderFetchStrategy;
            fontFamilyAttrs[5] = R.attr.fontProviderFetchTimeout;
            FontFamily = fontFamilyAttrs;
            int[] fontFamilyFontAttrs = new int[3];
            fontFamilyFontAttrs[0] = R.attr.fontStyle;
            fontFamilyFontAttrs[1] = R.attr.font;
            fontFamilyFontAttrs[2] = R.attr.fontWeight;
            FontFamilyFont = fontFamilyFontAttrs;
            int[] recyclerViewAttrs = new int[11];
            recyclerViewAttrs[0] = android.R.attr.orientation;
            recyclerViewAttrs[1] = android.R.attr.descendantFocusability;
            recyclerViewAttrs[2] = R.attr.layoutManager;
            recyclerViewAttrs[3] = R.attr.spanCount;
            recyclerViewAttrs[4] = R.attr.reverseLayout;
            recyclerViewAttrs[5] = R.attr.stackFromEnd;
            recyclerViewAttrs[6] = R.attr.fastScrollEnabled;
            recyclerViewAttrs[7] = R.attr.fastScrollVerticalThumbDrawable;
            recyclerViewAttrs[8] = R.attr.fastScrollVerticalTrackDrawable;
            recyclerViewAttrs[9] = R.attr.fastScrollHorizontalThumbDrawable;
            recyclerViewAttrs[10] = R.attr.fastScrollHorizontalTrackDrawable;
            RecyclerView = recyclerViewAttrs;
            int[] swipeLayoutAttrs = new int[7];
            swipeLayoutAttrs[0] = R.attr.drag_edge;
            swipeLayoutAttrs[1] = R.attr.leftEdgeSwipeOffset;
            swipeLayoutAttrs[2] = R.attr.rightEdgeSwipeOffset;
            swipeLayoutAttrs[3] = R.attr.topEdgeSwipeOffset;
            swipeLayoutAttrs[4] = R.attr.bottomEdgeSwipeOffset;
            swipeLayoutAttrs[5] = R.attr.show_mode;
            swipeLayoutAttrs[6] = R.attr.clickToClose;
            SwipeLayout = swipeLayoutAttrs;
        }

        public styleable() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131623942;
        public static final int status_bar_notification_info_maxnum = 2131623949;

        public integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2130968690;
        public static final int notification_action_tombstone = 2130968691;
        public static final int notification_media_action = 2130968692;
        public static final int notification_media_cancel_action = 2130968693;
        public static final int notification_template_big_media = 2130968695;
        public static final int notification_template_big_media_custom = 2130968696;
        public static final int notification_template_big_media_narrow = 2130968697;
        public static final int notification_template_big_media_narrow_custom = 2130968698;
        public static final int notification_template_custom_big = 2130968699;
        public static final int notification_template_icon_group = 2130968700;
        public static final int notification_template_lines_media = 2130968701;
        public static final int notification_template_media = 2130968702;
        public static final int notification_template_media_custom = 2130968703;
        public static final int notification_template_part_chronometer = 2130968704;
        public static final int notification_template_part_time = 2130968705;

        public layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131296295;

        public string() {
        }
    }
}
