/*
 * Holds int constants grouped into the nested classes styleable, style, id, dimen, attr and bool,
 * which callers read as R2.<class>.<name>. Nothing here runs: every field is public static final
 * with a literal initializer, so each one is a compile-time constant. The compiler copies its
 * number into every class that uses it, and a changed value reaches those callers only once they
 * are recompiled. Values are written partly in decimal and partly in hex, which makes no
 * difference to the stored int. The number ranges of the nested classes do not overlap, so equal
 * numbers never come from two different classes.
 */
package info.done.nios4;

// Constant copies of the generated styleable attribute ids.
public final class R2 {
    /**
     * Styleable values run from 7263 on the first entry to 0x238d (9101) on the last. Refer to
     * entries by name, because each name's number comes only from its own initializer and not from
     * where its line sits, and several groups below are written out of numeric order.
     */
    public static final class styleable {
        /**
         * The ActionBar_ names run from 7263 to 7291, each line one more than the line above, so
         * 29 names take 29 consecutive numbers. Inserting a name inside this run would mean
         * renumbering every line after it to keep the run unbroken.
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
        public static final int ActionBar_elevation = 7275;
        public static final int ActionBar_height = 7276;
        public static final int ActionBar_hideOnContentScroll = 7277;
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
         * ActionBarLayout_android_layout_gravity (7292) and ActionMenuItemView_android_minWidth
         * (7293) are one-entry groups that carry the count straight on from
         * ActionBar_titleTextStyle at 7291.
         */
        public static final int ActionBarLayout_android_layout_gravity = 7292;
        public static final int ActionMenuItemView_android_minWidth = 7293;
        /**
         * The six ActionMode_ names take 7294 to 7299 in the order they are written.
         */
        public static final int ActionMode_background = 7294;
        public static final int ActionMode_backgroundSplit = 7295;
        public static final int ActionMode_closeItemLayout = 7296;
        public static final int ActionMode_height = 7297;
        public static final int ActionMode_subtitleTextStyle = 7298;
        public static final int ActionMode_titleTextStyle = 7299;
        /**
         * The two ActivityChooserView_ names take 7300 and 7301, just after
         * ActionMode_titleTextStyle at 7299.
         */
        public static final int ActivityChooserView_expandActivityOverflowButtonDrawable = 7300;
        public static final int ActivityChooserView_initialActivityCount = 7301;
        /**
         * The eight AlertDialog_ names take 7302 through 7309 in written order, ending just below
         * the AnimatedStateListDrawableCompat_ block.
         */
        public static final int AlertDialog_android_layout = 7302;
        public static final int AlertDialog_buttonIconDimen = 7303;
        public static final int AlertDialog_buttonPanelSideLayout = 7304;
        public static final int AlertDialog_listItemLayout = 7305;
        public static final int AlertDialog_listLayout = 7306;
        public static final int AlertDialog_multiChoiceItemLayout = 7307;
        public static final int AlertDialog_showTitle = 7308;
        public static final int AlertDialog_singleChoiceItemLayout = 7309;
        /**
         * The six AnimatedStateListDrawableCompat_ names fill 7310 to 7315 with no gap, but not in
         * written order: the lines read 7313, 7310, 7314, 7315, 7312, 7311. Code must not work out
         * one of these values from its neighbour's value plus one.
         */
        public static final int AnimatedStateListDrawableCompat_android_constantSize = 7313;
        /**
         * dither holds 7310, the lowest number of its group, even though it is written second.
         * constantSize, at 7313, is written first.
         */
        public static final int AnimatedStateListDrawableCompat_android_dither = 7310;
        public static final int AnimatedStateListDrawableCompat_android_enterFadeDuration = 7314;
        public static final int AnimatedStateListDrawableCompat_android_exitFadeDuration = 7315;
        public static final int AnimatedStateListDrawableCompat_android_variablePadding = 7312;
        public static final int AnimatedStateListDrawableCompat_android_visible = 7311;
        /**
         * In the AnimatedStateListDrawableItem_ pair, android_id is 7316 and android_drawable is
         * 7317, so the lower number sits on the lower line.
         */
        public static final int AnimatedStateListDrawableItem_android_drawable = 7317;
        public static final int AnimatedStateListDrawableItem_android_id = 7316;
        /**
         * The four AnimatedStateListDrawableTransition_ names cover 7318 to 7321 in the order
         * drawable 7318, toId 7319, fromId 7320, reversible 7321. They are written as drawable,
         * fromId, reversible, toId, so toId is the odd one out.
         */
        public static final int AnimatedStateListDrawableTransition_android_drawable = 7318;
        public static final int AnimatedStateListDrawableTransition_android_fromId = 7320;
        public static final int AnimatedStateListDrawableTransition_android_reversible = 7321;
        public static final int AnimatedStateListDrawableTransition_android_toId = 7319;
        /**
         * The AppBarLayout_ names cover 7322 to 7329. touchscreenBlocksFocus (7323) is written
         * after keyboardNavigationCluster (7324), and from elevation (7325) onward the order is
         * plain ascending.
         */
        public static final int AppBarLayout_android_background = 7322;
        public static final int AppBarLayout_android_keyboardNavigationCluster = 7324;
        public static final int AppBarLayout_android_touchscreenBlocksFocus = 7323;
        public static final int AppBarLayout_elevation = 7325;
        public static final int AppBarLayout_expanded = 7326;
        public static final int AppBarLayout_liftOnScroll = 7327;
        public static final int AppBarLayout_liftOnScrollTargetViewId = 7328;
        public static final int AppBarLayout_statusBarForeground = 7329;
        /**
         * The AppBarLayout_Layout_ names (7334 to 7336) are written above the AppBarLayoutStates_
         * names, yet their numbers are higher. Written order of groups does not follow numeric
         * order here.
         */
        public static final int AppBarLayout_Layout_layout_scrollEffect = 7334;
        public static final int AppBarLayout_Layout_layout_scrollFlags = 7335;
        public static final int AppBarLayout_Layout_layout_scrollInterpolator = 7336;
        /**
         * The four AppBarLayoutStates_ names fill 7330 to 7333, the slot between
         * AppBarLayout_statusBarForeground (7329) and the AppBarLayout_Layout_ numbers above.
         */
        public static final int AppBarLayoutStates_state_collapsed = 7330;
        public static final int AppBarLayoutStates_state_collapsible = 7331;
        public static final int AppBarLayoutStates_state_liftable = 7332;
        public static final int AppBarLayoutStates_state_lifted = 7333;
        /**
         * The AppCompatImageView_ names take 7337 to 7340, continuing from
         * AppBarLayout_Layout_layout_scrollInterpolator at 7336.
         */
        public static final int AppCompatImageView_android_src = 7337;
        public static final int AppCompatImageView_srcCompat = 7338;
        public static final int AppCompatImageView_tint = 7339;
        public static final int AppCompatImageView_tintMode = 7340;
        /**
         * The AppCompatSeekBar_ names take 7341 to 7344 in written order.
         */
        public static final int AppCompatSeekBar_android_thumb = 7341;
        public static final int AppCompatSeekBar_tickMark = 7342;
        public static final int AppCompatSeekBar_tickMarkTint = 7343;
        public static final int AppCompatSeekBar_tickMarkTintMode = 7344;
        /**
         * The seven AppCompatTextHelper_ names fill 7345 to 7351 but are written as 7347, 7351,
         * 7348, 7349, 7350, 7346, 7345. Sorting them by value gives textAppearance, drawableTop,
         * drawableBottom, drawableLeft, drawableRight, drawableStart, drawableEnd.
         */
        public static final int AppCompatTextHelper_android_drawableBottom = 7347;
        public static final int AppCompatTextHelper_android_drawableEnd = 7351;
        public static final int AppCompatTextHelper_android_drawableLeft = 7348;
        public static final int AppCompatTextHelper_android_drawableRight = 7349;
        public static final int AppCompatTextHelper_android_drawableStart = 7350;
        public static final int AppCompatTextHelper_android_drawableTop = 7346;
        /**
         * textAppearance holds 7345, the lowest AppCompatTextHelper_ value, on the last line of
         * its group.
         */
        public static final int AppCompatTextHelper_android_textAppearance = 7345;
        /**
         * The 21 AppCompatTextView_ names run from 7352 to 7372, each one more than the line
         * above; 7372 − 7352 + 1 = 21.
         */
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
         * AppCompatTheme_ is the largest decimal group, with 125 names from 7373 to 7497 (7497 −
         * 7373 + 1 = 125). Only its first two lines are swapped: windowAnimationStyle is 7374 and
         * windowIsFloating below it is 7373.
         */
        public static final int AppCompatTheme_android_windowAnimationStyle = 7374;
        public static final int AppCompatTheme_android_windowIsFloating = 7373;
        /**
         * From actionBarDivider at 7375 down to windowNoTitle at 7497, every AppCompatTheme_ line
         * is exactly one more than the line above.
         */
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
        /**
         * windowNoTitle (7497) closes AppCompatTheme_; the next name,
         * AspectRatioFrameLayout_resize_mode, takes 7498.
         */
        public static final int AppCompatTheme_windowNoTitle = 7497;
        /**
         * AspectRatioFrameLayout_resize_mode is a one-entry group at 7498.
         */
        public static final int AspectRatioFrameLayout_resize_mode = 7498;
        /**
         * The twelve Badge_ names run from 7499 to 7510 in written order.
         */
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
        /**
         * The nine BaseProgressIndicator_ names take 7511 to 7519.
         */
        public static final int BaseProgressIndicator_android_indeterminate = 7511;
        public static final int BaseProgressIndicator_hideAnimationBehavior = 7512;
        public static final int BaseProgressIndicator_indicatorColor = 7513;
        public static final int BaseProgressIndicator_minHideDelay = 7514;
        public static final int BaseProgressIndicator_showAnimationBehavior = 7515;
        public static final int BaseProgressIndicator_showDelay = 7516;
        public static final int BaseProgressIndicator_trackColor = 7517;
        public static final int BaseProgressIndicator_trackCornerRadius = 7518;
        public static final int BaseProgressIndicator_trackThickness = 7519;
        /**
         * The twelve BottomAppBar_ names take 7520 to 7531, each one more than the line above.
         */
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
        /**
         * BottomNavigationView_ has two names, 7532 and 7533.
         */
        public static final int BottomNavigationView_android_minHeight = 7532;
        public static final int BottomNavigationView_itemHorizontalTranslationEnabled = 7533;
        /**
         * The 22 BottomSheetBehavior_Layout_ names run from 7534 to 7555 in written order (7555 −
         * 7534 + 1 = 22).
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
        /**
         * ButtonBarLayout_allowStacking (7556) and the two Capability_ names (7557, 7558) continue
         * the count one by one.
         */
        public static final int ButtonBarLayout_allowStacking = 7556;
        public static final int Capability_queryPatterns = 7557;
        public static final int Capability_shortcutMatchRequired = 7558;
        /**
         * The thirteen CardView_ names take 7559 to 7571.
         */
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
         * Cell_ holds 7572 and 7573, the last decimal-written values before the hex block that
         * follows.
         */
        public static final int Cell_android_textColor = 7572;
        public static final int Cell_android_background = 7573;
        /**
         * Hex starts here. 0x00001dc0 is 1×4096 + 13×256 + 12×16 + 0 = 7616, and the leading zeros
         * do not change the value. The seven ChipGroup_ names therefore hold 7616 to 7622.
         */
        public static final int ChipGroup_checkedChip = 0x00001dc0;
        public static final int ChipGroup_chipSpacing = 0x00001dc1;
        public static final int ChipGroup_chipSpacingHorizontal = 0x00001dc2;
        public static final int ChipGroup_chipSpacingVertical = 0x00001dc3;
        public static final int ChipGroup_selectionRequired = 0x00001dc4;
        public static final int ChipGroup_singleLine = 0x00001dc5;
        public static final int ChipGroup_singleSelection = 0x00001dc6;
        /**
         * The Chip_ names are written after ChipGroup_ but hold lower numbers: 0x1d96 (7574) to
         * 0x1dbf (7615). The first of these follows Cell_android_background at 7573, so the count
         * runs on unbroken across the switch from decimal to hex.
         */
        public static final int Chip_android_checkable = 0x00001d9c;
        public static final int Chip_android_ellipsize = 0x00001d99;
        public static final int Chip_android_maxWidth = 0x00001d9a;
        public static final int Chip_android_text = 0x00001d9b;
        /**
         * textAppearance holds 0x1d96, the lowest Chip_ value, though it is the fifth line. By
         * value the seven android_ names run textAppearance, textSize, textColor, ellipsize,
         * maxWidth, text, checkable, covering 0x1d96 to 0x1d9c.
         */
        public static final int Chip_android_textAppearance = 0x00001d96;
        public static final int Chip_android_textColor = 0x00001d98;
        public static final int Chip_android_textSize = 0x00001d97;
        /**
         * From checkedIcon (0x1d9d) to textStartPadding (0x1dbf), each Chip_ line is one more than
         * the line above. That gives 0x1dbf − 0x1d9d + 1 = 35 names.
         */
        public static final int Chip_checkedIcon = 0x00001d9d;
        public static final int Chip_checkedIconEnabled = 0x00001d9e;
        public static final int Chip_checkedIconTint = 0x00001d9f;
        public static final int Chip_checkedIconVisible = 0x00001da0;
        public static final int Chip_chipBackgroundColor = 0x00001da1;
        public static final int Chip_chipCornerRadius = 0x00001da2;
        public static final int Chip_chipEndPadding = 0x00001da3;
        public static final int Chip_chipIcon = 0x00001da4;
        public static final int Chip_chipIconEnabled = 0x00001da5;
        public static final int Chip_chipIconSize = 0x00001da6;
        public static final int Chip_chipIconTint = 0x00001da7;
        public static final int Chip_chipIconVisible = 0x00001da8;
        public static final int Chip_chipMinHeight = 0x00001da9;
        public static final int Chip_chipMinTouchTargetSize = 0x00001daa;
        public static final int Chip_chipStartPadding = 0x00001dab;
        public static final int Chip_chipStrokeColor = 0x00001dac;
        public static final int Chip_chipStrokeWidth = 0x00001dad;
        public static final int Chip_chipSurfaceColor = 0x00001dae;
        public static final int Chip_closeIcon = 0x00001daf;
        public static final int Chip_closeIconEnabled = 0x00001db0;
        public static final int Chip_closeIconEndPadding = 0x00001db1;
        public static final int Chip_closeIconSize = 0x00001db2;
        public static final int Chip_closeIconStartPadding = 0x00001db3;
        public static final int Chip_closeIconTint = 0x00001db4;
        public static final int Chip_closeIconVisible = 0x00001db5;
        public static final int Chip_ensureMinTouchTargetSize = 0x00001db6;
        public static final int Chip_hideMotionSpec = 0x00001db7;
        public static final int Chip_iconEndPadding = 0x00001db8;
        public static final int Chip_iconStartPadding = 0x00001db9;
        public static final int Chip_rippleColor = 0x00001dba;
        public static final int Chip_shapeAppearance = 0x00001dbb;
        public static final int Chip_shapeAppearanceOverlay = 0x00001dbc;
        public static final int Chip_showMotionSpec = 0x00001dbd;
        public static final int Chip_textEndPadding = 0x00001dbe;
        public static final int Chip_textStartPadding = 0x00001dbf;
        /**
         * The three CircularProgressIndicator_ names take 0x1dc7 to 0x1dc9 (7623 to 7625), right
         * after ChipGroup_singleSelection at 0x1dc6.
         */
        public static final int CircularProgressIndicator_indicatorDirectionCircular = 0x00001dc7;
        public static final int CircularProgressIndicator_indicatorInset = 0x00001dc8;
        public static final int CircularProgressIndicator_indicatorSize = 0x00001dc9;
        /**
         * ClockFaceView_ holds 0x1dca and 0x1dcb, and the three ClockHandView_ names go on at
         * 0x1dcc to 0x1dce.
         */
        public static final int ClockFaceView_clockFaceBackgroundColor = 0x00001dca;
        public static final int ClockFaceView_clockNumberTextColor = 0x00001dcb;
        public static final int ClockHandView_clockHandColor = 0x00001dcc;
        public static final int ClockHandView_materialCircleRadius = 0x00001dcd;
        public static final int ClockHandView_selectorSize = 0x00001dce;
        /**
         * The two CollapsingToolbarLayout_Layout_ names (0x1de6, 0x1de7) are written before the 23
         * plain CollapsingToolbarLayout_ names but sit numerically after them.
         */
        public static final int CollapsingToolbarLayout_Layout_layout_collapseMode = 0x00001de6;
        public static final int CollapsingToolbarLayout_Layout_layout_collapseParallaxMultiplier = 0x00001de7;
        /**
         * collapsedTitleGravity is 0x1dcf, which is 4096 + 3328 + 192 + 15 = 7631. From here to
         * toolbarId at 0x1de5 each line adds one, for 0x1de5 − 0x1dcf + 1 = 23 names.
         */
        public static final int CollapsingToolbarLayout_collapsedTitleGravity = 0x00001dcf;
        public static final int CollapsingToolbarLayout_collapsedTitleTextAppearance = 0x00001dd0;
        public static final int CollapsingToolbarLayout_collapsedTitleTextColor = 0x00001dd1;
        public static final int CollapsingToolbarLayout_contentScrim = 0x00001dd2;
        public static final int CollapsingToolbarLayout_expandedTitleGravity = 0x00001dd3;
        public static final int CollapsingToolbarLayout_expandedTitleMargin = 0x00001dd4;
        public static final int CollapsingToolbarLayout_expandedTitleMarginBottom = 0x00001dd5;
        public static final int CollapsingToolbarLayout_expandedTitleMarginEnd = 0x00001dd6;
        public static final int CollapsingToolbarLayout_expandedTitleMarginStart = 0x00001dd7;
        public static final int CollapsingToolbarLayout_expandedTitleMarginTop = 0x00001dd8;
        public static final int CollapsingToolbarLayout_expandedTitleTextAppearance = 0x00001dd9;
        public static final int CollapsingToolbarLayout_expandedTitleTextColor = 0x00001dda;
        public static final int CollapsingToolbarLayout_extraMultilineHeightEnabled = 0x00001ddb;
        public static final int CollapsingToolbarLayout_forceApplySystemWindowInsetTop = 0x00001ddc;
        public static final int CollapsingToolbarLayout_maxLines = 0x00001ddd;
        public static final int CollapsingToolbarLayout_scrimAnimationDuration = 0x00001dde;
        public static final int CollapsingToolbarLayout_scrimVisibleHeightTrigger = 0x00001ddf;
        public static final int CollapsingToolbarLayout_statusBarScrim = 0x00001de0;
        public static final int CollapsingToolbarLayout_title = 0x00001de1;
        public static final int CollapsingToolbarLayout_titleCollapseMode = 0x00001de2;
        public static final int CollapsingToolbarLayout_titleEnabled = 0x00001de3;
        public static final int CollapsingToolbarLayout_titlePositionInterpolator = 0x00001de4;
        public static final int CollapsingToolbarLayout_toolbarId = 0x00001de5;
        /**
         * The five ColorStateListItem_ names fill 0x1de8 to 0x1dec but are written as 0x1deb,
         * 0x1de9, 0x1de8, 0x1dea, 0x1dec. ColorStateListItem_alpha and
         * ColorStateListItem_android_alpha are two separate constants with different numbers.
         */
        public static final int ColorStateListItem_alpha = 0x00001deb;
        public static final int ColorStateListItem_android_alpha = 0x00001de9;
        public static final int ColorStateListItem_android_color = 0x00001de8;
        public static final int ColorStateListItem_android_lStar = 0x00001dea;
        public static final int ColorStateListItem_lStar = 0x00001dec;
        /**
         * The CompoundButton_ names take 0x1ded to 0x1df0, that is 7661 to 7664. The Constraint_
         * group further down starts at 7665.
         */
        public static final int CompoundButton_android_button = 0x00001ded;
        public static final int CompoundButton_buttonCompat = 0x00001dee;
        public static final int CompoundButton_buttonTint = 0x00001def;
        public static final int CompoundButton_buttonTintMode = 0x00001df0;
        /**
         * ConstraintLayout_Layout_ begins with fourteen android_ names that fill 0x1e5e to 0x1e6b
         * out of order. 0x1e5e is 4096 + 3584 + 80 + 14 = 7774, one above
         * Constraint_visibilityMode (7773).
         */
        public static final int ConstraintLayout_Layout_android_elevation = 0x00001e6b;
        public static final int ConstraintLayout_Layout_android_maxHeight = 0x00001e66;
        public static final int ConstraintLayout_Layout_android_maxWidth = 0x00001e65;
        public static final int ConstraintLayout_Layout_android_minHeight = 0x00001e68;
        public static final int ConstraintLayout_Layout_android_minWidth = 0x00001e67;
        /**
         * android_orientation holds 0x1e5e, the lowest ConstraintLayout_Layout_ value, even though
         * it is the sixth line of the group.
         */
        public static final int ConstraintLayout_Layout_android_orientation = 0x00001e5e;
        public static final int ConstraintLayout_Layout_android_padding = 0x00001e5f;
        public static final int ConstraintLayout_Layout_android_paddingBottom = 0x00001e63;
        public static final int ConstraintLayout_Layout_android_paddingEnd = 0x00001e6a;
        public static final int ConstraintLayout_Layout_android_paddingLeft = 0x00001e60;
        public static final int ConstraintLayout_Layout_android_paddingRight = 0x00001e62;
        public static final int ConstraintLayout_Layout_android_paddingStart = 0x00001e69;
        public static final int ConstraintLayout_Layout_android_paddingTop = 0x00001e61;
        public static final int ConstraintLayout_Layout_android_visibility = 0x00001e64;
        /**
         * From barrierAllowsGoneWidgets (0x1e6c) to layout_optimizationLevel (0x1eb7), each line
         * is one more than the line above: 0x1eb7 − 0x1e6c + 1 = 76 names.
         */
        public static final int ConstraintLayout_Layout_barrierAllowsGoneWidgets = 0x00001e6c;
        public static final int ConstraintLayout_Layout_barrierDirection = 0x00001e6d;
        public static final int ConstraintLayout_Layout_barrierMargin = 0x00001e6e;
        public static final int ConstraintLayout_Layout_chainUseRtl = 0x00001e6f;
        public static final int ConstraintLayout_Layout_constraintSet = 0x00001e70;
        public static final int ConstraintLayout_Layout_constraint_referenced_ids = 0x00001e71;
        public static final int ConstraintLayout_Layout_flow_firstHorizontalBias = 0x00001e72;
        public static final int ConstraintLayout_Layout_flow_firstHorizontalStyle = 0x00001e73;
        public static final int ConstraintLayout_Layout_flow_firstVerticalBias = 0x00001e74;
        public static final int ConstraintLayout_Layout_flow_firstVerticalStyle = 0x00001e75;
        public static final int ConstraintLayout_Layout_flow_horizontalAlign = 0x00001e76;
        public static final int ConstraintLayout_Layout_flow_horizontalBias = 0x00001e77;
        public static final int ConstraintLayout_Layout_flow_horizontalGap = 0x00001e78;
        public static final int ConstraintLayout_Layout_flow_horizontalStyle = 0x00001e79;
        public static final int ConstraintLayout_Layout_flow_lastHorizontalBias = 0x00001e7a;
        public static final int ConstraintLayout_Layout_flow_lastHorizontalStyle = 0x00001e7b;
        public static final int ConstraintLayout_Layout_flow_lastVerticalBias = 0x00001e7c;
        public static final int ConstraintLayout_Layout_flow_lastVerticalStyle = 0x00001e7d;
        public static final int ConstraintLayout_Layout_flow_maxElementsWrap = 0x00001e7e;
        public static final int ConstraintLayout_Layout_flow_verticalAlign = 0x00001e7f;
        public static final int ConstraintLayout_Layout_flow_verticalBias = 0x00001e80;
        public static final int ConstraintLayout_Layout_flow_verticalGap = 0x00001e81;
        public static final int ConstraintLayout_Layout_flow_verticalStyle = 0x00001e82;
        public static final int ConstraintLayout_Layout_flow_wrapMode = 0x00001e83;
        public static final int ConstraintLayout_Layout_layoutDescription = 0x00001e84;
        public static final int ConstraintLayout_Layout_layout_constrainedHeight = 0x00001e85;
        public static final int ConstraintLayout_Layout_layout_constrainedWidth = 0x00001e86;
        public static final int ConstraintLayout_Layout_layout_constraintBaseline_creator = 0x00001e87;
        public static final int ConstraintLayout_Layout_layout_constraintBaseline_toBaselineOf = 0x00001e88;
        public static final int ConstraintLayout_Layout_layout_constraintBottom_creator = 0x00001e89;
        public static final int ConstraintLayout_Layout_layout_constraintBottom_toBottomOf = 0x00001e8a;
        public static final int ConstraintLayout_Layout_layout_constraintBottom_toTopOf = 0x00001e8b;
        public static final int ConstraintLayout_Layout_layout_constraintCircle = 0x00001e8c;
        public static final int ConstraintLayout_Layout_layout_constraintCircleAngle = 0x00001e8d;
        public static final int ConstraintLayout_Layout_layout_constraintCircleRadius = 0x00001e8e;
        public static final int ConstraintLayout_Layout_layout_constraintDimensionRatio = 0x00001e8f;
        public static final int ConstraintLayout_Layout_layout_constraintEnd_toEndOf = 0x00001e90;
        public static final int ConstraintLayout_Layout_layout_constraintEnd_toStartOf = 0x00001e91;
        public static final int ConstraintLayout_Layout_layout_constraintGuide_begin = 0x00001e92;
        public static final int ConstraintLayout_Layout_layout_constraintGuide_end = 0x00001e93;
        public static final int ConstraintLayout_Layout_layout_constraintGuide_percent = 0x00001e94;
        public static final int ConstraintLayout_Layout_layout_constraintHeight_default = 0x00001e95;
        public static final int ConstraintLayout_Layout_layout_constraintHeight_max = 0x00001e96;
        public static final int ConstraintLayout_Layout_layout_constraintHeight_min = 0x00001e97;
        public static final int ConstraintLayout_Layout_layout_constraintHeight_percent = 0x00001e98;
        public static final int ConstraintLayout_Layout_layout_constraintHorizontal_bias = 0x00001e99;
        public static final int ConstraintLayout_Layout_layout_constraintHorizontal_chainStyle = 0x00001e9a;
        public static final int ConstraintLayout_Layout_layout_constraintHorizontal_weight = 0x00001e9b;
        public static final int ConstraintLayout_Layout_layout_constraintLeft_creator = 0x00001e9c;
        public static final int ConstraintLayout_Layout_layout_constraintLeft_toLeftOf = 0x00001e9d;
        public static final int ConstraintLayout_Layout_layout_constraintLeft_toRightOf = 0x00001e9e;
        public static final int ConstraintLayout_Layout_layout_constraintRight_creator = 0x00001e9f;
        public static final int ConstraintLayout_Layout_layout_constraintRight_toLeftOf = 0x00001ea0;
        public static final int ConstraintLayout_Layout_layout_constraintRight_toRightOf = 0x00001ea1;
        public static final int ConstraintLayout_Layout_layout_constraintStart_toEndOf = 0x00001ea2;
        public static final int ConstraintLayout_Layout_layout_constraintStart_toStartOf = 0x00001ea3;
        public static final int ConstraintLayout_Layout_layout_constraintTag = 0x00001ea4;
        public static final int ConstraintLayout_Layout_layout_constraintTop_creator = 0x00001ea5;
        public static final int ConstraintLayout_Layout_layout_constraintTop_toBottomOf = 0x00001ea6;
        public static final int ConstraintLayout_Layout_layout_constraintTop_toTopOf = 0x00001ea7;
        public static final int ConstraintLayout_Layout_layout_constraintVertical_bias = 0x00001ea8;
        public static final int ConstraintLayout_Layout_layout_constraintVertical_chainStyle = 0x00001ea9;
        public static final int ConstraintLayout_Layout_layout_constraintVertical_weight = 0x00001eaa;
        public static final int ConstraintLayout_Layout_layout_constraintWidth_default = 0x00001eab;
        public static final int ConstraintLayout_Layout_layout_constraintWidth_max = 0x00001eac;
        public static final int ConstraintLayout_Layout_layout_constraintWidth_min = 0x00001ead;
        public static final int ConstraintLayout_Layout_layout_constraintWidth_percent = 0x00001eae;
        public static final int ConstraintLayout_Layout_layout_editor_absoluteX = 0x00001eaf;
        public static final int ConstraintLayout_Layout_layout_editor_absoluteY = 0x00001eb0;
        public static final int ConstraintLayout_Layout_layout_goneMarginBottom = 0x00001eb1;
        public static final int ConstraintLayout_Layout_layout_goneMarginEnd = 0x00001eb2;
        public static final int ConstraintLayout_Layout_layout_goneMarginLeft = 0x00001eb3;
        public static final int ConstraintLayout_Layout_layout_goneMarginRight = 0x00001eb4;
        public static final int ConstraintLayout_Layout_layout_goneMarginStart = 0x00001eb5;
        public static final int ConstraintLayout_Layout_layout_goneMarginTop = 0x00001eb6;
        public static final int ConstraintLayout_Layout_layout_optimizationLevel = 0x00001eb7;
        /**
         * The two ConstraintLayout_placeholder_ names take 0x1eb8 and 0x1eb9, continuing directly
         * from layout_optimizationLevel.
         */
        public static final int ConstraintLayout_placeholder_content = 0x00001eb8;
        public static final int ConstraintLayout_placeholder_placeholder_emptyVisibility = 0x00001eb9;
        /**
         * ConstraintSet_ opens with 29 android_ names that fill 0x1eba to 0x1ed6 in mixed order
         * (0x1ed6 − 0x1eba + 1 = 29). For example, alpha at 0x1ec9 comes first, while orientation,
         * the lowest at 0x1eba, comes later.
         */
        public static final int ConstraintSet_android_alpha = 0x00001ec9;
        public static final int ConstraintSet_android_elevation = 0x00001ed6;
        public static final int ConstraintSet_android_id = 0x00001ebb;
        public static final int ConstraintSet_android_layout_height = 0x00001ebe;
        public static final int ConstraintSet_android_layout_marginBottom = 0x00001ec2;
        public static final int ConstraintSet_android_layout_marginEnd = 0x00001ed4;
        public static final int ConstraintSet_android_layout_marginLeft = 0x00001ebf;
        public static final int ConstraintSet_android_layout_marginRight = 0x00001ec1;
        public static final int ConstraintSet_android_layout_marginStart = 0x00001ed3;
        public static final int ConstraintSet_android_layout_marginTop = 0x00001ec0;
        public static final int ConstraintSet_android_layout_width = 0x00001ebd;
        public static final int ConstraintSet_android_maxHeight = 0x00001ec4;
        public static final int ConstraintSet_android_maxWidth = 0x00001ec3;
        public static final int ConstraintSet_android_minHeight = 0x00001ec6;
        public static final int ConstraintSet_android_minWidth = 0x00001ec5;
        /**
         * android_orientation is 0x1eba (7866), the lowest ConstraintSet_ value, one above
         * ConstraintLayout_placeholder_placeholder_emptyVisibility at 0x1eb9.
         */
        public static final int ConstraintSet_android_orientation = 0x00001eba;
        public static final int ConstraintSet_android_pivotX = 0x00001ec7;
        public static final int ConstraintSet_android_pivotY = 0x00001ec8;
        public static final int ConstraintSet_android_rotation = 0x00001ed0;
        public static final int ConstraintSet_android_rotationX = 0x00001ed1;
        public static final int ConstraintSet_android_rotationY = 0x00001ed2;
        public static final int ConstraintSet_android_scaleX = 0x00001ece;
        public static final int ConstraintSet_android_scaleY = 0x00001ecf;
        public static final int ConstraintSet_android_transformPivotX = 0x00001eca;
        public static final int ConstraintSet_android_transformPivotY = 0x00001ecb;
        public static final int ConstraintSet_android_translationX = 0x00001ecc;
        public static final int ConstraintSet_android_translationY = 0x00001ecd;
        public static final int ConstraintSet_android_translationZ = 0x00001ed5;
        public static final int ConstraintSet_android_visibility = 0x00001ebc;
        /**
         * From animate_relativeTo (0x1ed7) to transitionPathRotate (0x1f28), the ConstraintSet_
         * lines run in plain ascending order: 0x1f28 − 0x1ed7 + 1 = 82 names.
         */
        public static final int ConstraintSet_animate_relativeTo = 0x00001ed7;
        public static final int ConstraintSet_barrierAllowsGoneWidgets = 0x00001ed8;
        public static final int ConstraintSet_barrierDirection = 0x00001ed9;
        public static final int ConstraintSet_barrierMargin = 0x00001eda;
        public static final int ConstraintSet_chainUseRtl = 0x00001edb;
        public static final int ConstraintSet_constraint_referenced_ids = 0x00001edc;
        public static final int ConstraintSet_deriveConstraintsFrom = 0x00001edd;
        public static final int ConstraintSet_drawPath = 0x00001ede;
        public static final int ConstraintSet_flow_firstHorizontalBias = 0x00001edf;
        public static final int ConstraintSet_flow_firstHorizontalStyle = 0x00001ee0;
        public static final int ConstraintSet_flow_firstVerticalBias = 0x00001ee1;
        public static final int ConstraintSet_flow_firstVerticalStyle = 0x00001ee2;
        public static final int ConstraintSet_flow_horizontalAlign = 0x00001ee3;
        public static final int ConstraintSet_flow_horizontalBias = 0x00001ee4;
        public static final int ConstraintSet_flow_horizontalGap = 0x00001ee5;
        public static final int ConstraintSet_flow_horizontalStyle = 0x00001ee6;
        public static final int ConstraintSet_flow_lastHorizontalBias = 0x00001ee7;
        public static final int ConstraintSet_flow_lastHorizontalStyle = 0x00001ee8;
        public static final int ConstraintSet_flow_lastVerticalBias = 0x00001ee9;
        public static final int ConstraintSet_flow_lastVerticalStyle = 0x00001eea;
        public static final int ConstraintSet_flow_maxElementsWrap = 0x00001eeb;
        public static final int ConstraintSet_flow_verticalAlign = 0x00001eec;
        public static final int ConstraintSet_flow_verticalBias = 0x00001eed;
        public static final int ConstraintSet_flow_verticalGap = 0x00001eee;
        public static final int ConstraintSet_flow_verticalStyle = 0x00001eef;
        public static final int ConstraintSet_flow_wrapMode = 0x00001ef0;
        public static final int ConstraintSet_layout_constrainedHeight = 0x00001ef1;
        public static final int ConstraintSet_layout_constrainedWidth = 0x00001ef2;
        public static final int ConstraintSet_layout_constraintBaseline_creator = 0x00001ef3;
        public static final int ConstraintSet_layout_constraintBaseline_toBaselineOf = 0x00001ef4;
        public static final int ConstraintSet_layout_constraintBottom_creator = 0x00001ef5;
        public static final int ConstraintSet_layout_constraintBottom_toBottomOf = 0x00001ef6;
        public static final int ConstraintSet_layout_constraintBottom_toTopOf = 0x00001ef7;
        public static final int ConstraintSet_layout_constraintCircle = 0x00001ef8;
        public static final int ConstraintSet_layout_constraintCircleAngle = 0x00001ef9;
        public static final int ConstraintSet_layout_constraintCircleRadius = 0x00001efa;
        public static final int ConstraintSet_layout_constraintDimensionRatio = 0x00001efb;
        public static final int ConstraintSet_layout_constraintEnd_toEndOf = 0x00001efc;
        public static final int ConstraintSet_layout_constraintEnd_toStartOf = 0x00001efd;
        public static final int ConstraintSet_layout_constraintGuide_begin = 0x00001efe;
        public static final int ConstraintSet_layout_constraintGuide_end = 0x00001eff;
        public static final int ConstraintSet_layout_constraintGuide_percent = 0x00001f00;
        public static final int ConstraintSet_layout_constraintHeight_default = 0x00001f01;
        public static final int ConstraintSet_layout_constraintHeight_max = 0x00001f02;
        public static final int ConstraintSet_layout_constraintHeight_min = 0x00001f03;
        public static final int ConstraintSet_layout_constraintHeight_percent = 0x00001f04;
        public static final int ConstraintSet_layout_constraintHorizontal_bias = 0x00001f05;
        public static final int ConstraintSet_layout_constraintHorizontal_chainStyle = 0x00001f06;
        public static final int ConstraintSet_layout_constraintHorizontal_weight = 0x00001f07;
        public static final int ConstraintSet_layout_constraintLeft_creator = 0x00001f08;
        public static final int ConstraintSet_layout_constraintLeft_toLeftOf = 0x00001f09;
        public static final int ConstraintSet_layout_constraintLeft_toRightOf = 0x00001f0a;
        public static final int ConstraintSet_layout_constraintRight_creator = 0x00001f0b;
        public static final int ConstraintSet_layout_constraintRight_toLeftOf = 0x00001f0c;
        public static final int ConstraintSet_layout_constraintRight_toRightOf = 0x00001f0d;
        public static final int ConstraintSet_layout_constraintStart_toEndOf = 0x00001f0e;
        public static final int ConstraintSet_layout_constraintStart_toStartOf = 0x00001f0f;
        public static final int ConstraintSet_layout_constraintTag = 0x00001f10;
        public static final int ConstraintSet_layout_constraintTop_creator = 0x00001f11;
        public static final int ConstraintSet_layout_constraintTop_toBottomOf = 0x00001f12;
        public static final int ConstraintSet_layout_constraintTop_toTopOf = 0x00001f13;
        public static final int ConstraintSet_layout_constraintVertical_bias = 0x00001f14;
        public static final int ConstraintSet_layout_constraintVertical_chainStyle = 0x00001f15;
        public static final int ConstraintSet_layout_constraintVertical_weight = 0x00001f16;
        public static final int ConstraintSet_layout_constraintWidth_default = 0x00001f17;
        public static final int ConstraintSet_layout_constraintWidth_max = 0x00001f18;
        public static final int ConstraintSet_layout_constraintWidth_min = 0x00001f19;
        public static final int ConstraintSet_layout_constraintWidth_percent = 0x00001f1a;
        public static final int ConstraintSet_layout_editor_absoluteX = 0x00001f1b;
        public static final int ConstraintSet_layout_editor_absoluteY = 0x00001f1c;
        public static final int ConstraintSet_layout_goneMarginBottom = 0x00001f1d;
        public static final int ConstraintSet_layout_goneMarginEnd = 0x00001f1e;
        public static final int ConstraintSet_layout_goneMarginLeft = 0x00001f1f;
        public static final int ConstraintSet_layout_goneMarginRight = 0x00001f20;
        public static final int ConstraintSet_layout_goneMarginStart = 0x00001f21;
        public static final int ConstraintSet_layout_goneMarginTop = 0x00001f22;
        public static final int ConstraintSet_motionProgress = 0x00001f23;
        public static final int ConstraintSet_motionStagger = 0x00001f24;
        public static final int ConstraintSet_pathMotionArc = 0x00001f25;
        public static final int ConstraintSet_pivotAnchor = 0x00001f26;
        public static final int ConstraintSet_transitionEasing = 0x00001f27;
        /**
         * transitionPathRotate is 0x1f28, that is 4096 + 3840 + 32 + 8 = 7976.
         * CoordinatorLayout_keylines, written in decimal further down, continues at 7977.
         */
        public static final int ConstraintSet_transitionPathRotate = 0x00001f28;
        /**
         * The Constraint_ group starts in hex and switches to decimal partway through. Both forms
         * store the same int. 0x1dfe here is 7678, which is why the decimal run below skips from
         * 7677 to 7679.
         */
        public static final int Constraint_android_alpha = 0x00001dfe;
        /**
         * android_elevation is 0x1e0b (7691). Numerically it falls between android_translationZ
         * (7690) and animate_relativeTo (7692), both written much further down.
         */
        public static final int Constraint_android_elevation = 0x00001e0b;
        /**
         * android_id is 0x1df2 (7666) and android_layout_height below it is 0x1df5 (7669). These
         * fill two of the five slots 7665 to 7669 that the next decimal lines share.
         */
        public static final int Constraint_android_id = 0x00001df2;
        public static final int Constraint_android_layout_height = 0x00001df5;

