/*
 * Maps resource names to int IDs in five nested holders of public static final int fields: view
 * IDs, drawables, strings, layouts and styles. Nothing here is computed; each value is a literal,
 * either in the field's initializer or in its holder's static block. A literal in the initializer
 * makes the field a compile-time constant that callers embed in their own class files. A value set
 * in a static block is read from the holder at run time, and the first such read initializes that
 * holder. Names repeat across holders with different values, so the holder name is part of every
 * reference.
 */
package co.com.fentator;

/**
 * The annotation sits on the outer class, so its scope covers the five nested holders and all
 * their fields too. Every member is static, so no holder needs an instance for any of its values
 * to be read.
 */
@SuppressWarnings("ALL")
public final class R2 {
    // Views IDs
    public static final class Id {
        /**
         * Every field in this holder that has an initializer, like this one, is a constant
         * variable: a reference such as R2.Id.action0 is replaced by 2131361803 when the calling
         * class is compiled. That lets these IDs serve as case labels in a switch over an int ID.
         * It also means that editing a value here has no effect on callers until they are
         * recompiled. The values in this holder run from 2131361803 up to 2131362355, a band that
         * no other holder's values enter.
         */
        public static final int action0 = 2131361803;
        public static final int action_bar = 2131361806;
        public static final int action_bar_activity_content = 2131361807;
        public static final int action_bar_container = 2131361808;
        public static final int action_bar_root = 2131361809;
        public static final int action_bar_spinner = 2131361810;
        public static final int action_bar_subtitle = 2131361811;
        public static final int action_bar_title = 2131361812;
        public static final int action_container = 2131361814;
        public static final int action_context_bar = 2131361815;
        public static final int action_divider = 2131361817;
        public static final int action_image = 2131361822;
        public static final int action_menu_divider = 2131361823;
        public static final int action_menu_presenter = 2131361824;
        public static final int action_mode_bar = 2131361825;
        public static final int action_mode_bar_stub = 2131361826;
        public static final int action_mode_close_button = 2131361827;
        public static final int action_text = 2131361833;
        public static final int actions = 2131361834;
        public static final int activity_chooser_view_content = 2131361836;
        /**
         * ad_container, ad_image_view, ad_in_progress_label and ad_label take the consecutive
         * values 2131361838 to 2131361841, and add follows at 2131361842. These values are
         * adjacent only because the literals say so. Java assigns none of them, so stepping from
         * one ID to the next by adding 1 relies on literals that are kept in step by hand.
         */
        public static final int ad_container = 2131361838;
        public static final int ad_image_view = 2131361839;
        public static final int ad_in_progress_label = 2131361840;
        public static final int ad_label = 2131361841;
        public static final int add = 2131361842;
        public static final int adjust_height = 2131361844;
        public static final int adjust_width = 2131361845;
        public static final int alertTitle = 2131361847;
        public static final int async = 2131361851;
        public static final int audio_list_view = 2131361852;
        public static final int auto = 2131361853;
        public static final int background_image_view = 2131361857;
        public static final int background_place_holder_image_view = 2131361860;
        public static final int blocking = 2131361865;
        public static final int blurred_background_image_view = 2131361866;
        public static final int bottom = 2131361867;
        /**
         * Drawable2.button is a different field with value 2131230824, while this one is
         * 2131361878. Importing both holders' members on demand leaves the simple name button
         * ambiguous. Java rejects an unqualified use of it, so such code must write the holder
         * name.
         */
        public static final int button = 2131361878;
        public static final int buttonPanel = 2131361879;
        /**
         * button_0 through button_3 hold the four consecutive values 2131361880 to 2131361883, and
         * button_play_pause_toggle takes the next one, 2131361884. Since button_3 + 1 equals
         * button_play_pause_toggle, arithmetic that runs one past the last numbered button lands
         * on a real, different view ID and not on an unused value.
         */
        public static final int button_0 = 2131361880;
        public static final int button_1 = 2131361881;
        public static final int button_2 = 2131361882;
        public static final int button_3 = 2131361883;
        public static final int button_play_pause_toggle = 2131361884;
        public static final int cancel_action = 2131361886;
        /**
         * The nine cast_button_type_ fields take the unbroken run 2131361887 through 2131361895,
         * from closed_caption to skip_previous in name order. A new entry cannot be slotted into
         * this run without moving later values, because 2131361896 already belongs to
         * cast_featurehighlight_help_text_body_view.
         */
        public static final int cast_button_type_closed_caption = 2131361887;
        public static final int cast_button_type_custom = 2131361888;
        public static final int cast_button_type_empty = 2131361889;
        public static final int cast_button_type_forward_30_seconds = 2131361890;
        public static final int cast_button_type_mute_toggle = 2131361891;
        public static final int cast_button_type_play_pause_toggle = 2131361892;
        public static final int cast_button_type_rewind_30_seconds = 2131361893;
        public static final int cast_button_type_skip_next = 2131361894;
        public static final int cast_button_type_skip_previous = 2131361895;
        public static final int cast_featurehighlight_help_text_body_view = 2131361896;
        public static final int cast_featurehighlight_help_text_header_view = 2131361897;
        public static final int cast_featurehighlight_view = 2131361898;
        public static final int cast_notification_id = 2131361899;
        public static final int center = 2131361900;
        public static final int checkbox = 2131361903;
        public static final int chronometer = 2131361904;
        public static final int container = 2131361909;
        public static final int container_all = 2131361910;
        public static final int container_current = 2131361911;
        public static final int contentPanel = 2131361914;
        public static final int controllers = 2131361920;
        public static final int coordinator = 2131361925;
        public static final int custom = 2131361927;
        public static final int customPanel = 2131361928;
        public static final int dark = 2131361929;
        public static final int decor_content_parent = 2131361930;
        public static final int default_activity_button = 2131361931;
        public static final int design_bottom_sheet = 2131361935;
        public static final int design_menu_item_action_area = 2131361936;
        public static final int design_menu_item_action_area_stub = 2131361937;
        public static final int design_menu_item_text = 2131361938;
        public static final int design_navigation_view = 2131361939;
        /**
         * dialog_list_new_element_label and dialog_list_new_element_value are 2131361951 and
         * 2131361952. Layout.dialog_list_new_element and String.dialog_list_new_element are
         * separate fields with values 2131558453 and 2131820675, so the shared prefix does not tie
         * these numbers together.
         */
        public static final int dialog_list_new_element_label = 2131361951;
        public static final int dialog_list_new_element_value = 2131361952;
        public static final int dialog_number_picker_label = 2131361953;
        public static final int dialog_number_picker_number = 2131361954;
        /**
         * Unlike the fields above, this is a blank final: it is declared without a value and gets
         * 2131361956 in the static block at the end of this holder. It is therefore not a constant
         * variable, and it cannot be a switch case label or an annotation element value. Callers
         * read it from R2.Id at run time instead of embedding the number. The first such read
         * makes the JVM initialize R2.Id and run its static block.
         */
        public static final int download_dialog_artist;
        /**
         * download_dialog_song gets 2131361957 in the static block, one above
         * download_dialog_artist. The values 2131361958 to 2131361960 belong to no field in this
         * holder, and edit_lyrics_dialog_line picks up at 2131361961.
         */
        public static final int download_dialog_song;
        public static final int edit_lyrics_dialog_line;
        public static final int edit_query = 2131361962;
        /**
         * edit_time_button_layout (2131361963) and edit_tools (2131361964) are set in the static
         * block, yet their neighbours edit_query (2131361962) and end (2131361965) are constants.
         * Constant and blank fields in one holder share a single number line, so a value picked
         * for a new field must be checked against both the initializers and the static block.
         */
        public static final int edit_time_button_layout;
        public static final int edit_tools;
        /**
         * end, end_padder and end_text are 2131361965, 2131361967 and 2131361968. The skipped
         * value 2131361966 matches no field in this holder.
         */
        public static final int end = 2131361965;
        public static final int end_padder = 2131361967;
        public static final int end_text = 2131361968;
        public static final int expand_activities_button = 2131361991;
        public static final int expanded_controller_layout = 2131361992;
        public static final int expanded_menu = 2131361993;
        public static final int fill = 2131361998;
        public static final int fixed = 2131362002;
        public static final int floating_close = 2131362005;
        /**
         * floating_component_image is blank and receives 2131362006, which falls between
         * floating_close (2131362005) and floating_main_content (2131362007). A switch over view
         * IDs can list those two neighbours as case labels, but it must handle this one in an if
         * or a default branch, since labels must be constant expressions.
         */
        public static final int floating_component_image;
        public static final int floating_main_content = 2131362007;
        public static final int floating_title = 2131362008;
        public static final int forever = 2131362010;
        public static final int ghost_view = 2131362012;
        /**
         * hide_tools gets 2131362039 in the static block, one below home at 2131362040. Moving its
         * value into the initializer would make it a constant that callers embed. After that, any
         * later change to it here would need those callers rebuilt.
         */
        public static final int hide_tools;
        public static final int home = 2131362040;
        public static final int icon = 2131362043;
        public static final int icon_group = 2131362044;
        public static final int icon_only = 2131362045;
        public static final int icon_view = 2131362046;
        public static final int image = 2131362048;
        public static final int info = 2131362050;
        public static final int italic = 2131362056;
        public static final int item_touch_helper_previous_elevation = 2131362057;
        public static final int largeLabel = 2131362059;
        /**
         * The four layout_ fields are blank, and the static block gives them the run 2131362060 to
         * 2131362063 in name order. largeLabel just above them is a constant at 2131362059, and
         * left below is 2131362096, so the numbers jump by 33 between layout_tools and left.
         */
        public static final int layout_insert_time;
        public static final int layout_line_tools;
        public static final int layout_time_tools;
        public static final int layout_tools;
        public static final int left = 2131362096;
        public static final int light = 2131362097;
        /**
         * line1 is 2131362098 and line3 is 2131362100. No line2 field exists, and 2131362099
         * belongs to no field in this holder.
         */
        public static final int line1 = 2131362098;
        public static final int line3 = 2131362100;
        public static final int listMode = 2131362101;
        public static final int list_item = 2131362102;
        public static final int live_stream_indicator = 2131362105;
        public static final int live_stream_seek_bar = 2131362106;
        public static final int loading_indicator = 2131362107;
        /**
         * From lyrics_clear_time to lyrics_translate, every field is blank except
         * lyrics_floating_show_next and lyrics_native. The static block gives the blank ones the
         * values 2131362109 to 2131362134 in name order. It skips exactly 2131362121 and
         * 2131362123, which those two constants hold, and the constant lyrics_translation
         * continues at 2131362135.
         */
        public static final int lyrics_clear_time;
        public static final int lyrics_content;
        public static final int lyrics_content_tutorial;
        public static final int lyrics_copy;
        public static final int lyrics_copy_paste_layout;
        public static final int lyrics_delete;
        public static final int lyrics_delete_line;
        public static final int lyrics_download_delete_layout;
        public static final int lyrics_download_next;
        /**
         * lyrics_edit_line_2 (2131362118) and lyrics_edit_lines (2131362119) differ by one
         * character in name and by one in value. A slip between them compiles without error and
         * yields the other ID, so the exact name must match the view being looked up.
         */
        public static final int lyrics_edit_line_2;
        public static final int lyrics_edit_lines;
        public static final int lyrics_edit_time;
        /**
         * This constant, 2131362121, sits among blank fields. In a switch on an int ID it can be a
         * case label, but lyrics_show_next (2131362129), set in the static block, cannot. Code
         * that handles both must test lyrics_show_next outside the case labels.
         */
        public static final int lyrics_floating_show_next = 2131362121;
        public static final int lyrics_hide_show_tools;
        public static final int lyrics_native = 2131362123;
        /**
         * lyrics_paste and lyrics_paste2 are 2131362124 and 2131362125. Nothing in this class
         * relates the two beyond their adjacent numbers.
         */
        public static final int lyrics_paste;
        public static final int lyrics_paste2;
        public static final int lyrics_save;
        public static final int lyrics_set_first_line;
        public static final int lyrics_set_last_line;
        public static final int lyrics_show_next;
        /**
         * lyrics_sync, lyrics_sync_backward and lyrics_sync_forward take 2131362130, 2131362131
         * and 2131362132, and lyrics_tols_enable_layout follows at 2131362133. Renaming any blank
         * field here means changing its static block assignment at the same time, or the class no
         * longer compiles.
         */
        public static final int lyrics_sync;
        public static final int lyrics_sync_backward;
        public static final int lyrics_sync_forward;
        public static final int lyrics_tols_enable_layout;
        public static final int lyrics_translate;
        /**
         * lyrics_translation is a constant at 2131362135, one above lyrics_translate (2131362134),
         * which comes from the static block. The pair differ in kind as well as in name: only
         * lyrics_translation can appear in a case label or an annotation value.
         */
        public static final int lyrics_translation = 2131362135;
        public static final int masked = 2131362141;
        public static final int maximise = 2131362143;
        public static final int media_actions = 2131362153;
        public static final int message = 2131362156;
        public static final int mini = 2131362158;
        public static final int multiply = 2131362185;
        public static final int navigation_header_container = 2131362192;
        public static final int none = 2131362197;
        public static final int normal = 2131362198;
        public static final int notification_background = 2131362199;
        public static final int notification_main_column = 2131362200;
        public static final int notification_main_column_container = 2131362201;
        public static final int parallax = 2131362207;
        public static final int parentPanel = 2131362208;
        public static final int parent_matrix = 2131362209;
        public static final int permission_button = 2131362211;
        public static final int permission_switch = 2131362212;
        public static final int permission_text = 2131362213;
        public static final int permissions_app_image = 2131362214;
        public static final int permissions_description_text = 2131362215;
        public static final int permissions_list = 2131362216;
        public static final int pin = 2131362218;
        /**
         * progressBar (2131362233, constant) and progress_bar (2131362235, blank, set in the
         * static block) are separate fields whose names differ only in case and an underscore.
         * Choosing the wrong one compiles without error and returns the other ID. The value
         * 2131362234 between them matches no field here.
         */
        public static final int progressBar = 2131362233;
        public static final int progress_bar;
        public static final int progress_circular = 2131362236;
        public static final int progress_horizontal = 2131362237;
        public static final int radio = 2131362238;
        public static final int right = 2131362240;
        public static final int right_icon = 2131362241;
        public static final int right_side = 2131362242;
        public static final int save_image_matrix = 2131362246;
        public static final int save_non_transition_alpha = 2131362247;
        public static final int save_scale_type = 2131362248;
        public static final int screen = 2131362250;
        public static final int scrollIndicatorDown = 2131362252;
        public static final int scrollIndicatorUp = 2131362253;
        public static final int scrollView = 2131362254;
        public static final int scrollable = 2131362255;
        /**
         * The search_ fields go from 2131362256 to 2131362266 with one gap. search_mag_icon is
         * 2131362262 and search_plate is 2131362264, so 2131362263 matches no field in this
         * holder.
         */
        public static final int search_badge = 2131362256;
        public static final int search_bar = 2131362257;
        public static final int search_button = 2131362258;
        public static final int search_close_btn = 2131362259;
        public static final int search_edit_frame = 2131362260;
        public static final int search_go_btn = 2131362261;
        public static final int search_mag_icon = 2131362262;
        public static final int search_plate = 2131362264;
        public static final int search_src_text = 2131362265;
        public static final int search_voice_btn = 2131362266;
        public static final int seek_bar = 2131362269;
        public static final int seek_bar_controls = 2131362270;
        public static final int select_dialog_listview = 2131362271;
        /**
         * set_line_time_button is blank and gets 2131362275 in the static block, one below the
         * constant shortcut at 2131362276. Its assignment is the last in that block, but the order
         * there has no effect, because each line writes a distinct field once.
         */
        public static final int set_line_time_button;
        public static final int shortcut = 2131362276;
        /**
         * showcase_button, showcase_sub_text and showcase_title_text are 2131362280 to 2131362282.
         * Layout.showcase_button is a different field with value 2131558552, so a view lookup
         * needs this value and a layout inflation needs the other. Mixing them up still compiles,
         * because both are plain int.
         */
        public static final int showcase_button = 2131362280;
        public static final int showcase_sub_text = 2131362281;
        public static final int showcase_title_text = 2131362282;
        public static final int smallLabel = 2131362284;
        public static final int snackbar_action = 2131362285;
        public static final int snackbar_text = 2131362286;
        public static final int spacer = 2131362288;
        public static final int split_action_bar = 2131362289;
        /**
         * src_atop, src_in and src_over are 2131362290 to 2131362292, followed by standard at
         * 2131362293 and start at 2131362294. start_text skips to 2131362296.
         */
        public static final int src_atop = 2131362290;
        public static final int src_in = 2131362291;
        public static final int src_over = 2131362292;
        public static final int standard = 2131362293;
        public static final int start = 2131362294;
        public static final int start_text = 2131362296;
        public static final int status_bar_latest_event_content = 2131362297;
        public static final int status_text = 2131362298;
        public static final int submenuarrow = 2131362300;
        public static final int submit_area = 2131362301;
        public static final int subtitle_view = 2131362302;
        public static final int tabMode = 2131362305;
        public static final int tab_host = 2131362306;
        /**
         * test_text through text_list_view run without gaps from 2131362308 to 2131362315.
         * textinput_counter and textinput_error continue at 2131362316 and 2131362317.
         */
        public static final int test_text = 2131362308;
        public static final int text = 2131362309;
        public static final int text2 = 2131362310;
        public static final int textSpacerNoButtons = 2131362311;
        public static final int textSpacerNoTitle = 2131362312;
        public static final int textTitle = 2131362313;
        public static final int text_input_password_toggle = 2131362314;
        public static final int text_list_view = 2131362315;
        public static final int textinput_counter = 2131362316;
        public static final int textinput_error = 2131362317;
        public static final int time = 2131362320;
        public static final int title = 2131362321;
        public static final int titleDividerNoCustom = 2131362322;
        public static final int title_template = 2131362325;
        public static final int title_view = 2131362327;
        public static final int toolbar = 2131362328;
        public static final int top = 2131362330;
        public static final int topPanel = 2131362331;
        public static final int touch_outside = 2131362333;
        /**
         * The five transition_ fields take 2131362335 to 2131362339 without gaps. touch_outside
         * above is 2131362333, so 2131362334 matches no field here.
         */
        public static final int transition_current_scene = 2131362335;
        public static final int transition_layout_save = 2131362336;
        public static final int transition_position = 2131362337;
        public static final int transition_scene_layoutid_cache = 2131362338;
        public static final int transition_transform = 2131362339;
        /**
         * fentator_ads_description and fentator_ads_image are 2131362341 and 2131362342, with
         * fentator_ads_title (2131362343) after them. The three are declared after the transition_
         * names, out of alphabetical place, but their values still rise with position, and uniform
         * continues at 2131362344.
         */
        public static final int fentator_ads_description = 2131362341;
        public static final int fentator_ads_image = 2131362342;
        /**
         * Style.fentator_ads_title shares this name with value 2131886642. Only the enclosing
         * class tells the two apart.
         */
        public static final int fentator_ads_title = 2131362343;
        /**
         * From uniform to wrap_content the values are 2131362344, 2131362345, 2131362350,
         * 2131362351, 2131362353 and 2131362355. wrap_content holds the largest value in this
         * holder and marks the upper end of its band.
         */
        public static final int uniform = 2131362344;
        public static final int up = 2131362345;
        public static final int view_offset_helper = 2131362350;
        public static final int visible = 2131362351;
        public static final int wide = 2131362353;
        public static final int wrap_content = 2131362355;

