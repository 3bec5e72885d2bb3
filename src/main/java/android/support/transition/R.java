package android.support.transition;

public final class R {
    public static final class id {
        public static final int action_container = 2131230737;
        public static final int action_divider = 2131230739;
        public static final int action_image = 2131230740;
        public static final int action_text = 2131230746;
        public static final int actions = 2131230747;
        public static final int async = 2131230779;
        public static final int blocking = 2131230783;
        public static final int chronometer = 2131230806;
        public static final int forever = 2131230867;
        public static final int ghost_view = 2131230877;
        public static final int icon = 2131230882;
        public static final int icon_group = 2131230883;
        public static final int info = 2131230907;
        public static final int italic = 2131230910;
        public static final int line1 = 2131230929;
        public static final int line3 = 2131230930;
        public static final int normal = 2131230985;
        public static final int notification_background = 2131230986;
        public static final int notification_main_column = 2131230987;
        public static final int notification_main_column_container = 2131230988;
        public static final int parent_matrix = 2131230999;
        public static final int right_icon = 2131231012;
        public static final int right_side = 2131231013;
        public static final int save_image_matrix = 2131231014;
        public static final int save_non_transition_alpha = 2131231015;
        public static final int save_scale_type = 2131231016;
        public static final int tag_transition_group = 2131231057;
        public static final int text = 2131231058;
        public static final int text2 = 2131231059;
        public static final int time = 2131231067;
        public static final int title = 2131231068;
        public static final int transition_current_scene = 2131231074;
        public static final int transition_layout_save = 2131231075;
        public static final int transition_position = 2131231076;
        public static final int transition_scene_layoutid_cache = 2131231077;
        public static final int transition_transform = 2131231078;
    }
}
