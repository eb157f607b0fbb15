package info.done.nios4;

/**
 * Every field here is a static final int with a constant initializer, so javac copies the number
 * into each class that reads it. Changing a value here reaches those classes only once they are
 * recompiled too. Because the fields are compile-time constants, they can also serve as switch
 * case labels and annotation arguments. Making them non-final, or giving them computed values,
 * would break any such use.
 */
public final class R2 {
    /**
     * This class holds 436 names with the values 56 through 491 (491 - 56 + 1 = 436). The values
     * rise by exactly one per line, in ordinal (case-sensitive, character code) order of the name.
     * In that order '_' sorts before lowercase letters, so ad_marker_width (92) comes before
     * adaptiveEventTextSize (93). Uppercase sorts before '_', so animationMode (107) comes before
     * animation_enabled (108).
     */
    public static final class attr {
        /**
         * The numbering starts at 56, not 0 or 1. Treat no value here as an offset into an array
         * without first subtracting 56.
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
        public static final int alpha = 100;
        public static final int alphaChannelText = 101;
        public static final int alphaChannelVisible = 102;
        public static final int alphabeticModifiers = 103;
        public static final int altSrc = 104;
        public static final int ambientEnabled = 105;
        /**
         * Adding a name in the middle shifts every later value by one. Any other code or stored
         * data that kept the old numbers would then point at a different name, with no error
         * raised.
         */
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
        /**
         * constraint_referenced_ids (316) sorts before constraints (317) because '_' has a lower
         * character code than 's'. Sorting by plain code order keeps this sequence; a
         * case-insensitive or locale-aware sort would not.
         */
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
         * This is the last value in this class. The next name in code order would take 492, which
         * still lies below the range used by bool, so no duplicate would arise.
         */
        public static final int flow_firstVerticalStyle = 491;
    }

    /**
     * This class holds 32 names with the values 1313 through 1344 (1344 - 1313 + 1 = 32),
     * following the same one-step, code-order rule as attr. Its range does not overlap attr's 56
     * to 491, so each number maps to exactly one name across both classes. Keep the ranges apart
     * when adding names, so that a lookup by number cannot match a name in the wrong class.
     */
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 1313;
        public static final int abc_allow_stacked_button_bar = 1314;
        public static final int abc_config_actionMenuItemAllCaps = 1315;
        /**
         * The config_ names are sorted by full name, not grouped by meaning. For example,
         * config_enable_db_limits (1321) is followed directly by
         * config_enable_db_limits_offer_cloud (1322) because the shorter string is a prefix of the
         * longer one.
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
         * is_tablet (1343) follows the config_ block because 'i' sorts after 'c'. Inserting
         * another config_ name would push it, and mtrl_btn_textappearance_all_caps, up by one
         * each.
         */
        public static final int is_tablet = 1343;
        /**
         * This is the last value in this class. The spacing between the two classes is not
         * regular: attr ends at 491 and bool starts at 1313. No value in this file can be derived
         * from another by arithmetic.
         */
        public static final int mtrl_btn_textappearance_all_caps = 1344;
    }
}