        // Assigned here, so these are not compile-time constants
        static {
            // The JVM runs this block once, when R2.Id is first initialized, under its
            // class-initialization lock. Another thread reading one of these fields waits until
            // the block finishes and then sees the assigned value, not the default 0. Each blank
            // final above must be assigned here exactly once: dropping an assignment or adding a
            // second one for the same field is a compile error.
            download_dialog_artist = 2131361956;
            download_dialog_song = 2131361957;
            edit_lyrics_dialog_line = 2131361961;
            edit_time_button_layout = 2131361963;
            edit_tools = 2131361964;
            floating_component_image = 2131362006;
            hide_tools = 2131362039;
            layout_insert_time = 2131362060;
            layout_line_tools = 2131362061;
            layout_time_tools = 2131362062;
            layout_tools = 2131362063;
            // Reading R2.Id.lyrics_floating_show_next alone never runs this block, because that
            // constant is embedded at compile time. Reading R2.Id.lyrics_content runs it if R2.Id
            // is not yet initialized.
            lyrics_clear_time = 2131362109;
            lyrics_content = 2131362110;
            lyrics_content_tutorial = 2131362111;
            lyrics_copy = 2131362112;
            lyrics_copy_paste_layout = 2131362113;
            lyrics_delete = 2131362114;
            lyrics_delete_line = 2131362115;
            lyrics_download_delete_layout = 2131362116;
            lyrics_download_next = 2131362117;
            lyrics_edit_line_2 = 2131362118;
            lyrics_edit_lines = 2131362119;
            lyrics_edit_time = 2131362120;
            lyrics_hide_show_tools = 2131362122;
            lyrics_paste = 2131362124;
            lyrics_paste2 = 2131362125;
            lyrics_save = 2131362126;
            lyrics_set_first_line = 2131362127;
            lyrics_set_last_line = 2131362128;
            lyrics_show_next = 2131362129;
            lyrics_sync = 2131362130;
            lyrics_sync_backward = 2131362131;
            lyrics_sync_forward = 2131362132;
            lyrics_tols_enable_layout = 2131362133;
            lyrics_translate = 2131362134;
            // progress_bar gets 2131362235 here, two above the constant progressBar, and
            // set_line_time_button then gets 2131362275. These two are the only assignments in
            // this block that lie outside the range 2131361956 to 2131362134 covering the others.
            progress_bar = 2131362235;
            set_line_time_button = 2131362275;
        }
    }

