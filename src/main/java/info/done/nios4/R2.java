package info.done.nios4;

// Constant copies of the generated styleable attribute ids.
public final class R2 {

    /**
     * Every field is a compile-time constant, so it can serve as a switch case label or an
     * annotation argument. Its value is copied into each class that reads it at compile time, so a
     * changed number only reaches callers once they are recompiled. No two names share a value, so
     * all of them can appear as labels in one switch without a duplicate-label error.
     */
    public final static class styleable {
        /**
         * The values form one unbroken run from 7263 here to 7573 at the end, one per field: 311
         * fields for 311 numbers. The same attribute name in different groups has different
         * values, for example ActionBar_background 7263 against ActionMode_background 7294. The
         * group prefix is therefore part of the key.
         */
        public static final int ActionBar_background = 7263;
        public static final int ActionBar_backgroundSplit = 7264;
        public static final int ActionBar_backgroundStacked = 7265;
        public static final int ActionBar_contentInsetEnd = 7266;
        public static final int ActionBar_contentInsetEndWithActions = 7267;
        public static final int ActionBar_contentInsetLeft = 7268;
        public static final int ActionBar_contentInsetRight = 7269;
        public static final int ActionBar_contentInsetStart = 7270;
        public static final int ActionBar_contentInsetStartWithNavigation = 7271;
        public static final int ActionBar_customNavigationLayout = 7272;
        public static final int ActionBar_displayOptions = 7273;
        public static final int ActionBar_divider = 7274;
        /**
         * ActionBar_elevation (7275), AppBarLayout_elevation (7325) and BottomAppBar_elevation
         * (7521) are three distinct constants. Reading one group's attribute with another group's
         * constant gives the wrong slot.
         */
        public static final int ActionBar_elevation = 7275;
        public static final int ActionBar_height = 7276;
        public static final int ActionBar_hideOnContentScroll = 7277;
        /**
         * ActionBar_homeAsUpIndicator 7278 and AppCompatTheme_homeAsUpIndicator 7442 are different
         * constants for the same attribute name.
         */
        public static final int ActionBar_homeAsUpIndicator = 7278;
        public static final int ActionBar_homeLayout = 7279;
        public static final int ActionBar_icon = 7280;
        public static final int ActionBar_indeterminateProgressStyle = 7281;
        public static final int ActionBar_itemPadding = 7282;
        public static final int ActionBar_logo = 7283;
        public static final int ActionBar_navigationMode = 7284;
        public static final int ActionBar_popupTheme = 7285;
        public static final int ActionBar_progressBarPadding = 7286;
        public static final int ActionBar_progressBarStyle = 7287;
        public static final int ActionBar_subtitle = 7288;
        public static final int ActionBar_subtitleTextStyle = 7289;
        public static final int ActionBar_title = 7290;
        public static final int ActionBar_titleTextStyle = 7291;
        /**
         * This group is ActionBarLayout, not ActionBar, even though it shares the prefix. Its
         * single value 7292 directly follows ActionBar_titleTextStyle at 7291.
         */
        public static final int ActionBarLayout_android_layout_gravity = 7292;
        public static final int ActionMenuItemView_android_minWidth = 7293;
        public static final int ActionMode_background = 7294;
        public static final int ActionMode_backgroundSplit = 7295;
        public static final int ActionMode_closeItemLayout = 7296;
        public static final int ActionMode_height = 7297;
        public static final int ActionMode_subtitleTextStyle = 7298;
        public static final int ActionMode_titleTextStyle = 7299;
        public static final int ActivityChooserView_expandActivityOverflowButtonDrawable = 7300;
        public static final int ActivityChooserView_initialActivityCount = 7301;
        public static final int AlertDialog_android_layout = 7302;
        public static final int AlertDialog_buttonIconDimen = 7303;
        public static final int AlertDialog_buttonPanelSideLayout = 7304;
        public static final int AlertDialog_listItemLayout = 7305;
        public static final int AlertDialog_listLayout = 7306;
        public static final int AlertDialog_multiChoiceItemLayout = 7307;
        public static final int AlertDialog_showTitle = 7308;
        public static final int AlertDialog_singleChoiceItemLayout = 7309;
        /**
         * Declaration order here is by name, not by value: dither 7310, visible 7311,
         * variablePadding 7312 and constantSize 7313 come before the fade durations 7314–7315. Do
         * not infer a value from its position in the list.
         */
        public static final int AnimatedStateListDrawableCompat_android_constantSize = 7313;
        public static final int AnimatedStateListDrawableCompat_android_dither = 7310;
        public static final int AnimatedStateListDrawableCompat_android_enterFadeDuration = 7314;
        public static final int AnimatedStateListDrawableCompat_android_exitFadeDuration = 7315;
        public static final int AnimatedStateListDrawableCompat_android_variablePadding = 7312;
        public static final int AnimatedStateListDrawableCompat_android_visible = 7311;
        public static final int AnimatedStateListDrawableItem_android_drawable = 7317;
        public static final int AnimatedStateListDrawableItem_android_id = 7316;
        public static final int AnimatedStateListDrawableTransition_android_drawable = 7318;
        public static final int AnimatedStateListDrawableTransition_android_fromId = 7320;
        public static final int AnimatedStateListDrawableTransition_android_reversible = 7321;
        public static final int AnimatedStateListDrawableTransition_android_toId = 7319;
        public static final int AppBarLayout_android_background = 7322;
        public static final int AppBarLayout_android_keyboardNavigationCluster = 7324;
        public static final int AppBarLayout_android_touchscreenBlocksFocus = 7323;
        public static final int AppBarLayout_elevation = 7325;
        public static final int AppBarLayout_expanded = 7326;
        public static final int AppBarLayout_liftOnScroll = 7327;
        public static final int AppBarLayout_liftOnScrollTargetViewId = 7328;
        public static final int AppBarLayout_statusBarForeground = 7329;
        /**
         * These three names start with "AppBarLayout_" but form their own run, 7334–7336. That run
         * sits after the AppBarLayoutStates entries (7330–7333), so a prefix match on
         * "AppBarLayout_" mixes two groups whose values are not adjacent.
         */
        public static final int AppBarLayout_Layout_layout_scrollEffect = 7334;
        public static final int AppBarLayout_Layout_layout_scrollFlags = 7335;
        public static final int AppBarLayout_Layout_layout_scrollInterpolator = 7336;
        public static final int AppBarLayoutStates_state_collapsed = 7330;
        public static final int AppBarLayoutStates_state_collapsible = 7331;
        public static final int AppBarLayoutStates_state_liftable = 7332;
        public static final int AppBarLayoutStates_state_lifted = 7333;
        public static final int AppCompatImageView_android_src = 7337;
        public static final int AppCompatImageView_srcCompat = 7338;
        public static final int AppCompatImageView_tint = 7339;
        public static final int AppCompatImageView_tintMode = 7340;
        public static final int AppCompatSeekBar_android_thumb = 7341;
        public static final int AppCompatSeekBar_tickMark = 7342;
        public static final int AppCompatSeekBar_tickMarkTint = 7343;
        public static final int AppCompatSeekBar_tickMarkTintMode = 7344;
        /**
         * The android_ entries of this group are not in name order. textAppearance is 7345, then
         * drawableTop 7346, Bottom 7347, Left 7348, Right 7349, Start 7350 and End 7351. Keep each
         * name paired with its own number rather than sorting them.
         */
        public static final int AppCompatTextHelper_android_drawableBottom = 7347;
        public static final int AppCompatTextHelper_android_drawableEnd = 7351;
        public static final int AppCompatTextHelper_android_drawableLeft = 7348;
        public static final int AppCompatTextHelper_android_drawableRight = 7349;
        public static final int AppCompatTextHelper_android_drawableStart = 7350;
        public static final int AppCompatTextHelper_android_drawableTop = 7346;
        public static final int AppCompatTextHelper_android_textAppearance = 7345;
        public static final int AppCompatTextView_android_textAppearance = 7352;
        public static final int AppCompatTextView_autoSizeMaxTextSize = 7353;
        public static final int AppCompatTextView_autoSizeMinTextSize = 7354;
        public static final int AppCompatTextView_autoSizePresetSizes = 7355;
        public static final int AppCompatTextView_autoSizeStepGranularity = 7356;
        public static final int AppCompatTextView_autoSizeTextType = 7357;
        public static final int AppCompatTextView_drawableBottomCompat = 7358;
        public static final int AppCompatTextView_drawableEndCompat = 7359;
        public static final int AppCompatTextView_drawableLeftCompat = 7360;
        public static final int AppCompatTextView_drawableRightCompat = 7361;
        public static final int AppCompatTextView_drawableStartCompat = 7362;
        public static final int AppCompatTextView_drawableTint = 7363;
        public static final int AppCompatTextView_drawableTintMode = 7364;
        public static final int AppCompatTextView_drawableTopCompat = 7365;
        public static final int AppCompatTextView_firstBaselineToTopHeight = 7366;
        public static final int AppCompatTextView_fontFamily = 7367;
        public static final int AppCompatTextView_fontVariationSettings = 7368;
        public static final int AppCompatTextView_lastBaselineToBottomHeight = 7369;
        public static final int AppCompatTextView_lineHeight = 7370;
        public static final int AppCompatTextView_textAllCaps = 7371;
        public static final int AppCompatTextView_textLocale = 7372;
        /**
         * In every group in this table, the android_ entries take the lowest values, and the
         * group's own attributes follow in name order. Here windowIsFloating is 7373 and
         * windowAnimationStyle is 7374, and both come before actionBarDivider at 7375.
         */
        public static final int AppCompatTheme_android_windowAnimationStyle = 7374;
        public static final int AppCompatTheme_android_windowIsFloating = 7373;
        public static final int AppCompatTheme_actionBarDivider = 7375;
        public static final int AppCompatTheme_actionBarItemBackground = 7376;
        public static final int AppCompatTheme_actionBarPopupTheme = 7377;
        public static final int AppCompatTheme_actionBarSize = 7378;
        public static final int AppCompatTheme_actionBarSplitStyle = 7379;
        public static final int AppCompatTheme_actionBarStyle = 7380;
        public static final int AppCompatTheme_actionBarTabBarStyle = 7381;
        public static final int AppCompatTheme_actionBarTabStyle = 7382;
        public static final int AppCompatTheme_actionBarTabTextStyle = 7383;
        public static final int AppCompatTheme_actionBarTheme = 7384;
        public static final int AppCompatTheme_actionBarWidgetTheme = 7385;
        public static final int AppCompatTheme_actionButtonStyle = 7386;
        public static final int AppCompatTheme_actionDropDownStyle = 7387;
        public static final int AppCompatTheme_actionMenuTextAppearance = 7388;
        public static final int AppCompatTheme_actionMenuTextColor = 7389;
        public static final int AppCompatTheme_actionModeBackground = 7390;
        public static final int AppCompatTheme_actionModeCloseButtonStyle = 7391;
        public static final int AppCompatTheme_actionModeCloseDrawable = 7392;
        public static final int AppCompatTheme_actionModeCopyDrawable = 7393;
        public static final int AppCompatTheme_actionModeCutDrawable = 7394;
        public static final int AppCompatTheme_actionModeFindDrawable = 7395;
        public static final int AppCompatTheme_actionModePasteDrawable = 7396;
        public static final int AppCompatTheme_actionModePopupWindowStyle = 7397;
        public static final int AppCompatTheme_actionModeSelectAllDrawable = 7398;
        public static final int AppCompatTheme_actionModeShareDrawable = 7399;
        public static final int AppCompatTheme_actionModeSplitBackground = 7400;
        public static final int AppCompatTheme_actionModeStyle = 7401;
        public static final int AppCompatTheme_actionModeWebSearchDrawable = 7402;
        public static final int AppCompatTheme_actionOverflowButtonStyle = 7403;
        public static final int AppCompatTheme_actionOverflowMenuStyle = 7404;
        public static final int AppCompatTheme_activityChooserViewStyle = 7405;
        public static final int AppCompatTheme_alertDialogButtonGroupStyle = 7406;
        public static final int AppCompatTheme_alertDialogCenterButtons = 7407;
        public static final int AppCompatTheme_alertDialogStyle = 7408;
        public static final int AppCompatTheme_alertDialogTheme = 7409;
        public static final int AppCompatTheme_autoCompleteTextViewStyle = 7410;
        public static final int AppCompatTheme_borderlessButtonStyle = 7411;
        public static final int AppCompatTheme_buttonBarButtonStyle = 7412;
        public static final int AppCompatTheme_buttonBarNegativeButtonStyle = 7413;
        public static final int AppCompatTheme_buttonBarNeutralButtonStyle = 7414;
        public static final int AppCompatTheme_buttonBarPositiveButtonStyle = 7415;
        public static final int AppCompatTheme_buttonBarStyle = 7416;
        public static final int AppCompatTheme_buttonStyle = 7417;
        public static final int AppCompatTheme_buttonStyleSmall = 7418;
        public static final int AppCompatTheme_checkboxStyle = 7419;
        public static final int AppCompatTheme_checkedTextViewStyle = 7420;
        public static final int AppCompatTheme_colorAccent = 7421;
        public static final int AppCompatTheme_colorBackgroundFloating = 7422;
        public static final int AppCompatTheme_colorButtonNormal = 7423;
        public static final int AppCompatTheme_colorControlActivated = 7424;
        public static final int AppCompatTheme_colorControlHighlight = 7425;
        public static final int AppCompatTheme_colorControlNormal = 7426;
        public static final int AppCompatTheme_colorError = 7427;
        public static final int AppCompatTheme_colorPrimary = 7428;
        public static final int AppCompatTheme_colorPrimaryDark = 7429;
        public static final int AppCompatTheme_colorSwitchThumbNormal = 7430;
        public static final int AppCompatTheme_controlBackground = 7431;
        public static final int AppCompatTheme_dialogCornerRadius = 7432;
        public static final int AppCompatTheme_dialogPreferredPadding = 7433;
        public static final int AppCompatTheme_dialogTheme = 7434;
        public static final int AppCompatTheme_dividerHorizontal = 7435;
        public static final int AppCompatTheme_dividerVertical = 7436;
        public static final int AppCompatTheme_dropDownListViewStyle = 7437;
        public static final int AppCompatTheme_dropdownListPreferredItemHeight = 7438;
        public static final int AppCompatTheme_editTextBackground = 7439;
        public static final int AppCompatTheme_editTextColor = 7440;
        public static final int AppCompatTheme_editTextStyle = 7441;
        public static final int AppCompatTheme_homeAsUpIndicator = 7442;
        public static final int AppCompatTheme_imageButtonStyle = 7443;
        public static final int AppCompatTheme_listChoiceBackgroundIndicator = 7444;
        public static final int AppCompatTheme_listChoiceIndicatorMultipleAnimated = 7445;
        public static final int AppCompatTheme_listChoiceIndicatorSingleAnimated = 7446;
        public static final int AppCompatTheme_listDividerAlertDialog = 7447;
        public static final int AppCompatTheme_listMenuViewStyle = 7448;
        public static final int AppCompatTheme_listPopupWindowStyle = 7449;
        public static final int AppCompatTheme_listPreferredItemHeight = 7450;
        public static final int AppCompatTheme_listPreferredItemHeightLarge = 7451;
        public static final int AppCompatTheme_listPreferredItemHeightSmall = 7452;
        public static final int AppCompatTheme_listPreferredItemPaddingEnd = 7453;
        public static final int AppCompatTheme_listPreferredItemPaddingLeft = 7454;
        public static final int AppCompatTheme_listPreferredItemPaddingRight = 7455;
        public static final int AppCompatTheme_listPreferredItemPaddingStart = 7456;
        public static final int AppCompatTheme_panelBackground = 7457;
        public static final int AppCompatTheme_panelMenuListTheme = 7458;
        public static final int AppCompatTheme_panelMenuListWidth = 7459;
        public static final int AppCompatTheme_popupMenuStyle = 7460;
        public static final int AppCompatTheme_popupWindowStyle = 7461;
        public static final int AppCompatTheme_radioButtonStyle = 7462;
        public static final int AppCompatTheme_ratingBarStyle = 7463;
        public static final int AppCompatTheme_ratingBarStyleIndicator = 7464;
        public static final int AppCompatTheme_ratingBarStyleSmall = 7465;
        public static final int AppCompatTheme_searchViewStyle = 7466;
        public static final int AppCompatTheme_seekBarStyle = 7467;
        public static final int AppCompatTheme_selectableItemBackground = 7468;
        public static final int AppCompatTheme_selectableItemBackgroundBorderless = 7469;
        public static final int AppCompatTheme_spinnerDropDownItemStyle = 7470;
        public static final int AppCompatTheme_spinnerStyle = 7471;
        public static final int AppCompatTheme_switchStyle = 7472;
        public static final int AppCompatTheme_textAppearanceLargePopupMenu = 7473;
        public static final int AppCompatTheme_textAppearanceListItem = 7474;
        public static final int AppCompatTheme_textAppearanceListItemSecondary = 7475;
        public static final int AppCompatTheme_textAppearanceListItemSmall = 7476;
        public static final int AppCompatTheme_textAppearancePopupMenuHeader = 7477;
        public static final int AppCompatTheme_textAppearanceSearchResultSubtitle = 7478;
        public static final int AppCompatTheme_textAppearanceSearchResultTitle = 7479;
        public static final int AppCompatTheme_textAppearanceSmallPopupMenu = 7480;
        public static final int AppCompatTheme_textColorAlertDialogListItem = 7481;
        public static final int AppCompatTheme_textColorSearchUrl = 7482;
        public static final int AppCompatTheme_toolbarNavigationButtonStyle = 7483;
        public static final int AppCompatTheme_toolbarStyle = 7484;
        public static final int AppCompatTheme_tooltipForegroundColor = 7485;
        public static final int AppCompatTheme_tooltipFrameBackground = 7486;
        public static final int AppCompatTheme_viewInflaterClass = 7487;
        public static final int AppCompatTheme_windowActionBar = 7488;
        public static final int AppCompatTheme_windowActionBarOverlay = 7489;
        public static final int AppCompatTheme_windowActionModeOverlay = 7490;
        public static final int AppCompatTheme_windowFixedHeightMajor = 7491;
        public static final int AppCompatTheme_windowFixedHeightMinor = 7492;
        public static final int AppCompatTheme_windowFixedWidthMajor = 7493;
        public static final int AppCompatTheme_windowFixedWidthMinor = 7494;
        public static final int AppCompatTheme_windowMinWidthMajor = 7495;
        public static final int AppCompatTheme_windowMinWidthMinor = 7496;
        public static final int AppCompatTheme_windowNoTitle = 7497;
        /**
         * A group can hold a single entry, as this one (7498) and ButtonBarLayout (7556) do.
         */
        public static final int AspectRatioFrameLayout_resize_mode = 7498;
        public static final int Badge_backgroundColor = 7499;
        public static final int Badge_badgeGravity = 7500;
        public static final int Badge_badgeRadius = 7501;
        public static final int Badge_badgeTextColor = 7502;
        public static final int Badge_badgeWidePadding = 7503;
        public static final int Badge_badgeWithTextRadius = 7504;
        public static final int Badge_horizontalOffset = 7505;
        public static final int Badge_horizontalOffsetWithText = 7506;
        public static final int Badge_maxCharacterCount = 7507;
        public static final int Badge_number = 7508;
        public static final int Badge_verticalOffset = 7509;
        public static final int Badge_verticalOffsetWithText = 7510;
        public static final int BaseProgressIndicator_android_indeterminate = 7511;
        public static final int BaseProgressIndicator_hideAnimationBehavior = 7512;
        public static final int BaseProgressIndicator_indicatorColor = 7513;
        public static final int BaseProgressIndicator_minHideDelay = 7514;
        public static final int BaseProgressIndicator_showAnimationBehavior = 7515;
        public static final int BaseProgressIndicator_showDelay = 7516;
        public static final int BaseProgressIndicator_trackColor = 7517;
        public static final int BaseProgressIndicator_trackCornerRadius = 7518;
        public static final int BaseProgressIndicator_trackThickness = 7519;
        public static final int BottomAppBar_backgroundTint = 7520;
        public static final int BottomAppBar_elevation = 7521;
        public static final int BottomAppBar_fabAlignmentMode = 7522;
        public static final int BottomAppBar_fabAnimationMode = 7523;
        public static final int BottomAppBar_fabCradleMargin = 7524;
        public static final int BottomAppBar_fabCradleRoundedCornerRadius = 7525;
        public static final int BottomAppBar_fabCradleVerticalOffset = 7526;
        public static final int BottomAppBar_hideOnScroll = 7527;
        public static final int BottomAppBar_navigationIconTint = 7528;
        public static final int BottomAppBar_paddingBottomSystemWindowInsets = 7529;
        public static final int BottomAppBar_paddingLeftSystemWindowInsets = 7530;
        public static final int BottomAppBar_paddingRightSystemWindowInsets = 7531;
        public static final int BottomNavigationView_android_minHeight = 7532;
        public static final int BottomNavigationView_itemHorizontalTranslationEnabled = 7533;
        /**
         * The group name itself holds an underscore: BottomSheetBehavior_Layout. Splitting a field
         * name at its first underscore therefore does not give the group. Its android_ entries
         * take 7534–7536, ahead of the rest up to 7555.
         */
        public static final int BottomSheetBehavior_Layout_android_maxWidth = 7534;
        public static final int BottomSheetBehavior_Layout_android_maxHeight = 7535;
        public static final int BottomSheetBehavior_Layout_android_elevation = 7536;
        public static final int BottomSheetBehavior_Layout_backgroundTint = 7537;
        public static final int BottomSheetBehavior_Layout_behavior_draggable = 7538;
        public static final int BottomSheetBehavior_Layout_behavior_expandedOffset = 7539;
        public static final int BottomSheetBehavior_Layout_behavior_fitToContents = 7540;
        public static final int BottomSheetBehavior_Layout_behavior_halfExpandedRatio = 7541;
        public static final int BottomSheetBehavior_Layout_behavior_hideable = 7542;
        public static final int BottomSheetBehavior_Layout_behavior_peekHeight = 7543;
        public static final int BottomSheetBehavior_Layout_behavior_saveFlags = 7544;
        public static final int BottomSheetBehavior_Layout_behavior_skipCollapsed = 7545;
        public static final int BottomSheetBehavior_Layout_gestureInsetBottomIgnored = 7546;
        public static final int BottomSheetBehavior_Layout_marginLeftSystemWindowInsets = 7547;
        public static final int BottomSheetBehavior_Layout_marginRightSystemWindowInsets = 7548;
        public static final int BottomSheetBehavior_Layout_marginTopSystemWindowInsets = 7549;
        public static final int BottomSheetBehavior_Layout_paddingBottomSystemWindowInsets = 7550;
        public static final int BottomSheetBehavior_Layout_paddingLeftSystemWindowInsets = 7551;
        public static final int BottomSheetBehavior_Layout_paddingRightSystemWindowInsets = 7552;
        public static final int BottomSheetBehavior_Layout_paddingTopSystemWindowInsets = 7553;
        public static final int BottomSheetBehavior_Layout_shapeAppearance = 7554;
        public static final int BottomSheetBehavior_Layout_shapeAppearanceOverlay = 7555;
        public static final int ButtonBarLayout_allowStacking = 7556;
        public static final int Capability_queryPatterns = 7557;
        public static final int Capability_shortcutMatchRequired = 7558;
        public static final int CardView_android_minWidth = 7559;
        public static final int CardView_android_minHeight = 7560;
        public static final int CardView_cardBackgroundColor = 7561;
        public static final int CardView_cardCornerRadius = 7562;
        public static final int CardView_cardElevation = 7563;
        public static final int CardView_cardMaxElevation = 7564;
        public static final int CardView_cardPreventCornerOverlap = 7565;
        public static final int CardView_cardUseCompatPadding = 7566;
        public static final int CardView_contentPadding = 7567;
        public static final int CardView_contentPaddingBottom = 7568;
        public static final int CardView_contentPaddingLeft = 7569;
        public static final int CardView_contentPaddingRight = 7570;
        public static final int CardView_contentPaddingTop = 7571;
        /**
         * The last group, Cell, holds only android_ entries: textColor 7572, then background 7573,
         * the highest value in the class.
         */
        public static final int Cell_android_textColor = 7572;
        public static final int Cell_android_background = 7573;
    }
}
