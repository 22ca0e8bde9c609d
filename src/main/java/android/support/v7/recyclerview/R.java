package android.support.v7.recyclerview;

public final class R {
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165292;
        public static final int compat_button_inset_vertical_material = 2131165293;
        public static final int compat_button_padding_horizontal_material = 2131165294;
        public static final int compat_button_padding_vertical_material = 2131165295;
        public static final int compat_control_corner_material = 2131165296;
        public static final int fastscroll_default_thickness = 2131165349;
        public static final int fastscroll_margin = 2131165350;
        public static final int fastscroll_minimum_range = 2131165351;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165361;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165362;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165363;
        public static final int notification_action_icon_size = 2131165603;
        public static final int notification_action_text_size = 2131165604;
        public static final int notification_big_circle_margin = 2131165605;
        public static final int notification_content_margin_start = 2131165606;
        public static final int notification_large_icon_height = 2131165607;
        public static final int notification_large_icon_width = 2131165608;
        public static final int notification_main_column_padding_top = 2131165609;
        public static final int notification_media_narrow_margin = 2131165610;
        public static final int notification_right_icon_size = 2131165611;
        public static final int notification_right_side_padding_top = 2131165612;
        public static final int notification_small_icon_background_padding = 2131165613;
        public static final int notification_small_icon_size_as_large = 2131165614;
        public static final int notification_subtext_size = 2131165615;
        public static final int notification_top_pad = 2131165616;
        public static final int notification_top_pad_large_text = 2131165617;
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968824};
        public static final int[] FontFamilyFont = new int[]{2130968817, 2130968825, 2130968826};
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] RecyclerView = new int[]{16842948, 16842993, 2130968806, 2130968807, 2130968808, 2130968809, 2130968810, 2130968922, 2130969046, 2130969089, 2130969095};
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
    }
}