    // Drawable's to use
    public static final class Drawable2 {
        /**
         * Drawable IDs, all between 2131230726 and 2131231285, a band below every view ID. As in
         * the view holder, fields with an initializer are constant variables embedded into
         * callers. The four without one are filled in by the static block at the end of this
         * holder.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
        public static final int abc_action_bar_item_background_material = 2131230727;
        public static final int abc_btn_borderless_material = 2131230728;
        public static final int abc_btn_check_material = 2131230729;
        /**
         * From abc_ab_share_pack_mtrl_alpha at 2131230726 to abc_vector_test at 2131230808, the
         * values rise by exactly one per field: 83 fields without a gap. Here
         * abc_btn_check_to_on_mtrl_000 and abc_btn_check_to_on_mtrl_015 are simply 2131230730 and
         * 2131230731.
         */
        public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
        public static final int abc_btn_colored_material = 2131230732;
        public static final int abc_btn_default_mtrl_shape = 2131230733;
        public static final int abc_btn_radio_material = 2131230734;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
        public static final int abc_cab_background_internal_bg = 2131230739;
        public static final int abc_cab_background_top_material = 2131230740;
        public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
        public static final int abc_control_background_material = 2131230742;
        public static final int abc_dialog_material_background = 2131230743;
        public static final int abc_edit_text_material = 2131230744;
        public static final int abc_ic_ab_back_material = 2131230745;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
        public static final int abc_ic_clear_material = 2131230747;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
        public static final int abc_ic_go_search_api_material = 2131230749;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
        public static final int abc_ic_menu_overflow_material = 2131230752;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
        public static final int abc_ic_search_api_material = 2131230756;
        public static final int abc_ic_star_black_16dp = 2131230757;
        public static final int abc_ic_star_black_36dp = 2131230758;
        public static final int abc_ic_star_black_48dp = 2131230759;
        public static final int abc_ic_star_half_black_16dp = 2131230760;
        public static final int abc_ic_star_half_black_36dp = 2131230761;
        public static final int abc_ic_star_half_black_48dp = 2131230762;
        public static final int abc_ic_voice_search_api_material = 2131230763;
        public static final int abc_item_background_holo_dark = 2131230764;
        public static final int abc_item_background_holo_light = 2131230765;
        public static final int abc_list_divider_mtrl_alpha = 2131230766;
        public static final int abc_list_focused_holo = 2131230767;
        public static final int abc_list_longpressed_holo = 2131230768;
        public static final int abc_list_pressed_holo_dark = 2131230769;
        public static final int abc_list_pressed_holo_light = 2131230770;
        public static final int abc_list_selector_background_transition_holo_dark = 2131230771;
        public static final int abc_list_selector_background_transition_holo_light = 2131230772;
        public static final int abc_list_selector_disabled_holo_dark = 2131230773;
        public static final int abc_list_selector_disabled_holo_light = 2131230774;
        public static final int abc_list_selector_holo_dark = 2131230775;
        public static final int abc_list_selector_holo_light = 2131230776;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230777;
        public static final int abc_popup_background_mtrl_mult = 2131230778;
        public static final int abc_ratingbar_indicator_material = 2131230779;
        public static final int abc_ratingbar_material = 2131230780;
        public static final int abc_ratingbar_small_material = 2131230781;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131230782;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230783;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230784;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131230785;
        public static final int abc_scrubber_track_mtrl_alpha = 2131230786;
        public static final int abc_seekbar_thumb_material = 2131230787;
        public static final int abc_seekbar_tick_mark_material = 2131230788;
        public static final int abc_seekbar_track_material = 2131230789;
        public static final int abc_spinner_mtrl_am_alpha = 2131230790;
        public static final int abc_spinner_textfield_background_material = 2131230791;
        public static final int abc_switch_thumb_material = 2131230792;
        public static final int abc_switch_track_mtrl_alpha = 2131230793;
        public static final int abc_tab_indicator_material = 2131230794;
        public static final int abc_tab_indicator_mtrl_alpha = 2131230795;
        public static final int abc_text_cursor_material = 2131230796;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131230797;
        public static final int abc_text_select_handle_left_mtrl_light = 2131230798;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131230799;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131230800;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131230801;
        public static final int abc_text_select_handle_right_mtrl_light = 2131230802;
        public static final int abc_textfield_activated_mtrl_alpha = 2131230803;
        public static final int abc_textfield_default_mtrl_alpha = 2131230804;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131230805;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131230806;
        public static final int abc_textfield_search_material = 2131230807;
        public static final int abc_vector_test = 2131230808;
        /**
         * avd_hide_password and avd_show_password are 2131230809 and 2131230810, continuing that
         * run. btn_cling_normal then jumps to 2131230822, leaving 2131230811 to 2131230821
         * unmatched by any field here.
         */
        public static final int avd_hide_password = 2131230809;
        public static final int avd_show_password = 2131230810;
        public static final int btn_cling_normal = 2131230822;
        public static final int btn_cling_pressed = 2131230823;
        public static final int button = 2131230824;
        public static final int button_normal = 2131230825;
        /**
         * The four cast_abc_scrubber_ fields, 2131230826 to 2131230829, repeat the names of the
         * abc_scrubber_ fields at 2131230782 to 2131230785 but hold separate values. Using one
         * prefix where the other was meant compiles and selects a different drawable.
         */
        public static final int cast_abc_scrubber_control_off_mtrl_alpha = 2131230826;
        public static final int cast_abc_scrubber_control_to_pressed_mtrl_000 = 2131230827;
        public static final int cast_abc_scrubber_control_to_pressed_mtrl_005 = 2131230828;
        public static final int cast_abc_scrubber_primary_mtrl_alpha = 2131230829;
        public static final int cast_album_art_placeholder = 2131230830;
        public static final int cast_album_art_placeholder_large = 2131230831;
        public static final int cast_expanded_controller_actionbar_bg_gradient_light = 2131230832;
        public static final int cast_expanded_controller_bg_gradient_light = 2131230833;
        public static final int cast_expanded_controller_seekbar_thumb = 2131230834;
        public static final int cast_expanded_controller_seekbar_track = 2131230835;
        public static final int cast_ic_expanded_controller_closed_caption = 2131230836;
        public static final int cast_ic_expanded_controller_forward30 = 2131230837;
        public static final int cast_ic_expanded_controller_mute = 2131230838;
        public static final int cast_ic_expanded_controller_pause = 2131230839;
        public static final int cast_ic_expanded_controller_play = 2131230840;
        public static final int cast_ic_expanded_controller_rewind30 = 2131230841;
        public static final int cast_ic_expanded_controller_skip_next = 2131230842;
        public static final int cast_ic_expanded_controller_skip_previous = 2131230843;
        public static final int cast_ic_expanded_controller_stop = 2131230844;
        public static final int cast_ic_mini_controller_closed_caption = 2131230845;
        public static final int cast_ic_mini_controller_forward30 = 2131230846;
        public static final int cast_ic_mini_controller_mute = 2131230847;
        public static final int cast_ic_mini_controller_pause = 2131230848;
        public static final int cast_ic_mini_controller_pause_large = 2131230849;
        public static final int cast_ic_mini_controller_play = 2131230850;
        public static final int cast_ic_mini_controller_play_large = 2131230851;
        public static final int cast_ic_mini_controller_rewind30 = 2131230852;
        public static final int cast_ic_mini_controller_skip_next = 2131230853;
        public static final int cast_ic_mini_controller_skip_prev = 2131230854;
        public static final int cast_ic_mini_controller_stop = 2131230855;
        public static final int cast_ic_mini_controller_stop_large = 2131230856;
        /**
         * cast_ic_notification_0, _1 and _2 are 2131230857 to 2131230859. Each name's digit equals
         * its value minus 2131230857, but that holds only for these three literals.
         * cast_ic_notification_connecting follows at 2131230860.
         */
        public static final int cast_ic_notification_0 = 2131230857;
        public static final int cast_ic_notification_1 = 2131230858;
        public static final int cast_ic_notification_2 = 2131230859;
        public static final int cast_ic_notification_connecting = 2131230860;
        public static final int cast_ic_notification_disconnect = 2131230861;
        public static final int cast_ic_notification_forward = 2131230862;
        public static final int cast_ic_notification_forward10 = 2131230863;
        public static final int cast_ic_notification_forward30 = 2131230864;
        public static final int cast_ic_notification_on = 2131230865;
        public static final int cast_ic_notification_pause = 2131230866;
        public static final int cast_ic_notification_play = 2131230867;
        public static final int cast_ic_notification_rewind = 2131230868;
        public static final int cast_ic_notification_rewind10 = 2131230869;
        public static final int cast_ic_notification_rewind30 = 2131230870;
        public static final int cast_ic_notification_skip_next = 2131230871;
        public static final int cast_ic_notification_skip_prev = 2131230872;
        public static final int cast_ic_notification_small_icon = 2131230873;
        public static final int cast_ic_notification_stop_live_stream = 2131230874;
        public static final int cast_ic_stop_circle_filled_grey600 = 2131230875;
        public static final int cast_ic_stop_circle_filled_white = 2131230876;
        public static final int cast_mini_controller_gradient_light = 2131230877;
        public static final int cast_mini_controller_progress_drawable = 2131230878;
        public static final int cast_skip_ad_label_border = 2131230879;
        public static final int cling = 2131230880;
        public static final int cling_bleached = 2131230881;
        public static final int cling_button_bg = 2131230882;
        public static final int common_full_open_on_phone = 2131230883;
        /**
         * The common_google_signin_btn_ fields run from 2131230884 through 2131230901: eighteen
         * values without a gap, with the icon variants first and the text variants after.
         */
        public static final int common_google_signin_btn_icon_dark = 2131230884;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230885;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230886;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230887;
        public static final int common_google_signin_btn_icon_disabled = 2131230888;
        public static final int common_google_signin_btn_icon_light = 2131230889;
        public static final int common_google_signin_btn_icon_light_focused = 2131230890;
        public static final int common_google_signin_btn_icon_light_normal = 2131230891;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230892;
        public static final int common_google_signin_btn_text_dark = 2131230893;
        public static final int common_google_signin_btn_text_dark_focused = 2131230894;
        public static final int common_google_signin_btn_text_dark_normal = 2131230895;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230896;
        public static final int common_google_signin_btn_text_disabled = 2131230897;
        public static final int common_google_signin_btn_text_light = 2131230898;
        public static final int common_google_signin_btn_text_light_focused = 2131230899;
        public static final int common_google_signin_btn_text_light_normal = 2131230900;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230901;
        public static final int design_bottom_navigation_item_background = 2131230902;
        public static final int design_fab_background = 2131230903;
        public static final int design_ic_visibility = 2131230904;
        public static final int design_ic_visibility_off = 2131230905;
        public static final int design_password_eye = 2131230906;
        public static final int design_snackbar_background = 2131230907;
        /**
         * googleg_disabled_color_18 (2131230918) and googleg_standard_color_18 (2131230919) follow
         * design_snackbar_background at 2131230907, so 2131230908 to 2131230917 match no field
         * here.
         */
        public static final int googleg_disabled_color_18 = 2131230918;
        public static final int googleg_standard_color_18 = 2131230919;
        public static final int hand = 2131230924;
        /**
         * From ic_alarm_on_white_18dp at 2131230925 onward, the ic_ values no longer rise by one
         * per field. For example, ic_arrow_downward_white_18dp is 2131230928 and ic_launcher is
         * 2131230982, so neighbouring fields cannot be assumed to hold neighbouring numbers.
         */
        public static final int ic_alarm_on_white_18dp = 2131230925;
        public static final int ic_arrow_downward_white_18dp = 2131230928;
        public static final int ic_arrow_upward_white_18dp = 2131230929;
        public static final int ic_clear_black_18dp = 2131230932;
        public static final int ic_clear_white_18dp = 2131230933;
        public static final int ic_cloud_download_white_18dp = 2131230935;
        public static final int ic_content_copy_white_18dp = 2131230936;
        public static final int ic_content_paste_white_18dp = 2131230937;
        public static final int ic_delete_sweep_white_18dp = 2131230939;
        public static final int ic_delete_white_18dp = 2131230940;
        /**
         * ic_forward_white_18dp is blank and set to 2131230947 in the static block, while
         * ic_forward_white_24dp just below is the constant 2131230948. The two sizes are separate
         * fields. Only the 24dp one can be embedded by callers or used where a constant expression
         * is required.
         */
        public static final int ic_forward_white_18dp;
        public static final int ic_forward_white_24dp = 2131230948;
        public static final int ic_g_translate_white_18dp = 2131230949;
        public static final int ic_launcher = 2131230982;
        public static final int ic_launcher_round = 2131230983;
        /**
         * ic_list_black_24dp (blank, 2131230984) and ic_list_white_18dp (constant, 2131230985) are
         * different fields both in their values and in their kind. ic_launcher_round just above is
         * 2131230983.
         */
        public static final int ic_list_black_24dp;
        public static final int ic_list_white_18dp = 2131230985;
        public static final int ic_mode_edit_white_18dp = 2131230992;
        public static final int ic_more_vert_white_18dp = 2131230993;
        /**
         * ic_more_vert_white_24dp is blank at 2131230994, while ic_more_vert_white_18dp above is
         * the constant 2131230993. The next field, ic_not_interested_white_18dp, jumps to
         * 2131231124. That step of 130 is the largest between neighbouring values in this holder.
         */
        public static final int ic_more_vert_white_24dp;
        public static final int ic_not_interested_white_18dp = 2131231124;
        public static final int ic_open_in_new_black_18dp = 2131231125;
        public static final int ic_open_in_new_white_24dp = 2131231126;
        public static final int ic_save_white_18dp = 2131231131;
        public static final int ic_settings_white_24dp = 2131231132;
        /**
         * ic_undo_white_18dp is blank and set to 2131231142. The two ic_vertical_align_ fields
         * after it are the constants 2131231143 and 2131231144, and ic_settings_white_24dp before
         * it is 2131231132.
         */
        public static final int ic_undo_white_18dp;
        public static final int ic_vertical_align_bottom_white_18dp = 2131231143;
        public static final int ic_vertical_align_top_white_18dp = 2131231144;
        /**
         * lyrics_button (2131231202) and lyrics_button_times (2131231203) follow a step of 58 from
         * 2131231144.
         */
        public static final int lyrics_button = 2131231202;
        public static final int lyrics_button_times = 2131231203;
        /**
         * From navigation_empty_icon at 2131231224 to tooltip_frame_light at 2131231280, 57 fields
         * take 57 consecutive values. This covers every notification_, notify_, permissions_ and
         * quantum_ drawable.
         */
        public static final int navigation_empty_icon = 2131231224;
        public static final int notification_action_background = 2131231225;
        public static final int notification_bg = 2131231226;
        public static final int notification_bg_low = 2131231227;
        public static final int notification_bg_low_normal = 2131231228;
        public static final int notification_bg_low_pressed = 2131231229;
        public static final int notification_bg_normal = 2131231230;
        public static final int notification_bg_normal_pressed = 2131231231;
        public static final int notification_icon_background = 2131231232;
        public static final int notification_template_icon_bg = 2131231233;
        public static final int notification_template_icon_low_bg = 2131231234;
        public static final int notification_tile_bg = 2131231235;
        public static final int notify_panel_notification_icon_bg = 2131231236;
        public static final int permissions_bubble = 2131231237;
        /**
         * The quantum_ic_ fields take the 41 consecutive values 2131231238 to 2131231278, in name
         * order.
         */
        public static final int quantum_ic_art_track_grey600_48 = 2131231238;
        public static final int quantum_ic_bigtop_updates_white_24 = 2131231239;
        public static final int quantum_ic_cast_connected_white_24 = 2131231240;
        public static final int quantum_ic_cast_white_36 = 2131231241;
        public static final int quantum_ic_clear_white_24 = 2131231242;
        public static final int quantum_ic_closed_caption_grey600_36 = 2131231243;
        public static final int quantum_ic_closed_caption_white_36 = 2131231244;
        public static final int quantum_ic_forward_10_white_24 = 2131231245;
        public static final int quantum_ic_forward_30_grey600_36 = 2131231246;
        public static final int quantum_ic_forward_30_white_24 = 2131231247;
        public static final int quantum_ic_forward_30_white_36 = 2131231248;
        public static final int quantum_ic_keyboard_arrow_down_white_36 = 2131231249;
        public static final int quantum_ic_pause_circle_filled_grey600_36 = 2131231250;
        public static final int quantum_ic_pause_circle_filled_white_36 = 2131231251;
        public static final int quantum_ic_pause_grey600_36 = 2131231252;
        public static final int quantum_ic_pause_grey600_48 = 2131231253;
        public static final int quantum_ic_pause_white_24 = 2131231254;
        public static final int quantum_ic_play_arrow_grey600_36 = 2131231255;
        public static final int quantum_ic_play_arrow_grey600_48 = 2131231256;
        public static final int quantum_ic_play_arrow_white_24 = 2131231257;
        public static final int quantum_ic_play_circle_filled_grey600_36 = 2131231258;
        public static final int quantum_ic_play_circle_filled_white_36 = 2131231259;
        public static final int quantum_ic_refresh_white_24 = 2131231260;
        public static final int quantum_ic_replay_10_white_24 = 2131231261;
        public static final int quantum_ic_replay_30_grey600_36 = 2131231262;
        public static final int quantum_ic_replay_30_white_24 = 2131231263;
        public static final int quantum_ic_replay_30_white_36 = 2131231264;
        public static final int quantum_ic_replay_white_24 = 2131231265;
        public static final int quantum_ic_skip_next_grey600_36 = 2131231266;
        public static final int quantum_ic_skip_next_white_24 = 2131231267;
        public static final int quantum_ic_skip_next_white_36 = 2131231268;
        public static final int quantum_ic_skip_previous_grey600_36 = 2131231269;
        public static final int quantum_ic_skip_previous_white_24 = 2131231270;
        public static final int quantum_ic_skip_previous_white_36 = 2131231271;
        public static final int quantum_ic_stop_grey600_36 = 2131231272;
        public static final int quantum_ic_stop_grey600_48 = 2131231273;
        public static final int quantum_ic_stop_white_24 = 2131231274;
        public static final int quantum_ic_volume_off_grey600_36 = 2131231275;
        public static final int quantum_ic_volume_off_white_36 = 2131231276;
        public static final int quantum_ic_volume_up_grey600_36 = 2131231277;
        public static final int quantum_ic_volume_up_white_36 = 2131231278;
        public static final int tooltip_frame_dark = 2131231279;
        public static final int tooltip_frame_light = 2131231280;
        /**
         * white_rect, 2131231285, holds the largest value in this holder. The values 2131231281 to
         * 2131231284 match no field here.
         */
        public static final int white_rect = 2131231285;

