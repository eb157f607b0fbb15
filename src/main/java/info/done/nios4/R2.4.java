package info.done.nios4;

/**
 * Resource ID constants, grouped by resource type.
 */
public final class R2 {
    /**
     * Each entry is a public static final int with a constant initializer, so it is a compile-time
     * constant. Java copies the number into every class that reads it, so after changing a value
     * here, every referencing class must be recompiled or it keeps using the old number. Being
     * constants, these can also serve as switch case labels and annotation element values, which
     * plain runtime lookups cannot.
     */
    public static final class styleable {
        /**
         * The entries run as one unbroken block from 0x22b0 here to 0x238d on the last line, with
         * no gaps and no value used twice. That uniqueness is what lets several of them share one
         * switch statement, where duplicate case labels would not compile. A new entry needs a
         * number that is not already taken in this class.
         */
        public static final int TextInputLayout_boxStrokeErrorColor = 0x22b0;
        public static final int TextInputLayout_boxStrokeWidth = 0x22b1;
        public static final int TextInputLayout_boxStrokeWidthFocused = 0x22b2;
        public static final int TextInputLayout_counterEnabled = 0x22b3;
        public static final int TextInputLayout_counterMaxLength = 0x22b4;
        public static final int TextInputLayout_counterOverflowTextAppearance = 0x22b5;
        public static final int TextInputLayout_counterOverflowTextColor = 0x22b6;
        public static final int TextInputLayout_counterTextAppearance = 0x22b7;
        public static final int TextInputLayout_counterTextColor = 0x22b8;
        public static final int TextInputLayout_endIconCheckable = 0x22b9;
        public static final int TextInputLayout_endIconContentDescription = 0x22ba;
        public static final int TextInputLayout_endIconDrawable = 0x22bb;
        public static final int TextInputLayout_endIconMode = 0x22bc;
        public static final int TextInputLayout_endIconTint = 0x22bd;
        public static final int TextInputLayout_endIconTintMode = 0x22be;
        public static final int TextInputLayout_errorContentDescription = 0x22bf;
        public static final int TextInputLayout_errorEnabled = 0x22c0;
        public static final int TextInputLayout_errorIconDrawable = 0x22c1;
        public static final int TextInputLayout_errorIconTint = 0x22c2;
        public static final int TextInputLayout_errorIconTintMode = 0x22c3;
        public static final int TextInputLayout_errorTextAppearance = 0x22c4;
        public static final int TextInputLayout_errorTextColor = 0x22c5;
        public static final int TextInputLayout_expandedHintEnabled = 0x22c6;
        public static final int TextInputLayout_helperText = 0x22c7;
        public static final int TextInputLayout_helperTextEnabled = 0x22c8;
        public static final int TextInputLayout_helperTextTextAppearance = 0x22c9;
        public static final int TextInputLayout_helperTextTextColor = 0x22ca;
        public static final int TextInputLayout_hintAnimationEnabled = 0x22cb;
        public static final int TextInputLayout_hintEnabled = 0x22cc;
        public static final int TextInputLayout_hintTextAppearance = 0x22cd;
        public static final int TextInputLayout_hintTextColor = 0x22ce;
        public static final int TextInputLayout_passwordToggleContentDescription = 0x22cf;
        public static final int TextInputLayout_passwordToggleDrawable = 0x22d0;
        public static final int TextInputLayout_passwordToggleEnabled = 0x22d1;
        public static final int TextInputLayout_passwordToggleTint = 0x22d2;
        public static final int TextInputLayout_passwordToggleTintMode = 0x22d3;
        public static final int TextInputLayout_placeholderText = 0x22d4;
        public static final int TextInputLayout_placeholderTextAppearance = 0x22d5;
        public static final int TextInputLayout_placeholderTextColor = 0x22d6;
        public static final int TextInputLayout_prefixText = 0x22d7;
        public static final int TextInputLayout_prefixTextAppearance = 0x22d8;
        public static final int TextInputLayout_prefixTextColor = 0x22d9;
        public static final int TextInputLayout_shapeAppearance = 0x22da;
        public static final int TextInputLayout_shapeAppearanceOverlay = 0x22db;
        public static final int TextInputLayout_startIconCheckable = 0x22dc;
        public static final int TextInputLayout_startIconContentDescription = 0x22dd;
        public static final int TextInputLayout_startIconDrawable = 0x22de;
        public static final int TextInputLayout_startIconTint = 0x22df;
        public static final int TextInputLayout_startIconTintMode = 0x22e0;
        public static final int TextInputLayout_suffixText = 0x22e1;
        public static final int TextInputLayout_suffixTextAppearance = 0x22e2;
        public static final int TextInputLayout_suffixTextColor = 0x22e3;
        /**
         * Entries are listed in plain character-code order of their names, not by number. Inside
         * some groups the numbers do not follow the listed order, so nothing should assume that
         * the next line holds the next value.
         */
        public static final int ThemeEnforcement_android_textAppearance = 0x22e4;
        public static final int ThemeEnforcement_enforceMaterialTheme = 0x22e5;
        public static final int ThemeEnforcement_enforceTextAppearance = 0x22e6;
        public static final int Toolbar_android_gravity = 0x22e7;
        public static final int Toolbar_android_minHeight = 0x22e8;
        public static final int Toolbar_buttonGravity = 0x22e9;
        public static final int Toolbar_collapseContentDescription = 0x22ea;
        public static final int Toolbar_collapseIcon = 0x22eb;
        public static final int Toolbar_contentInsetEnd = 0x22ec;
        public static final int Toolbar_contentInsetEndWithActions = 0x22ed;
        public static final int Toolbar_contentInsetLeft = 0x22ee;
        public static final int Toolbar_contentInsetRight = 0x22ef;
        public static final int Toolbar_contentInsetStart = 0x22f0;
        public static final int Toolbar_contentInsetStartWithNavigation = 0x22f1;
        public static final int Toolbar_logo = 0x22f2;
        public static final int Toolbar_logoDescription = 0x22f3;
        public static final int Toolbar_maxButtonHeight = 0x22f4;
        public static final int Toolbar_menu = 0x22f5;
        public static final int Toolbar_navigationContentDescription = 0x22f6;
        public static final int Toolbar_navigationIcon = 0x22f7;
        public static final int Toolbar_popupTheme = 0x22f8;
        public static final int Toolbar_subtitle = 0x22f9;
        public static final int Toolbar_subtitleTextAppearance = 0x22fa;
        public static final int Toolbar_subtitleTextColor = 0x22fb;
        public static final int Toolbar_title = 0x22fc;
        public static final int Toolbar_titleMargin = 0x22fd;
        public static final int Toolbar_titleMarginBottom = 0x22fe;
        public static final int Toolbar_titleMarginEnd = 0x22ff;
        public static final int Toolbar_titleMarginStart = 0x2300;
        public static final int Toolbar_titleMarginTop = 0x2301;
        public static final int Toolbar_titleMargins = 0x2302;
        public static final int Toolbar_titleTextAppearance = 0x2303;
        public static final int Toolbar_titleTextColor = 0x2304;
        /**
         * The Tooltip numbers do not follow the listed order. android_textAppearance is the lowest
         * at 0x2305 and android_text is 0x230b, and backgroundTint ends the group at 0x230c. Any
         * lookup that walks from one entry to another by adding 1 would land on a different name
         * than the listing suggests.
         */
        public static final int Tooltip_android_layout_margin = 0x2308;
        public static final int Tooltip_android_minHeight = 0x230a;
        public static final int Tooltip_android_minWidth = 0x2309;
        public static final int Tooltip_android_padding = 0x2307;
        public static final int Tooltip_android_text = 0x230b;
        public static final int Tooltip_android_textAppearance = 0x2305;
        public static final int Tooltip_android_textColor = 0x2306;
        public static final int Tooltip_backgroundTint = 0x230c;
        /**
         * The Transform group spans 0x230d to 0x2317, eleven values. Its first value belongs to
         * android_transformPivotX, not to android_elevation, which is listed first here.
         */
        public static final int Transform_android_elevation = 0x2317;
        public static final int Transform_android_rotation = 0x2313;
        public static final int Transform_android_rotationX = 0x2314;
        public static final int Transform_android_rotationY = 0x2315;
        public static final int Transform_android_scaleX = 0x2311;
        public static final int Transform_android_scaleY = 0x2312;
        public static final int Transform_android_transformPivotX = 0x230d;
        public static final int Transform_android_transformPivotY = 0x230e;
        public static final int Transform_android_translationX = 0x230f;
        public static final int Transform_android_translationY = 0x2310;
        public static final int Transform_android_translationZ = 0x2316;
        /**
         * The Transition group follows straight on from Transform at 0x2318, so the two groups
         * share no number.
         */
        public static final int Transition_android_id = 0x2318;
        public static final int Transition_autoTransition = 0x2319;
        public static final int Transition_constraintSetEnd = 0x231a;
        public static final int Transition_constraintSetStart = 0x231b;
        public static final int Transition_duration = 0x231c;
        public static final int Transition_layoutDuringTransition = 0x231d;
        public static final int Transition_motionInterpolator = 0x231e;
        public static final int Transition_pathMotionArc = 0x231f;
        public static final int Transition_staggered = 0x2320;
        public static final int Transition_transitionDisable = 0x2321;
        public static final int Transition_transitionFlags = 0x2322;
        /**
         * The Variant entries take 0x2323 to 0x2327. The next value, 0x2328, goes to
         * View_android_theme, which is listed further down.
         */
        public static final int Variant_constraints = 0x2323;
        public static final int Variant_region_heightLessThan = 0x2324;
        public static final int Variant_region_heightMoreThan = 0x2325;
        public static final int Variant_region_widthLessThan = 0x2326;
        public static final int Variant_region_widthMoreThan = 0x2327;
        /**
         * ViewBackgroundHelper starts at 0x232d, after the View group's 0x2328 to 0x232c, even
         * though it is listed first. An underscore has a higher character code than a capital
         * letter, so "View_" sorts after "ViewBackgroundHelper". The numbers run in the opposite
         * order.
         */
        public static final int ViewBackgroundHelper_android_background = 0x232d;
        public static final int ViewBackgroundHelper_backgroundTint = 0x232e;
        public static final int ViewBackgroundHelper_backgroundTintMode = 0x232f;
        public static final int ViewPager2_android_orientation = 0x2330;
        /**
         * ViewStubCompat gives android_layout 0x2332 and android_inflatedId 0x2333, the reverse of
         * the order in which the two are listed.
         */
        public static final int ViewStubCompat_android_id = 0x2331;
        public static final int ViewStubCompat_android_inflatedId = 0x2333;
        public static final int ViewStubCompat_android_layout = 0x2332;
        /**
         * The View group spans 0x2328 to 0x232c. View_android_theme holds the lowest of these,
         * though View_android_focusable is listed first.
         */
        public static final int View_android_focusable = 0x2329;
        public static final int View_android_theme = 0x2328;
        public static final int View_paddingEnd = 0x232a;
        public static final int View_paddingStart = 0x232b;
        public static final int View_theme = 0x232c;
        /**
         * WeekView is the largest group here. It takes 0x2334 to 0x237f, which is 0x237f - 0x2334
         * + 1 = 0x4c = 76 entries, one per line. Adding an attribute to this group moves every
         * later number unless the new one goes at the end.
         */
        public static final int WeekView_adaptiveEventTextSize = 0x2334;
        public static final int WeekView_allDayEventTextSize = 0x2335;
        public static final int WeekView_arrangeAllDayEventsVertically = 0x2336;
        public static final int WeekView_columnGap = 0x2337;
        public static final int WeekView_dayBackgroundColor = 0x2338;
        public static final int WeekView_daySeparatorColor = 0x2339;
        public static final int WeekView_daySeparatorStrokeWidth = 0x233a;
        public static final int WeekView_defaultEventColor = 0x233b;
        public static final int WeekView_eventCornerRadius = 0x233c;
        public static final int WeekView_eventMarginVertical = 0x233d;
        public static final int WeekView_eventPaddingHorizontal = 0x233e;
        public static final int WeekView_eventPaddingVertical = 0x233f;
        public static final int WeekView_eventTextColor = 0x2340;
        public static final int WeekView_eventTextSize = 0x2341;
        public static final int WeekView_fontFamily = 0x2342;
        public static final int WeekView_futureBackgroundColor = 0x2343;
        public static final int WeekView_futureWeekendBackgroundColor = 0x2344;
        public static final int WeekView_headerBackgroundColor = 0x2345;
        public static final int WeekView_headerBottomLineColor = 0x2346;
        public static final int WeekView_headerBottomLineWidth = 0x2347;
        public static final int WeekView_headerBottomShadowColor = 0x2348;
        public static final int WeekView_headerBottomShadowRadius = 0x2349;
        public static final int WeekView_headerPadding = 0x234a;
        public static final int WeekView_headerTextColor = 0x234b;
        public static final int WeekView_headerTextSize = 0x234c;
        public static final int WeekView_horizontalFlingEnabled = 0x234d;
        public static final int WeekView_horizontalScrollingEnabled = 0x234e;
        public static final int WeekView_hourHeight = 0x234f;
        public static final int WeekView_hourSeparatorColor = 0x2350;
        public static final int WeekView_hourSeparatorStrokeWidth = 0x2351;
        public static final int WeekView_maxHour = 0x2352;
        public static final int WeekView_maxHourHeight = 0x2353;
        public static final int WeekView_minHour = 0x2354;
        public static final int WeekView_minHourHeight = 0x2355;
        public static final int WeekView_nowLineColor = 0x2356;
        public static final int WeekView_nowLineDotColor = 0x2357;
        public static final int WeekView_nowLineDotRadius = 0x2358;
        public static final int WeekView_nowLineStrokeWidth = 0x2359;
        public static final int WeekView_numberOfVisibleDays = 0x235a;
        public static final int WeekView_overlappingEventGap = 0x235b;
        public static final int WeekView_pastBackgroundColor = 0x235c;
        public static final int WeekView_pastWeekendBackgroundColor = 0x235d;
        public static final int WeekView_restoreNumberOfVisibleDays = 0x235e;
        public static final int WeekView_scrollDuration = 0x235f;
        public static final int WeekView_showCompleteDay = 0x2360;
        public static final int WeekView_showCurrentTimeFirst = 0x2361;
        public static final int WeekView_showDaySeparator = 0x2362;
        public static final int WeekView_showFirstDayOfWeekFirst = 0x2363;
        public static final int WeekView_showHeaderBottomLine = 0x2364;
        public static final int WeekView_showHeaderBottomShadow = 0x2365;
        public static final int WeekView_showHourSeparator = 0x2366;
        public static final int WeekView_showMidnightHour = 0x2367;
        public static final int WeekView_showNowLine = 0x2368;
        public static final int WeekView_showNowLineDot = 0x2369;
        public static final int WeekView_showTimeColumnHourSeparator = 0x236a;
        public static final int WeekView_showTimeColumnSeparator = 0x236b;
        public static final int WeekView_showWeekNumber = 0x236c;
        public static final int WeekView_singleDayHorizontalPadding = 0x236d;
        public static final int WeekView_textStyle = 0x236e;
        public static final int WeekView_timeColumnBackgroundColor = 0x236f;
        public static final int WeekView_timeColumnHoursInterval = 0x2370;
        public static final int WeekView_timeColumnPadding = 0x2371;
        public static final int WeekView_timeColumnSeparatorColor = 0x2372;
        public static final int WeekView_timeColumnSeparatorStrokeWidth = 0x2373;
        public static final int WeekView_timeColumnTextColor = 0x2374;
        public static final int WeekView_timeColumnTextSize = 0x2375;
        public static final int WeekView_todayBackgroundColor = 0x2376;
        public static final int WeekView_todayHeaderTextColor = 0x2377;
        public static final int WeekView_typeface = 0x2378;
        public static final int WeekView_verticalFlingEnabled = 0x2379;
        public static final int WeekView_weekNumberBackgroundColor = 0x237a;
        public static final int WeekView_weekNumberBackgroundCornerRadius = 0x237b;
        public static final int WeekView_weekNumberTextColor = 0x237c;
        public static final int WeekView_weekNumberTextSize = 0x237d;
        public static final int WeekView_weekendHeaderTextColor = 0x237e;
        public static final int WeekView_xScrollingSpeed = 0x237f;
        /**
         * Names that start with a lowercase letter sort after all the uppercase ones, so these two
         * groups come last in both name and number. The colorpickerview group has four entries,
         * 0x2380 to 0x2383. The monthPickerDialog group has ten, 0x2384 to 0x238d.
         */
        public static final int colorpickerview__ColorPickerView_alphaChannelText = 0x2380;
        public static final int colorpickerview__ColorPickerView_alphaChannelVisible = 0x2381;
        public static final int colorpickerview__ColorPickerView_borderColor = 0x2382;
        public static final int colorpickerview__ColorPickerView_sliderColor = 0x2383;
        public static final int monthPickerDialog_dialogActionButtonColor = 0x2384;
        public static final int monthPickerDialog_headerBgColor = 0x2385;
        public static final int monthPickerDialog_headerFontColorNormal = 0x2386;
        public static final int monthPickerDialog_headerFontColorSelected = 0x2387;
        public static final int monthPickerDialog_headerTitleColor = 0x2388;
        public static final int monthPickerDialog_monthBgColor = 0x2389;
        public static final int monthPickerDialog_monthBgSelectedColor = 0x238a;
        public static final int monthPickerDialog_monthFontColorDisabled = 0x238b;
        public static final int monthPickerDialog_monthFontColorNormal = 0x238c;
        public static final int monthPickerDialog_monthFontColorSelected = 0x238d;
    }