        /**
         * android_orientation at 7665 is the lowest Constraint_ value, one above
         * CompoundButton_buttonTintMode (0x1df0, 7664). The group spans 7665 to 7773, with 109
         * names and 109 numbers.
         */
        public static final int Constraint_android_orientation = 7665;
        /**
         * layout_width (7668) is written before visibility (7667). Together with id at 7666 and
         * height at 7669 from the hex lines above, each number from 7665 to 7669 is used once.
         */
        public static final int Constraint_android_layout_width = 7668;
        public static final int Constraint_android_visibility = 7667;
        /**
         * The four margins take 7670 to 7673, and max/min width and height take 7674 to 7677. The
         * next line jumps to 7679 because 7678 went to android_alpha on the first hex line of this
         * group.
         */
        public static final int Constraint_android_layout_marginLeft = 7670;
        public static final int Constraint_android_layout_marginTop = 7671;
        public static final int Constraint_android_layout_marginRight = 7672;
        public static final int Constraint_android_layout_marginBottom = 7673;
        public static final int Constraint_android_maxWidth = 7674;
        public static final int Constraint_android_maxHeight = 7675;
        public static final int Constraint_android_minWidth = 7676;
        public static final int Constraint_android_minHeight = 7677;
        /**
         * transformPivotX at 7679 starts a run that goes up by one through android_translationZ at
         * 7690.
         */
        public static final int Constraint_android_transformPivotX = 7679;
        public static final int Constraint_android_transformPivotY = 7680;
        public static final int Constraint_android_translationX = 7681;
        public static final int Constraint_android_translationY = 7682;
        public static final int Constraint_android_scaleX = 7683;
        public static final int Constraint_android_scaleY = 7684;
        public static final int Constraint_android_rotation = 7685;
        public static final int Constraint_android_rotationX = 7686;
        public static final int Constraint_android_rotationY = 7687;
        public static final int Constraint_android_layout_marginStart = 7688;
        public static final int Constraint_android_layout_marginEnd = 7689;
        public static final int Constraint_android_translationZ = 7690;
        /**
         * animate_relativeTo is 7692, not 7691, because 7691 is android_elevation, written in hex
         * at the top of the group. From here to visibilityMode at 7773, every line adds one,
         * giving 82 names.
         */
        public static final int Constraint_animate_relativeTo = 7692;
        public static final int Constraint_barrierAllowsGoneWidgets = 7693;
        public static final int Constraint_barrierDirection = 7694;
        public static final int Constraint_barrierMargin = 7695;
        public static final int Constraint_chainUseRtl = 7696;
        public static final int Constraint_constraint_referenced_ids = 7697;
        public static final int Constraint_drawPath = 7698;
        public static final int Constraint_flow_firstHorizontalBias = 7699;
        public static final int Constraint_flow_firstHorizontalStyle = 7700;
        public static final int Constraint_flow_firstVerticalBias = 7701;
        public static final int Constraint_flow_firstVerticalStyle = 7702;
        public static final int Constraint_flow_horizontalAlign = 7703;
        public static final int Constraint_flow_horizontalBias = 7704;
        public static final int Constraint_flow_horizontalGap = 7705;
        public static final int Constraint_flow_horizontalStyle = 7706;
        public static final int Constraint_flow_lastHorizontalBias = 7707;
        public static final int Constraint_flow_lastHorizontalStyle = 7708;
        public static final int Constraint_flow_lastVerticalBias = 7709;
        public static final int Constraint_flow_lastVerticalStyle = 7710;
        public static final int Constraint_flow_maxElementsWrap = 7711;
        public static final int Constraint_flow_verticalAlign = 7712;
        public static final int Constraint_flow_verticalBias = 7713;
        public static final int Constraint_flow_verticalGap = 7714;
        public static final int Constraint_flow_verticalStyle = 7715;
        public static final int Constraint_flow_wrapMode = 7716;
        public static final int Constraint_layout_constrainedHeight = 7717;
        public static final int Constraint_layout_constrainedWidth = 7718;
        public static final int Constraint_layout_constraintBaseline_creator = 7719;
        public static final int Constraint_layout_constraintBaseline_toBaselineOf = 7720;
        public static final int Constraint_layout_constraintBottom_creator = 7721;
        public static final int Constraint_layout_constraintBottom_toBottomOf = 7722;
        public static final int Constraint_layout_constraintBottom_toTopOf = 7723;
        public static final int Constraint_layout_constraintCircle = 7724;
        public static final int Constraint_layout_constraintCircleAngle = 7725;
        public static final int Constraint_layout_constraintCircleRadius = 7726;
        public static final int Constraint_layout_constraintDimensionRatio = 7727;
        public static final int Constraint_layout_constraintEnd_toEndOf = 7728;
        public static final int Constraint_layout_constraintEnd_toStartOf = 7729;
        public static final int Constraint_layout_constraintGuide_begin = 7730;
        public static final int Constraint_layout_constraintGuide_end = 7731;
        public static final int Constraint_layout_constraintGuide_percent = 7732;
        public static final int Constraint_layout_constraintHeight_default = 7733;
        public static final int Constraint_layout_constraintHeight_max = 7734;
        public static final int Constraint_layout_constraintHeight_min = 7735;
        public static final int Constraint_layout_constraintHeight_percent = 7736;
        public static final int Constraint_layout_constraintHorizontal_bias = 7737;
        public static final int Constraint_layout_constraintHorizontal_chainStyle = 7738;
        public static final int Constraint_layout_constraintHorizontal_weight = 7739;
        public static final int Constraint_layout_constraintLeft_creator = 7740;
        public static final int Constraint_layout_constraintLeft_toLeftOf = 7741;
        public static final int Constraint_layout_constraintLeft_toRightOf = 7742;
        public static final int Constraint_layout_constraintRight_creator = 7743;
        public static final int Constraint_layout_constraintRight_toLeftOf = 7744;
        public static final int Constraint_layout_constraintRight_toRightOf = 7745;
        public static final int Constraint_layout_constraintStart_toEndOf = 7746;
        public static final int Constraint_layout_constraintStart_toStartOf = 7747;
        public static final int Constraint_layout_constraintTag = 7748;
        public static final int Constraint_layout_constraintTop_creator = 7749;
        public static final int Constraint_layout_constraintTop_toBottomOf = 7750;
        public static final int Constraint_layout_constraintTop_toTopOf = 7751;
        public static final int Constraint_layout_constraintVertical_bias = 7752;
        public static final int Constraint_layout_constraintVertical_chainStyle = 7753;
        public static final int Constraint_layout_constraintVertical_weight = 7754;
        public static final int Constraint_layout_constraintWidth_default = 7755;
        public static final int Constraint_layout_constraintWidth_max = 7756;
        public static final int Constraint_layout_constraintWidth_min = 7757;
        public static final int Constraint_layout_constraintWidth_percent = 7758;
        public static final int Constraint_layout_editor_absoluteX = 7759;
        public static final int Constraint_layout_editor_absoluteY = 7760;
        public static final int Constraint_layout_goneMarginBottom = 7761;
        public static final int Constraint_layout_goneMarginEnd = 7762;
        public static final int Constraint_layout_goneMarginLeft = 7763;
        public static final int Constraint_layout_goneMarginRight = 7764;
        public static final int Constraint_layout_goneMarginStart = 7765;
        public static final int Constraint_layout_goneMarginTop = 7766;
        public static final int Constraint_motionProgress = 7767;
        public static final int Constraint_motionStagger = 7768;
        public static final int Constraint_pathMotionArc = 7769;
        public static final int Constraint_pivotAnchor = 7770;
        public static final int Constraint_transitionEasing = 7771;
        public static final int Constraint_transitionPathRotate = 7772;
        /**
         * visibilityMode (7773) is the highest Constraint_ value.
         * ConstraintLayout_Layout_android_orientation, written in hex further up, is the next
         * number at 7774.
         */
        public static final int Constraint_visibilityMode = 7773;