        static {
            // Runs once, when R2.Drawable2 is initialized, for example by the first read of one of
            // the four blank fields above. Reading only its constants does not trigger it. Moving
            // a value from here into its field's initializer would make that field a constant, and
            // callers compiled afterwards would embed the number instead of reading it.
            ic_forward_white_18dp = 2131230947;
            ic_list_black_24dp = 2131230984;
            ic_more_vert_white_24dp = 2131230994;
            ic_undo_white_18dp = 2131231142;
        }
    }

    // Strings to use
    public static final class String {
        /**
         * This holder is named String, so inside R2 and its nested classes an unqualified String
         * means R2.String, not java.lang.String. A file that imports R2.String by a single-type
         * import shadows java.lang.String the same way and must write java.lang.String for text.
         * The values are string resource IDs between 2131820544 and 2131820961, above every layout
         * ID and below every style ID.
         */
        public static final int abc_action_bar_home_description = 2131820544;
        public static final int abc_action_bar_home_description_format = 2131820545;
        public static final int abc_action_bar_home_subtitle_description_format = 2131820546;
        public static final int abc_action_bar_up_description = 2131820547;
        public static final int abc_action_menu_overflow_description = 2131820548;
        public static final int abc_action_mode_done = 2131820549;
        public static final int abc_activity_chooser_view_see_all = 2131820550;
        public static final int abc_activitychooserview_choose_application = 2131820551;
        public static final int abc_capital_off = 2131820552;
        public static final int abc_capital_on = 2131820553;
        /**
         * The twelve abc_font_family_ fields run from 2131820554 to 2131820565 without a gap,
         * body_1 first and title last. abc_search_hint continues at 2131820566.
         */
        public static final int abc_font_family_body_1_material = 2131820554;
        public static final int abc_font_family_body_2_material = 2131820555;
        public static final int abc_font_family_button_material = 2131820556;
        public static final int abc_font_family_caption_material = 2131820557;
        public static final int abc_font_family_display_1_material = 2131820558;
        public static final int abc_font_family_display_2_material = 2131820559;
        public static final int abc_font_family_display_3_material = 2131820560;
        public static final int abc_font_family_display_4_material = 2131820561;
        public static final int abc_font_family_headline_material = 2131820562;
        public static final int abc_font_family_menu_material = 2131820563;
        public static final int abc_font_family_subhead_material = 2131820564;
        public static final int abc_font_family_title_material = 2131820565;
        public static final int abc_search_hint = 2131820566;
        public static final int abc_searchview_description_clear = 2131820567;
        public static final int abc_searchview_description_query = 2131820568;
        public static final int abc_searchview_description_search = 2131820569;
        public static final int abc_searchview_description_submit = 2131820570;
        public static final int abc_searchview_description_voice = 2131820571;
        public static final int abc_shareactionprovider_share_with = 2131820572;
        public static final int abc_shareactionprovider_share_with_application = 2131820573;
        public static final int abc_toolbar_collapse_description = 2131820574;
        public static final int action_change_window_status = 2131820575;
        public static final int action_refresh_media = 2131820579;
        public static final int action_settings = 2131820580;
        public static final int appbar_scrolling_view_behavior = 2131820585;
        public static final int auto_open_no_lyrics_available = 2131820586;
        public static final int auto_open_no_times_available = 2131820587;
        public static final int backward = 2131820589;
        public static final int bottom_sheet_behavior = 2131820590;
        /**
         * camera_permission_description and camera_permission_title are 2131820601 and 2131820602.
         * The same pattern, with the description one below its title, repeats for the location,
         * microphone, overlay, ring and storage permission strings further down.
         */
        public static final int camera_permission_description = 2131820601;
        public static final int camera_permission_title = 2131820602;
        public static final int cancel = 2131820603;
        /**
         * The cast_ strings run from cast_ad_label at 2131820604 to cast_unmute at 2131820643 with
         * one gap. cast_casting_to_device is 2131820606, so 2131820605 matches no field here.
         */
        public static final int cast_ad_label = 2131820604;
        public static final int cast_casting_to_device = 2131820606;
        public static final int cast_closed_captions = 2131820607;
        public static final int cast_closed_captions_unavailable = 2131820608;
        public static final int cast_disconnect = 2131820609;
        public static final int cast_expanded_controller_ad_image_description = 2131820610;
        public static final int cast_expanded_controller_ad_in_progress = 2131820611;
        public static final int cast_expanded_controller_background_image = 2131820612;
        public static final int cast_expanded_controller_live_stream_indicator = 2131820613;
        public static final int cast_expanded_controller_loading = 2131820614;
        public static final int cast_expanded_controller_skip_ad_label = 2131820615;
        public static final int cast_forward = 2131820616;
        public static final int cast_forward_10 = 2131820617;
        public static final int cast_forward_30 = 2131820618;
        public static final int cast_intro_overlay_button_text = 2131820619;
        public static final int cast_invalid_stream_duration_text = 2131820620;
        public static final int cast_invalid_stream_position_text = 2131820621;
        public static final int cast_mute = 2131820622;
        public static final int cast_notification_connected_message = 2131820623;
        public static final int cast_notification_connecting_message = 2131820624;
        public static final int cast_notification_disconnect = 2131820625;
        public static final int cast_pause = 2131820626;
        public static final int cast_play = 2131820627;
        public static final int cast_rewind = 2131820628;
        public static final int cast_rewind_10 = 2131820629;
        public static final int cast_rewind_30 = 2131820630;
        public static final int cast_seek_bar = 2131820631;
        public static final int cast_skip_next = 2131820632;
        public static final int cast_skip_prev = 2131820633;
        public static final int cast_stop = 2131820634;
        public static final int cast_stop_live_stream = 2131820635;
        public static final int cast_tracks_chooser_dialog_audio = 2131820636;
        public static final int cast_tracks_chooser_dialog_cancel = 2131820637;
        public static final int cast_tracks_chooser_dialog_closed_captions = 2131820638;
        public static final int cast_tracks_chooser_dialog_default_track_name = 2131820639;
        public static final int cast_tracks_chooser_dialog_none = 2131820640;
        public static final int cast_tracks_chooser_dialog_ok = 2131820641;
        public static final int cast_tracks_chooser_dialog_subtitles = 2131820642;
        public static final int cast_unmute = 2131820643;
        public static final int character_counter_pattern = 2131820645;
        public static final int clear_times = 2131820646;
        /**
         * clear_times_message is blank and gets 2131820647 from the static block, between the
         * constants clear_times (2131820646) and clone (2131820648). A caller can use clear_times
         * in a switch label or an annotation, but it can use clear_times_message only as an
         * ordinary int read at run time.
         */
        public static final int clear_times_message;
        public static final int clone = 2131820648;
        /**
         * The common_google_play_services_ strings take 2131820650 to 2131820663 in name order:
         * fourteen values without a gap.
         */
        public static final int common_google_play_services_enable_button = 2131820650;
        public static final int common_google_play_services_enable_text = 2131820651;
        public static final int common_google_play_services_enable_title = 2131820652;
        public static final int common_google_play_services_install_button = 2131820653;
        public static final int common_google_play_services_install_text = 2131820654;
        public static final int common_google_play_services_install_title = 2131820655;
        public static final int common_google_play_services_notification_ticker = 2131820656;
        public static final int common_google_play_services_unknown_issue = 2131820657;
        public static final int common_google_play_services_unsupported_text = 2131820658;
        public static final int common_google_play_services_update_button = 2131820659;
        public static final int common_google_play_services_update_text = 2131820660;
        public static final int common_google_play_services_update_title = 2131820661;
        public static final int common_google_play_services_updating_text = 2131820662;
        public static final int common_google_play_services_wear_update_text = 2131820663;
        public static final int common_open_on_phone = 2131820664;
        public static final int common_signin_button_text = 2131820665;
        public static final int common_signin_button_text_long = 2131820666;
        public static final int configure_path_description = 2131820667;
        public static final int configure_path_title = 2131820668;
        public static final int delete = 2131820673;
        /**
         * delete_lyric_question (blank, 2131820674) falls between delete (2131820673) and
         * dialog_list_new_element (2131820675). The latter shares its name with
         * Layout.dialog_list_new_element (2131558453), and since both are plain int, passing the
         * wrong one compiles without error.
         */
        public static final int delete_lyric_question;
        public static final int dialog_list_new_element = 2131820675;
        public static final int dialog_list_new_element_crate = 2131820676;
        public static final int dialog_list_new_element_name = 2131820677;
        /**
         * download is blank at 2131820678, and downloading_lyrics is the constant 2131820679.
         * R2.Id has download_dialog_artist and download_dialog_song but no download field, so
         * R2.Id.download does not compile while R2.String.download does.
         */
        public static final int download;
        public static final int downloading_lyrics = 2131820679;
        public static final int edit_line = 2131820682;
        /**
         * edit_line_text (2131820683) sits between the constants edit_line (2131820682) and
         * edit_lines (2131820684). The three names differ only in suffix, and each yields a
         * different string ID.
         */
        public static final int edit_line_text;
        public static final int edit_lines = 2131820684;
        /**
         * edit_mode_disabled and edit_mode_enabled get 2131820685 and 2131820686 from the static
         * block, right after edit_lines. edit_times continues as a constant at 2131820687.
         */
        public static final int edit_mode_disabled;
        public static final int edit_mode_enabled;
        public static final int edit_times = 2131820687;
        public static final int email_choose_tool = 2131820688;
        public static final int enter_artist = 2131820689;
        public static final int enter_song = 2131820690;
        /**
         * enter_title_search is blank at 2131820691, right after the constants enter_artist
         * (2131820689) and enter_song (2131820690). first_line then jumps to 2131820706.
         */
        public static final int enter_title_search;
        public static final int first_line = 2131820706;
        /**
         * first_line_set_time (2131820707) and last_line_set_time (2131820720) are blank, each one
         * above its constant partner: first_line (2131820706) and last_line (2131820719).
         */
        public static final int first_line_set_time;
        public static final int forward = 2131820708;
        public static final int last_line = 2131820719;
        public static final int last_line_set_time;
        public static final int line_tools = 2131820773;
        public static final int load_local_lyrics = 2131820774;
        /**
         * load_local_lyrics is 2131820774 and loading_lyrics is 2131820776, so 2131820775 matches
         * no field here.
         */
        public static final int loading_lyrics = 2131820776;
        public static final int location_permission_description = 2131820777;
        public static final int location_permission_title = 2131820778;
        /**
         * logs_email_dialog and logs_email_subject are 2131820779 and 2131820780. The blank
         * lyrics_copied_clipboard follows at 2131820781.
         */
        public static final int logs_email_dialog = 2131820779;
        public static final int logs_email_subject = 2131820780;
        public static final int lyrics_copied_clipboard;
        public static final int microphone_permission_description = 2131820783;
        public static final int microphone_permission_title = 2131820784;
        public static final int missing_required_value = 2131820785;
        /**
         * move_time, no_lyrics_available and no_times_available are blank and set to 2131820786,
         * 2131820808 and 2131820810. missing_required_value above is the constant 2131820785, and
         * number_picker_description below jumps to 2131820814.
         */
        public static final int move_time;
        public static final int no_lyrics_available;
        public static final int no_times_available;
        public static final int number_picker_description = 2131820814;
        public static final int ok = 2131820815;
        public static final int overlay_permission_description = 2131820818;
        public static final int overlay_permission_title = 2131820819;
        public static final int password_toggle_content_description = 2131820820;
        /**
         * The five paste_ strings are all blank and take 2131820821 to 2131820825 from the static
         * block. None of them can serve as a switch case label, unlike path_password_eye, which
         * continues as a constant at 2131820826.
         */
        public static final int paste_join;
        public static final int paste_keep_time;
        public static final int paste_lyrics_question;
        public static final int paste_new_lyrics;
        public static final int paste_set_text;
        public static final int path_password_eye = 2131820826;
        public static final int path_password_eye_mask_strike_through = 2131820827;
        public static final int path_password_eye_mask_visible = 2131820828;
        public static final int path_password_strike_through = 2131820829;
        public static final int permissions_continue = 2131820830;
        public static final int permissions_description = 2131820831;
        public static final int permissions_label = 2131820832;
        public static final int permissions_title = 2131820833;
        public static final int pref_header_general = 2131820843;
        public static final int pref_header_general_description = 2131820844;
        public static final int pref_rate_me_description = 2131820845;
        public static final int pref_rate_me_title = 2131820846;
        /**
         * rate_me_1 through rate_me_5 hold the five consecutive values 2131820849 to 2131820853,
         * so each name's digit equals its value minus 2131820848, a fact of these literals only.
         * rate_me_dont_ask takes 2131820854, so one step past rate_me_5 lands on it.
         */
        public static final int rate_me_1 = 2131820849;
        public static final int rate_me_2 = 2131820850;
        public static final int rate_me_3 = 2131820851;
        public static final int rate_me_4 = 2131820852;
        public static final int rate_me_5 = 2131820853;
        public static final int rate_me_dont_ask = 2131820854;
        public static final int rate_me_email_message_template = 2131820855;
        public static final int rate_me_email_subject = 2131820856;
        public static final int rate_me_email_to = 2131820857;
        public static final int rate_me_later = 2131820858;
        public static final int rate_me_menu = 2131820859;
        public static final int rate_me_title = 2131820860;
        public static final int rate_me_write_email = 2131820861;
        public static final int rate_me_write_email_title = 2131820862;
        public static final int rationale_description = 2131820863;
        public static final int rationale_title = 2131820864;
        public static final int recording_result_description = 2131820865;
        public static final int recording_result_explore = 2131820866;
        public static final int recording_result_share = 2131820867;
        public static final int recording_result_title = 2131820868;
        public static final int recording_result_view = 2131820869;
        /**
         * remote_model_base_url holds only the int 2131820871, like every other field here; no
         * text appears in this class.
         */
        public static final int remote_model_base_url = 2131820871;
        public static final int remove_line = 2131820872;
        /**
         * replace_all and replace_current are blank at 2131820873 and 2131820874. They lie between
         * the constants remove_line (2131820872) and ring_permission_description (2131820875).
         */
        public static final int replace_all;
        public static final int replace_current;
        public static final int ring_permission_description = 2131820875;
        public static final int ring_permission_title = 2131820876;
        /**
         * s1 to s6 take the six consecutive values 2131820877 to 2131820882, so each name's digit
         * equals its value minus 2131820876. save follows at 2131820883.
         */
        public static final int s1 = 2131820877;
        public static final int s2 = 2131820878;
        public static final int s3 = 2131820879;
        public static final int s4 = 2131820880;
        public static final int s5 = 2131820881;
        public static final int s6 = 2131820882;
        public static final int save = 2131820883;
        /**
         * saved_lyrics is blank at 2131820884, right after save at 2131820883. search_menu_title
         * continues at 2131820886.
         */
        public static final int saved_lyrics;
        public static final int search_menu_title = 2131820886;
        public static final int set_time = 2131820888;
        public static final int set_times = 2131820889;
        /**
         * The settings_ strings run from 2131820890 to 2131820915 without a gap: 26 fields. Most
         * come in description and title pairs, with the description holding the lower value.
         */
        public static final int settings_app_behaviour_title = 2131820890;
        public static final int settings_auto_download_description = 2131820891;
        public static final int settings_auto_download_title = 2131820892;
        public static final int settings_auto_open_app_description = 2131820893;
        public static final int settings_auto_open_app_external_description = 2131820894;
        public static final int settings_auto_open_app_external_title = 2131820895;
        public static final int settings_auto_open_app_title = 2131820896;
        public static final int settings_auto_save_description = 2131820897;
        public static final int settings_auto_save_title = 2131820898;
        public static final int settings_autoshow_component_description = 2131820899;
        public static final int settings_autoshow_component_title = 2131820900;
        public static final int settings_background_image_enabled_description = 2131820901;
        public static final int settings_background_image_enabled_title = 2131820902;
        public static final int settings_dark_shadow_enabled_description = 2131820903;
        public static final int settings_dark_shadow_enabled_title = 2131820904;
        public static final int settings_display_options_title = 2131820905;
        public static final int settings_keep_screen_on_description = 2131820906;
        public static final int settings_keep_screen_on_title = 2131820907;
        public static final int settings_lyrics_options_title = 2131820908;
        public static final int settings_send_logs_description = 2131820909;
        public static final int settings_send_logs_rationale = 2131820910;
        public static final int settings_send_logs_title = 2131820911;
        public static final int settings_show_tutorial_description = 2131820912;
        public static final int settings_show_tutorial_title = 2131820913;
        public static final int settings_tap_to_showhide_description = 2131820914;
        public static final int settings_tap_to_showhide_title = 2131820915;
        public static final int share = 2131820916;
        public static final int status_bar_notification_info_overflow = 2131820923;
        public static final int storage_permission_description = 2131820925;
        public static final int storage_permission_title = 2131820926;
        public static final int sync_lines = 2131820927;
        public static final int system_permission_tutorial = 2131820928;
        /**
         * timing, title_activity_settings, translate and translating_lyrics are 2131820929,
         * 2131820930, 2131820932 and 2131820933, skipping 2131820931.
         */
        public static final int timing = 2131820929;
        public static final int title_activity_settings = 2131820930;
        public static final int translate = 2131820932;
        public static final int translating_lyrics = 2131820933;
        /**
         * Of the tutorial_ strings, only tutorial_lyricstools_description,
         * tutorial_lyricstools_save, tutorial_lyricstools_save_description and
         * tutorial_lyricstools_title are constants. Every other one, from tutorial_close to
         * tutorial_next, is blank and gets its value in the static block. Their values together
         * span 2131820938 to 2131820961.
         */
        public static final int tutorial_close;
        public static final int tutorial_lyrics_description;
        public static final int tutorial_lyrics_title;
        public static final int tutorial_lyricstools_copy_paste;
        public static final int tutorial_lyricstools_copy_paste_description;
        public static final int tutorial_lyricstools_description = 2131820945;
        public static final int tutorial_lyricstools_download_delete;
        public static final int tutorial_lyricstools_download_delete_description;
        public static final int tutorial_lyricstools_edittexttoolbar;
        public static final int tutorial_lyricstools_edittexttoolbar_description;
        public static final int tutorial_lyricstools_edittoolbars;
        public static final int tutorial_lyricstools_edittoolbars_description;
        /**
         * tutorial_lyricstools_next (2131820952) and its description (2131820953) sit just below
         * the constants at 2131820954 and 2131820955. Each blank tutorial_lyricstools_ name is one
         * below its _description partner, for example copy_paste at 2131820943 and its description
         * at 2131820944.
         */
        public static final int tutorial_lyricstools_next;
        public static final int tutorial_lyricstools_next_description;
        public static final int tutorial_lyricstools_save = 2131820954;
        public static final int tutorial_lyricstools_save_description = 2131820955;
        public static final int tutorial_lyricstools_settimestoolbar;
        public static final int tutorial_lyricstools_settimestoolbar_description;
        public static final int tutorial_lyricstools_synctoolbar;
        public static final int tutorial_lyricstools_synctoolbar_description;
        public static final int tutorial_lyricstools_title = 2131820960;
        /**
         * tutorial_next gets 2131820961, the largest value in this holder. The values 2131820939
         * and 2131820940, between tutorial_close and tutorial_lyrics_description, match no field.
         */
        public static final int tutorial_next;