    /**
     * The style numbers sit in their own range starting at 0x175f, well below the styleable range
     * that starts at 0x22b0. A style ID and a styleable ID never share a value among the entries
     * here, so code that stores both kinds in one int field can still tell them apart by number.
     */
    public static final class style {
        /**
         * Numbering for this class starts at 0x175f. Each following name that keeps the listed
         * order takes the next value, up to 0x17b4.
         */
        public static final int AboutTextLink = 0x175f;
        public static final int AdBannerWrapper = 0x1760;
        public static final int Agenda = 0x1761;
        public static final int AgendaCell = 0x1762;
        public static final int AgendaGridView = 0x1763;
        public static final int AgendaLeftArrow = 0x1764;
        public static final int AgendaMonthName = 0x1765;
        public static final int AgendaRightArrow = 0x1766;
        public static final int AgendaWeekdayView = 0x1767;
        public static final int AlberListView = 0x1768;
        /**
         * AlertDialogTheme is listed before AlertDialog_AppCompat because "T" has a lower
         * character code than an underscore. Its number, 0x176b, is still higher than both
         * AlertDialog_AppCompat entries (0x1769 and 0x176a).
         */
        public static final int AlertDialogTheme = 0x176b;
        public static final int AlertDialog_AppCompat = 0x1769;
        public static final int AlertDialog_AppCompat_Light = 0x176a;
        public static final int AndroidThemeColorAccentYellow = 0x176c;
        public static final int Animation_AppCompat_Dialog = 0x176d;
        public static final int Animation_AppCompat_DropDownUp = 0x176e;
        public static final int Animation_AppCompat_Tooltip = 0x176f;
        public static final int Animation_Design_BottomSheetDialog = 0x1770;
        public static final int Animation_MaterialComponents_BottomSheetDialog = 0x1771;
        public static final int AppBaseTheme = 0x1772;
        public static final int AppTheme = 0x1773;
        public static final int AppTheme_Popup = 0x1774;
        public static final int AppTheme_TransparentActivity = 0x1775;
        public static final int Base_AlertDialog_AppCompat = 0x1776;
        public static final int Base_AlertDialog_AppCompat_Light = 0x1777;
        public static final int Base_Animation_AppCompat_Dialog = 0x1778;
        public static final int Base_Animation_AppCompat_DropDownUp = 0x1779;
        public static final int Base_Animation_AppCompat_Tooltip = 0x177a;
        public static final int Base_CardView = 0x177b;
        /**
         * The two Base_DialogWindowTitle entries are listed in the reverse of their numbers. The
         * entry with the longer name holds 0x177d and the shorter one holds 0x177c.
         */
        public static final int Base_DialogWindowTitleBackground_AppCompat = 0x177d;
        public static final int Base_DialogWindowTitle_AppCompat = 0x177c;
        public static final int Base_MaterialAlertDialog_MaterialComponents_Title_Icon = 0x177e;
        public static final int Base_MaterialAlertDialog_MaterialComponents_Title_Panel = 0x177f;
        public static final int Base_MaterialAlertDialog_MaterialComponents_Title_Text = 0x1780;
        public static final int Base_TextAppearance_AppCompat = 0x1781;
        public static final int Base_TextAppearance_AppCompat_Body1 = 0x1782;
        public static final int Base_TextAppearance_AppCompat_Body2 = 0x1783;
        public static final int Base_TextAppearance_AppCompat_Button = 0x1784;
        public static final int Base_TextAppearance_AppCompat_Caption = 0x1785;
        public static final int Base_TextAppearance_AppCompat_Display1 = 0x1786;
        public static final int Base_TextAppearance_AppCompat_Display2 = 0x1787;
        public static final int Base_TextAppearance_AppCompat_Display3 = 0x1788;
        public static final int Base_TextAppearance_AppCompat_Display4 = 0x1789;
        public static final int Base_TextAppearance_AppCompat_Headline = 0x178a;
        public static final int Base_TextAppearance_AppCompat_Inverse = 0x178b;
        public static final int Base_TextAppearance_AppCompat_Large = 0x178c;
        public static final int Base_TextAppearance_AppCompat_Large_Inverse = 0x178d;
        public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 0x178e;
        public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 0x178f;
        public static final int Base_TextAppearance_AppCompat_Medium = 0x1790;
        public static final int Base_TextAppearance_AppCompat_Medium_Inverse = 0x1791;
        public static final int Base_TextAppearance_AppCompat_Menu = 0x1792;
        public static final int Base_TextAppearance_AppCompat_SearchResult = 0x1793;
        public static final int Base_TextAppearance_AppCompat_SearchResult_Subtitle = 0x1794;
        public static final int Base_TextAppearance_AppCompat_SearchResult_Title = 0x1795;
        public static final int Base_TextAppearance_AppCompat_Small = 0x1796;
        public static final int Base_TextAppearance_AppCompat_Small_Inverse = 0x1797;
        public static final int Base_TextAppearance_AppCompat_Subhead = 0x1798;
        public static final int Base_TextAppearance_AppCompat_Subhead_Inverse = 0x1799;
        public static final int Base_TextAppearance_AppCompat_Title = 0x179a;
        public static final int Base_TextAppearance_AppCompat_Title_Inverse = 0x179b;
        public static final int Base_TextAppearance_AppCompat_Tooltip = 0x179c;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Menu = 0x179d;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 0x179e;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 0x179f;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title = 0x17a0;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 0x17a1;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 0x17a2;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Title = 0x17a3;
        public static final int Base_TextAppearance_AppCompat_Widget_Button = 0x17a4;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 0x17a5;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Colored = 0x17a6;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Inverse = 0x17a7;
        public static final int Base_TextAppearance_AppCompat_Widget_DropDownItem = 0x17a8;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Header = 0x17a9;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Large = 0x17aa;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Small = 0x17ab;
        public static final int Base_TextAppearance_AppCompat_Widget_Switch = 0x17ac;
        public static final int Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 0x17ad;
        public static final int Base_TextAppearance_MaterialComponents_Badge = 0x17ae;
        public static final int Base_TextAppearance_MaterialComponents_Button = 0x17af;
        public static final int Base_TextAppearance_MaterialComponents_Headline6 = 0x17b0;
        public static final int Base_TextAppearance_MaterialComponents_Subtitle2 = 0x17b1;
        public static final int Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 0x17b2;
        public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 0x17b3;
        public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Title = 0x17b4;
        /**
         * The ThemeOverlay entries jump to 0x17dc, while Base_Theme_AppCompat, listed after them,
         * holds 0x17b5. Here "Overlay" sorts before "_" by character code, but the numbers go the
         * other way. The values between 0x17b7 and 0x17dc are not used by any line in this file.
         */
        public static final int Base_ThemeOverlay_AppCompat = 0x17dc;
        public static final int Base_ThemeOverlay_AppCompat_ActionBar = 0x17dd;
        public static final int Base_ThemeOverlay_AppCompat_Dark = 0x17de;
        public static final int Base_ThemeOverlay_AppCompat_Dark_ActionBar = 0x17df;
        public static final int Base_ThemeOverlay_AppCompat_Dialog = 0x17e0;
        public static final int Base_ThemeOverlay_AppCompat_Dialog_Alert = 0x17e1;
        public static final int Base_ThemeOverlay_AppCompat_Light = 0x17e2;
        public static final int Base_ThemeOverlay_Material3_AutoCompleteTextView = 0x17e3;
        public static final int Base_ThemeOverlay_Material3_BottomSheetDialog = 0x17e4;
        public static final int Base_ThemeOverlay_Material3_Dialog = 0x17e5;
        public static final int Base_ThemeOverlay_Material3_TextInputEditText = 0x17e6;
        public static final int Base_ThemeOverlay_MaterialComponents_Dialog = 0x17e7;
        public static final int Base_ThemeOverlay_MaterialComponents_Dialog_Alert = 0x17e8;
        public static final int Base_ThemeOverlay_MaterialComponents_Dialog_Alert_Framework = 0x17e9;
        public static final int Base_ThemeOverlay_MaterialComponents_Light_Dialog_Alert_Framework = 0x17ea;
        public static final int Base_ThemeOverlay_MaterialComponents_MaterialAlertDialog = 0x17eb;
        /**
         * Base_Theme_AppCompat picks up at 0x17b5, directly after the 0x17b4 of the last
         * TextAppearance entry. In number order, these theme entries come before the ThemeOverlay
         * block above.
         */
        public static final int Base_Theme_AppCompat = 0x17b5;
        public static final int Base_Theme_AppCompat_CompactMenu = 0x17b6;
        public static final int Base_Theme_AppCompat_Dialog = 0x17b7;
    }
}