        /**
         * From here on, blank lines separate the groups. They have no effect on the values. The
         * two CoordinatorLayout_ names take 7977 and 7978, continuing from
         * ConstraintSet_transitionPathRotate at 7976.
         */
        public static final int CoordinatorLayout_keylines = 7977;
        public static final int CoordinatorLayout_statusBarBackground = 7978;

        /**
         * The seven CoordinatorLayout_Layout_ names take 7979 to 7985 in written order.
         */
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 7979;
        public static final int CoordinatorLayout_Layout_layout_anchor = 7980;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 7981;
        public static final int CoordinatorLayout_Layout_layout_behavior = 7982;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 7983;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 7984;
        public static final int CoordinatorLayout_Layout_layout_keyline = 7985;

        /**
         * The nine CustomAttribute_ names take 7986 to 7994, each one more than the line above.
         */
        public static final int CustomAttribute_attributeName = 7986;
        public static final int CustomAttribute_customBoolean = 7987;
        public static final int CustomAttribute_customColorDrawableValue = 7988;
        public static final int CustomAttribute_customColorValue = 7989;
        public static final int CustomAttribute_customDimension = 7990;
        public static final int CustomAttribute_customFloatValue = 7991;
        public static final int CustomAttribute_customIntegerValue = 7992;
        public static final int CustomAttribute_customPixelDimension = 7993;
        public static final int CustomAttribute_customStringValue = 7994;

        /**
         * The four DateState_ names take 7995 to 7998.
         */
        public static final int DateState_state_date_disabled = 7995;
        public static final int DateState_state_date_prev_next_month = 7996;
        public static final int DateState_state_date_selected = 7997;
        public static final int DateState_state_date_today = 7998;

        /**
         * The fourteen DefaultTimeBar_ names run from 7999 to 8012 (8012 − 7999 + 1 = 14).
         */
        public static final int DefaultTimeBar_ad_marker_color = 7999;
        public static final int DefaultTimeBar_ad_marker_width = 8000;
        public static final int DefaultTimeBar_bar_gravity = 8001;
        public static final int DefaultTimeBar_bar_height = 8002;
        public static final int DefaultTimeBar_buffered_color = 8003;
        public static final int DefaultTimeBar_played_ad_marker_color = 8004;
        public static final int DefaultTimeBar_played_color = 8005;
        public static final int DefaultTimeBar_scrubber_color = 8006;
        public static final int DefaultTimeBar_scrubber_disabled_size = 8007;
        public static final int DefaultTimeBar_scrubber_dragged_size = 8008;
        public static final int DefaultTimeBar_scrubber_drawable = 8009;
        public static final int DefaultTimeBar_scrubber_enabled_size = 8010;
        public static final int DefaultTimeBar_touch_target_height = 8011;
        public static final int DefaultTimeBar_unplayed_color = 8012;

        /**
         * The eight DrawerArrowToggle_ names take 8013 to 8020.
         */
        public static final int DrawerArrowToggle_arrowHeadLength = 8013;
        public static final int DrawerArrowToggle_arrowShaftLength = 8014;
        public static final int DrawerArrowToggle_barLength = 8015;
        public static final int DrawerArrowToggle_color = 8016;
        public static final int DrawerArrowToggle_drawableSize = 8017;
        public static final int DrawerArrowToggle_gapBetweenBars = 8018;
        public static final int DrawerArrowToggle_spinBars = 8019;
        public static final int DrawerArrowToggle_thickness = 8020;

        /**
         * DrawerLayout_elevation is a one-entry group at 8021.
         */
        public static final int DrawerLayout_elevation = 8021;

        /**
         * The six ExtendedFloatingActionButton_ names take 8022 to 8027.
         */
        public static final int ExtendedFloatingActionButton_collapsedSize = 8022;
        public static final int ExtendedFloatingActionButton_elevation = 8023;
        public static final int ExtendedFloatingActionButton_extendMotionSpec = 8024;
        public static final int ExtendedFloatingActionButton_hideMotionSpec = 8025;
        public static final int ExtendedFloatingActionButton_showMotionSpec = 8026;
        public static final int ExtendedFloatingActionButton_shrinkMotionSpec = 8027;

        /**
         * The two ExtendedFloatingActionButton_Behavior_Layout_ names take 8028 and 8029, right
         * after the six above.
         */
        public static final int ExtendedFloatingActionButton_Behavior_Layout_behavior_autoHide = 8028;
        public static final int ExtendedFloatingActionButton_Behavior_Layout_behavior_autoShrink = 8029;

        /**
         * The two FirmaView_ names take 8030 and 8031.
         */
        public static final int FirmaView_strokeColor = 8030;
        public static final int FirmaView_strokeWidth = 8031;

        /**
         * The seventeen FloatingActionButton_ names run from 8032 to 8048 (8048 − 8032 + 1 = 17).
         */
        public static final int FloatingActionButton_android_enabled = 8032;
        public static final int FloatingActionButton_backgroundTint = 8033;
        public static final int FloatingActionButton_backgroundTintMode = 8034;
        public static final int FloatingActionButton_borderWidth = 8035;
        public static final int FloatingActionButton_elevation = 8036;
        public static final int FloatingActionButton_ensureMinTouchTargetSize = 8037;
        public static final int FloatingActionButton_fabCustomSize = 8038;
        public static final int FloatingActionButton_fabSize = 8039;
        public static final int FloatingActionButton_hideMotionSpec = 8040;
        public static final int FloatingActionButton_hoveredFocusedTranslationZ = 8041;
        public static final int FloatingActionButton_maxImageSize = 8042;
        public static final int FloatingActionButton_pressedTranslationZ = 8043;
        public static final int FloatingActionButton_rippleColor = 8044;
        public static final int FloatingActionButton_shapeAppearance = 8045;
        public static final int FloatingActionButton_shapeAppearanceOverlay = 8046;
        public static final int FloatingActionButton_showMotionSpec = 8047;
        public static final int FloatingActionButton_useCompatPadding = 8048;

        /**
         * FloatingActionButton_Behavior_Layout_behavior_autoHide is a one-entry group at 8049.
         */
        public static final int FloatingActionButton_Behavior_Layout_behavior_autoHide = 8049;

        /**
         * The two FlowLayout_ names take 8050 and 8051.
         */
        public static final int FlowLayout_itemSpacing = 8050;
        public static final int FlowLayout_lineSpacing = 8051;

        /**
         * The seven FontFamily_ names take 8052 to 8058.
         */
        public static final int FontFamily_fontProviderAuthority = 8052;
        public static final int FontFamily_fontProviderCerts = 8053;
        public static final int FontFamily_fontProviderFetchStrategy = 8054;
        public static final int FontFamily_fontProviderFetchTimeout = 8055;
        public static final int FontFamily_fontProviderPackage = 8056;
        public static final int FontFamily_fontProviderQuery = 8057;
        public static final int FontFamily_fontProviderSystemFontFamily = 8058;

        /**
         * The ten FontFamilyFont_ names take 8059 to 8068: the android_ names first (8059 to
         * 8063), then the unprefixed ones (8064 to 8068). Pairs such as FontFamilyFont_fontWeight
         * (8067) and FontFamilyFont_android_fontWeight (8060) are separate constants.
         */
        public static final int FontFamilyFont_android_font = 8059;
        public static final int FontFamilyFont_android_fontWeight = 8060;
        public static final int FontFamilyFont_android_fontStyle = 8061;
        public static final int FontFamilyFont_android_ttcIndex = 8062;
        public static final int FontFamilyFont_android_fontVariationSettings = 8063;
        public static final int FontFamilyFont_font = 8064;
        public static final int FontFamilyFont_fontStyle = 8065;
        public static final int FontFamilyFont_fontVariationSettings = 8066;
        public static final int FontFamilyFont_fontWeight = 8067;
        public static final int FontFamilyFont_ttcIndex = 8068;

        /**
         * The three ForegroundLinearLayout_ names take 8069 to 8071.
         */
        public static final int ForegroundLinearLayout_android_foreground = 8069;
        public static final int ForegroundLinearLayout_android_foregroundGravity = 8070;
        public static final int ForegroundLinearLayout_foregroundInsidePadding = 8071;

        /**
         * Fragment_ takes 8072 to 8074 and FragmentContainerView_ takes 8075 and 8076.
         * Fragment_android_name (8072) and FragmentContainerView_android_name (8075) share a
         * suffix but hold different numbers.
         */
        public static final int Fragment_android_name = 8072;
        public static final int Fragment_android_id = 8073;
        public static final int Fragment_android_tag = 8074;

        public static final int FragmentContainerView_android_name = 8075;
        public static final int FragmentContainerView_android_tag = 8076;

        /**
         * The twelve GradientColor_ names take 8077 to 8088 in written order.
         */
        public static final int GradientColor_android_startColor = 8077;
        public static final int GradientColor_android_endColor = 8078;
        public static final int GradientColor_android_type = 8079;
        public static final int GradientColor_android_centerX = 8080;
        public static final int GradientColor_android_centerY = 8081;
        public static final int GradientColor_android_gradientRadius = 8082;
        public static final int GradientColor_android_tileMode = 8083;
        public static final int GradientColor_android_centerColor = 8084;
        public static final int GradientColor_android_startX = 8085;
        public static final int GradientColor_android_startY = 8086;
        public static final int GradientColor_android_endX = 8087;
        public static final int GradientColor_android_endY = 8088;

        /**
         * The two GradientColorItem_ names take 8089 and 8090.
         */
        public static final int GradientColorItem_android_color = 8089;
        public static final int GradientColorItem_android_offset = 8090;

        /**
         * The nine ImageFilterView_ names take 8091 to 8099.
         */
        public static final int ImageFilterView_altSrc = 8091;
        public static final int ImageFilterView_brightness = 8092;
        public static final int ImageFilterView_contrast = 8093;
        public static final int ImageFilterView_crossfade = 8094;
        public static final int ImageFilterView_overlay = 8095;
        public static final int ImageFilterView_round = 8096;
        public static final int ImageFilterView_roundPercent = 8097;
        public static final int ImageFilterView_saturation = 8098;
        public static final int ImageFilterView_warmth = 8099;

        /**
         * The twelve IndexFastScrollRecyclerView_ names take 8100 to 8111. These names begin with
         * "set" as written, but they are plain int fields, not methods.
         */
        public static final int IndexFastScrollRecyclerView_setIndexBarColor = 8100;
        public static final int IndexFastScrollRecyclerView_setIndexBarColorRes = 8101;
        public static final int IndexFastScrollRecyclerView_setIndexBarCornerRadius = 8102;
        public static final int IndexFastScrollRecyclerView_setIndexBarHighlightTextColor = 8103;
        public static final int IndexFastScrollRecyclerView_setIndexBarHighlightTextColorRes = 8104;
        public static final int IndexFastScrollRecyclerView_setIndexBarTextColor = 8105;
        public static final int IndexFastScrollRecyclerView_setIndexBarTextColorRes = 8106;
        public static final int IndexFastScrollRecyclerView_setIndexBarTransparentValue = 8107;
        public static final int IndexFastScrollRecyclerView_setIndexTextSize = 8108;
        public static final int IndexFastScrollRecyclerView_setIndexbarMargin = 8109;
        public static final int IndexFastScrollRecyclerView_setIndexbarWidth = 8110;
        public static final int IndexFastScrollRecyclerView_setPreviewPadding = 8111;

        /**
         * The seven Insets_ names take 8112 to 8118.
         */
        public static final int Insets_marginLeftSystemWindowInsets = 8112;
        public static final int Insets_marginRightSystemWindowInsets = 8113;
        public static final int Insets_marginTopSystemWindowInsets = 8114;
        public static final int Insets_paddingBottomSystemWindowInsets = 8115;
        public static final int Insets_paddingLeftSystemWindowInsets = 8116;
        public static final int Insets_paddingRightSystemWindowInsets = 8117;
        public static final int Insets_paddingTopSystemWindowInsets = 8118;

        /**
         * The eighteen KeyAttribute_ names run from 8119 to 8136 (8136 − 8119 + 1 = 18).
         */
        public static final int KeyAttribute_android_alpha = 8119;
        public static final int KeyAttribute_android_transformPivotX = 8120;
        public static final int KeyAttribute_android_transformPivotY = 8121;
        public static final int KeyAttribute_android_translationX = 8122;
        public static final int KeyAttribute_android_translationY = 8123;
        public static final int KeyAttribute_android_scaleX = 8124;
        public static final int KeyAttribute_android_scaleY = 8125;
        public static final int KeyAttribute_android_rotation = 8126;
        public static final int KeyAttribute_android_rotationX = 8127;
        public static final int KeyAttribute_android_rotationY = 8128;
        public static final int KeyAttribute_android_translationZ = 8129;
        public static final int KeyAttribute_android_elevation = 8130;
        public static final int KeyAttribute_curveFit = 8131;
        public static final int KeyAttribute_framePosition = 8132;
        public static final int KeyAttribute_motionProgress = 8133;
        public static final int KeyAttribute_motionTarget = 8134;
        public static final int KeyAttribute_transitionEasing = 8135;
        public static final int KeyAttribute_transitionPathRotate = 8136;