        static {
            // Runs once when R2.String is initialized; the first read of any blank string field
            // triggers it. A blank field added above without a line here is a compile error. A new
            // string ID therefore needs either an initializer or an assignment in this block, but
            // not both, since a final with an initializer cannot be assigned again.
            clear_times_message = 2131820647;
            delete_lyric_question = 2131820674;
            download = 2131820678;
            edit_line_text = 2131820683;
            edit_mode_disabled = 2131820685;
            edit_mode_enabled = 2131820686;
            enter_title_search = 2131820691;
            first_line_set_time = 2131820707;
            last_line_set_time = 2131820720;
            lyrics_copied_clipboard = 2131820781;
            move_time = 2131820786;
            no_lyrics_available = 2131820808;
            no_times_available = 2131820810;
            paste_join = 2131820821;
            paste_keep_time = 2131820822;
            paste_lyrics_question = 2131820823;
            paste_new_lyrics = 2131820824;
            paste_set_text = 2131820825;
            replace_all = 2131820873;
            replace_current = 2131820874;
            saved_lyrics = 2131820884;
            tutorial_close = 2131820938;
            tutorial_lyrics_description = 2131820941;
            tutorial_lyrics_title = 2131820942;
            tutorial_lyricstools_copy_paste = 2131820943;
            tutorial_lyricstools_copy_paste_description = 2131820944;
            tutorial_lyricstools_download_delete = 2131820946;
            tutorial_lyricstools_download_delete_description = 2131820947;
            tutorial_lyricstools_edittexttoolbar = 2131820948;
            tutorial_lyricstools_edittexttoolbar_description = 2131820949;
            tutorial_lyricstools_edittoolbars = 2131820950;
            tutorial_lyricstools_edittoolbars_description = 2131820951;
            tutorial_lyricstools_next = 2131820952;
            tutorial_lyricstools_next_description = 2131820953;
            tutorial_lyricstools_settimestoolbar = 2131820956;
            tutorial_lyricstools_settimestoolbar_description = 2131820957;
            tutorial_lyricstools_synctoolbar = 2131820958;
            tutorial_lyricstools_synctoolbar_description = 2131820959;
            tutorial_next = 2131820961;
        }
    }

