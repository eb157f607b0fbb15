package info.done.nios4;

// The nested dimen class holds dimension resource identifiers.
public final class R2 {
    /**
     * Every field is a static final int set from a literal, so each is a constant expression. That
     * lets the names appear as switch case labels and annotation element values. It also means
     * code that uses them takes the number when that code is compiled, so a changed value reaches
     * other classes only once they are rebuilt.
     */
    public static final class dimen {
        /**
         * The first value is 2145, which is 0x861 as the trailing comment shows. Each later field
         * is the one before it plus one.
         */
        public static final int abc_text_size_display_1_material = 2145; // 0x861
        public static final int abc_text_size_display_2_material = 2146; // 0x862
        public static final int abc_text_size_display_3_material = 2147; // 0x863
        public static final int abc_text_size_display_4_material = 2148; // 0x864
        public static final int abc_text_size_headline_material = 2149; // 0x865
        public static final int abc_text_size_large_material = 2150; // 0x866
        public static final int abc_text_size_medium_material = 2151; // 0x867
        public static final int abc_text_size_menu_header_material = 2152; // 0x868
        public static final int abc_text_size_menu_material = 2153; // 0x869
        public static final int abc_text_size_small_material = 2154; // 0x86a
        public static final int abc_text_size_subhead_material = 2155; // 0x86b
        public static final int abc_text_size_subtitle_material_toolbar = 2156; // 0x86c
        public static final int abc_text_size_title_material = 2157; // 0x86d
        public static final int abc_text_size_title_material_toolbar = 2158; // 0x86e
        /**
         * This name is not an abc_ name, so it sorts after the abc_text_size_* run, which ends at
         * 2158 (0x86e). It takes the next number, 2159 (0x86f).
         */
        public static final int accent_button_radius = 2159; // 0x86f
        public static final int action_bar_size = 2160; // 0x870
        public static final int agenda_day_border = 2161; // 0x871
        public static final int agenda_day_evento_height = 2162; // 0x872
        public static final int agenda_day_evento_margin = 2163; // 0x873
        public static final int agenda_day_evento_text_size = 2164; // 0x874
        public static final int agenda_day_max_height = 2165; // 0x875
        public static final int agenda_day_min_height = 2166; // 0x876
        public static final int agenda_day_number_height = 2167; // 0x877
        public static final int agenda_day_number_text_size = 2168; // 0x878
        public static final int agenda_day_padding = 2169; // 0x879
        public static final int agenda_month_name_height = 2170; // 0x87a
        public static final int agenda_multi_header_text_size = 2171; // 0x87b
        public static final int agenda_multi_header_text_size_small = 2172; // 0x87c
        public static final int agenda_weekday_height = 2173; // 0x87d
        public static final int albero_nodo_padding = 2174; // 0x87e
        public static final int appcompat_dialog_background_inset = 2175; // 0x87f
        public static final int barcode_popup_margin = 2176; // 0x880
        public static final int barcode_popup_max_size = 2177; // 0x881
        public static final int bottom_sheet_size = 2178; // 0x882
        public static final int cardview_compat_inset_shadow = 2179; // 0x883
        public static final int cardview_default_elevation = 2180; // 0x884
        public static final int cardview_default_radius = 2181; // 0x885
        public static final int cart_popup_default_padding = 2182; // 0x886
        public static final int cart_popup_image_thumb_size = 2183; // 0x887
        public static final int cart_popup_item_height_min = 2184; // 0x888
        public static final int cart_popup_item_image_size = 2185; // 0x889
        public static final int cart_popup_width = 2186; // 0x88a
        public static final int clock_face_margin_start = 2187; // 0x88b
        /**
         * The double underscore is part of the name as written. Code must refer to it with both
         * underscores.
         */
        public static final int colorpickerview__dialog_preview_height = 2188; // 0x88c
        public static final int colorpickerview__dialog_preview_width = 2189; // 0x88d
        public static final int colorpickerview__required_padding = 2190; // 0x88e
        public static final int compat_button_inset_horizontal_material = 2191; // 0x88f
        public static final int compat_button_inset_vertical_material = 2192; // 0x890
        public static final int compat_button_padding_horizontal_material = 2193; // 0x891
        public static final int compat_button_padding_vertical_material = 2194; // 0x892
        public static final int compat_control_corner_material = 2195; // 0x893
        public static final int compat_notification_large_icon_max_height = 2196; // 0x894
        public static final int compat_notification_large_icon_max_width = 2197; // 0x895
        public static final int dashboard_chart_center_text_size_big = 2198; // 0x896
        public static final int dashboard_chart_center_text_size_small = 2199; // 0x897
        public static final int dashboard_chart_line_text_shadow_radius = 2200; // 0x898
        public static final int dashboard_chart_line_text_size = 2201; // 0x899
        public static final int dashboard_chart_pie_labels_spacing = 2202; // 0x89a
        public static final int dashboard_chart_pie_text_shadow_radius = 2203; // 0x89b
        public static final int dashboard_chart_pie_text_size = 2204; // 0x89c
        public static final int dashboard_indicatore_text_list_min_height = 2205; // 0x89d
        public static final int dashboard_indicatore_text_size = 2206; // 0x89e
        public static final int dashboard_widgets_padding = 2207; // 0x89f
        public static final int data_colonne_item_size_l_height = 2208; // 0x8a0
        public static final int data_colonne_item_size_l_width = 2209; // 0x8a1
        public static final int data_colonne_item_size_m_height = 2210; // 0x8a2
        public static final int data_colonne_item_size_m_width = 2211; // 0x8a3
        public static final int data_colonne_item_size_rect_width = 2212; // 0x8a4
        public static final int data_colonne_item_size_s_height = 2213; // 0x8a5
        public static final int data_colonne_item_size_s_width = 2214; // 0x8a6
        public static final int data_colonne_item_size_square_width = 2215; // 0x8a7
        public static final int data_colonne_item_size_xl_height = 2216; // 0x8a8
        public static final int data_colonne_item_size_xl_width = 2217; // 0x8a9
        public static final int data_colonne_item_spacing = 2218; // 0x8aa
        /**
         * The order compares character codes. '_' (0x5f) sorts before 'b' (0x62), so every
         * data_colonne_* name, ending at 0x8aa, comes before database_selection_button_radius at
         * 0x8ab.
         */
        public static final int database_selection_button_radius = 2219; // 0x8ab
        public static final int database_selection_popup_width = 2220; // 0x8ac
        public static final int datepicker_view_animator_height = 2221; // 0x8ad
        public static final int datepicker_year_label_height = 2222; // 0x8ae
        public static final int def_drawer_elevation = 2223; // 0x8af
        /**
         * Putting a new name in the middle while keeping both the name order and the gap-free
         * numbering means raising every later value by one. Here that would shift default_padding
         * from 0x8b1 to 0x8b2 and everything after it too.
         */
        public static final int default_dimension = 2224; // 0x8b0
        public static final int default_padding = 2225; // 0x8b1
        public static final int default_padding_vertical = 2226; // 0x8b2
        public static final int design_appbar_elevation = 2227; // 0x8b3
        public static final int design_bottom_navigation_active_item_max_width = 2228; // 0x8b4
        /**
         * From here on the values are written as hex literals instead of decimal with a hex
         * comment. The int is the same either way, and the sequence carries on without a break:
         * 2228 (0x8b4) + 1 = 2229 = 0x8b5.
         */
        public static final int design_bottom_navigation_active_item_min_width = 0x8b5;
        public static final int design_bottom_navigation_active_text_size = 0x8b6;
        public static final int design_bottom_navigation_elevation = 0x8b7;
        public static final int design_bottom_navigation_height = 0x8b8;
        public static final int design_bottom_navigation_icon_size = 0x8b9;
        public static final int design_bottom_navigation_item_max_width = 0x8ba;
        public static final int design_bottom_navigation_item_min_width = 0x8bb;
        public static final int design_bottom_navigation_label_padding = 0x8bc;
        public static final int design_bottom_navigation_margin = 0x8bd;
        public static final int design_bottom_navigation_shadow_height = 0x8be;
        public static final int design_bottom_navigation_text_size = 0x8bf;
        public static final int design_bottom_sheet_elevation = 0x8c0;
        public static final int design_bottom_sheet_modal_elevation = 0x8c1;
        public static final int design_bottom_sheet_peek_height_min = 0x8c2;
        public static final int design_fab_border_width = 0x8c3;
        public static final int design_fab_elevation = 0x8c4;
        public static final int design_fab_image_size = 0x8c5;
        public static final int design_fab_size_mini = 0x8c6;
        public static final int design_fab_size_normal = 0x8c7;
        public static final int design_fab_translation_z_hovered_focused = 0x8c8;
        public static final int design_fab_translation_z_pressed = 0x8c9;
        public static final int design_navigation_elevation = 0x8ca;
        public static final int design_navigation_icon_padding = 0x8cb;
        public static final int design_navigation_icon_size = 0x8cc;
        public static final int design_navigation_item_horizontal_padding = 0x8cd;
        public static final int design_navigation_item_icon_padding = 0x8ce;
        public static final int design_navigation_item_vertical_padding = 0x8cf;
        public static final int design_navigation_max_width = 0x8d0;
        public static final int design_navigation_padding_bottom = 0x8d1;
        public static final int design_navigation_separator_vertical_padding = 0x8d2;
        public static final int design_snackbar_action_inline_max_width = 0x8d3;
        public static final int design_snackbar_action_text_color_alpha = 0x8d4;
        public static final int design_snackbar_background_corner_radius = 0x8d5;
        public static final int design_snackbar_elevation = 0x8d6;
        public static final int design_snackbar_extra_spacing_horizontal = 0x8d7;
        public static final int design_snackbar_max_width = 0x8d8;
        public static final int design_snackbar_min_width = 0x8d9;
        public static final int design_snackbar_padding_horizontal = 0x8da;
        public static final int design_snackbar_padding_vertical = 0x8db;
        public static final int design_snackbar_padding_vertical_2lines = 0x8dc;
        public static final int design_snackbar_text_size = 0x8dd;
        public static final int design_tab_max_width = 0x8de;
        public static final int design_tab_scrollable_min_width = 0x8df;
        public static final int design_tab_text_size = 0x8e0;
        public static final int design_tab_text_size_2line = 0x8e1;
        public static final int design_textinput_caption_translate_y = 0x8e2;
        public static final int dettaglio_border = 0x8e3;
        public static final int dettaglio_campo_pulsante_min_height = 0x8e4;
        public static final int dettaglio_documento_righe_margin_bottom = 0x8e5;
        public static final int dettaglio_documento_righe_margin_top = 0x8e6;
        public static final int dettaglio_padding_horizontal = 0x8e7;
        public static final int dettaglio_padding_vertical = 0x8e8;
        public static final int dettaglio_text = 0x8e9;
        public static final int dettaglio_text_etichetta = 0x8ea;
        /**
         * These names end in "alpha" but sit in the same dimen class and the same number sequence
         * as the sizes around them. They are looked up by these int values like any other entry
         * here.
         */
        public static final int disabled_alpha_material_dark = 0x8eb;
        public static final int disabled_alpha_material_light = 0x8ec;
        public static final int document_toolbar_button_size = 0x8ed;
        public static final int document_toolbar_button_spacing = 0x8ee;
        public static final int document_toolbar_button_stroke_width = 0x8ef;
        public static final int drawer_size = 0x8f0;
        public static final int drawer_size_albero = 0x8f1;
        public static final int editor_divider = 0x8f2;
        public static final int editor_popup_max_height = 0x8f3;
        public static final int editor_popup_min_height = 0x8f4;
        public static final int editor_popup_width = 0x8f5;
        public static final int editor_view_default_padding = 0x8f6;
        public static final int exo_error_message_height = 0x8f7;
        public static final int exo_error_message_margin_bottom = 0x8f8;
        public static final int exo_error_message_text_padding_horizontal = 0x8f9;
        public static final int exo_error_message_text_padding_vertical = 0x8fa;
        public static final int exo_error_message_text_size = 0x8fb;
        public static final int exo_icon_horizontal_margin = 0x8fc;
        public static final int exo_icon_padding = 0x8fd;
        public static final int exo_icon_padding_bottom = 0x8fe;
        public static final int exo_icon_size = 0x8ff;
        public static final int exo_icon_text_size = 0x900;
        public static final int exo_media_button_height = 0x901;
        public static final int exo_media_button_width = 0x902;
        public static final int exo_setting_width = 0x903;
        /**
         * The same rule puts exo_setting_width (0x903) before every exo_settings_* name. At the
         * first point where the names differ, the '_' in "exo_setting_" sorts before the 's' in
         * "exo_settings".
         */
        public static final int exo_settings_height = 0x904;
        public static final int exo_settings_icon_size = 0x905;
        public static final int exo_settings_main_text_size = 0x906;
        public static final int exo_settings_offset = 0x907;
        public static final int exo_settings_sub_text_size = 0x908;
        public static final int exo_settings_text_height = 0x909;
        public static final int exo_small_icon_height = 0x90a;
        public static final int exo_small_icon_horizontal_margin = 0x90b;
        public static final int exo_small_icon_padding_horizontal = 0x90c;
        public static final int exo_small_icon_padding_vertical = 0x90d;
        public static final int exo_small_icon_width = 0x90e;
        public static final int exo_styled_bottom_bar_height = 0x90f;
        public static final int exo_styled_bottom_bar_margin_top = 0x910;
        public static final int exo_styled_bottom_bar_time_padding = 0x911;
        public static final int exo_styled_controls_padding = 0x912;
        public static final int exo_styled_minimal_controls_margin_bottom = 0x913;
        public static final int exo_styled_progress_bar_height = 0x914;
        public static final int exo_styled_progress_dragged_thumb_size = 0x915;
        public static final int exo_styled_progress_enabled_thumb_size = 0x916;
        public static final int exo_styled_progress_layout_height = 0x917;
        public static final int exo_styled_progress_margin_bottom = 0x918;
        public static final int exo_styled_progress_touch_target_height = 0x919;
        public static final int fastscroll_default_thickness = 0x91a;
        public static final int fastscroll_margin = 0x91b;
        public static final int fastscroll_minimum_range = 0x91c;
        public static final int funnell_image_width = 0x91d;
        public static final int galleria_item_border_radius = 0x91e;
        public static final int galleria_item_spacing = 0x91f;
        public static final int galleria_item_width = 0x920;
        public static final int grid_cell_border = 0x921;
        public static final int grid_cell_check_width = 0x922;
        public static final int grid_cell_padding = 0x923;
        public static final int grid_cell_text = 0x924;
        public static final int grid_cell_text_header = 0x925;
        public static final int grid_preferences_drag_elevation = 0x926;
        public static final int grid_preferences_popup_width = 0x927;
        /**
         * The highlight_, hint_ and hint_pressed_ alpha entries follow the same name-sorted
         * numbering: 0x928 through 0x92e, seven consecutive values.
         */
        public static final int highlight_alpha_material_colored = 0x928;
        public static final int highlight_alpha_material_dark = 0x929;
        public static final int highlight_alpha_material_light = 0x92a;
        public static final int hint_alpha_material_dark = 0x92b;
        public static final int hint_alpha_material_light = 0x92c;
        public static final int hint_pressed_alpha_material_dark = 0x92d;
        public static final int hint_pressed_alpha_material_light = 0x92e;
        public static final int home_welcome_box_height_horizontal = 0x92f;
        public static final int home_welcome_box_image_height = 0x930;
        public static final int home_welcome_box_image_height_easy = 0x931;
        public static final int home_welcome_spacing = 0x932;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x933;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x934;
        public static final int item_touch_helper_swipe_escape_velocity = 0x935;
        public static final int list_divider = 0x936;
        public static final int list_index_bar_width = 0x937;
        public static final int list_index_border_radius = 0x938;
        public static final int list_index_margin = 0x939;
        public static final int m3_alert_dialog_action_bottom_padding = 0x93a;
        public static final int m3_alert_dialog_action_top_padding = 0x93b;
        public static final int m3_alert_dialog_corner_size = 0x93c;
        public static final int m3_alert_dialog_elevation = 0x93d;
        public static final int m3_alert_dialog_icon_margin = 0x93e;
        public static final int m3_alert_dialog_icon_size = 0x93f;
        public static final int m3_alert_dialog_title_bottom_margin = 0x940;
        public static final int m3_appbar_expanded_title_margin_bottom = 0x941;
        public static final int m3_appbar_expanded_title_margin_horizontal = 0x942;
        public static final int m3_appbar_scrim_height_trigger = 0x943;
        public static final int m3_appbar_scrim_height_trigger_large = 0x944;
        public static final int m3_appbar_scrim_height_trigger_medium = 0x945;
        public static final int m3_appbar_size_compact = 0x946;
        public static final int m3_appbar_size_large = 0x947;
        public static final int m3_appbar_size_medium = 0x948;
        public static final int m3_badge_horizontal_offset = 0x949;
        public static final int m3_badge_radius = 0x94a;
        public static final int m3_badge_vertical_offset = 0x94b;
        public static final int m3_badge_with_text_horizontal_offset = 0x94c;
        public static final int m3_badge_with_text_radius = 0x94d;
        public static final int m3_badge_with_text_vertical_offset = 0x94e;
        public static final int m3_bottom_nav_item_active_indicator_height = 0x94f;
        public static final int m3_bottom_nav_item_active_indicator_margin_horizontal = 0x950;
        public static final int m3_bottom_nav_item_active_indicator_width = 0x951;
        public static final int m3_bottom_nav_item_padding_bottom = 0x952;
        public static final int m3_bottom_nav_item_padding_top = 0x953;
        public static final int m3_bottom_nav_min_height = 0x954;
        public static final int m3_bottom_sheet_elevation = 0x955;
        public static final int m3_bottom_sheet_modal_elevation = 0x956;
        public static final int m3_bottomappbar_fab_cradle_margin = 0x957;
        public static final int m3_bottomappbar_fab_cradle_rounded_corner_radius = 0x958;
        public static final int m3_bottomappbar_fab_cradle_vertical_offset = 0x959;
        public static final int m3_btn_dialog_btn_min_width = 0x95a;
        public static final int m3_btn_dialog_btn_spacing = 0x95b;
        public static final int m3_btn_disabled_elevation = 0x95c;
        public static final int m3_btn_disabled_translation_z = 0x95d;
        public static final int m3_btn_elevated_btn_elevation = 0x95e;
        public static final int m3_btn_elevation = 0x95f;
        public static final int m3_btn_icon_btn_padding_left = 0x960;
        public static final int m3_btn_icon_btn_padding_right = 0x961;
        public static final int m3_btn_icon_only_default_padding = 0x962;
        public static final int m3_btn_icon_only_default_size = 0x963;
        public static final int m3_btn_icon_only_icon_padding = 0x964;
        public static final int m3_btn_icon_only_min_width = 0x965;
        public static final int m3_btn_inset = 0x966;
        public static final int m3_btn_max_width = 0x967;
        public static final int m3_btn_padding_bottom = 0x968;
        public static final int m3_btn_padding_left = 0x969;
        public static final int m3_btn_padding_right = 0x96a;
        public static final int m3_btn_padding_top = 0x96b;
        public static final int m3_btn_stroke_size = 0x96c;
        public static final int m3_btn_text_btn_icon_padding_left = 0x96d;
        public static final int m3_btn_text_btn_icon_padding_right = 0x96e;
        public static final int m3_btn_text_btn_padding_left = 0x96f;
        public static final int m3_btn_text_btn_padding_right = 0x970;
        public static final int m3_btn_translation_z_base = 0x971;
        public static final int m3_btn_translation_z_hovered = 0x972;
        public static final int m3_card_dragged_z = 0x973;
        public static final int m3_card_elevated_dragged_z = 0x974;
        public static final int m3_card_elevated_elevation = 0x975;
        public static final int m3_card_elevated_hovered_z = 0x976;
        public static final int m3_card_elevation = 0x977;
        public static final int m3_card_hovered_z = 0x978;
        public static final int m3_card_stroke_width = 0x979;
        public static final int m3_chip_checked_hovered_translation_z = 0x97a;
        public static final int m3_chip_corner_size = 0x97b;
        public static final int m3_chip_disabled_translation_z = 0x97c;
        public static final int m3_chip_dragged_translation_z = 0x97d;
        public static final int m3_chip_elevated_elevation = 0x97e;
        public static final int m3_chip_hovered_translation_z = 0x97f;
        public static final int m3_chip_icon_size = 0x980;
        public static final int m3_datepicker_elevation = 0x981;
        public static final int m3_divider_heavy_thickness = 0x982;
        public static final int m3_extended_fab_bottom_padding = 0x983;
        public static final int m3_extended_fab_end_padding = 0x984;
        public static final int m3_extended_fab_icon_padding = 0x985;
        public static final int m3_extended_fab_min_height = 0x986;
        public static final int m3_extended_fab_start_padding = 0x987;
        public static final int m3_extended_fab_top_padding = 0x988;
        public static final int m3_fab_border_width = 0x989;
        public static final int m3_fab_corner_size = 0x98a;
        public static final int m3_fab_translation_z_hovered_focused = 0x98b;
        public static final int m3_fab_translation_z_pressed = 0x98c;
        public static final int m3_large_fab_max_image_size = 0x98d;
        public static final int m3_large_fab_size = 0x98e;
        public static final int m3_menu_elevation = 0x98f;
        public static final int m3_navigation_drawer_layout_corner_size = 0x990;
        public static final int m3_navigation_item_horizontal_padding = 0x991;
        public static final int m3_navigation_item_icon_padding = 0x992;
        public static final int m3_navigation_item_shape_inset_bottom = 0x993;
        public static final int m3_navigation_item_shape_inset_end = 0x994;
        public static final int m3_navigation_item_shape_inset_start = 0x995;
        public static final int m3_navigation_item_shape_inset_top = 0x996;
        public static final int m3_navigation_item_vertical_padding = 0x997;
        public static final int m3_navigation_menu_divider_horizontal_padding = 0x998;
        public static final int m3_navigation_menu_headline_horizontal_padding = 0x999;
        public static final int m3_navigation_rail_default_width = 0x99a;
        public static final int m3_navigation_rail_item_active_indicator_height = 0x99b;
        public static final int m3_navigation_rail_item_active_indicator_margin_horizontal = 0x99c;
        public static final int m3_navigation_rail_item_active_indicator_width = 0x99d;
        public static final int m3_navigation_rail_item_min_height = 0x99e;
        public static final int m3_navigation_rail_item_padding_bottom = 0x99f;
        public static final int m3_navigation_rail_item_padding_top = 0x9a0;
        public static final int m3_ripple_default_alpha = 0x9a1;
        public static final int m3_ripple_focused_alpha = 0x9a2;
        public static final int m3_ripple_hovered_alpha = 0x9a3;
        public static final int m3_ripple_pressed_alpha = 0x9a4;
        public static final int m3_ripple_selectable_pressed_alpha = 0x9a5;
        public static final int m3_slider_thumb_elevation = 0x9a6;
        public static final int m3_snackbar_action_text_color_alpha = 0x9a7;
        public static final int m3_snackbar_margin = 0x9a8;
        /**
         * The six elevation levels take consecutive values 0x9a9 to 0x9ae. Level 0 has the lowest
         * number because "level0" sorts first.
         */
        public static final int m3_sys_elevation_level0 = 0x9a9;
        public static final int m3_sys_elevation_level1 = 0x9aa;
        public static final int m3_sys_elevation_level2 = 0x9ab;
        public static final int m3_sys_elevation_level3 = 0x9ac;
        public static final int m3_sys_elevation_level4 = 0x9ad;
        public static final int m3_sys_elevation_level5 = 0x9ae;
        /**
         * Each easing group lists control_x1, control_x2, control_y1 and control_y2 in that order,
         * because the names sort that way. Each group takes four consecutive values, so this group
         * spans 0x9af to 0x9b2.
         */
        public static final int m3_sys_motion_easing_emphasized_accelerate_control_x1 = 0x9af;
        public static final int m3_sys_motion_easing_emphasized_accelerate_control_x2 = 0x9b0;
        public static final int m3_sys_motion_easing_emphasized_accelerate_control_y1 = 0x9b1;
        public static final int m3_sys_motion_easing_emphasized_accelerate_control_y2 = 0x9b2;
        public static final int m3_sys_motion_easing_emphasized_decelerate_control_x1 = 0x9b3;
        public static final int m3_sys_motion_easing_emphasized_decelerate_control_x2 = 0x9b4;
        public static final int m3_sys_motion_easing_emphasized_decelerate_control_y1 = 0x9b5;
        public static final int m3_sys_motion_easing_emphasized_decelerate_control_y2 = 0x9b6;
        public static final int m3_sys_motion_easing_legacy_accelerate_control_x1 = 0x9b7;
        public static final int m3_sys_motion_easing_legacy_accelerate_control_x2 = 0x9b8;
        public static final int m3_sys_motion_easing_legacy_accelerate_control_y1 = 0x9b9;
        public static final int m3_sys_motion_easing_legacy_accelerate_control_y2 = 0x9ba;
        /**
         * The legacy_control_* names land between legacy_accelerate_* and legacy_decelerate_*
         * because 'c' sorts between 'a' and 'd'. That gives them 0x9bb to 0x9be.
         */
        public static final int m3_sys_motion_easing_legacy_control_x1 = 0x9bb;
        public static final int m3_sys_motion_easing_legacy_control_x2 = 0x9bc;
        public static final int m3_sys_motion_easing_legacy_control_y1 = 0x9bd;
        public static final int m3_sys_motion_easing_legacy_control_y2 = 0x9be;
        public static final int m3_sys_motion_easing_legacy_decelerate_control_x1 = 0x9bf;
        public static final int m3_sys_motion_easing_legacy_decelerate_control_x2 = 0x9c0;
        public static final int m3_sys_motion_easing_legacy_decelerate_control_y1 = 0x9c1;
        public static final int m3_sys_motion_easing_legacy_decelerate_control_y2 = 0x9c2;
        /**
         * The linear group follows the legacy groups because "lin" sorts after "leg". Its four
         * values are 0x9c3 to 0x9c6.
         */
        public static final int m3_sys_motion_easing_linear_control_x1 = 0x9c3;
        public static final int m3_sys_motion_easing_linear_control_x2 = 0x9c4;
        public static final int m3_sys_motion_easing_linear_control_y1 = 0x9c5;
        public static final int m3_sys_motion_easing_linear_control_y2 = 0x9c6;
        public static final int m3_sys_motion_easing_standard_accelerate_control_x1 = 0x9c7;
        public static final int m3_sys_motion_easing_standard_accelerate_control_x2 = 0x9c8;
        /**
         * This is the highest value in the class, 0x9c9 = 2505. A name sorting after it would take
         * 2506 (0x9ca).
         */
        public static final int m3_sys_motion_easing_standard_accelerate_control_y1 = 0x9c9;
    }
}