        /**
         * The twenty KeyCycle_ names run from 8137 to 8156.
         */
        public static final int KeyCycle_android_alpha = 8137;
        public static final int KeyCycle_android_translationX = 8138;
        public static final int KeyCycle_android_translationY = 8139;
        public static final int KeyCycle_android_scaleX = 8140;
        public static final int KeyCycle_android_scaleY = 8141;
        public static final int KeyCycle_android_rotation = 8142;
        public static final int KeyCycle_android_rotationX = 8143;
        public static final int KeyCycle_android_rotationY = 8144;
        public static final int KeyCycle_android_translationZ = 8145;
        public static final int KeyCycle_android_elevation = 8146;
        public static final int KeyCycle_curveFit = 8147;
        public static final int KeyCycle_framePosition = 8148;
        public static final int KeyCycle_motionProgress = 8149;
        public static final int KeyCycle_motionTarget = 8150;
        public static final int KeyCycle_transitionEasing = 8151;
        public static final int KeyCycle_transitionPathRotate = 8152;
        public static final int KeyCycle_waveOffset = 8153;
        public static final int KeyCycle_wavePeriod = 8154;
        public static final int KeyCycle_waveShape = 8155;
        public static final int KeyCycle_waveVariesBy = 8156;

        /**
         * The twelve KeyPosition_ names take 8157 to 8168.
         */
        public static final int KeyPosition_curveFit = 8157;
        public static final int KeyPosition_drawPath = 8158;
        public static final int KeyPosition_framePosition = 8159;
        public static final int KeyPosition_keyPositionType = 8160;
        public static final int KeyPosition_motionTarget = 8161;
        public static final int KeyPosition_pathMotionArc = 8162;
        public static final int KeyPosition_percentHeight = 8163;
        public static final int KeyPosition_percentWidth = 8164;
        public static final int KeyPosition_percentX = 8165;
        public static final int KeyPosition_percentY = 8166;
        public static final int KeyPosition_sizePercent = 8167;
        public static final int KeyPosition_transitionEasing = 8168;

        /**
         * The twenty KeyTimeCycle_ names run from 8169 to 8188.
         */
        public static final int KeyTimeCycle_android_alpha = 8169;
        public static final int KeyTimeCycle_android_translationX = 8170;
        public static final int KeyTimeCycle_android_translationY = 8171;
        public static final int KeyTimeCycle_android_scaleX = 8172;
        public static final int KeyTimeCycle_android_scaleY = 8173;
        public static final int KeyTimeCycle_android_rotation = 8174;
        public static final int KeyTimeCycle_android_rotationX = 8175;
        public static final int KeyTimeCycle_android_rotationY = 8176;
        public static final int KeyTimeCycle_android_translationZ = 8177;
        public static final int KeyTimeCycle_android_elevation = 8178;
        public static final int KeyTimeCycle_curveFit = 8179;
        public static final int KeyTimeCycle_framePosition = 8180;
        public static final int KeyTimeCycle_motionProgress = 8181;
        public static final int KeyTimeCycle_motionTarget = 8182;
        public static final int KeyTimeCycle_transitionEasing = 8183;
        public static final int KeyTimeCycle_transitionPathRotate = 8184;
        public static final int KeyTimeCycle_waveDecay = 8185;
        public static final int KeyTimeCycle_waveOffset = 8186;
        public static final int KeyTimeCycle_wavePeriod = 8187;
        public static final int KeyTimeCycle_waveShape = 8188;

        /**
         * The ten KeyTrigger_ names take 8189 to 8198.
         */
        public static final int KeyTrigger_framePosition = 8189;
        public static final int KeyTrigger_motionTarget = 8190;
        public static final int KeyTrigger_motion_postLayoutCollision = 8191;
        public static final int KeyTrigger_motion_triggerOnCollision = 8192;
        public static final int KeyTrigger_onCross = 8193;
        public static final int KeyTrigger_onNegativeCross = 8194;
        public static final int KeyTrigger_onPositiveCross = 8195;
        public static final int KeyTrigger_triggerId = 8196;
        public static final int KeyTrigger_triggerReceiver = 8197;
        public static final int KeyTrigger_triggerSlack = 8198;

        /**
         * The eleven Layout_ names take 8199 to 8209 in written order.
         */
        public static final int Layout_android_orientation = 8199;
        public static final int Layout_android_layout_width = 8200;
        public static final int Layout_android_layout_height = 8201;
        public static final int Layout_android_layout_marginLeft = 8202;
        public static final int Layout_android_layout_marginTop = 8203;
        public static final int Layout_android_layout_marginRight = 8204;
        public static final int Layout_android_layout_marginBottom = 8205;
        public static final int Layout_android_layout_marginStart = 8206;
        public static final int Layout_android_layout_marginEnd = 8207;
        public static final int Layout_barrierAllowsGoneWidgets = 8208;
        public static final int Layout_barrierDirection = 8209;
        /**
         * Hex starts again. 0x22b0 is 2×4096 + 2×256 + 11×16 + 0 = 8880, so this value cannot be
         * worked out by adding one to Layout_barrierDirection (8209). The 52 TextInputLayout_
         * names run up to 0x22e3 (8931).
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
         * The three ThemeEnforcement_ names take 0x22e4 to 0x22e6, right after
         * TextInputLayout_suffixTextColor at 0x22e3.
         */
        public static final int ThemeEnforcement_android_textAppearance = 0x22e4;
        public static final int ThemeEnforcement_enforceMaterialTheme = 0x22e5;
        public static final int ThemeEnforcement_enforceTextAppearance = 0x22e6;
        /**
         * The thirty Toolbar_ names run from 0x22e7 to 0x2304 in written order: 0x2304 − 0x22e7 +
         * 1 = 30, and 0x2304 is 8964.
         */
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
         * The eight Tooltip_ names fill 0x2305 to 0x230c but are written out of order.
         * android_textAppearance (0x2305) is the sixth line, and layout_margin (0x2308) comes
         * first.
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
         * The eleven Transform_ names fill 0x230d to 0x2317. android_elevation is written first
         * but holds the highest value, 0x2317.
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
         * The eleven Transition_ names take 0x2318 to 0x2322 in written order.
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
         * The five Variant_ names take 0x2323 to 0x2327.
         */
        public static final int Variant_constraints = 0x2323;
        public static final int Variant_region_heightLessThan = 0x2324;
        public static final int Variant_region_heightMoreThan = 0x2325;
        public static final int Variant_region_widthLessThan = 0x2326;
        public static final int Variant_region_widthMoreThan = 0x2327;
        /**
         * The ViewBackgroundHelper_ names (0x232d to 0x232f) are written before the View_ names,
         * yet the View_ names hold the lower numbers 0x2328 to 0x232c.
         */
        public static final int ViewBackgroundHelper_android_background = 0x232d;
        public static final int ViewBackgroundHelper_backgroundTint = 0x232e;
        public static final int ViewBackgroundHelper_backgroundTintMode = 0x232f;
        /**
         * ViewPager2_android_orientation is a one-entry group at 0x2330.
         */
        public static final int ViewPager2_android_orientation = 0x2330;
        /**
         * The three ViewStubCompat_ names are written as 0x2331, 0x2333, 0x2332, so android_layout
         * sits between android_id and android_inflatedId by value.
         */
        public static final int ViewStubCompat_android_id = 0x2331;
        public static final int ViewStubCompat_android_inflatedId = 0x2333;
        public static final int ViewStubCompat_android_layout = 0x2332;
        /**
         * The five View_ names fill 0x2328 to 0x232c. View_android_theme (0x2328) and View_theme
         * (0x232c) are separate constants.
         */
        public static final int View_android_focusable = 0x2329;
        public static final int View_android_theme = 0x2328;
        public static final int View_paddingEnd = 0x232a;
        public static final int View_paddingStart = 0x232b;
        public static final int View_theme = 0x232c;
        /**
         * The 76 WeekView_ names run from 0x2334 to 0x237f in written order: 0x237f − 0x2334 + 1 =
         * 76.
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
         * The four colorpickerview__ names, spelled with a double underscore as written, take
         * 0x2380 to 0x2383. The two groups whose names start in lower case come last and keep the
         * count rising.
         */
        public static final int colorpickerview__ColorPickerView_alphaChannelText = 0x2380;
        public static final int colorpickerview__ColorPickerView_alphaChannelVisible = 0x2381;
        public static final int colorpickerview__ColorPickerView_borderColor = 0x2382;
        public static final int colorpickerview__ColorPickerView_sliderColor = 0x2383;
        /**
         * The ten monthPickerDialog_ names take 0x2384 to 0x238d. 0x238d is 8192 + 768 + 128 + 13
         * = 9101, the highest styleable value.
         */
        public static final int monthPickerDialog_dialogActionButtonColor = 0x2384;
        public static final int monthPickerDialog_headerBgColor = 0x2385;
        public static final int monthPickerDialog_headerFontColorNormal = 0x2386;
        public static final int monthPickerDialog_headerFontColorSelected = 0x2387;
        public static final int monthPickerDialog_headerTitleColor = 0x2388;
        public static final int monthPickerDialog_monthBgColor = 0x2389;
        public static final int monthPickerDialog_monthBgSelectedColor = 0x238a;
        public static final int monthPickerDialog_monthFontColorDisabled = 0x238b;
        public static final int monthPickerDialog_monthFontColorNormal = 0x238c;
        /**
         * monthFontColorSelected holds 0x238d, the last and highest number in styleable.
         */
        public static final int monthPickerDialog_monthFontColorSelected = 0x238d;
    }

    /**
     * Style values run from 0x175f (5983) to 7216. Lines use hex with spaces around the equals
     * sign at first, then hex without spaces, then decimal; none of this changes the values. Since
     * these are constant expressions they can serve as switch case labels, and two names holding
     * the same number could not both label one switch.
     */
    public static final class style {
        /**
         * AboutTextLink is 0x175f, that is 4096 + 1792 + 80 + 15 = 5983. The lines down to
         * AlberListView go up by one each, reaching 0x1768.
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
         * AlertDialogTheme is 0x176b, yet it is written above AlertDialog_AppCompat (0x1769) and
         * AlertDialog_AppCompat_Light (0x176a).
         */
        public static final int AlertDialogTheme = 0x176b;
        public static final int AlertDialog_AppCompat = 0x1769;
        public static final int AlertDialog_AppCompat_Light = 0x176a;
        /**
         * From AndroidThemeColorAccentYellow (0x176c) to AppTheme_TransparentActivity (0x1775),
         * each style line is one more than the line above.
         */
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
        /**
         * The Base_ names start at 0x1776, one above AppTheme_TransparentActivity.
         */
        public static final int Base_AlertDialog_AppCompat = 0x1776;
        public static final int Base_AlertDialog_AppCompat_Light = 0x1777;
        public static final int Base_Animation_AppCompat_Dialog = 0x1778;
        public static final int Base_Animation_AppCompat_DropDownUp = 0x1779;
        public static final int Base_Animation_AppCompat_Tooltip = 0x177a;
        public static final int Base_CardView = 0x177b;
        /**
         * Base_DialogWindowTitleBackground_AppCompat (0x177d) is written before
         * Base_DialogWindowTitle_AppCompat (0x177c), a swapped pair.
         */
        public static final int Base_DialogWindowTitleBackground_AppCompat = 0x177d;
        public static final int Base_DialogWindowTitle_AppCompat = 0x177c;
        public static final int Base_MaterialAlertDialog_MaterialComponents_Title_Icon = 0x177e;
        public static final int Base_MaterialAlertDialog_MaterialComponents_Title_Panel = 0x177f;
        public static final int Base_MaterialAlertDialog_MaterialComponents_Title_Text = 0x1780;
        /**
         * The 52 Base_TextAppearance_ names run from 0x1781 to 0x17b4 in written order: 0x17b4 −
         * 0x1781 + 1 = 52.
         */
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
         * The Base_ThemeOverlay_ names (0x17dc to 0x17eb) are written before the Base_Theme_
         * names, even though the latter hold the lower numbers 0x17b5 to 0x17b7.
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
         * Base_Theme_AppCompat is 0x17b5, that is 4096 + 1792 + 176 + 5 = 6069, one above
         * Base_TextAppearance_Widget_AppCompat_Toolbar_Title at 0x17b4.
         */
        public static final int Base_Theme_AppCompat = 0x17b5;
        public static final int Base_Theme_AppCompat_CompactMenu = 0x17b6;
        public static final int Base_Theme_AppCompat_Dialog = 0x17b7;
        /**
         * The next value is 0x18ec, that is 4096 + 2048 + 224 + 12 = 6380, so it does not continue
         * from the 0x17xx numbers above. From here the equals sign has no spaces around it, which
         * the compiler treats the same.
         */
        public static final int ModuloHomePresentationButtonText=0x18ec;

        public static final int ModuloHomePresentationButtonTextBase=0x18ed;

        public static final int ModuloHomePresentationText=0x18ee;

        public static final int ModuloHomePresentationTitle=0x18ef;

        public static final int ModuloListView=0x18f0;

        public static final int ModuloSearchView=0x18f1;

        /**
         * MonthPickerDialogStyle is 0x18f2 and NiosMenuWrapper 0x18f3, still one per line after
         * the ModuloHomePresentation and Modulo names.
         */
        public static final int MonthPickerDialogStyle=0x18f2;

        public static final int NiosMenuWrapper=0x18f3;

        /**
         * The fourteen Platform_ names take 0x18f4 to 0x1901 in written order.
         */
        public static final int Platform_AppCompat=0x18f4;

        public static final int Platform_AppCompat_Light=0x18f5;

        public static final int Platform_MaterialComponents=0x18f6;

        public static final int Platform_MaterialComponents_Dialog=0x18f7;

        public static final int Platform_MaterialComponents_Light=0x18f8;

        public static final int Platform_MaterialComponents_Light_Dialog=0x18f9;

        public static final int Platform_ThemeOverlay_AppCompat=0x18fa;

        public static final int Platform_ThemeOverlay_AppCompat_Dark=0x18fb;

        public static final int Platform_ThemeOverlay_AppCompat_Light=0x18fc;

        public static final int Platform_V21_AppCompat=0x18fd;

        public static final int Platform_V21_AppCompat_Light=0x18fe;

        public static final int Platform_V25_AppCompat=0x18ff;

        public static final int Platform_V25_AppCompat_Light=0x1900;

        public static final int Platform_Widget_AppCompat_Spinner=0x1901;

        /**
         * The PurchaseCloud and PurchasePro names run from 0x1902 to 0x1920, one per line.
         */
        public static final int PurchaseCloudPopup=0x1902;

        public static final int PurchaseCloudPopupBase=0x1903;

        public static final int PurchaseCloudSizeButton=0x1904;

        public static final int PurchaseCloudSizeButtonBase=0x1905;

        public static final int PurchaseCloudSizeButtonColumn=0x1906;

        public static final int PurchaseCloudSizeButtonColumn2=0x1907;

        public static final int PurchaseCloudSizeButtonColumnSpacer=0x1908;

        public static final int PurchaseCloudSizeButtonFeatures=0x1909;

        public static final int PurchaseCloudSizeButtonPlanet=0x190a;

        public static final int PurchaseCloudSizeButtonPrice=0x190b;

        public static final int PurchaseCloudSizeButtonPricePeriod=0x190c;

        public static final int PurchaseCloudSizeButtonTitle=0x190d;

        public static final int PurchaseCloudSizeButtonTitleBase=0x190e;

        public static final int PurchaseCloudSizeButtonTitleProvaGratis=0x190f;

        public static final int PurchaseCloudUpgradeText=0x1910;

        public static final int PurchaseCloudUserButton=0x1911;

        public static final int PurchaseCloudUserButtonDemo=0x1912;

        public static final int PurchaseCloudUserButtonDemoSubTitle=0x1913;

        public static final int PurchaseCloudUserButtonDemoTitle=0x1914;

        public static final int PurchaseCloudUserButtonTitle=0x1915;

        public static final int PurchaseCloudUserButtonTitleContainer=0x1916;

        public static final int PurchaseCloudUserButtonTitleLabel=0x1917;

        public static final int PurchaseCloudUserForm=0x1918;

        public static final int PurchaseCloudUserFormButton=0x1919;

        public static final int PurchaseCloudUserFormEntry=0x191a;

        public static final int PurchaseCloudUserFormLabel=0x191b;

        public static final int PurchaseProFrame=0x191c;

        public static final int PurchaseProFrameHeader=0x191d;

        public static final int PurchaseProFrameHeaderIcon=0x191e;

        public static final int PurchaseProFrameHeaderTitle=0x191f;

        public static final int PurchaseProFrameHeaderTitleLine=0x1920;

        /**
         * RemindersListTab is 0x1921 and RoundedFlatCard 0x1922.
         */
        public static final int RemindersListTab=0x1921;

        public static final int RoundedFlatCard=0x1922;

        /**
         * The RtlOverlay_ names take 0x1923 to 0x1931, and the two RtlUnderlay_ names follow at
         * 0x1932 and 0x1933.
         */
        public static final int RtlOverlay_DialogWindowTitle_AppCompat=0x1923;

        public static final int RtlOverlay_Widget_AppCompat_ActionBar_TitleItem=0x1924;

        public static final int RtlOverlay_Widget_AppCompat_DialogTitle_Icon=0x1925;

        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem=0x1926;

        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup=0x1927;

        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Shortcut=0x1928;

        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_SubmenuArrow=0x1929;

        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Text=0x192a;

        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Title=0x192b;

        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown=0x192c;

        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1=0x192d;

        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2=0x192e;

        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Query=0x192f;

        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Text=0x1930;

        public static final int RtlOverlay_Widget_AppCompat_SearchView_MagIcon=0x1931;

        public static final int RtlUnderlay_Widget_AppCompat_ActionButton=0x1932;

        public static final int RtlUnderlay_Widget_AppCompat_ActionButton_Overflow=0x1933;

        /**
         * ScriptDataForm is 0x1934 and ScriptDataFormBase is 0x1935.
         */
        public static final int ScriptDataForm=0x1934;

        public static final int ScriptDataFormBase=0x1935;

        /**
         * The ShapeAppearance_ names run from 0x1936 to 0x1952, covering the M3_Sys, Material3 and
         * MaterialComponents families.
         */
        public static final int ShapeAppearance_M3_Sys_Shape_Corner_ExtraLarge=0x1936;

        public static final int ShapeAppearance_M3_Sys_Shape_Corner_ExtraLarge_Top=0x1937;

        public static final int ShapeAppearance_M3_Sys_Shape_Corner_ExtraSmall=0x1938;

        public static final int ShapeAppearance_M3_Sys_Shape_Corner_ExtraSmall_Top=0x1939;

        public static final int ShapeAppearance_M3_Sys_Shape_Corner_Full=0x193a;

        public static final int ShapeAppearance_M3_Sys_Shape_Corner_Large=0x193b;

        public static final int ShapeAppearance_M3_Sys_Shape_Corner_Large_End=0x193c;

        public static final int ShapeAppearance_M3_Sys_Shape_Corner_Large_Top=0x193d;

        public static final int ShapeAppearance_M3_Sys_Shape_Corner_Medium=0x193e;

        public static final int ShapeAppearance_M3_Sys_Shape_Corner_None=0x193f;

        public static final int ShapeAppearance_M3_Sys_Shape_Corner_Small=0x1940;

        public static final int ShapeAppearance_Material3_Corner_ExtraLarge=0x1941;

        public static final int ShapeAppearance_Material3_Corner_ExtraSmall=0x1942;

        public static final int ShapeAppearance_Material3_Corner_Full=0x1943;

        public static final int ShapeAppearance_Material3_Corner_Large=0x1944;

        public static final int ShapeAppearance_Material3_Corner_Medium=0x1945;

        public static final int ShapeAppearance_Material3_Corner_None=0x1946;

        public static final int ShapeAppearance_Material3_Corner_Small=0x1947;

        public static final int ShapeAppearance_Material3_LargeComponent=0x1948;

        public static final int ShapeAppearance_Material3_MediumComponent=0x1949;

        public static final int ShapeAppearance_Material3_NavigationBarView_ActiveIndicator=0x194a;

        public static final int ShapeAppearance_Material3_SmallComponent=0x194b;

        public static final int ShapeAppearance_Material3_Tooltip=0x194c;