    // Layouts
    public static final class Layout {
        /**
         * Layout IDs between 2131558400 and 2131558558, a band above every view ID and below every
         * string ID. The first four names begin with an underscore, which Java allows in
         * identifiers. They come before the abc_ names and hold the lowest values, 2131558400 to
         * 2131558403.
         */
        public static final int _lines_toolbar = 2131558400;
        public static final int _lyrics_view = 2131558401;
        public static final int _lyrics_view_item = 2131558402;
        public static final int _media_bar = 2131558403;
        public static final int abc_action_bar_title_item = 2131558404;
        public static final int abc_action_bar_up_container = 2131558405;
        public static final int abc_action_bar_view_list_nav_layout = 2131558406;
        public static final int abc_action_menu_item_layout = 2131558407;
        public static final int abc_action_menu_layout = 2131558408;
        public static final int abc_action_mode_bar = 2131558409;
        public static final int abc_action_mode_close_item_material = 2131558410;
        public static final int abc_activity_chooser_view = 2131558411;
        public static final int abc_activity_chooser_view_list_item = 2131558412;
        public static final int abc_alert_dialog_button_bar_material = 2131558413;
        public static final int abc_alert_dialog_material = 2131558414;
        public static final int abc_alert_dialog_title_material = 2131558415;
        public static final int abc_dialog_title_material = 2131558416;
        public static final int abc_expanded_menu_layout = 2131558417;
        public static final int abc_list_menu_item_checkbox = 2131558418;
        public static final int abc_list_menu_item_icon = 2131558419;
        public static final int abc_list_menu_item_layout = 2131558420;
        public static final int abc_list_menu_item_radio = 2131558421;
        public static final int abc_popup_menu_header_item_layout = 2131558422;
        public static final int abc_popup_menu_item_layout = 2131558423;
        public static final int abc_screen_content_include = 2131558424;
        public static final int abc_screen_simple = 2131558425;
        public static final int abc_screen_simple_overlay_action_mode = 2131558426;
        public static final int abc_screen_toolbar = 2131558427;
        public static final int abc_search_dropdown_item_icons_2line = 2131558428;
        public static final int abc_search_view = 2131558429;
        public static final int abc_select_dialog_material = 2131558430;
        /**
         * cast_expanded_controller_activity is 2131558433, after abc_select_dialog_material at
         * 2131558430, so 2131558431 and 2131558432 match no field here. The six cast_ layouts then
         * run to 2131558438 without a gap.
         */
        public static final int cast_expanded_controller_activity = 2131558433;
        public static final int cast_help_text = 2131558434;
        public static final int cast_intro_overlay = 2131558435;
        public static final int cast_mini_controller = 2131558436;
        public static final int cast_tracks_chooser_dialog_layout = 2131558437;
        public static final int cast_tracks_chooser_dialog_row_layout = 2131558438;
        /**
         * The design_ layouts take 2131558439 to 2131558452 in name order: fourteen consecutive
         * values. Layout.design_menu_item_action_area (2131558445) and
         * Id.design_menu_item_action_area (2131361936) share a name but not a value, and only the
         * holder name tells them apart.
         */
        public static final int design_bottom_navigation_item = 2131558439;
        public static final int design_bottom_sheet_dialog = 2131558440;
        public static final int design_layout_snackbar = 2131558441;
        public static final int design_layout_snackbar_include = 2131558442;
        public static final int design_layout_tab_icon = 2131558443;
        public static final int design_layout_tab_text = 2131558444;
        public static final int design_menu_item_action_area = 2131558445;
        public static final int design_navigation_item = 2131558446;
        public static final int design_navigation_item_header = 2131558447;
        public static final int design_navigation_item_separator = 2131558448;
        public static final int design_navigation_item_subheader = 2131558449;
        public static final int design_navigation_menu = 2131558450;
        public static final int design_navigation_menu_item = 2131558451;
        public static final int design_text_input_password_icon = 2131558452;
        /**
         * dialog_list_new_element and dialog_number_picker are 2131558453 and 2131558454. The
         * three blank layouts below continue at 2131558455, 2131558456 and 2131558459.
         */
        public static final int dialog_list_new_element = 2131558453;
        public static final int dialog_number_picker = 2131558454;
        /**
         * download_lyrics_dialog_layout, edit_lyrics_dialog_layout and floating_lyrics_component
         * are blank. A reference to any of them reads R2.Layout at run time and, on the first such
         * read, runs this holder's static block. They cannot serve as annotation element values or
         * case labels, as the constant layouts around them can.
         */
        public static final int download_lyrics_dialog_layout;
        public static final int edit_lyrics_dialog_layout;
        public static final int floating_lyrics_component;
        /**
         * floating_lyrics_window is the constant 2131558460, one above the blank
         * floating_lyrics_component at 2131558459. handy then skips to 2131558463, so 2131558461
         * and 2131558462 match no field here.
         */
        public static final int floating_lyrics_window = 2131558460;
        public static final int handy = 2131558463;
        /**
         * The notification_ layouts run from 2131558532 to 2131558546 without a gap: fifteen
         * fields. Between handy (2131558463) and notification_action lies the largest step in this
         * holder, 69.
         */
        public static final int notification_action = 2131558532;
        public static final int notification_action_tombstone = 2131558533;
        public static final int notification_media_action = 2131558534;
        public static final int notification_media_cancel_action = 2131558535;
        public static final int notification_template_big_media = 2131558536;
        public static final int notification_template_big_media_custom = 2131558537;
        public static final int notification_template_big_media_narrow = 2131558538;
        public static final int notification_template_big_media_narrow_custom = 2131558539;
        public static final int notification_template_custom_big = 2131558540;
        public static final int notification_template_icon_group = 2131558541;
        public static final int notification_template_lines_media = 2131558542;
        public static final int notification_template_media = 2131558543;
        public static final int notification_template_media_custom = 2131558544;
        public static final int notification_template_part_chronometer = 2131558545;
        public static final int notification_template_part_time = 2131558546;
        /**
         * From permissions_activity at 2131558547 to tooltip at 2131558554, the values rise by one
         * per field.
         */
        public static final int permissions_activity = 2131558547;
        public static final int permissions_item = 2131558548;
        public static final int select_dialog_item_material = 2131558549;
        public static final int select_dialog_multichoice_material = 2131558550;
        public static final int select_dialog_singlechoice_material = 2131558551;
        public static final int showcase_button = 2131558552;
        public static final int support_simple_spinner_dropdown_item = 2131558553;
        public static final int tooltip = 2131558554;
        /**
         * fentator_ads, 2131558558, is the largest layout value and is declared out of name order
         * after tooltip. The values 2131558555 to 2131558557 match no field here. The Id and Style
         * fields whose names start with fentator_ads_ are separate ints with their own values.
         */
        public static final int fentator_ads = 2131558558;

        static {
            // Gives the three blank layout fields 2131558455, 2131558456 and 2131558459. The JVM
            // runs it once, when R2.Layout is first initialized, and reading only the constant
            // layouts does not cause that.
            download_lyrics_dialog_layout = 2131558455;
            edit_lyrics_dialog_layout = 2131558456;
            floating_lyrics_component = 2131558459;
        }
    }