        public static final int ShapeAppearance_MaterialComponents=0x194d;

        public static final int ShapeAppearance_MaterialComponents_LargeComponent=0x194e;

        public static final int ShapeAppearance_MaterialComponents_MediumComponent=0x194f;

        public static final int ShapeAppearance_MaterialComponents_SmallComponent=0x1950;

        public static final int ShapeAppearance_MaterialComponents_Test=0x1951;

        public static final int ShapeAppearance_MaterialComponents_Tooltip=0x1952;

        /**
         * ShapeAppearanceOverlay is 0x1953, the first of the overlay names, which continue one per
         * line to ShapeAppearanceOverlay_TopRightDifferentCornerSize at 0x1967.
         */
        public static final int ShapeAppearanceOverlay=0x1953;

        public static final int ShapeAppearanceOverlay_BottomLeftDifferentCornerSize=0x1954;

        public static final int ShapeAppearanceOverlay_BottomRightCut=0x1955;

        public static final int ShapeAppearanceOverlay_Cut=0x1956;

        public static final int ShapeAppearanceOverlay_DifferentCornerSize=0x1957;

        public static final int ShapeAppearanceOverlay_Material3_Button=0x1958;

        public static final int ShapeAppearanceOverlay_Material3_Chip=0x1959;

        public static final int ShapeAppearanceOverlay_Material3_FloatingActionButton=0x195a;

        public static final int ShapeAppearanceOverlay_Material3_NavigationView_Item=0x195b;

        public static final int ShapeAppearanceOverlay_Material3_TextField_Filled=0x195c;

        public static final int ShapeAppearanceOverlay_MaterialAlertDialog_Material3=0x195d;

        public static final int ShapeAppearanceOverlay_MaterialComponents_BottomSheet=0x195e;

        public static final int ShapeAppearanceOverlay_MaterialComponents_Chip=0x195f;

        public static final int ShapeAppearanceOverlay_MaterialComponents_ExtendedFloatingActionButton=0x1960;

        public static final int ShapeAppearanceOverlay_MaterialComponents_FloatingActionButton=0x1961;

        public static final int ShapeAppearanceOverlay_MaterialComponents_MaterialCalendar_Day=0x1962;

        public static final int ShapeAppearanceOverlay_MaterialComponents_MaterialCalendar_Window_Fullscreen=0x1963;

        public static final int ShapeAppearanceOverlay_MaterialComponents_MaterialCalendar_Year=0x1964;

        public static final int ShapeAppearanceOverlay_MaterialComponents_TextInputLayout_FilledBox=0x1965;

        public static final int ShapeAppearanceOverlay_TopLeftCut=0x1966;

        public static final int ShapeAppearanceOverlay_TopRightDifferentCornerSize=0x1967;

        /**
         * The Sidebar names run from 0x1968 to SidebarTitleText at 0x197a.
         */
        public static final int SidebarListItemModulo=0x1968;

        public static final int SidebarMenuButton=0x1969;

        public static final int SidebarMenuButtonChevron=0x196a;

        public static final int SidebarMenuButtonDivider=0x196b;

        public static final int SidebarMenuButtonIcon=0x196c;

        public static final int SidebarMenuButtonLabel=0x196d;

        public static final int SidebarMenuSection=0x196e;

        public static final int SidebarMenuTitle=0x196f;

        public static final int SidebarModuliBottomButton=0x1970;

        public static final int SidebarModuliBottomButtonIcon=0x1971;

        public static final int SidebarModuliBottomButtonText=0x1972;

        public static final int SidebarModuliBottomButtonsDivider=0x1973;

        public static final int SidebarModuliBottomButtonsWrapper=0x1974;

        public static final int SidebarModuliTopButton=0x1975;

        public static final int SidebarModuliTopButtonIcon=0x1976;

        public static final int SidebarModuliTopButtonText=0x1977;

        public static final int SidebarTitle=0x1978;

        public static final int SidebarTitleBackIcon=0x1979;

        public static final int SidebarTitleText=0x197a;

        /**
         * SupportEmailField (0x197b), Tabs (0x197c) and TabsPrimary (0x197d) keep the one-per-line
         * count.
         */
        public static final int SupportEmailField=0x197b;

        public static final int Tabs=0x197c;

        public static final int TabsPrimary=0x197d;

        /**
         * The five Test_ names (0x197e to 0x1982) are written before the TestStyle and TestTheme
         * names (0x1983 to 0x1988), and the numbers follow the written order.
         */
        public static final int Test_ShapeAppearanceOverlay_MaterialComponents_MaterialCalendar_Day=0x197e;

        public static final int Test_Theme_MaterialComponents_MaterialCalendar=0x197f;

        public static final int Test_Widget_MaterialComponents_MaterialCalendar=0x1980;

        public static final int Test_Widget_MaterialComponents_MaterialCalendar_Day=0x1981;

        public static final int Test_Widget_MaterialComponents_MaterialCalendar_Day_Selected=0x1982;

        public static final int TestStyleWithLineHeight=0x1983;

        public static final int TestStyleWithLineHeightAppearance=0x1984;

        public static final int TestStyleWithThemeLineHeightAttribute=0x1985;

        public static final int TestStyleWithoutLineHeight=0x1986;

        public static final int TestThemeWithLineHeight=0x1987;

        public static final int TestThemeWithLineHeightDisabled=0x1988;

        /**
         * The 128 TextAppearance_ names run from 0x1989 to 0x1a08, each one more than the line
         * above: 0x1a08 − 0x1989 + 1 = 128.
         */
        public static final int TextAppearance_AppCompat=0x1989;

        public static final int TextAppearance_AppCompat_Body1=0x198a;

        public static final int TextAppearance_AppCompat_Body2=0x198b;

        public static final int TextAppearance_AppCompat_Button=0x198c;

        public static final int TextAppearance_AppCompat_Caption=0x198d;

        public static final int TextAppearance_AppCompat_Display1=0x198e;

        public static final int TextAppearance_AppCompat_Display2=0x198f;

        public static final int TextAppearance_AppCompat_Display3=0x1990;

        public static final int TextAppearance_AppCompat_Display4=0x1991;

        public static final int TextAppearance_AppCompat_Headline=0x1992;

        public static final int TextAppearance_AppCompat_Inverse=0x1993;

        public static final int TextAppearance_AppCompat_Large=0x1994;

        public static final int TextAppearance_AppCompat_Large_Inverse=0x1995;

        public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle=0x1996;

        public static final int TextAppearance_AppCompat_Light_SearchResult_Title=0x1997;

        public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large=0x1998;

        public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small=0x1999;

        public static final int TextAppearance_AppCompat_Medium=0x199a;

        public static final int TextAppearance_AppCompat_Medium_Inverse=0x199b;

        public static final int TextAppearance_AppCompat_Menu=0x199c;

        public static final int TextAppearance_AppCompat_SearchResult_Subtitle=0x199d;

        public static final int TextAppearance_AppCompat_SearchResult_Title=0x199e;

        public static final int TextAppearance_AppCompat_Small=0x199f;

        public static final int TextAppearance_AppCompat_Small_Inverse=0x19a0;

        public static final int TextAppearance_AppCompat_Subhead=0x19a1;

        public static final int TextAppearance_AppCompat_Subhead_Inverse=0x19a2;

        public static final int TextAppearance_AppCompat_Title=0x19a3;

        public static final int TextAppearance_AppCompat_Title_Inverse=0x19a4;

        public static final int TextAppearance_AppCompat_Tooltip=0x19a5;

        public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu=0x19a6;

        public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle=0x19a7;

        public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse=0x19a8;

        public static final int TextAppearance_AppCompat_Widget_ActionBar_Title=0x19a9;

        public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse=0x19aa;

        public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle=0x19ab;

        public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse=0x19ac;

        public static final int TextAppearance_AppCompat_Widget_ActionMode_Title=0x19ad;

        public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse=0x19ae;

        public static final int TextAppearance_AppCompat_Widget_Button=0x19af;

        public static final int TextAppearance_AppCompat_Widget_Button_Borderless_Colored=0x19b0;

        public static final int TextAppearance_AppCompat_Widget_Button_Colored=0x19b1;

        public static final int TextAppearance_AppCompat_Widget_Button_Inverse=0x19b2;

        public static final int TextAppearance_AppCompat_Widget_DropDownItem=0x19b3;

        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Header=0x19b4;

        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large=0x19b5;

        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small=0x19b6;

        public static final int TextAppearance_AppCompat_Widget_Switch=0x19b7;

        public static final int TextAppearance_AppCompat_Widget_TextView_SpinnerItem=0x19b8;

        public static final int TextAppearance_Compat_Notification=0x19b9;

        public static final int TextAppearance_Compat_Notification_Info=0x19ba;

        public static final int TextAppearance_Compat_Notification_Info_Media=0x19bb;

        public static final int TextAppearance_Compat_Notification_Line2=0x19bc;

        public static final int TextAppearance_Compat_Notification_Line2_Media=0x19bd;

        public static final int TextAppearance_Compat_Notification_Media=0x19be;

        public static final int TextAppearance_Compat_Notification_Time=0x19bf;

        public static final int TextAppearance_Compat_Notification_Time_Media=0x19c0;

        public static final int TextAppearance_Compat_Notification_Title=0x19c1;

        public static final int TextAppearance_Compat_Notification_Title_Media=0x19c2;

        public static final int TextAppearance_Design_CollapsingToolbar_Expanded=0x19c3;

        public static final int TextAppearance_Design_Counter=0x19c4;

        public static final int TextAppearance_Design_Counter_Overflow=0x19c5;

        public static final int TextAppearance_Design_Error=0x19c6;

        public static final int TextAppearance_Design_HelperText=0x19c7;

        public static final int TextAppearance_Design_Hint=0x19c8;

        public static final int TextAppearance_Design_Placeholder=0x19c9;

        public static final int TextAppearance_Design_Prefix=0x19ca;

        public static final int TextAppearance_Design_Snackbar_Message=0x19cb;

        public static final int TextAppearance_Design_Suffix=0x19cc;

        public static final int TextAppearance_Design_Tab=0x19cd;

        public static final int TextAppearance_M3_Sys_Typescale_BodyLarge=0x19ce;

        public static final int TextAppearance_M3_Sys_Typescale_BodyMedium=0x19cf;

        public static final int TextAppearance_M3_Sys_Typescale_BodySmall=0x19d0;

        public static final int TextAppearance_M3_Sys_Typescale_DisplayLarge=0x19d1;

        public static final int TextAppearance_M3_Sys_Typescale_DisplayMedium=0x19d2;

        public static final int TextAppearance_M3_Sys_Typescale_DisplaySmall=0x19d3;

        public static final int TextAppearance_M3_Sys_Typescale_HeadlineLarge=0x19d4;

        public static final int TextAppearance_M3_Sys_Typescale_HeadlineMedium=0x19d5;

        public static final int TextAppearance_M3_Sys_Typescale_HeadlineSmall=0x19d6;

        public static final int TextAppearance_M3_Sys_Typescale_LabelLarge=0x19d7;

        public static final int TextAppearance_M3_Sys_Typescale_LabelMedium=0x19d8;

        public static final int TextAppearance_M3_Sys_Typescale_LabelSmall=0x19d9;

        public static final int TextAppearance_M3_Sys_Typescale_TitleLarge=0x19da;

        public static final int TextAppearance_M3_Sys_Typescale_TitleMedium=0x19db;

        public static final int TextAppearance_M3_Sys_Typescale_TitleSmall=0x19dc;

        public static final int TextAppearance_Material3_ActionBar_Subtitle=0x19dd;

        public static final int TextAppearance_Material3_ActionBar_Title=0x19de;

        public static final int TextAppearance_Material3_BodyLarge=0x19df;

        public static final int TextAppearance_Material3_BodyMedium=0x19e0;

        public static final int TextAppearance_Material3_BodySmall=0x19e1;

        public static final int TextAppearance_Material3_DisplayLarge=0x19e2;

        public static final int TextAppearance_Material3_DisplayMedium=0x19e3;

        public static final int TextAppearance_Material3_DisplaySmall=0x19e4;

        public static final int TextAppearance_Material3_HeadlineLarge=0x19e5;

        public static final int TextAppearance_Material3_HeadlineMedium=0x19e6;

        public static final int TextAppearance_Material3_HeadlineSmall=0x19e7;

        public static final int TextAppearance_Material3_LabelLarge=0x19e8;

        public static final int TextAppearance_Material3_LabelMedium=0x19e9;

        public static final int TextAppearance_Material3_LabelSmall=0x19ea;

        public static final int TextAppearance_Material3_MaterialTimePicker_Title=0x19eb;

        public static final int TextAppearance_Material3_TitleLarge=0x19ec;

        public static final int TextAppearance_Material3_TitleMedium=0x19ed;

        public static final int TextAppearance_Material3_TitleSmall=0x19ee;

        public static final int TextAppearance_MaterialCalendarWidget_Date=0x19ef;

        public static final int TextAppearance_MaterialCalendarWidget_Header=0x19f0;

        public static final int TextAppearance_MaterialCalendarWidget_WeekDay=0x19f1;

        public static final int TextAppearance_MaterialComponents_Badge=0x19f2;

        public static final int TextAppearance_MaterialComponents_Body1=0x19f3;

        public static final int TextAppearance_MaterialComponents_Body2=0x19f4;

        public static final int TextAppearance_MaterialComponents_Button=0x19f5;

        public static final int TextAppearance_MaterialComponents_Caption=0x19f6;

        public static final int TextAppearance_MaterialComponents_Chip=0x19f7;

        public static final int TextAppearance_MaterialComponents_Headline1=0x19f8;

        public static final int TextAppearance_MaterialComponents_Headline2=0x19f9;

        public static final int TextAppearance_MaterialComponents_Headline3=0x19fa;

        public static final int TextAppearance_MaterialComponents_Headline4=0x19fb;

        public static final int TextAppearance_MaterialComponents_Headline5=0x19fc;

        public static final int TextAppearance_MaterialComponents_Headline6=0x19fd;

        public static final int TextAppearance_MaterialComponents_Overline=0x19fe;

        public static final int TextAppearance_MaterialComponents_Subtitle1=0x19ff;

        public static final int TextAppearance_MaterialComponents_Subtitle2=0x1a00;

        public static final int TextAppearance_MaterialComponents_TimePicker_Title=0x1a01;

        public static final int TextAppearance_MaterialComponents_Tooltip=0x1a02;

        public static final int TextAppearance_Test_NoTextSize=0x1a03;

        public static final int TextAppearance_Test_UsesDp=0x1a04;

        public static final int TextAppearance_Test_UsesSP=0x1a05;

        public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item=0x1a06;

        public static final int TextAppearance_Widget_AppCompat_Toolbar_Subtitle=0x1a07;

        /**
         * TextAppearance_Widget_AppCompat_Toolbar_Title is 0x1a08 (6664), the last of the 0x19xx
         * and 0x1axx run.
         */
        public static final int TextAppearance_Widget_AppCompat_Toolbar_Title=0x1a08;

        /**
         * ThemeOverlayColorAccentRed is 0x1ad1, that is 4096 + 2560 + 208 + 1 = 6865, so it does
         * not follow on from 0x1a08.
         */
        public static final int ThemeOverlayColorAccentRed=0x1ad1;
        /**
         * Decimal starts here at 6943. From here to the end of style, each line is one more than
         * the line above: 274 names ending at 7216, since 7216 − 6943 + 1 = 274.
         */
        public static final int Widget_AppCompat_Light_PopupMenu=6943;

        public static final int Widget_AppCompat_Light_PopupMenu_Overflow=6944;

        public static final int Widget_AppCompat_Light_SearchView=6945;

        public static final int Widget_AppCompat_Light_Spinner_DropDown_ActionBar=6946;

        public static final int Widget_AppCompat_ListMenuView=6947;

        public static final int Widget_AppCompat_ListPopupWindow=6948;

        public static final int Widget_AppCompat_ListView=6949;

        public static final int Widget_AppCompat_ListView_DropDown=6950;

        public static final int Widget_AppCompat_ListView_Menu=6951;

        public static final int Widget_AppCompat_PopupMenu=6952;

        public static final int Widget_AppCompat_PopupMenu_Overflow=6953;

        public static final int Widget_AppCompat_PopupWindow=6954;

        public static final int Widget_AppCompat_ProgressBar=6955;

        public static final int Widget_AppCompat_ProgressBar_Horizontal=6956;

        public static final int Widget_AppCompat_RatingBar=6957;

        public static final int Widget_AppCompat_RatingBar_Indicator=6958;

        public static final int Widget_AppCompat_RatingBar_Small=6959;

        public static final int Widget_AppCompat_SearchView=6960;

        public static final int Widget_AppCompat_SearchView_ActionBar=6961;

        public static final int Widget_AppCompat_SeekBar=6962;

        public static final int Widget_AppCompat_SeekBar_Discrete=6963;

        public static final int Widget_AppCompat_Spinner=6964;

        public static final int Widget_AppCompat_Spinner_DropDown=6965;

        public static final int Widget_AppCompat_Spinner_DropDown_ActionBar=6966;

        public static final int Widget_AppCompat_Spinner_Underlined=6967;

        public static final int Widget_AppCompat_TextView=6968;

        public static final int Widget_AppCompat_TextView_SpinnerItem=6969;

        public static final int Widget_AppCompat_Toolbar=6970;

        public static final int Widget_AppCompat_Toolbar_Button_Navigation=6971;

        /**
         * Widget_Compat_NotificationActionContainer (6972) and NotificationActionText (6973) sit
         * between the Widget_AppCompat_ names and the Widget_Design_ names.
         */
        public static final int Widget_Compat_NotificationActionContainer=6972;

        public static final int Widget_Compat_NotificationActionText=6973;

        /**
         * The eleven Widget_Design_ names take 6974 to 6984.
         */
        public static final int Widget_Design_AppBarLayout=6974;

        public static final int Widget_Design_BottomNavigationView=6975;

        public static final int Widget_Design_BottomSheet_Modal=6976;

        public static final int Widget_Design_CollapsingToolbar=6977;

        public static final int Widget_Design_FloatingActionButton=6978;

        public static final int Widget_Design_NavigationView=6979;

        public static final int Widget_Design_ScrimInsetsFrameLayout=6980;

        public static final int Widget_Design_Snackbar=6981;

        public static final int Widget_Design_TabLayout=6982;

        public static final int Widget_Design_TextInputEditText=6983;

        public static final int Widget_Design_TextInputLayout=6984;

        /**
         * The Widget_Material3_ names run from 6985 to Widget_Material3_Tooltip at 7120.
         */
        public static final int Widget_Material3_ActionBar_Solid=6985;

        public static final int Widget_Material3_ActionMode=6986;

        public static final int Widget_Material3_AppBarLayout=6987;

        public static final int Widget_Material3_AutoCompleteTextView_FilledBox=6988;

        public static final int Widget_Material3_AutoCompleteTextView_FilledBox_Dense=6989;

        public static final int Widget_Material3_AutoCompleteTextView_OutlinedBox=6990;

        public static final int Widget_Material3_AutoCompleteTextView_OutlinedBox_Dense=6991;

        public static final int Widget_Material3_Badge=6992;

        public static final int Widget_Material3_BottomAppBar=6993;

        public static final int Widget_Material3_BottomNavigationView=6994;

        public static final int Widget_Material3_BottomNavigationView_ActiveIndicator=6995;

        public static final int Widget_Material3_BottomSheet=6996;

        public static final int Widget_Material3_BottomSheet_Modal=6997;

        public static final int Widget_Material3_Button=6998;

        public static final int Widget_Material3_Button_ElevatedButton=6999;

        public static final int Widget_Material3_Button_ElevatedButton_Icon=7000;

        public static final int Widget_Material3_Button_Icon=7001;

        public static final int Widget_Material3_Button_IconButton=7002;

        public static final int Widget_Material3_Button_OutlinedButton=7003;

        public static final int Widget_Material3_Button_OutlinedButton_Icon=7004;

        public static final int Widget_Material3_Button_TextButton=7005;

        public static final int Widget_Material3_Button_TextButton_Dialog=7006;

        public static final int Widget_Material3_Button_TextButton_Dialog_Flush=7007;

        public static final int Widget_Material3_Button_TextButton_Dialog_Icon=7008;

        public static final int Widget_Material3_Button_TextButton_Icon=7009;

        public static final int Widget_Material3_Button_TextButton_Snackbar=7010;

        public static final int Widget_Material3_Button_TonalButton=7011;

        public static final int Widget_Material3_Button_TonalButton_Icon=7012;

        public static final int Widget_Material3_Button_UnelevatedButton=7013;

        public static final int Widget_Material3_CardView_Elevated=7014;

        public static final int Widget_Material3_CardView_Filled=7015;

        public static final int Widget_Material3_CardView_Outlined=7016;

        public static final int Widget_Material3_CheckedTextView=7017;

        public static final int Widget_Material3_Chip_Assist=7018;

        public static final int Widget_Material3_Chip_Assist_Elevated=7019;

        public static final int Widget_Material3_Chip_Filter=7020;

        public static final int Widget_Material3_Chip_Filter_Elevated=7021;

        public static final int Widget_Material3_Chip_Input=7022;

        public static final int Widget_Material3_Chip_Input_Elevated=7023;

        public static final int Widget_Material3_Chip_Input_Icon=7024;

        public static final int Widget_Material3_Chip_Input_Icon_Elevated=7025;

        public static final int Widget_Material3_Chip_Suggestion=7026;

        public static final int Widget_Material3_Chip_Suggestion_Elevated=7027;

        public static final int Widget_Material3_ChipGroup=7028;

        public static final int Widget_Material3_CircularProgressIndicator=7029;

        public static final int Widget_Material3_CircularProgressIndicator_ExtraSmall=7030;

        public static final int Widget_Material3_CircularProgressIndicator_Medium=7031;

        public static final int Widget_Material3_CircularProgressIndicator_Small=7032;

        public static final int Widget_Material3_CollapsingToolbar=7033;

        public static final int Widget_Material3_CollapsingToolbar_Large=7034;

        public static final int Widget_Material3_CollapsingToolbar_Medium=7035;

        public static final int Widget_Material3_CompoundButton_CheckBox=7036;

        public static final int Widget_Material3_CompoundButton_RadioButton=7037;

        public static final int Widget_Material3_CompoundButton_Switch=7038;

        public static final int Widget_Material3_DrawerLayout=7039;

        public static final int Widget_Material3_ExtendedFloatingActionButton_Icon_Primary=7040;

        public static final int Widget_Material3_ExtendedFloatingActionButton_Icon_Secondary=7041;

        public static final int Widget_Material3_ExtendedFloatingActionButton_Icon_Surface=7042;

        public static final int Widget_Material3_ExtendedFloatingActionButton_Icon_Tertiary=7043;

        public static final int Widget_Material3_ExtendedFloatingActionButton_Primary=7044;

        public static final int Widget_Material3_ExtendedFloatingActionButton_Secondary=7045;

        public static final int Widget_Material3_ExtendedFloatingActionButton_Surface=7046;

        public static final int Widget_Material3_ExtendedFloatingActionButton_Tertiary=7047;

        public static final int Widget_Material3_FloatingActionButton_Large_Primary=7048;

        public static final int Widget_Material3_FloatingActionButton_Large_Secondary=7049;

        public static final int Widget_Material3_FloatingActionButton_Large_Surface=7050;

        public static final int Widget_Material3_FloatingActionButton_Large_Tertiary=7051;

        public static final int Widget_Material3_FloatingActionButton_Primary=7052;

        public static final int Widget_Material3_FloatingActionButton_Secondary=7053;

        public static final int Widget_Material3_FloatingActionButton_Surface=7054;

        public static final int Widget_Material3_FloatingActionButton_Tertiary=7055;

        public static final int Widget_Material3_Light_ActionBar_Solid=7056;

        public static final int Widget_Material3_LinearProgressIndicator=7057;

        public static final int Widget_Material3_MaterialCalendar=7058;

        public static final int Widget_Material3_MaterialCalendar_Day=7059;

        public static final int Widget_Material3_MaterialCalendar_Day_Invalid=7060;

        public static final int Widget_Material3_MaterialCalendar_Day_Selected=7061;

        public static final int Widget_Material3_MaterialCalendar_Day_Today=7062;

        public static final int Widget_Material3_MaterialCalendar_DayOfWeekLabel=7063;

        public static final int Widget_Material3_MaterialCalendar_DayTextView=7064;

        public static final int Widget_Material3_MaterialCalendar_Fullscreen=7065;

        public static final int Widget_Material3_MaterialCalendar_HeaderCancelButton=7066;

        public static final int Widget_Material3_MaterialCalendar_HeaderDivider=7067;

        public static final int Widget_Material3_MaterialCalendar_HeaderLayout=7068;

        public static final int Widget_Material3_MaterialCalendar_HeaderSelection=7069;

        public static final int Widget_Material3_MaterialCalendar_HeaderSelection_Fullscreen=7070;

        public static final int Widget_Material3_MaterialCalendar_HeaderTitle=7071;

        public static final int Widget_Material3_MaterialCalendar_HeaderToggleButton=7072;

        public static final int Widget_Material3_MaterialCalendar_Item=7073;

        public static final int Widget_Material3_MaterialCalendar_MonthNavigationButton=7074;

        public static final int Widget_Material3_MaterialCalendar_MonthTextView=7075;

        public static final int Widget_Material3_MaterialCalendar_Year=7076;

        public static final int Widget_Material3_MaterialCalendar_Year_Selected=7077;

        public static final int Widget_Material3_MaterialCalendar_Year_Today=7078;

        public static final int Widget_Material3_MaterialCalendar_YearNavigationButton=7079;

        public static final int Widget_Material3_MaterialDivider=7080;

        public static final int Widget_Material3_MaterialDivider_Heavy=7081;

        public static final int Widget_Material3_MaterialTimePicker=7082;

        public static final int Widget_Material3_MaterialTimePicker_Button=7083;

        public static final int Widget_Material3_MaterialTimePicker_Clock=7084;

        public static final int Widget_Material3_MaterialTimePicker_Display=7085;

        public static final int Widget_Material3_MaterialTimePicker_Display_Divider=7086;

        public static final int Widget_Material3_MaterialTimePicker_Display_HelperText=7087;

        public static final int Widget_Material3_MaterialTimePicker_Display_TextInputEditText=7088;

        public static final int Widget_Material3_MaterialTimePicker_Display_TextInputLayout=7089;

        public static final int Widget_Material3_MaterialTimePicker_ImageButton=7090;

        public static final int Widget_Material3_NavigationRailView=7091;

        public static final int Widget_Material3_NavigationRailView_ActiveIndicator=7092;

        public static final int Widget_Material3_NavigationView=7093;

        public static final int Widget_Material3_PopupMenu=7094;

        public static final int Widget_Material3_PopupMenu_ContextMenu=7095;

        public static final int Widget_Material3_PopupMenu_ListPopupWindow=7096;

        public static final int Widget_Material3_PopupMenu_Overflow=7097;

        public static final int Widget_Material3_Slider=7098;

        public static final int Widget_Material3_Snackbar=7099;

        public static final int Widget_Material3_Snackbar_FullWidth=7100;

        public static final int Widget_Material3_Snackbar_TextView=7101;

        public static final int Widget_Material3_TabLayout=7102;

        public static final int Widget_Material3_TabLayout_OnSurface=7103;

        public static final int Widget_Material3_TabLayout_Secondary=7104;

        public static final int Widget_Material3_TextInputEditText_FilledBox=7105;

        public static final int Widget_Material3_TextInputEditText_FilledBox_Dense=7106;

        public static final int Widget_Material3_TextInputEditText_OutlinedBox=7107;

        public static final int Widget_Material3_TextInputEditText_OutlinedBox_Dense=7108;

        public static final int Widget_Material3_TextInputLayout_FilledBox=7109;

        public static final int Widget_Material3_TextInputLayout_FilledBox_Dense=7110;

        public static final int Widget_Material3_TextInputLayout_FilledBox_Dense_ExposedDropdownMenu=7111;

        public static final int Widget_Material3_TextInputLayout_FilledBox_ExposedDropdownMenu=7112;

        public static final int Widget_Material3_TextInputLayout_OutlinedBox=7113;

        public static final int Widget_Material3_TextInputLayout_OutlinedBox_Dense=7114;

        public static final int Widget_Material3_TextInputLayout_OutlinedBox_Dense_ExposedDropdownMenu=7115;

        public static final int Widget_Material3_TextInputLayout_OutlinedBox_ExposedDropdownMenu=7116;

        public static final int Widget_Material3_Toolbar=7117;

        public static final int Widget_Material3_Toolbar_OnSurface=7118;

        public static final int Widget_Material3_Toolbar_Surface=7119;

        public static final int Widget_Material3_Tooltip=7120;

        /**
         * The Widget_MaterialComponents_ names run from 7121 to 7216.
         */
        public static final int Widget_MaterialComponents_ActionBar_Primary=7121;

        public static final int Widget_MaterialComponents_ActionBar_PrimarySurface=7122;

        public static final int Widget_MaterialComponents_ActionBar_Solid=7123;

        public static final int Widget_MaterialComponents_ActionBar_Surface=7124;

        public static final int Widget_MaterialComponents_ActionMode=7125;

        public static final int Widget_MaterialComponents_AppBarLayout_Primary=7126;

        public static final int Widget_MaterialComponents_AppBarLayout_PrimarySurface=7127;

        public static final int Widget_MaterialComponents_AppBarLayout_Surface=7128;

        public static final int Widget_MaterialComponents_AutoCompleteTextView_FilledBox=7129;

        public static final int Widget_MaterialComponents_AutoCompleteTextView_FilledBox_Dense=7130;

        public static final int Widget_MaterialComponents_AutoCompleteTextView_OutlinedBox=7131;

        public static final int Widget_MaterialComponents_AutoCompleteTextView_OutlinedBox_Dense=7132;

        public static final int Widget_MaterialComponents_Badge=7133;

        public static final int Widget_MaterialComponents_BottomAppBar=7134;

        public static final int Widget_MaterialComponents_BottomAppBar_Colored=7135;

        public static final int Widget_MaterialComponents_BottomAppBar_PrimarySurface=7136;

        public static final int Widget_MaterialComponents_BottomNavigationView=7137;

        public static final int Widget_MaterialComponents_BottomNavigationView_Colored=7138;

        public static final int Widget_MaterialComponents_BottomNavigationView_PrimarySurface=7139;

        public static final int Widget_MaterialComponents_BottomSheet=7140;

        public static final int Widget_MaterialComponents_BottomSheet_Modal=7141;

        public static final int Widget_MaterialComponents_Button=7142;

        public static final int Widget_MaterialComponents_Button_Icon=7143;

        public static final int Widget_MaterialComponents_Button_OutlinedButton=7144;

        public static final int Widget_MaterialComponents_Button_OutlinedButton_Icon=7145;

        public static final int Widget_MaterialComponents_Button_TextButton=7146;

        public static final int Widget_MaterialComponents_Button_TextButton_Dialog=7147;

        public static final int Widget_MaterialComponents_Button_TextButton_Dialog_Flush=7148;

        public static final int Widget_MaterialComponents_Button_TextButton_Dialog_Icon=7149;

        public static final int Widget_MaterialComponents_Button_TextButton_Icon=7150;

        public static final int Widget_MaterialComponents_Button_TextButton_Snackbar=7151;

        public static final int Widget_MaterialComponents_Button_UnelevatedButton=7152;

        public static final int Widget_MaterialComponents_Button_UnelevatedButton_Icon=7153;

        public static final int Widget_MaterialComponents_CardView=7154;

        public static final int Widget_MaterialComponents_CheckedTextView=7155;

        public static final int Widget_MaterialComponents_Chip_Action=7156;

        public static final int Widget_MaterialComponents_Chip_Choice=7157;

        public static final int Widget_MaterialComponents_Chip_Entry=7158;

        public static final int Widget_MaterialComponents_Chip_Filter=7159;

        public static final int Widget_MaterialComponents_ChipGroup=7160;

        public static final int Widget_MaterialComponents_CircularProgressIndicator=7161;

        public static final int Widget_MaterialComponents_CircularProgressIndicator_ExtraSmall=7162;

        public static final int Widget_MaterialComponents_CircularProgressIndicator_Medium=7163;

        public static final int Widget_MaterialComponents_CircularProgressIndicator_Small=7164;

        public static final int Widget_MaterialComponents_CollapsingToolbar=7165;

        public static final int Widget_MaterialComponents_CompoundButton_CheckBox=7166;

        public static final int Widget_MaterialComponents_CompoundButton_RadioButton=7167;

        public static final int Widget_MaterialComponents_CompoundButton_Switch=7168;

        public static final int Widget_MaterialComponents_ExtendedFloatingActionButton=7169;

        public static final int Widget_MaterialComponents_ExtendedFloatingActionButton_Icon=7170;

        public static final int Widget_MaterialComponents_FloatingActionButton=7171;

        public static final int Widget_MaterialComponents_Light_ActionBar_Solid=7172;

        public static final int Widget_MaterialComponents_LinearProgressIndicator=7173;

        public static final int Widget_MaterialComponents_MaterialButtonToggleGroup=7174;

        public static final int Widget_MaterialComponents_MaterialCalendar=7175;

        public static final int Widget_MaterialComponents_MaterialCalendar_Day=7176;

        public static final int Widget_MaterialComponents_MaterialCalendar_Day_Invalid=7177;

        public static final int Widget_MaterialComponents_MaterialCalendar_Day_Selected=7178;

        public static final int Widget_MaterialComponents_MaterialCalendar_Day_Today=7179;

        public static final int Widget_MaterialComponents_MaterialCalendar_DayOfWeekLabel=7180;

        public static final int Widget_MaterialComponents_MaterialCalendar_DayTextView=7181;

        public static final int Widget_MaterialComponents_MaterialCalendar_Fullscreen=7182;

        public static final int Widget_MaterialComponents_MaterialCalendar_HeaderCancelButton=7183;

        public static final int Widget_MaterialComponents_MaterialCalendar_HeaderConfirmButton=7184;

        public static final int Widget_MaterialComponents_MaterialCalendar_HeaderDivider=7185;

        public static final int Widget_MaterialComponents_MaterialCalendar_HeaderLayout=7186;

        public static final int Widget_MaterialComponents_MaterialCalendar_HeaderSelection=7187;

        public static final int Widget_MaterialComponents_MaterialCalendar_HeaderSelection_Fullscreen=7188;

        public static final int Widget_MaterialComponents_MaterialCalendar_HeaderTitle=7189;

        public static final int Widget_MaterialComponents_MaterialCalendar_HeaderToggleButton=7190;

        public static final int Widget_MaterialComponents_MaterialCalendar_Item=7191;

        public static final int Widget_MaterialComponents_MaterialCalendar_MonthNavigationButton=7192;

        public static final int Widget_MaterialComponents_MaterialCalendar_MonthTextView=7193;

        public static final int Widget_MaterialComponents_MaterialCalendar_Year=7194;

        public static final int Widget_MaterialComponents_MaterialCalendar_Year_Selected=7195;

        public static final int Widget_MaterialComponents_MaterialCalendar_Year_Today=7196;

        public static final int Widget_MaterialComponents_MaterialCalendar_YearNavigationButton=7197;

        public static final int Widget_MaterialComponents_MaterialDivider=7198;

        public static final int Widget_MaterialComponents_NavigationRailView=7199;

        public static final int Widget_MaterialComponents_NavigationRailView_Colored=7200;

        public static final int Widget_MaterialComponents_NavigationRailView_Colored_Compact=7201;

        public static final int Widget_MaterialComponents_NavigationRailView_Compact=7202;

        public static final int Widget_MaterialComponents_NavigationRailView_PrimarySurface=7203;

        public static final int Widget_MaterialComponents_NavigationView=7204;

        public static final int Widget_MaterialComponents_PopupMenu=7205;

        public static final int Widget_MaterialComponents_PopupMenu_ContextMenu=7206;

        public static final int Widget_MaterialComponents_PopupMenu_ListPopupWindow=7207;

        public static final int Widget_MaterialComponents_PopupMenu_Overflow=7208;

        public static final int Widget_MaterialComponents_ProgressIndicator=7209;

        public static final int Widget_MaterialComponents_ShapeableImageView=7210;

        public static final int Widget_MaterialComponents_Slider=7211;

        public static final int Widget_MaterialComponents_Snackbar=7212;

        public static final int Widget_MaterialComponents_Snackbar_FullWidth=7213;

        public static final int Widget_MaterialComponents_Snackbar_TextView=7214;

        public static final int Widget_MaterialComponents_TabLayout=7215;

        /**
         * Widget_MaterialComponents_TabLayout_Colored holds 7216, the highest style value. The id
         * names close and confirm take the next two numbers, 7217 and 7218.
         */
        public static final int Widget_MaterialComponents_TabLayout_Colored=7216;

    }