    // Styles
    public static final class Style {
        /**
         * Style IDs between 2131886080 and 2131886642, the highest band in R2. Here declaration
         * order does not follow the numbers, so a field's position says nothing about its value.
         */
        public static final int AlertDialog_AppCompat = 2131886080;
        public static final int AlertDialog_AppCompat_Light = 2131886081;
        public static final int Animation_AppCompat_Dialog = 2131886082;
        public static final int Animation_AppCompat_DropDownUp = 2131886083;
        public static final int Animation_AppCompat_Tooltip = 2131886084;
        public static final int Animation_Design_BottomSheetDialog = 2131886085;
        public static final int Base_AlertDialog_AppCompat = 2131886086;
        public static final int Base_AlertDialog_AppCompat_Light = 2131886087;
        public static final int Base_Animation_AppCompat_Dialog = 2131886088;
        public static final int Base_Animation_AppCompat_DropDownUp = 2131886089;
        public static final int Base_Animation_AppCompat_Tooltip = 2131886090;
        public static final int Base_CardView = 2131886091;
        /**
         * Base_DialogWindowTitleBackground_AppCompat (2131886093) is declared before
         * Base_DialogWindowTitle_AppCompat (2131886092), so here a later field holds a smaller
         * number.
         */
        public static final int Base_DialogWindowTitleBackground_AppCompat = 2131886093;
        public static final int Base_DialogWindowTitle_AppCompat = 2131886092;
        public static final int Base_TextAppearance_AppCompat = 2131886094;
        public static final int Base_TextAppearance_AppCompat_Body1 = 2131886095;
        public static final int Base_TextAppearance_AppCompat_Body2 = 2131886096;
        public static final int Base_TextAppearance_AppCompat_Button = 2131886097;
        public static final int Base_TextAppearance_AppCompat_Caption = 2131886098;
        public static final int Base_TextAppearance_AppCompat_Display1 = 2131886099;
        public static final int Base_TextAppearance_AppCompat_Display2 = 2131886100;
        public static final int Base_TextAppearance_AppCompat_Display3 = 2131886101;
        public static final int Base_TextAppearance_AppCompat_Display4 = 2131886102;
        public static final int Base_TextAppearance_AppCompat_Headline = 2131886103;
        public static final int Base_TextAppearance_AppCompat_Inverse = 2131886104;
        public static final int Base_TextAppearance_AppCompat_Large = 2131886105;
        public static final int Base_TextAppearance_AppCompat_Large_Inverse = 2131886106;
        public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131886107;
        public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131886108;
        public static final int Base_TextAppearance_AppCompat_Medium = 2131886109;
        public static final int Base_TextAppearance_AppCompat_Medium_Inverse = 2131886110;
        public static final int Base_TextAppearance_AppCompat_Menu = 2131886111;
        public static final int Base_TextAppearance_AppCompat_SearchResult = 2131886112;
        public static final int Base_TextAppearance_AppCompat_SearchResult_Subtitle = 2131886113;
        public static final int Base_TextAppearance_AppCompat_SearchResult_Title = 2131886114;
        public static final int Base_TextAppearance_AppCompat_Small = 2131886115;
        public static final int Base_TextAppearance_AppCompat_Small_Inverse = 2131886116;
        public static final int Base_TextAppearance_AppCompat_Subhead = 2131886117;
        public static final int Base_TextAppearance_AppCompat_Subhead_Inverse = 2131886118;
        public static final int Base_TextAppearance_AppCompat_Title = 2131886119;
        public static final int Base_TextAppearance_AppCompat_Title_Inverse = 2131886120;
        public static final int Base_TextAppearance_AppCompat_Tooltip = 2131886121;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131886122;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131886123;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131886124;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title = 2131886125;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131886126;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131886127;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Title = 2131886128;
        public static final int Base_TextAppearance_AppCompat_Widget_Button = 2131886129;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 2131886130;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Colored = 2131886131;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Inverse = 2131886132;
        public static final int Base_TextAppearance_AppCompat_Widget_DropDownItem = 2131886133;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Header = 2131886134;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131886135;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131886136;
        public static final int Base_TextAppearance_AppCompat_Widget_Switch = 2131886137;
        public static final int Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2131886138;
        public static final int Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131886139;
        public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131886140;
        public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Title = 2131886141;
        /**
         * The seven Base_ThemeOverlay_ fields (2131886156 to 2131886162) are declared before the
         * Base_Theme_ fields, whose values are lower, from 2131886142 to 2131886155. The overlays
         * therefore follow the themes numerically while preceding them in the source.
         */
        public static final int Base_ThemeOverlay_AppCompat = 2131886156;
        public static final int Base_ThemeOverlay_AppCompat_ActionBar = 2131886157;
        public static final int Base_ThemeOverlay_AppCompat_Dark = 2131886158;
        public static final int Base_ThemeOverlay_AppCompat_Dark_ActionBar = 2131886159;
        public static final int Base_ThemeOverlay_AppCompat_Dialog = 2131886160;
        public static final int Base_ThemeOverlay_AppCompat_Dialog_Alert = 2131886161;
        public static final int Base_ThemeOverlay_AppCompat_Light = 2131886162;
        public static final int Base_Theme_AppCompat = 2131886142;
        public static final int Base_Theme_AppCompat_CompactMenu = 2131886143;
        public static final int Base_Theme_AppCompat_Dialog = 2131886144;
        /**
         * Base_Theme_AppCompat_DialogWhenLarge is 2131886148, yet it is declared before
         * Dialog_Alert (2131886145), Dialog_FixedSize (2131886146) and Dialog_MinWidth
         * (2131886147). The Light variants below repeat this, with 2131886155 declared before
         * 2131886152 to 2131886154.
         */
        public static final int Base_Theme_AppCompat_DialogWhenLarge = 2131886148;
        public static final int Base_Theme_AppCompat_Dialog_Alert = 2131886145;
        public static final int Base_Theme_AppCompat_Dialog_FixedSize = 2131886146;
        public static final int Base_Theme_AppCompat_Dialog_MinWidth = 2131886147;
        public static final int Base_Theme_AppCompat_Light = 2131886149;
        public static final int Base_Theme_AppCompat_Light_DarkActionBar = 2131886150;
        public static final int Base_Theme_AppCompat_Light_Dialog = 2131886151;
        public static final int Base_Theme_AppCompat_Light_DialogWhenLarge = 2131886155;
        public static final int Base_Theme_AppCompat_Light_Dialog_Alert = 2131886152;
        public static final int Base_Theme_AppCompat_Light_Dialog_FixedSize = 2131886153;
        public static final int Base_Theme_AppCompat_Light_Dialog_MinWidth = 2131886154;
        /**
         * From here to Base_V7_Widget_AppCompat_Toolbar, the values cover 2131886163 to 2131886190
         * without a gap, and the V7 entries, declared last, hold the highest of them. In each of
         * the V11, V21 and V7 groups, the ThemeOverlay field is declared first yet holds a larger
         * value than the Theme fields after it.
         */
        public static final int Base_V11_ThemeOverlay_AppCompat_Dialog = 2131886165;
        public static final int Base_V11_Theme_AppCompat_Dialog = 2131886163;
        public static final int Base_V11_Theme_AppCompat_Light_Dialog = 2131886164;
        public static final int Base_V12_Widget_AppCompat_AutoCompleteTextView = 2131886166;
        public static final int Base_V12_Widget_AppCompat_EditText = 2131886167;
        public static final int Base_V14_Widget_Design_AppBarLayout = 2131886168;
        public static final int Base_V21_ThemeOverlay_AppCompat_Dialog = 2131886173;
        public static final int Base_V21_Theme_AppCompat = 2131886169;
        public static final int Base_V21_Theme_AppCompat_Dialog = 2131886170;
        public static final int Base_V21_Theme_AppCompat_Light = 2131886171;
        public static final int Base_V21_Theme_AppCompat_Light_Dialog = 2131886172;
        public static final int Base_V21_Widget_Design_AppBarLayout = 2131886174;
        public static final int Base_V22_Theme_AppCompat = 2131886175;
        public static final int Base_V22_Theme_AppCompat_Light = 2131886176;
        public static final int Base_V23_Theme_AppCompat = 2131886177;
        public static final int Base_V23_Theme_AppCompat_Light = 2131886178;
        public static final int Base_V26_Theme_AppCompat = 2131886179;
        public static final int Base_V26_Theme_AppCompat_Light = 2131886180;
        public static final int Base_V26_Widget_AppCompat_Toolbar = 2131886181;
        public static final int Base_V26_Widget_Design_AppBarLayout = 2131886182;
        public static final int Base_V7_ThemeOverlay_AppCompat_Dialog = 2131886187;
        public static final int Base_V7_Theme_AppCompat = 2131886183;
        public static final int Base_V7_Theme_AppCompat_Dialog = 2131886184;
        public static final int Base_V7_Theme_AppCompat_Light = 2131886185;
        public static final int Base_V7_Theme_AppCompat_Light_Dialog = 2131886186;
        public static final int Base_V7_Widget_AppCompat_AutoCompleteTextView = 2131886188;
        public static final int Base_V7_Widget_AppCompat_EditText = 2131886189;
        public static final int Base_V7_Widget_AppCompat_Toolbar = 2131886190;
        public static final int Base_Widget_AppCompat_ActionBar = 2131886191;
        public static final int Base_Widget_AppCompat_ActionBar_Solid = 2131886192;
        public static final int Base_Widget_AppCompat_ActionBar_TabBar = 2131886193;
        public static final int Base_Widget_AppCompat_ActionBar_TabText = 2131886194;
        public static final int Base_Widget_AppCompat_ActionBar_TabView = 2131886195;
        public static final int Base_Widget_AppCompat_ActionButton = 2131886196;
        public static final int Base_Widget_AppCompat_ActionButton_CloseMode = 2131886197;
        public static final int Base_Widget_AppCompat_ActionButton_Overflow = 2131886198;
        public static final int Base_Widget_AppCompat_ActionMode = 2131886199;
        public static final int Base_Widget_AppCompat_ActivityChooserView = 2131886200;
        public static final int Base_Widget_AppCompat_AutoCompleteTextView = 2131886201;
        public static final int Base_Widget_AppCompat_Button = 2131886202;
        /**
         * Base_Widget_AppCompat_ButtonBar (2131886208) and its AlertDialog variant (2131886209)
         * are declared before the Button_Borderless to Button_Small fields, which hold 2131886203
         * to 2131886207.
         */
        public static final int Base_Widget_AppCompat_ButtonBar = 2131886208;
        public static final int Base_Widget_AppCompat_ButtonBar_AlertDialog = 2131886209;
        public static final int Base_Widget_AppCompat_Button_Borderless = 2131886203;
        public static final int Base_Widget_AppCompat_Button_Borderless_Colored = 2131886204;
        public static final int Base_Widget_AppCompat_Button_ButtonBar_AlertDialog = 2131886205;
        public static final int Base_Widget_AppCompat_Button_Colored = 2131886206;
        public static final int Base_Widget_AppCompat_Button_Small = 2131886207;
        public static final int Base_Widget_AppCompat_CompoundButton_CheckBox = 2131886210;
        public static final int Base_Widget_AppCompat_CompoundButton_RadioButton = 2131886211;
        public static final int Base_Widget_AppCompat_CompoundButton_Switch = 2131886212;
        public static final int Base_Widget_AppCompat_DrawerArrowToggle = 2131886213;
        public static final int Base_Widget_AppCompat_DrawerArrowToggle_Common = 2131886214;
        public static final int Base_Widget_AppCompat_DropDownItem_Spinner = 2131886215;
        public static final int Base_Widget_AppCompat_EditText = 2131886216;
        public static final int Base_Widget_AppCompat_ImageButton = 2131886217;
        public static final int Base_Widget_AppCompat_Light_ActionBar = 2131886218;
        public static final int Base_Widget_AppCompat_Light_ActionBar_Solid = 2131886219;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabBar = 2131886220;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabText = 2131886221;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131886222;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabView = 2131886223;
        public static final int Base_Widget_AppCompat_Light_PopupMenu = 2131886224;
        public static final int Base_Widget_AppCompat_Light_PopupMenu_Overflow = 2131886225;
        public static final int Base_Widget_AppCompat_ListMenuView = 2131886226;
        public static final int Base_Widget_AppCompat_ListPopupWindow = 2131886227;
        public static final int Base_Widget_AppCompat_ListView = 2131886228;
        public static final int Base_Widget_AppCompat_ListView_DropDown = 2131886229;
        public static final int Base_Widget_AppCompat_ListView_Menu = 2131886230;
        public static final int Base_Widget_AppCompat_PopupMenu = 2131886231;
        public static final int Base_Widget_AppCompat_PopupMenu_Overflow = 2131886232;
        public static final int Base_Widget_AppCompat_PopupWindow = 2131886233;
        public static final int Base_Widget_AppCompat_ProgressBar = 2131886234;
        public static final int Base_Widget_AppCompat_ProgressBar_Horizontal = 2131886235;
        public static final int Base_Widget_AppCompat_RatingBar = 2131886236;
        public static final int Base_Widget_AppCompat_RatingBar_Indicator = 2131886237;
        public static final int Base_Widget_AppCompat_RatingBar_Small = 2131886238;
        public static final int Base_Widget_AppCompat_SearchView = 2131886239;
        public static final int Base_Widget_AppCompat_SearchView_ActionBar = 2131886240;
        public static final int Base_Widget_AppCompat_SeekBar = 2131886241;
        public static final int Base_Widget_AppCompat_SeekBar_Discrete = 2131886242;
        public static final int Base_Widget_AppCompat_Spinner = 2131886243;
        public static final int Base_Widget_AppCompat_Spinner_Underlined = 2131886244;
        public static final int Base_Widget_AppCompat_TextView_SpinnerItem = 2131886245;
        public static final int Base_Widget_AppCompat_Toolbar = 2131886246;
        public static final int Base_Widget_AppCompat_Toolbar_Button_Navigation = 2131886247;
        public static final int Base_Widget_Design_AppBarLayout = 2131886248;
        public static final int Base_Widget_Design_TabLayout = 2131886249;
        /**
         * CardView, CardView_Dark and CardView_Light are 2131886251 to 2131886253, while
         * Base_CardView is 2131886091. The value 2131886250, between Base_Widget_Design_TabLayout
         * (2131886249) and CardView, matches no field here.
         */
        public static final int CardView = 2131886251;
        public static final int CardView_Dark = 2131886252;
        public static final int CardView_Light = 2131886253;
        /**
         * CastExpandedController, CastIntroOverlay, CastMiniController and CustomCastTheme take
         * 2131886254 to 2131886257, after which LyricsText jumps to 2131886265.
         */
        public static final int CastExpandedController = 2131886254;
        public static final int CastIntroOverlay = 2131886255;
        public static final int CastMiniController = 2131886256;
        public static final int CustomCastTheme = 2131886257;
        /**
         * The LyricsText styles span 2131886265 to 2131886271. LyricsText_Floating_Highlighted
         * (2131886268) is declared after LyricsText_FloatingComponent_Highlighted (2131886270),
         * and LyricsText_Highlighted holds the top of the range. LyricsToolbarButton and
         * LyricsToolbarButton_Highlight continue at 2131886272 and 2131886273.
         */
        public static final int LyricsText = 2131886265;
        public static final int LyricsText_Edit = 2131886266;
        public static final int LyricsText_Floating = 2131886267;
        public static final int LyricsText_FloatingComponent = 2131886269;
        public static final int LyricsText_FloatingComponent_Highlighted = 2131886270;
        public static final int LyricsText_Floating_Highlighted = 2131886268;
        public static final int LyricsText_Highlighted = 2131886271;
        public static final int LyricsToolbarButton = 2131886272;
        public static final int LyricsToolbarButton_Highlight = 2131886273;
        /**
         * PermissionsActivityStyle (2131886274) precedes the Platform_ styles, which run from
         * 2131886275 to 2131886288 without a gap.
         */
        public static final int PermissionsActivityStyle = 2131886274;
        public static final int Platform_AppCompat = 2131886275;
        public static final int Platform_AppCompat_Light = 2131886276;
        public static final int Platform_ThemeOverlay_AppCompat = 2131886277;
        public static final int Platform_ThemeOverlay_AppCompat_Dark = 2131886278;
        public static final int Platform_ThemeOverlay_AppCompat_Light = 2131886279;
        public static final int Platform_V11_AppCompat = 2131886280;
        public static final int Platform_V11_AppCompat_Light = 2131886281;
        public static final int Platform_V14_AppCompat = 2131886282;
        public static final int Platform_V14_AppCompat_Light = 2131886283;
        public static final int Platform_V21_AppCompat = 2131886284;
        public static final int Platform_V21_AppCompat_Light = 2131886285;
        public static final int Platform_V25_AppCompat = 2131886286;
        public static final int Platform_V25_AppCompat_Light = 2131886287;
        public static final int Platform_Widget_AppCompat_Spinner = 2131886288;
        /**
         * The RtlOverlay_ and RtlUnderlay_ styles cover 2131886289 to 2131886302.
         * RtlOverlay_Widget_AppCompat_SearchView_MagIcon (2131886300) is declared ahead of the
         * Search_DropDown fields, which hold 2131886295 to 2131886299.
         */
        public static final int RtlOverlay_DialogWindowTitle_AppCompat = 2131886289;
        public static final int RtlOverlay_Widget_AppCompat_ActionBar_TitleItem = 2131886290;
        public static final int RtlOverlay_Widget_AppCompat_DialogTitle_Icon = 2131886291;
        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem = 2131886292;
        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup = 2131886293;
        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Text = 2131886294;
        public static final int RtlOverlay_Widget_AppCompat_SearchView_MagIcon = 2131886300;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown = 2131886295;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1 = 2131886296;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2 = 2131886297;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Query = 2131886298;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Text = 2131886299;
        public static final int RtlUnderlay_Widget_AppCompat_ActionButton = 2131886301;
        public static final int RtlUnderlay_Widget_AppCompat_ActionButton_Overflow = 2131886302;
        /**
         * ShowcaseButton, ShowcaseView and ShowcaseView_Light are 2131886303 to 2131886305. The
         * TextAppearance_ run begins at the next value, 2131886306.
         */
        public static final int ShowcaseButton = 2131886303;
        public static final int ShowcaseView = 2131886304;
        public static final int ShowcaseView_Light = 2131886305;
        /**
         * The TextAppearance_ styles run from 2131886306 to 2131886384 without a gap, then skip to
         * TextAppearance_ShowcaseView_Detail at 2131886412. The values 2131886385 to 2131886411
         * match no field in this holder.
         */
        public static final int TextAppearance_AppCompat = 2131886306;
        public static final int TextAppearance_AppCompat_Body1 = 2131886307;
        public static final int TextAppearance_AppCompat_Body2 = 2131886308;
        public static final int TextAppearance_AppCompat_Button = 2131886309;
        public static final int TextAppearance_AppCompat_Caption = 2131886310;
        public static final int TextAppearance_AppCompat_Display1 = 2131886311;
        public static final int TextAppearance_AppCompat_Display2 = 2131886312;
        public static final int TextAppearance_AppCompat_Display3 = 2131886313;
        public static final int TextAppearance_AppCompat_Display4 = 2131886314;
        public static final int TextAppearance_AppCompat_Headline = 2131886315;
        public static final int TextAppearance_AppCompat_Inverse = 2131886316;
        public static final int TextAppearance_AppCompat_Large = 2131886317;
        public static final int TextAppearance_AppCompat_Large_Inverse = 2131886318;
        public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle = 2131886319;
        public static final int TextAppearance_AppCompat_Light_SearchResult_Title = 2131886320;
        public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131886321;
        public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131886322;
        public static final int TextAppearance_AppCompat_Medium = 2131886323;
        public static final int TextAppearance_AppCompat_Medium_Inverse = 2131886324;
        public static final int TextAppearance_AppCompat_Menu = 2131886325;
        public static final int TextAppearance_AppCompat_Notification = 2131886326;
        public static final int TextAppearance_AppCompat_Notification_Info = 2131886327;
        public static final int TextAppearance_AppCompat_Notification_Info_Media = 2131886328;
        public static final int TextAppearance_AppCompat_Notification_Line2 = 2131886329;
        public static final int TextAppearance_AppCompat_Notification_Line2_Media = 2131886330;
        public static final int TextAppearance_AppCompat_Notification_Media = 2131886331;
        public static final int TextAppearance_AppCompat_Notification_Time = 2131886332;
        public static final int TextAppearance_AppCompat_Notification_Time_Media = 2131886333;
        public static final int TextAppearance_AppCompat_Notification_Title = 2131886334;
        public static final int TextAppearance_AppCompat_Notification_Title_Media = 2131886335;
        public static final int TextAppearance_AppCompat_SearchResult_Subtitle = 2131886336;
        public static final int TextAppearance_AppCompat_SearchResult_Title = 2131886337;
        public static final int TextAppearance_AppCompat_Small = 2131886338;
        public static final int TextAppearance_AppCompat_Small_Inverse = 2131886339;
        public static final int TextAppearance_AppCompat_Subhead = 2131886340;
        public static final int TextAppearance_AppCompat_Subhead_Inverse = 2131886341;
        public static final int TextAppearance_AppCompat_Title = 2131886342;
        public static final int TextAppearance_AppCompat_Title_Inverse = 2131886343;
        public static final int TextAppearance_AppCompat_Tooltip = 2131886344;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131886345;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131886346;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131886347;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = 2131886348;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131886349;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131886350;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = 2131886351;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Title = 2131886352;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = 2131886353;
        public static final int TextAppearance_AppCompat_Widget_Button = 2131886354;
        public static final int TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 2131886355;
        public static final int TextAppearance_AppCompat_Widget_Button_Colored = 2131886356;
        public static final int TextAppearance_AppCompat_Widget_Button_Inverse = 2131886357;
        public static final int TextAppearance_AppCompat_Widget_DropDownItem = 2131886358;
        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Header = 2131886359;
        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131886360;
        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131886361;
        public static final int TextAppearance_AppCompat_Widget_Switch = 2131886362;
        public static final int TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2131886363;
        public static final int TextAppearance_CastIntroOverlay_Button = 2131886364;
        public static final int TextAppearance_CastIntroOverlay_Title = 2131886365;
        public static final int TextAppearance_CastMiniController_Subtitle = 2131886366;
        public static final int TextAppearance_CastMiniController_Title = 2131886367;
        public static final int TextAppearance_Compat_Notification = 2131886368;
        public static final int TextAppearance_Compat_Notification_Info = 2131886369;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131886370;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886371;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131886372;
        public static final int TextAppearance_Compat_Notification_Media = 2131886373;
        public static final int TextAppearance_Compat_Notification_Time = 2131886374;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131886375;
        public static final int TextAppearance_Compat_Notification_Title = 2131886376;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131886377;
        public static final int TextAppearance_Design_CollapsingToolbar_Expanded = 2131886378;
        public static final int TextAppearance_Design_Counter = 2131886379;
        public static final int TextAppearance_Design_Counter_Overflow = 2131886380;
        public static final int TextAppearance_Design_Error = 2131886381;
        public static final int TextAppearance_Design_Hint = 2131886382;
        public static final int TextAppearance_Design_Snackbar_Message = 2131886383;
        public static final int TextAppearance_Design_Tab = 2131886384;
        /**
         * The four TextAppearance_ShowcaseView_ styles take 2131886412 to 2131886415, and the
         * TextAppearance_Widget_ styles continue to 2131886418.
         */
        public static final int TextAppearance_ShowcaseView_Detail = 2131886412;
        public static final int TextAppearance_ShowcaseView_Detail_Light = 2131886413;
        public static final int TextAppearance_ShowcaseView_Title = 2131886414;
        public static final int TextAppearance_ShowcaseView_Title_Light = 2131886415;
        public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131886416;
        public static final int TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131886417;
        public static final int TextAppearance_Widget_AppCompat_Toolbar_Title = 2131886418;
        /**
         * The ThemeOverlay_AppCompat_ styles hold 2131886463 to 2131886469 but are declared before
         * the Theme_ styles, which start lower, at 2131886419. Theme_Design_NoActionBar ends that
         * Theme_ run at 2131886445.
         */
        public static final int ThemeOverlay_AppCompat = 2131886463;
        public static final int ThemeOverlay_AppCompat_ActionBar = 2131886464;
        public static final int ThemeOverlay_AppCompat_Dark = 2131886465;
        public static final int ThemeOverlay_AppCompat_Dark_ActionBar = 2131886466;
        public static final int ThemeOverlay_AppCompat_Dialog = 2131886467;
        public static final int ThemeOverlay_AppCompat_Dialog_Alert = 2131886468;
        public static final int ThemeOverlay_AppCompat_Light = 2131886469;
        public static final int Theme_AppCompat = 2131886419;
        public static final int Theme_AppCompat_CompactMenu = 2131886420;
        public static final int Theme_AppCompat_DayNight = 2131886421;
        public static final int Theme_AppCompat_DayNight_DarkActionBar = 2131886422;
        public static final int Theme_AppCompat_DayNight_Dialog = 2131886423;
        /**
         * Theme_AppCompat_DayNight_DialogWhenLarge (2131886426) is declared before
         * DayNight_Dialog_Alert (2131886424) and DayNight_Dialog_MinWidth (2131886425), the same
         * pattern seen in the Base_ themes.
         */
        public static final int Theme_AppCompat_DayNight_DialogWhenLarge = 2131886426;
        public static final int Theme_AppCompat_DayNight_Dialog_Alert = 2131886424;
        public static final int Theme_AppCompat_DayNight_Dialog_MinWidth = 2131886425;
        public static final int Theme_AppCompat_DayNight_NoActionBar = 2131886427;
        public static final int Theme_AppCompat_Dialog = 2131886428;
        public static final int Theme_AppCompat_DialogWhenLarge = 2131886431;
        public static final int Theme_AppCompat_Dialog_Alert = 2131886429;
        public static final int Theme_AppCompat_Dialog_MinWidth = 2131886430;
        public static final int Theme_AppCompat_Light = 2131886432;
        public static final int Theme_AppCompat_Light_DarkActionBar = 2131886433;
        public static final int Theme_AppCompat_Light_Dialog = 2131886434;
        public static final int Theme_AppCompat_Light_DialogWhenLarge = 2131886437;
        public static final int Theme_AppCompat_Light_Dialog_Alert = 2131886435;
        public static final int Theme_AppCompat_Light_Dialog_MinWidth = 2131886436;
        public static final int Theme_AppCompat_Light_NoActionBar = 2131886438;
        public static final int Theme_AppCompat_NoActionBar = 2131886439;
        public static final int Theme_Design = 2131886440;
        public static final int Theme_Design_BottomSheetDialog = 2131886441;
        public static final int Theme_Design_Light = 2131886442;
        public static final int Theme_Design_Light_BottomSheetDialog = 2131886443;
        public static final int Theme_Design_Light_NoActionBar = 2131886444;
        public static final int Theme_Design_NoActionBar = 2131886445;
        /**
         * In numeric order, the styles after Theme_IAPTheme (2131886446) are the ThemeOverlay_ run
         * at 2131886463 to 2131886469, then TutorialTheme at 2131886472, then
         * Widget_AppCompat_ActionBar at 2131886477.
         */
        public static final int Theme_IAPTheme = 2131886446;
        /**
         * TutorialTheme is the only blank field in this holder and gets 2131886472 in the static
         * block at the end. Because it is not a constant, it cannot be an annotation element value
         * or a case label, and the first read of it initializes R2.Style. Every other style is
         * embedded in callers at compile time.
         */
        public static final int TutorialTheme;
        /**
         * The Widget_AppCompat_ styles run from 2131886477 to 2131886548, and the Widget_Compat_
         * and Widget_Design_ ones continue to 2131886561 without a gap. The ButtonBar entries
         * (2131886494 and 2131886495) are again declared before Button_Borderless to Button_Small
         * (2131886489 to 2131886493).
         */
        public static final int Widget_AppCompat_ActionBar = 2131886477;
        public static final int Widget_AppCompat_ActionBar_Solid = 2131886478;
        public static final int Widget_AppCompat_ActionBar_TabBar = 2131886479;
        public static final int Widget_AppCompat_ActionBar_TabText = 2131886480;
        public static final int Widget_AppCompat_ActionBar_TabView = 2131886481;
        public static final int Widget_AppCompat_ActionButton = 2131886482;
        public static final int Widget_AppCompat_ActionButton_CloseMode = 2131886483;
        public static final int Widget_AppCompat_ActionButton_Overflow = 2131886484;
        public static final int Widget_AppCompat_ActionMode = 2131886485;
        public static final int Widget_AppCompat_ActivityChooserView = 2131886486;
        public static final int Widget_AppCompat_AutoCompleteTextView = 2131886487;
        public static final int Widget_AppCompat_Button = 2131886488;
        public static final int Widget_AppCompat_ButtonBar = 2131886494;
        public static final int Widget_AppCompat_ButtonBar_AlertDialog = 2131886495;
        public static final int Widget_AppCompat_Button_Borderless = 2131886489;
        public static final int Widget_AppCompat_Button_Borderless_Colored = 2131886490;
        public static final int Widget_AppCompat_Button_ButtonBar_AlertDialog = 2131886491;
        public static final int Widget_AppCompat_Button_Colored = 2131886492;
        public static final int Widget_AppCompat_Button_Small = 2131886493;
        public static final int Widget_AppCompat_CompoundButton_CheckBox = 2131886496;
        public static final int Widget_AppCompat_CompoundButton_RadioButton = 2131886497;
        public static final int Widget_AppCompat_CompoundButton_Switch = 2131886498;
        public static final int Widget_AppCompat_DrawerArrowToggle = 2131886499;
        public static final int Widget_AppCompat_DropDownItem_Spinner = 2131886500;
        public static final int Widget_AppCompat_EditText = 2131886501;
        public static final int Widget_AppCompat_ImageButton = 2131886502;
        public static final int Widget_AppCompat_Light_ActionBar = 2131886503;
        public static final int Widget_AppCompat_Light_ActionBar_Solid = 2131886504;
        public static final int Widget_AppCompat_Light_ActionBar_Solid_Inverse = 2131886505;
        public static final int Widget_AppCompat_Light_ActionBar_TabBar = 2131886506;
        public static final int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = 2131886507;
        public static final int Widget_AppCompat_Light_ActionBar_TabText = 2131886508;
        public static final int Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131886509;
        public static final int Widget_AppCompat_Light_ActionBar_TabView = 2131886510;
        public static final int Widget_AppCompat_Light_ActionBar_TabView_Inverse = 2131886511;
        public static final int Widget_AppCompat_Light_ActionButton = 2131886512;
        public static final int Widget_AppCompat_Light_ActionButton_CloseMode = 2131886513;
        public static final int Widget_AppCompat_Light_ActionButton_Overflow = 2131886514;
        public static final int Widget_AppCompat_Light_ActionMode_Inverse = 2131886515;
        public static final int Widget_AppCompat_Light_ActivityChooserView = 2131886516;
        public static final int Widget_AppCompat_Light_AutoCompleteTextView = 2131886517;
        public static final int Widget_AppCompat_Light_DropDownItem_Spinner = 2131886518;
        public static final int Widget_AppCompat_Light_ListPopupWindow = 2131886519;
        public static final int Widget_AppCompat_Light_ListView_DropDown = 2131886520;
        public static final int Widget_AppCompat_Light_PopupMenu = 2131886521;
        public static final int Widget_AppCompat_Light_PopupMenu_Overflow = 2131886522;
        public static final int Widget_AppCompat_Light_SearchView = 2131886523;
        public static final int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = 2131886524;
        public static final int Widget_AppCompat_ListMenuView = 2131886525;
        public static final int Widget_AppCompat_ListPopupWindow = 2131886526;
        public static final int Widget_AppCompat_ListView = 2131886527;
        public static final int Widget_AppCompat_ListView_DropDown = 2131886528;
        public static final int Widget_AppCompat_ListView_Menu = 2131886529;
        public static final int Widget_AppCompat_PopupMenu = 2131886530;
        public static final int Widget_AppCompat_PopupMenu_Overflow = 2131886531;
        public static final int Widget_AppCompat_PopupWindow = 2131886532;
        public static final int Widget_AppCompat_ProgressBar = 2131886533;
        public static final int Widget_AppCompat_ProgressBar_Horizontal = 2131886534;
        public static final int Widget_AppCompat_RatingBar = 2131886535;
        public static final int Widget_AppCompat_RatingBar_Indicator = 2131886536;
        public static final int Widget_AppCompat_RatingBar_Small = 2131886537;
        public static final int Widget_AppCompat_SearchView = 2131886538;
        public static final int Widget_AppCompat_SearchView_ActionBar = 2131886539;
        public static final int Widget_AppCompat_SeekBar = 2131886540;
        public static final int Widget_AppCompat_SeekBar_Discrete = 2131886541;
        public static final int Widget_AppCompat_Spinner = 2131886542;
        public static final int Widget_AppCompat_Spinner_DropDown = 2131886543;
        public static final int Widget_AppCompat_Spinner_DropDown_ActionBar = 2131886544;
        public static final int Widget_AppCompat_Spinner_Underlined = 2131886545;
        public static final int Widget_AppCompat_TextView_SpinnerItem = 2131886546;
        public static final int Widget_AppCompat_Toolbar = 2131886547;
        public static final int Widget_AppCompat_Toolbar_Button_Navigation = 2131886548;
        public static final int Widget_Compat_NotificationActionContainer = 2131886549;
        public static final int Widget_Compat_NotificationActionText = 2131886550;
        public static final int Widget_Design_AppBarLayout = 2131886551;
        public static final int Widget_Design_BottomNavigationView = 2131886552;
        public static final int Widget_Design_BottomSheet_Modal = 2131886553;
        public static final int Widget_Design_CollapsingToolbar = 2131886554;
        public static final int Widget_Design_CoordinatorLayout = 2131886555;
        public static final int Widget_Design_FloatingActionButton = 2131886556;
        public static final int Widget_Design_NavigationView = 2131886557;
        public static final int Widget_Design_ScrimInsetsFrameLayout = 2131886558;
        public static final int Widget_Design_Snackbar = 2131886559;
        public static final int Widget_Design_TabLayout = 2131886560;
        public static final int Widget_Design_TextInputLayout = 2131886561;
        /**
         * fentator_ads_container and fentator_ads_text are 2131886640 and 2131886641, the highest
         * style values apart from fentator_ads_title at 2131886642. After
         * Widget_Design_TextInputLayout (2131886561), the next value used is 2131886640, a step of
         * 79.
         */
        public static final int fentator_ads_container = 2131886640;
        public static final int fentator_ads_text = 2131886641;
        /**
         * Id.fentator_ads_title shares this name with value 2131362343. Always write the
         * enclosing class when using either one.
         */
        public static final int fentator_ads_title = 2131886642;

        static {
            // Assigns the one blank style field and runs once, when R2.Style is first initialized.
            // It is the only statement in the block, so removing it without giving TutorialTheme
            // an initializer would be a compile error.
            TutorialTheme = 2131886472;
        }
    }
}