    /**
     * All id constants come from one declaration: the modifiers public static final int apply to
     * every comma-separated name that follows. Each name gets its own literal, and only the last
     * name ends with a semicolon. A name added here must be written as name=value followed by a
     * comma, placed before that final entry.
     */
    public static final class id {
    /**
     * fill is 3934, and the names written after it mostly count up by one to user_add at 4470.
     * close (7217) and confirm (7218) sit second and third but hold numbers far above the rest, so
     * fill_horizontal resumes at 3935.
     */
    public static final int fill=3934, 
    close=7217, 
    confirm=7218, 
    fill_horizontal=3935, 
    fill_vertical=3936, 
    filled=3937, 
    filter_all=3938, 
    filter_future=3939, 
    filter_past=3940, 
    firma=3941, 
    firma_wrapper=3942, 
    fit=3943, 
    fitCenter=3944, 
    fitEnd=3945, 
    fitStart=3946, 
    fitToContents=3947, 
    fitXY=3948, 
    fixed=3949, 
    fixed_height=3950, 
    fixed_width=3951, 
    flip=3952, 
    floating=3953, 
    footer=3954, 
    footer_1=3955, 
    footer_2=3956, 
    footer_3=3957, 
    forever=3958, 
    fragment_container_view_tag=3959, 
    friday=3960, 
    fullscreen_header=3961, 
    ghost_view=3962, 
    ghost_view_holder=3963, 
    giorno=3964, 
    go_to_date=3965, 
    gone=3966, 
    graph=3967, 
    graph_wrap=3968, 
    graphic_overlay=3969, 
    grid=3970, 
    grid_container=3971, 
    group_divider=3972, 
    groups=3973, 
    guest_text=3974, 
    guest_title=3975, 
    guida=3976, 
    guideline=3977, 
    guideline_bottom=3978, 
    guideline_top=3979, 
    hamburger=3980, 
    handle=3981, 
    hardware=3982, 
    header=3983, 
    header_title=3984, 
    help_icon=3985, 
    hide=3986, 
    hide_wrapper=3987, 
    hideable=3988, 
    home=3989, 
    homeAsUp=3990, 
    honorRequest=3991, 
    horizontal=3992, 
    hybrid=3993, 
    hybrid_list_wrapper=3994, 
    hybrid_wrapper=3995, 
    icon=3996, 
    icon_group=3997, 
    icon_only=3998, 
    ifRoom=3999, 
    ignore=4000, 
    ignoreRequest=4001, 
    image=4002, 
    image_gallery_thumbs=4003, 
    image_gallery_wrapper=4004, 
    image_message=4005, 
    image_progress=4006, 
    image_title=4007, 
    image_wrapper=4008, 
    image_zoom=4009, 
    immagine=4010, 
    index_bar_spacer=4011, 
    indicatore_eventi=4012, 
    info=4013, 
    initials=4014, 
    invisible=4015, 
    invitation_text=4016, 
    invitation_title=4017, 
    inward=4018, 
    italic=4019, 
    item_touch_helper_previous_elevation=4020, 
    item_wrapper=4021, 
    jumpToEnd=4022, 
    jumpToStart=4023, 
    label=4024, 
    label_margin=4025, 
    label_margin_no_icon=4026, 
    labeled=4027, 
    layout=4028, 
    left=4029, 
    leftToRight=4030, 
    light=4031, 
    line1=4032, 
    line3=4033, 
    linear=4034, 
    link=4035, 
    link_d_one=4036, 
    link_d_one_email=4037, 
    link_licenza=4038, 
    link_privacy=4039, 
    link_website=4040, 
    list=4041, 
    listMode=4042, 
    list_a=4043, 
    list_b=4044, 
    list_empty=4045, 
    list_empty_add=4046, 
    list_empty_add_label=4047, 
    list_empty_icon=4048, 
    list_empty_label=4049, 
    list_empty_view=4050, 
    list_empty_wrapper=4051, 
    list_esistenti=4052, 
    list_esistenti_wrapper=4053, 
    list_filter=4054, 
    list_item=4055, 
    list_search=4056, 
    list_title=4057, 
    list_wrapper=4058, 
    lists_wrapper=4059, 
    listview=4060, 
    location=4061, 
    login=4062, 
    login_logout=4063, 
    login_logout_text=4064, 
    login_text=4065, 
    login_title=4066, 
    lottie_layer_name=4067, 
    maggiorenne=4068, 
    main=4069, 
    main_bg=4070, 
    main_content=4071, 
    main_descrizione=4072, 
    main_immagine=4073, 
    main_pulsante_1=4074, 
    main_pulsante_2=4075, 
    main_pulsanti=4076, 
    main_scroll=4077, 
    main_titolo=4078, 
    map=4079, 
    marketplace=4080, 
    marketplace_wrapper=4081, 
    masked=4082, 
    match_parent=4083, 
    material_clock_display=4084, 
    material_clock_face=4085, 
    material_clock_hand=4086, 
    material_clock_period_am_button=4087, 
    material_clock_period_pm_button=4088, 
    material_clock_period_toggle=4089, 
    material_hour_text_input=4090, 
    material_hour_tv=4091, 
    material_label=4092, 
    material_minute_text_input=4093, 
    material_minute_tv=4094, 
    material_textinput_timepicker=4095, 
    material_timepicker_cancel_button=4096, 
    material_timepicker_container=4097, 
    material_timepicker_edit_text=4098, 
    material_timepicker_mode_button=4099, 
    material_timepicker_ok_button=4100, 
    material_timepicker_view=4101, 
    material_value_index=4102, 
    matrix=4103, 
    mcv_pager=4104, 
    media_actions=4105, 
    media_controller_compat_view_tag=4106, 
    menu=4107, 
    menu_container=4108, 
    menu_expand_icon=4109, 
    menu_wrapper=4110, 
    message=4111, 
    messaggio=4112, 
    middle=4113, 
    mini=4114, 
    moduli_list=4115, 
    moduli_wrapper=4116, 
    monday=4117, 
    monospace=4118, 
    month=4119, 
    monthPicker=4120, 
    month_grid=4121, 
    month_navigation_bar=4122, 
    month_navigation_fragment_toggle=4123, 
    month_navigation_next=4124, 
    month_navigation_previous=4125, 
    month_title=4126, 
    months=4127, 
    months_infinite_pager=4128, 
    more=4129, 
    motion_base=4130, 
    mtrl_anchor_parent=4131, 
    mtrl_calendar_day_selector_frame=4132, 
    mtrl_calendar_days_of_week=4133, 
    mtrl_calendar_frame=4134, 
    mtrl_calendar_main_pane=4135, 
    mtrl_calendar_months=4136, 
    mtrl_calendar_selection_frame=4137, 
    mtrl_calendar_text_input_frame=4138, 
    mtrl_calendar_year_selector_frame=4139, 
    mtrl_card_checked_layer_id=4140, 
    mtrl_child_content_container=4141, 
    mtrl_internal_children_alpha_tag=4142, 
    mtrl_motion_snapshot_view=4143, 
    mtrl_picker_fullscreen=4144, 
    mtrl_picker_header=4145, 
    mtrl_picker_header_selection_text=4146, 
    mtrl_picker_header_title_and_selection=4147, 
    mtrl_picker_header_toggle=4148, 
    mtrl_picker_text_input_date=4149, 
    mtrl_picker_text_input_range_end=4150, 
    mtrl_picker_text_input_range_start=4151, 
    mtrl_picker_title_text=4152, 
    mtrl_view_tag_bottom_padding=4153, 
    multiply=4154, 
    name=4155, 
    name_label=4156, 
    name_wrapper=4157, 
    navigation_bar_item_active_indicator_view=4158, 
    navigation_bar_item_icon_container=4159, 
    navigation_bar_item_icon_view=4160, 
    navigation_bar_item_labels_group=4161, 
    navigation_bar_item_large_label_view=4162, 
    navigation_bar_item_small_label_view=4163, 
    navigation_header_container=4164, 
    never=4165, 
    new_insertion=4166, 
    next=4167, 
    noScroll=4168, 
    nome=4169, 
    nominativo=4170, 
    none=4171, 
    normal=4172, 
    notification_background=4173, 
    notification_main_column=4174, 
    notification_main_column_container=4175, 
    notification_settings=4176, 
    off=4177, 
    oggetto=4178, 
    ok_action=4179, 
    on=4180, 
    one=4181, 
    options=4182, 
    orario=4183, 
    other_months=4184, 
    out_of_range=4185, 
    outline=4186, 
    outward=4187, 
    overlay=4188, 
    packed=4189, 
    pager=4190, 
    panel_content_list=4191, 
    panel_content_list_wrapper=4192, 
    parallax=4193, 
    parent=4194, 
    parentPanel=4195, 
    parentRelative=4196, 
    parent_matrix=4197, 
    password=4198, 
    password_repeat=4199, 
    password_reset_link=4200, 
    password_toggle=4201, 
    path=4202, 
    pathRelative=4203, 
    peekHeight=4204, 
    percent=4205, 
    picker_view=4206, 
    pin=4207, 
    player=4208, 
    popup=4209, 
    position=4210, 
    postLayout=4211, 
    presentation_wrapper=4212, 
    preview=4213, 
    previous=4214, 
    price=4215, 
    price_strikethrough=4216, 
    privacy=4217, 
    proceed=4218, 
    progress=4219, 
    progress_bar=4220, 
    progress_circular=4221, 
    progress_horizontal=4222, 
    progress_overlay=4223, 
    progress_wrapper=4224, 
    prova_gratis_text=4225, 
    prova_gratis_text_single_line=4226, 
    pulsante=4227, 
    pulsante_icon=4228, 
    q=4229, 
    quota=4230, 
    radio=4231, 
    ratio=4232, 
    rectangles=4233, 
    recycler_view_item_click_support=4234, 
    refresh_button=4235, 
    reminders_icon=4236, 
    reminders_wrapper=4237, 
    remove=4238, 
    reports_button=4239, 
    reports_button_divider=4240, 
    resend=4241, 
    resend_invitation=4242, 
    resize=4243, 
    restart=4244, 
    reverse=4245, 
    reverseSawtooth=4246, 
    right=4247, 
    rightToLeft=4248, 
    right_icon=4249, 
    right_side=4250, 
    rounded=4251, 
    row_index_key=4252, 
    rows=4253, 
    rows_add=4254, 
    rows_add_tip=4255, 
    rows_content=4256, 
    rows_functions=4257, 
    rows_header=4258, 
    rows_header_and_toolbar=4259, 
    rows_horizontal_scroll=4260, 
    rows_move_down=4261, 
    rows_move_up=4262, 
    rows_open_detail=4263, 
    rows_refresh=4264, 
    rows_remove=4265, 
    rows_scripts=4266, 
    rows_select_all=4267, 
    sales=4268, 
    sans=4269, 
    satellite=4270, 
    saturday=4271, 
    save=4272, 
    save_non_transition_alpha=4273, 
    save_overlay_view=4274, 
    sawtooth=4275, 
    scale=4276, 
    scanner=4277, 
    scanner_container=4278, 
    screen=4279, 
    scroll=4280, 
    scrollIndicatorDown=4281, 
    scrollIndicatorUp=4282, 
    scrollView=4283, 
    scrollable=4284, 
    search=4285, 
    search_badge=4286, 
    search_bar=4287, 
    search_button=4288, 
    search_clear=4289, 
    search_close_btn=4290, 
    search_edit_frame=4291, 
    search_go_btn=4292, 
    search_mag_icon=4293, 
    search_plate=4294, 
    search_src_text=4295, 
    search_text=4296, 
    search_voice_btn=4297, 
    seed=4298, 
    select_button=4299, 
    select_dialog_listview=4300, 
    selected=4301, 
    selection_type=4302, 
    send=4303, 
    serif=4304, 
    settings_button=4305, 
    share=4306, 
    shortcut=4307, 
    showCustom=4308, 
    showHome=4309, 
    showTitle=4310, 
    sidebar_left=4311, 
    sidebar_purchase_unlock_button=4312, 
    sidebar_renew_button=4313, 
    sidebar_renew_button_text=4314, 
    sidebar_right=4315, 
    sidebar_upgrade_cloud_button=4316, 
    signup_button=4317, 
    signup_link=4318, 
    signup_text=4319, 
    signup_title=4320, 
    sin=4321, 
    skip=4322, 
    skipCollapsed=4323, 
    slide=4324, 
    snackbar_action=4325, 
    snackbar_text=4326, 
    snap=4327, 
    snapMargins=4328, 
    software=4329, 
    spacer=4330, 
    spherical_gl_surface_view=4331, 
    splash=4332, 
    splash_text=4333, 
    splash_title=4334, 
    spline=4335, 
    split_action_bar=4336, 
    spread=4337, 
    spread_inside=4338, 
    square=4339, 
    src_atop=4340, 
    src_in=4341, 
    src_over=4342, 
    standard=4343, 
    start=4344, 
    startHorizontal=4345, 
    startToEnd=4346, 
    startVertical=4347, 
    staticLayout=4348, 
    staticPostLayout=4349, 
    status_bar_latest_event_content=4350, 
    stop=4351, 
    storico_empty=4352, 
    storico_list=4353, 
    stretch=4354, 
    submenuarrow=4355, 
    submit_area=4356, 
    subscription=4357, 
    subscription_renew_date=4358, 
    subscription_tip=4359, 
    subtitle=4360, 
    sunday=4361, 
    support=4362, 
    support_divider=4363, 
    supporto_wrapper=4364, 
    surface_view=4365, 
    sync_icon=4366, 
    tabMode=4367, 
    tabella=4368, 
    tabella_aggiuntiva_container=4369, 
    tabella_wrapper=4370, 
    tablelabel=4371, 
    tabs=4372, 
    tag_accessibility_actions=4373, 
    tag_accessibility_clickable_spans=4374, 
    tag_accessibility_heading=4375, 
    tag_accessibility_pane_title=4376, 
    tag_on_apply_window_listener=4377, 
    tag_on_receive_content_listener=4378, 
    tag_on_receive_content_mime_types=4379, 
    tag_screen_reader_focusable=4380, 
    tag_state_description=4381, 
    tag_transition_group=4382, 
    tag_unhandled_key_event_manager=4383, 
    tag_unhandled_key_listeners=4384, 
    tag_window_insets_animation_callback=4385, 
    telefono=4386, 
    template_browse=4387, 
    template_web=4388, 
    terrain=4389, 
    test_checkbox_android_button_tint=4390, 
    test_checkbox_app_button_tint=4391, 
    test_icon=4392, 
    test_radiobutton_android_button_tint=4393, 
    test_radiobutton_app_button_tint=4394, 
    text=4395, 
    text2=4396, 
    textEnd=4397, 
    textSpacerNoButtons=4398, 
    textSpacerNoTitle=4399, 
    textStart=4400, 
    textTop=4401, 
    text_input_end_icon=4402, 
    text_input_error_icon=4403, 
    text_input_start_icon=4404, 
    text_view=4405, 
    textinput_counter=4406, 
    textinput_error=4407, 
    textinput_helper_text=4408, 
    textinput_placeholder=4409, 
    textinput_prefix_text=4410, 
    textinput_suffix_text=4411, 
    texture_view=4412, 
    thumb=4413, 
    thursday=4414, 
    time=4415, 
    tip=4416, 
    tip_contatori=4417, 
    tip_info=4418, 
    tips_wrapper=4419, 
    title=4420, 
    titleDividerNoCustom=4421, 
    title_exp=4422, 
    title_template=4423, 
    title_wrapper=4424, 
    toggle=4425, 
    toolbar=4426, 
    toolbar_bottom=4427, 
    toolbar_title=4428, 
    top=4429, 
    topPanel=4430, 
    top_buttons_wrapper=4431, 
    totale_n=4432, 
    totale_n_title=4433, 
    totale_n_value=4434, 
    totale_p=4435, 
    totale_p_title=4436, 
    totale_p_value=4437, 
    totale_t=4438, 
    totale_t_title=4439, 
    totale_t_value=4440, 
    totali_wrapper=4441, 
    touch_outside=4442, 
    transitionToEnd=4443, 
    transitionToStart=4444, 
    transition_current_scene=4445, 
    transition_layout_save=4446, 
    transition_position=4447, 
    transition_scene_layoutid_cache=4448, 
    transition_transform=4449, 
    triangle=4450, 
    tuesday=4451, 
    tutorial_databases_expand_icon=4452, 
    tutorial_databases_expand_icon_bg=4453, 
    tutorial_steps=4454, 
    unavailable_link=4455, 
    unavailable_wrapper=4456, 
    unchecked=4457, 
    uniform=4458, 
    unlabeled=4459, 
    up=4460, 
    upgrade_box=4461, 
    upgrade_box_background=4462, 
    upgrade_box_image=4463, 
    upgrade_box_link=4464, 
    upgrade_box_text=4465, 
    upgrade_button=4466, 
    useLogo=4467, 
    use_demo=4468, 
    use_unlock=4469, 
    user_add=4470;
    }

    /**
     * Dimen values run from 2145 to 0x9c9 (2505), each line one more than the line above: 2505 −
     * 2145 + 1 = 361 names.
     */
    public static final class dimen {
        /**
         * The trailing note gives the same number in hex: 2145 is 8×256 + 6×16 + 1 = 0x861. The
         * compiler ignores these notes, so if a value changes, its note has to be edited by hand
         * to stay in agreement.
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
         * accent_button_radius (2159) and action_bar_size (2160) follow
         * abc_text_size_title_material_toolbar (2158) directly.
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
        public static final int database_selection_button_radius = 2219; // 0x8ab
        public static final int database_selection_popup_width = 2220; // 0x8ac
        public static final int datepicker_view_animator_height = 2221; // 0x8ad
        public static final int datepicker_year_label_height = 2222; // 0x8ae
        public static final int def_drawer_elevation = 2223; // 0x8af
        public static final int default_dimension = 2224; // 0x8b0
        public static final int default_padding = 2225; // 0x8b1
        public static final int default_padding_vertical = 2226; // 0x8b2
        public static final int design_appbar_elevation = 2227; // 0x8b3
        /**
         * design_bottom_navigation_active_item_max_width (2228, 0x8b4) is the last line with a
         * trailing hex note. From the next line on, values are written in hex directly.
         */
        public static final int design_bottom_navigation_active_item_max_width = 2228; // 0x8b4
        /**
         * 0x8b5 is 2229, one above the line before, so the run continues without a break at the
         * change of notation.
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
        /**
         * The dettaglio_ names start at 0x8e3, directly after design_textinput_caption_translate_y
         * at 0x8e2.
         */
        public static final int dettaglio_border = 0x8e3;
        public static final int dettaglio_campo_pulsante_min_height = 0x8e4;
        public static final int dettaglio_documento_righe_margin_bottom = 0x8e5;
        public static final int dettaglio_documento_righe_margin_top = 0x8e6;
        public static final int dettaglio_padding_horizontal = 0x8e7;
        public static final int dettaglio_padding_vertical = 0x8e8;
        public static final int dettaglio_text = 0x8e9;
        public static final int dettaglio_text_etichetta = 0x8ea;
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
        /**
         * The exo_ names take 0x8f7 to 0x919, still one per line.
         */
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
        /**
         * The three fastscroll_ names take 0x91a to 0x91c.
         */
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
        /**
         * The m3_ names start at 0x93a, one above list_index_margin (0x939).
         */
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
         * The six m3_sys_elevation_level names take 0x9a9 to 0x9ae, one for each level from 0 to
         * 5.
         */
        public static final int m3_sys_elevation_level0 = 0x9a9;
        public static final int m3_sys_elevation_level1 = 0x9aa;
        public static final int m3_sys_elevation_level2 = 0x9ab;
        public static final int m3_sys_elevation_level3 = 0x9ac;
        public static final int m3_sys_elevation_level4 = 0x9ad;
        public static final int m3_sys_elevation_level5 = 0x9ae;
        /**
         * The m3_sys_motion_easing_ names run from 0x9af to 0x9c9; 0x9c9 is 2304 + 192 + 9 = 2505,
         * the highest dimen value.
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
        public static final int m3_sys_motion_easing_legacy_control_x1 = 0x9bb;
        public static final int m3_sys_motion_easing_legacy_control_x2 = 0x9bc;
        public static final int m3_sys_motion_easing_legacy_control_y1 = 0x9bd;
        public static final int m3_sys_motion_easing_legacy_control_y2 = 0x9be;
        public static final int m3_sys_motion_easing_legacy_decelerate_control_x1 = 0x9bf;
        public static final int m3_sys_motion_easing_legacy_decelerate_control_x2 = 0x9c0;
        public static final int m3_sys_motion_easing_legacy_decelerate_control_y1 = 0x9c1;
        public static final int m3_sys_motion_easing_legacy_decelerate_control_y2 = 0x9c2;
        public static final int m3_sys_motion_easing_linear_control_x1 = 0x9c3;
        public static final int m3_sys_motion_easing_linear_control_x2 = 0x9c4;
        public static final int m3_sys_motion_easing_linear_control_y1 = 0x9c5;
        public static final int m3_sys_motion_easing_linear_control_y2 = 0x9c6;
        public static final int m3_sys_motion_easing_standard_accelerate_control_x1 = 0x9c7;
        public static final int m3_sys_motion_easing_standard_accelerate_control_x2 = 0x9c8;
        public static final int m3_sys_motion_easing_standard_accelerate_control_y1 = 0x9c9;
    }

    /**
     * The 436 attr names run from 56 to 491, each line one more than the line above: 491 − 56 + 1
     * = 436.
     */
    public static final class attr {
        /**
         * actionBarDivider is 56, the lowest number among all the nested classes.
         */
        public static final int actionBarDivider = 56;
        public static final int actionBarItemBackground = 57;
        public static final int actionBarPopupTheme = 58;
        public static final int actionBarSize = 59;
        public static final int actionBarSplitStyle = 60;
        public static final int actionBarStyle = 61;
        public static final int actionBarTabBarStyle = 62;
        public static final int actionBarTabStyle = 63;
        public static final int actionBarTabTextStyle = 64;
        public static final int actionBarTheme = 65;
        public static final int actionBarWidgetTheme = 66;
        public static final int actionButtonStyle = 67;
        public static final int actionDropDownStyle = 68;
        public static final int actionLayout = 69;
        public static final int actionMenuTextAppearance = 70;
        public static final int actionMenuTextColor = 71;
        public static final int actionModeBackground = 72;
        public static final int actionModeCloseButtonStyle = 73;
        public static final int actionModeCloseDrawable = 74;
        public static final int actionModeCopyDrawable = 75;
        public static final int actionModeCutDrawable = 76;
        public static final int actionModeFindDrawable = 77;
        public static final int actionModePasteDrawable = 78;
        public static final int actionModePopupWindowStyle = 79;
        public static final int actionModeSelectAllDrawable = 80;
        public static final int actionModeShareDrawable = 81;
        public static final int actionModeSplitBackground = 82;
        public static final int actionModeStyle = 83;
        public static final int actionModeWebSearchDrawable = 84;
        public static final int actionOverflowButtonStyle = 85;
        public static final int actionOverflowMenuStyle = 86;
        public static final int actionProviderClass = 87;
        public static final int actionTextColorAlpha = 88;
        public static final int actionViewClass = 89;
        public static final int activityChooserViewStyle = 90;
        public static final int ad_marker_color = 91;
        public static final int ad_marker_width = 92;
        public static final int adaptiveEventTextSize = 93;
        public static final int alertDialogButtonGroupStyle = 94;
        public static final int alertDialogCenterButtons = 95;
        public static final int alertDialogStyle = 96;
        public static final int alertDialogTheme = 97;
        public static final int allDayEventTextSize = 98;
        public static final int allowStacking = 99;
        /**
         * attr.alpha is 100. It is a different constant from R2.styleable.ColorStateListItem_alpha
         * (0x1deb), because the qualifying class name keeps equal-looking names apart.
         */
        public static final int alpha = 100;
        public static final int alphaChannelText = 101;
        public static final int alphaChannelVisible = 102;
        public static final int alphabeticModifiers = 103;
        public static final int altSrc = 104;
        public static final int ambientEnabled = 105;
        public static final int animate_relativeTo = 106;
        public static final int animationMode = 107;
        public static final int animation_enabled = 108;
        public static final int appBarLayoutStyle = 109;
        public static final int applyMotionScene = 110;
        public static final int arcMode = 111;
        public static final int arrangeAllDayEventsVertically = 112;
        public static final int arrowHeadLength = 113;
        public static final int arrowShaftLength = 114;
        public static final int assetName = 115;
        public static final int attributeName = 116;
        public static final int autoCompleteTextViewStyle = 117;
        public static final int autoSizeMaxTextSize = 118;
        public static final int autoSizeMinTextSize = 119;
        public static final int autoSizePresetSizes = 120;
        public static final int autoSizeStepGranularity = 121;
        public static final int autoSizeTextType = 122;
        public static final int autoTransition = 123;
        public static final int auto_show = 124;
        /**
         * attr.background is 125, unrelated to R2.styleable.ActionBar_background at 7263. Code
         * must pick the class that matches what it expects, since the two numbers are not
         * interchangeable.
         */
        public static final int background = 125;
        public static final int backgroundColor = 126;
        public static final int backgroundInsetBottom = 127;
        public static final int backgroundInsetEnd = 128;
        public static final int backgroundInsetStart = 129;
        public static final int backgroundInsetTop = 130;
        public static final int backgroundOverlayColorAlpha = 131;
        public static final int backgroundSplit = 132;
        public static final int backgroundStacked = 133;
        public static final int backgroundTint = 134;
        public static final int backgroundTintMode = 135;
        public static final int badgeGravity = 136;
        public static final int badgeRadius = 137;
        public static final int badgeStyle = 138;
        public static final int badgeTextColor = 139;
        public static final int badgeWidePadding = 140;
        public static final int badgeWithTextRadius = 141;
        public static final int barLength = 142;
        public static final int bar_gravity = 143;
        public static final int bar_height = 144;
        public static final int barrierAllowsGoneWidgets = 145;
        public static final int barrierDirection = 146;
        public static final int barrierMargin = 147;
        public static final int behavior_autoHide = 148;
        public static final int behavior_autoShrink = 149;
        public static final int behavior_draggable = 150;
        public static final int behavior_expandedOffset = 151;
        public static final int behavior_fitToContents = 152;
        public static final int behavior_halfExpandedRatio = 153;
        public static final int behavior_hideable = 154;
        public static final int behavior_overlapTop = 155;
        public static final int behavior_peekHeight = 156;
        public static final int behavior_saveFlags = 157;
        public static final int behavior_skipCollapsed = 158;
        public static final int blockNestedScrollingOnInternalContentScrolls = 159;
        public static final int borderColor = 160;
        public static final int borderWidth = 161;
        public static final int borderlessButtonStyle = 162;
        public static final int bottomAppBarStyle = 163;
        public static final int bottomInsetScrimEnabled = 164;
        public static final int bottomNavigationStyle = 165;
        public static final int bottomSheetDialogTheme = 166;
        public static final int bottomSheetStyle = 167;
        public static final int boxBackgroundColor = 168;
        public static final int boxBackgroundMode = 169;
        public static final int boxCollapsedPaddingTop = 170;
        public static final int boxCornerRadiusBottomEnd = 171;
        public static final int boxCornerRadiusBottomStart = 172;
        public static final int boxCornerRadiusTopEnd = 173;
        public static final int boxCornerRadiusTopStart = 174;
        public static final int boxStrokeColor = 175;
        public static final int boxStrokeErrorColor = 176;
        public static final int boxStrokeWidth = 177;
        public static final int boxStrokeWidthFocused = 178;
        public static final int brightness = 179;
        public static final int buffered_color = 180;
        public static final int buttonBarButtonStyle = 181;
        public static final int buttonBarNegativeButtonStyle = 182;
        public static final int buttonBarNeutralButtonStyle = 183;
        public static final int buttonBarPositiveButtonStyle = 184;
        public static final int buttonBarStyle = 185;
        public static final int buttonCompat = 186;
        public static final int buttonGravity = 187;
        public static final int buttonIconDimen = 188;
        public static final int buttonPanelSideLayout = 189;
        public static final int buttonSize = 190;
        public static final int buttonStyle = 191;
        public static final int buttonStyleSmall = 192;
        public static final int buttonTint = 193;
        public static final int buttonTintMode = 194;
        public static final int cameraBearing = 195;
        public static final int cameraMaxZoomPreference = 196;
        public static final int cameraMinZoomPreference = 197;
        public static final int cameraTargetLat = 198;
        public static final int cameraTargetLng = 199;
        public static final int cameraTilt = 200;
        public static final int cameraZoom = 201;
        public static final int cardBackgroundColor = 202;
        public static final int cardCornerRadius = 203;
        public static final int cardElevation = 204;
        public static final int cardForegroundColor = 205;
        public static final int cardMaxElevation = 206;
        public static final int cardPreventCornerOverlap = 207;
        public static final int cardUseCompatPadding = 208;
        public static final int cardViewStyle = 209;
        public static final int centerIfNoTextEnabled = 210;
        public static final int chainUseRtl = 211;
        public static final int checkboxStyle = 212;
        public static final int checkedButton = 213;
        public static final int checkedChip = 214;
        public static final int checkedIcon = 215;
        public static final int checkedIconEnabled = 216;
        public static final int checkedIconGravity = 217;
        public static final int checkedIconMargin = 218;
        public static final int checkedIconSize = 219;
        public static final int checkedIconTint = 220;
        public static final int checkedIconVisible = 221;
        public static final int checkedTextViewStyle = 222;
        public static final int chipBackgroundColor = 223;
        public static final int chipCornerRadius = 224;
        public static final int chipEndPadding = 225;
        public static final int chipGroupStyle = 226;
        public static final int chipIcon = 227;
        public static final int chipIconEnabled = 228;
        public static final int chipIconSize = 229;
        public static final int chipIconTint = 230;
        public static final int chipIconVisible = 231;
        public static final int chipMinHeight = 232;
        public static final int chipMinTouchTargetSize = 233;
        public static final int chipSpacing = 234;
        public static final int chipSpacingHorizontal = 235;
        public static final int chipSpacingVertical = 236;
        public static final int chipStandaloneStyle = 237;
        public static final int chipStartPadding = 238;
        public static final int chipStrokeColor = 239;
        public static final int chipStrokeWidth = 240;
        public static final int chipStyle = 241;
        public static final int chipSurfaceColor = 242;
        public static final int circleCrop = 243;
        public static final int circleRadius = 244;
        public static final int circularProgressIndicatorStyle = 245;
        public static final int clickAction = 246;
        public static final int clockFaceBackgroundColor = 247;
        public static final int clockHandColor = 248;
        public static final int clockIcon = 249;
        public static final int clockNumberTextColor = 250;
        public static final int closeIcon = 251;
        public static final int closeIconEnabled = 252;
        public static final int closeIconEndPadding = 253;
        public static final int closeIconSize = 254;
        public static final int closeIconStartPadding = 255;
        public static final int closeIconTint = 256;
        public static final int closeIconVisible = 257;
        public static final int closeItemLayout = 258;
        public static final int collapseContentDescription = 259;
        public static final int collapseIcon = 260;
        public static final int collapsedSize = 261;
        public static final int collapsedTitleGravity = 262;
        public static final int collapsedTitleTextAppearance = 263;
        public static final int collapsedTitleTextColor = 264;
        public static final int collapsingToolbarLayoutLargeSize = 265;
        public static final int collapsingToolbarLayoutLargeStyle = 266;
        public static final int collapsingToolbarLayoutMediumSize = 267;
        public static final int collapsingToolbarLayoutMediumStyle = 268;
        public static final int collapsingToolbarLayoutStyle = 269;
        /**
         * attr.color is 270, while R2.styleable.DrawerArrowToggle_color is 8016; each class counts
         * its names independently.
         */
        public static final int color = 270;
        public static final int colorAccent = 271;
        public static final int colorBackgroundFloating = 272;
        public static final int colorButtonNormal = 273;
        public static final int colorContainer = 274;
        public static final int colorControlActivated = 275;
        public static final int colorControlHighlight = 276;
        public static final int colorControlNormal = 277;
        public static final int colorError = 278;
        public static final int colorErrorContainer = 279;
        public static final int colorOnBackground = 280;
        public static final int colorOnContainer = 281;
        public static final int colorOnError = 282;
        public static final int colorOnErrorContainer = 283;
        public static final int colorOnPrimary = 284;
        public static final int colorOnPrimaryContainer = 285;
        public static final int colorOnPrimarySurface = 286;
        public static final int colorOnSecondary = 287;
        public static final int colorOnSecondaryContainer = 288;
        public static final int colorOnSurface = 289;
        public static final int colorOnSurfaceInverse = 290;
        public static final int colorOnSurfaceVariant = 291;
        public static final int colorOnTertiary = 292;
        public static final int colorOnTertiaryContainer = 293;
        public static final int colorOutline = 294;
        public static final int colorPrimary = 295;
        public static final int colorPrimaryContainer = 296;
        public static final int colorPrimaryDark = 297;
        public static final int colorPrimaryInverse = 298;
        public static final int colorPrimarySurface = 299;
        public static final int colorPrimaryVariant = 300;
        public static final int colorScheme = 301;
        public static final int colorSecondary = 302;
        public static final int colorSecondaryContainer = 303;
        public static final int colorSecondaryVariant = 304;
        public static final int colorSurface = 305;
        public static final int colorSurfaceInverse = 306;
        public static final int colorSurfaceVariant = 307;
        public static final int colorSwitchThumbNormal = 308;
        public static final int colorTertiary = 309;
        public static final int colorTertiaryContainer = 310;
        public static final int columnGap = 311;
        public static final int commitIcon = 312;
        public static final int constraintSet = 313;
        public static final int constraintSetEnd = 314;
        public static final int constraintSetStart = 315;
        public static final int constraint_referenced_ids = 316;
        public static final int constraints = 317;
        public static final int content = 318;
        public static final int contentDescription = 319;
        public static final int contentInsetEnd = 320;
        public static final int contentInsetEndWithActions = 321;
        public static final int contentInsetLeft = 322;
        public static final int contentInsetRight = 323;
        public static final int contentInsetStart = 324;
        public static final int contentInsetStartWithNavigation = 325;
        public static final int contentPadding = 326;
        public static final int contentPaddingBottom = 327;
        public static final int contentPaddingEnd = 328;
        public static final int contentPaddingLeft = 329;
        public static final int contentPaddingRight = 330;
        public static final int contentPaddingStart = 331;
        public static final int contentPaddingTop = 332;
        public static final int contentScrim = 333;
        public static final int contrast = 334;
        public static final int controlBackground = 335;
        public static final int controller_layout_id = 336;
        public static final int coordinatorBottomMatchingEnabled = 337;
        public static final int coordinatorLayoutStyle = 338;
        public static final int cornerFamily = 339;
        public static final int cornerFamilyBottomLeft = 340;
        public static final int cornerFamilyBottomRight = 341;
        public static final int cornerFamilyTopLeft = 342;
        public static final int cornerFamilyTopRight = 343;
        public static final int cornerRadius = 344;
        public static final int cornerSize = 345;
        public static final int cornerSizeBottomLeft = 346;
        public static final int cornerSizeBottomRight = 347;
        public static final int cornerSizeTopLeft = 348;
        public static final int cornerSizeTopRight = 349;
        public static final int counterEnabled = 350;
        public static final int counterMaxLength = 351;
        public static final int counterOverflowTextAppearance = 352;
        public static final int counterOverflowTextColor = 353;
        public static final int counterTextAppearance = 354;
        public static final int counterTextColor = 355;
        public static final int crossfade = 356;
        public static final int currentState = 357;
        public static final int curveFit = 358;
        public static final int customBoolean = 359;
        public static final int customColorDrawableValue = 360;
        public static final int customColorValue = 361;
        public static final int customDimension = 362;
        public static final int customFloatValue = 363;
        public static final int customIntegerValue = 364;
        public static final int customNavigationLayout = 365;
        public static final int customPixelDimension = 366;
        public static final int customStringValue = 367;
        public static final int dayBackgroundColor = 368;
        public static final int dayInvalidStyle = 369;
        public static final int daySelectedStyle = 370;
        public static final int daySeparatorColor = 371;
        public static final int daySeparatorStrokeWidth = 372;
        public static final int dayStyle = 373;
        public static final int dayTodayStyle = 374;
        public static final int defaultDuration = 375;
        public static final int defaultEventColor = 376;
        public static final int defaultQueryHint = 377;
        public static final int defaultState = 378;
        public static final int default_artwork = 379;
        public static final int deltaPolarAngle = 380;
        public static final int deltaPolarRadius = 381;
        public static final int deriveConstraintsFrom = 382;
        public static final int dialogActionButtonColor = 383;
        public static final int dialogCornerRadius = 384;
        public static final int dialogPreferredPadding = 385;
        public static final int dialogTheme = 386;
        public static final int displayOptions = 387;
        public static final int divider = 388;
        public static final int dividerColor = 389;
        public static final int dividerHorizontal = 390;
        public static final int dividerInsetEnd = 391;
        public static final int dividerInsetStart = 392;
        public static final int dividerPadding = 393;
        public static final int dividerThickness = 394;
        public static final int dividerVertical = 395;
        public static final int dragDirection = 396;
        public static final int dragScale = 397;
        public static final int dragThreshold = 398;
        public static final int drawPath = 399;
        public static final int drawableBottomCompat = 400;
        public static final int drawableEndCompat = 401;
        public static final int drawableLeftCompat = 402;
        public static final int drawableRightCompat = 403;
        public static final int drawableSize = 404;
        public static final int drawableStartCompat = 405;
        public static final int drawableTint = 406;
        public static final int drawableTintMode = 407;
        public static final int drawableTopCompat = 408;
        public static final int drawerArrowStyle = 409;
        public static final int drawerLayoutCornerSize = 410;
        public static final int drawerLayoutStyle = 411;
        public static final int dropDownListViewStyle = 412;
        public static final int dropdownListPreferredItemHeight = 413;
        public static final int duration = 414;
        public static final int dynamicColorThemeOverlay = 415;
        public static final int editTextBackground = 416;
        public static final int editTextColor = 417;
        public static final int editTextStyle = 418;
        /**
         * attr.elevation is 419. Names such as ActionBar_elevation and AppBarLayout_elevation in
         * styleable have their own numbers (7275 and 7325).
         */
        public static final int elevation = 419;
        public static final int elevationOverlayAccentColor = 420;
        public static final int elevationOverlayColor = 421;
        public static final int elevationOverlayEnabled = 422;
        public static final int enableEdgeToEdge = 423;
        public static final int endIconCheckable = 424;
        public static final int endIconContentDescription = 425;
        public static final int endIconDrawable = 426;
        public static final int endIconMode = 427;
        public static final int endIconTint = 428;
        public static final int endIconTintMode = 429;
        public static final int enforceMaterialTheme = 430;
        public static final int enforceTextAppearance = 431;
        public static final int ensureMinTouchTargetSize = 432;
        public static final int errorContentDescription = 433;
        public static final int errorEnabled = 434;
        public static final int errorIconDrawable = 435;
        public static final int errorIconTint = 436;
        public static final int errorIconTintMode = 437;
        public static final int errorTextAppearance = 438;
        public static final int errorTextColor = 439;
        public static final int eventCornerRadius = 440;
        public static final int eventMarginVertical = 441;
        public static final int eventPaddingHorizontal = 442;
        public static final int eventPaddingVertical = 443;
        public static final int eventTextColor = 444;
        public static final int eventTextSize = 445;
        public static final int expandActivityOverflowButtonDrawable = 446;
        public static final int expanded = 447;
        public static final int expandedHintEnabled = 448;
        public static final int expandedTitleGravity = 449;
        public static final int expandedTitleMargin = 450;
        public static final int expandedTitleMarginBottom = 451;
        public static final int expandedTitleMarginEnd = 452;
        public static final int expandedTitleMarginStart = 453;
        public static final int expandedTitleMarginTop = 454;
        public static final int expandedTitleTextAppearance = 455;
        public static final int expandedTitleTextColor = 456;
        public static final int extendMotionSpec = 457;
        public static final int extendedFloatingActionButtonPrimaryStyle = 458;
        public static final int extendedFloatingActionButtonSecondaryStyle = 459;
        public static final int extendedFloatingActionButtonStyle = 460;
        public static final int extendedFloatingActionButtonSurfaceStyle = 461;
        public static final int extendedFloatingActionButtonTertiaryStyle = 462;
        public static final int externalBackgroundColor = 463;
        public static final int extraMultilineHeightEnabled = 464;
        public static final int fabAlignmentMode = 465;
        public static final int fabAnimationMode = 466;
        public static final int fabCradleMargin = 467;
        public static final int fabCradleRoundedCornerRadius = 468;
        public static final int fabCradleVerticalOffset = 469;
        public static final int fabCustomSize = 470;
        public static final int fabSize = 471;
        public static final int fastScrollEnabled = 472;
        public static final int fastScrollHorizontalThumbDrawable = 473;
        public static final int fastScrollHorizontalTrackDrawable = 474;
        public static final int fastScrollVerticalThumbDrawable = 475;
        public static final int fastScrollVerticalTrackDrawable = 476;
        public static final int firstBaselineToTopHeight = 477;
        public static final int floatingActionButtonLargePrimaryStyle = 478;
        public static final int floatingActionButtonLargeSecondaryStyle = 479;
        public static final int floatingActionButtonLargeStyle = 480;
        public static final int floatingActionButtonLargeSurfaceStyle = 481;
        public static final int floatingActionButtonLargeTertiaryStyle = 482;
        public static final int floatingActionButtonPrimaryStyle = 483;
        public static final int floatingActionButtonSecondaryStyle = 484;
        public static final int floatingActionButtonStyle = 485;
        public static final int floatingActionButtonSurfaceStyle = 486;
        public static final int floatingActionButtonTertiaryStyle = 487;
        public static final int flow_firstHorizontalBias = 488;
        public static final int flow_firstHorizontalStyle = 489;
        public static final int flow_firstVerticalBias = 490;
        /**
         * flow_firstVerticalStyle is 491, the highest attr value and the end of the unbroken run
         * from 56.
         */
        public static final int flow_firstVerticalStyle = 491;
    }

    /**
     * Despite the class name, every field here has type int. config_enable_ads, for example, holds
     * the number 1320, not true or false. Java does not convert an int to a boolean, so using one
     * of these in a condition needs an explicit comparison. The 32 names run from 1313 to 1344,
     * each one more than the line above.
     */
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 1313;
        public static final int abc_allow_stacked_button_bar = 1314;
        public static final int abc_config_actionMenuItemAllCaps = 1315;
        /**
         * The config_ names take 1316 to 1342, one per line, from config_default_cloud to
         * config_white_label_no_buy.
         */
        public static final int config_default_cloud = 1316;
        public static final int config_default_cloud_per_user = 1317;
        public static final int config_easy_version = 1318;
        public static final int config_enable_addons = 1319;
        public static final int config_enable_ads = 1320;
        public static final int config_enable_db_limits = 1321;
        public static final int config_enable_db_limits_offer_cloud = 1322;
        public static final int config_enable_export_purchase = 1323;
        public static final int config_enable_local_dbs = 1324;
        public static final int config_enable_main_guide = 1325;
        public static final int config_enable_new_cloud_db = 1326;
        public static final int config_enable_package_installation = 1327;
        public static final int config_enable_report = 1328;
        public static final int config_enable_single_db = 1329;
        public static final int config_enable_tutorial = 1330;
        public static final int config_enable_unlock_purchase = 1331;
        public static final int config_file_chooser_use_activity = 1332;
        public static final int config_file_chooser_use_provider = 1333;
        public static final int config_force_as_guest = 1334;
        public static final int config_ga_enable = 1335;
        public static final int config_show_unlock_purchase_in_sidebar = 1336;
        public static final int config_show_zero_choice = 1337;
        public static final int config_template_from_assets = 1338;
        public static final int config_use_support_request = 1339;
        public static final int config_white_label = 1340;
        public static final int config_white_label_no_add_users = 1341;
        public static final int config_white_label_no_buy = 1342;
        /**
         * is_tablet is 1343, and it is an int like every other field in this class.
         */
        public static final int is_tablet = 1343;
        /**
         * mtrl_btn_textappearance_all_caps is 1344, the highest bool value.
         */
        public static final int mtrl_btn_textappearance_all_caps = 1344;
    }
}
