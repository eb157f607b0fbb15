package info.done.nios4;

/**
 * Every field is a static final int set from a literal, so javac copies the number into each class
 * that reads it. Changing a value here has no effect on callers that are already compiled until
 * they are rebuilt as well. Nothing in this class is computed at run time.
 */
public final class R2 {
    /**
     * Every value in this class is currently distinct. That matters because these constants are
     * valid switch case labels, and two labels with the same value in one switch do not compile.
     * Each name is a group prefix, an underscore, then the attribute name. Some group prefixes
     * contain other group prefixes, so splitting at the first underscore does not always give the
     * group.
     */
    public static final class styleable {

        /**
         * The Constraint values rise from 7665 to 7773 but leave 7666, 7669, 7678 and 7691 unused
         * by any field in this class. Do not derive a Constraint value by counting lines from the
         * first field.
         */
        public static final int Constraint_android_orientation = 7665;
        /**
         * Source order does not follow numeric order here. layout_width is 7668, and visibility on
         * the next line is 7667. Code must not assume that a field's position in the file matches
         * its value.
         */
        public static final int Constraint_android_layout_width = 7668;
        public static final int Constraint_android_visibility = 7667;
        public static final int Constraint_android_layout_marginLeft = 7670;
        public static final int Constraint_android_layout_marginTop = 7671;
        public static final int Constraint_android_layout_marginRight = 7672;
        public static final int Constraint_android_layout_marginBottom = 7673;
        public static final int Constraint_android_maxWidth = 7674;
        public static final int Constraint_android_maxHeight = 7675;
        public static final int Constraint_android_minWidth = 7676;
        public static final int Constraint_android_minHeight = 7677;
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
         * From animate_relativeTo to visibilityMode, the Constraint names without the android_
         * prefix are in alphabetical order with consecutive values, 7692 to 7773, which is 82
         * fields. The android_ entries above follow neither alphabetical nor numeric order.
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
        public static final int Constraint_visibilityMode = 7773;

        /**
         * From this field on, each value is exactly one more than the one before, up to 8209.
         * Adding a field in the middle of this run means renumbering every later field or reusing
         * a number that is already taken. The range from 7774 to 7976 is used by no field in this
         * class.
         */
        public static final int CoordinatorLayout_keylines = 7977;
        public static final int CoordinatorLayout_statusBarBackground = 7978;

        /**
         * This is a separate group whose names begin with CoordinatorLayout_Layout_. A prefix
         * match on CoordinatorLayout_ returns these seven fields together with keylines and
         * statusBarBackground.
         */
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 7979;
        public static final int CoordinatorLayout_Layout_layout_anchor = 7980;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 7981;
        public static final int CoordinatorLayout_Layout_layout_behavior = 7982;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 7983;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 7984;
        public static final int CoordinatorLayout_Layout_layout_keyline = 7985;

        public static final int CustomAttribute_attributeName = 7986;
        public static final int CustomAttribute_customBoolean = 7987;
        public static final int CustomAttribute_customColorDrawableValue = 7988;
        public static final int CustomAttribute_customColorValue = 7989;
        public static final int CustomAttribute_customDimension = 7990;
        public static final int CustomAttribute_customFloatValue = 7991;
        public static final int CustomAttribute_customIntegerValue = 7992;
        public static final int CustomAttribute_customPixelDimension = 7993;
        public static final int CustomAttribute_customStringValue = 7994;

        public static final int DateState_state_date_disabled = 7995;
        public static final int DateState_state_date_prev_next_month = 7996;
        public static final int DateState_state_date_selected = 7997;
        public static final int DateState_state_date_today = 7998;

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

        public static final int DrawerArrowToggle_arrowHeadLength = 8013;
        public static final int DrawerArrowToggle_arrowShaftLength = 8014;
        public static final int DrawerArrowToggle_barLength = 8015;
        public static final int DrawerArrowToggle_color = 8016;
        public static final int DrawerArrowToggle_drawableSize = 8017;
        public static final int DrawerArrowToggle_gapBetweenBars = 8018;
        public static final int DrawerArrowToggle_spinBars = 8019;
        public static final int DrawerArrowToggle_thickness = 8020;

        public static final int DrawerLayout_elevation = 8021;

        /**
         * elevation appears under three groups with different values: DrawerLayout 8021,
         * ExtendedFloatingActionButton 8023 and FloatingActionButton 8036. The attribute part of a
         * name alone is not a unique key.
         */
        public static final int ExtendedFloatingActionButton_collapsedSize = 8022;
        public static final int ExtendedFloatingActionButton_elevation = 8023;
        public static final int ExtendedFloatingActionButton_extendMotionSpec = 8024;
        public static final int ExtendedFloatingActionButton_hideMotionSpec = 8025;
        public static final int ExtendedFloatingActionButton_showMotionSpec = 8026;
        public static final int ExtendedFloatingActionButton_shrinkMotionSpec = 8027;

        /**
         * A substring match on FloatingActionButton_ also hits every ExtendedFloatingActionButton_
         * field, including these two Behavior_Layout_ entries. Only a match from the start of the
         * name keeps the two button groups apart.
         */
        public static final int ExtendedFloatingActionButton_Behavior_Layout_behavior_autoHide = 8028;
        public static final int ExtendedFloatingActionButton_Behavior_Layout_behavior_autoShrink = 8029;

        public static final int FirmaView_strokeColor = 8030;
        public static final int FirmaView_strokeWidth = 8031;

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

        public static final int FloatingActionButton_Behavior_Layout_behavior_autoHide = 8049;

        public static final int FlowLayout_itemSpacing = 8050;
        public static final int FlowLayout_lineSpacing = 8051;

        /**
         * FontFamily_ and FontFamilyFont_ are different groups. The underscore keeps a prefix
         * match on FontFamily_ from catching FontFamilyFont fields, but a match without the
         * underscore catches both.
         */
        public static final int FontFamily_fontProviderAuthority = 8052;
        public static final int FontFamily_fontProviderCerts = 8053;
        public static final int FontFamily_fontProviderFetchStrategy = 8054;
        public static final int FontFamily_fontProviderFetchTimeout = 8055;
        public static final int FontFamily_fontProviderPackage = 8056;
        public static final int FontFamily_fontProviderQuery = 8057;
        public static final int FontFamily_fontProviderSystemFontFamily = 8058;

        /**
         * FontFamilyFont holds both an android_ form and a plain form of each attribute with
         * separate values. For example, android_font is 8059 and font is 8064. Reading one of the
         * pair does not give the value of the other.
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

        public static final int ForegroundLinearLayout_android_foreground = 8069;
        public static final int ForegroundLinearLayout_android_foregroundGravity = 8070;
        public static final int ForegroundLinearLayout_foregroundInsidePadding = 8071;

        /**
         * Fragment_ and FragmentContainerView_ both define android_name and android_tag, with
         * different values: 8072 and 8074 here, 8075 and 8076 below.
         */
        public static final int Fragment_android_name = 8072;
        public static final int Fragment_android_id = 8073;
        public static final int Fragment_android_tag = 8074;

        public static final int FragmentContainerView_android_name = 8075;
        public static final int FragmentContainerView_android_tag = 8076;

        /**
         * GradientColor_ and GradientColorItem_ are separate groups that run on from each other,
         * 8077 to 8088 and then 8089 to 8090. The underscore keeps a prefix match on one from
         * catching the other.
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

        public static final int GradientColorItem_android_color = 8089;
        public static final int GradientColorItem_android_offset = 8090;

        public static final int ImageFilterView_altSrc = 8091;
        public static final int ImageFilterView_brightness = 8092;
        public static final int ImageFilterView_contrast = 8093;
        public static final int ImageFilterView_crossfade = 8094;
        public static final int ImageFilterView_overlay = 8095;
        public static final int ImageFilterView_round = 8096;
        public static final int ImageFilterView_roundPercent = 8097;
        public static final int ImageFilterView_saturation = 8098;
        public static final int ImageFilterView_warmth = 8099;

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

        public static final int Insets_marginLeftSystemWindowInsets = 8112;
        public static final int Insets_marginRightSystemWindowInsets = 8113;
        public static final int Insets_marginTopSystemWindowInsets = 8114;
        public static final int Insets_paddingBottomSystemWindowInsets = 8115;
        public static final int Insets_paddingLeftSystemWindowInsets = 8116;
        public static final int Insets_paddingRightSystemWindowInsets = 8117;
        public static final int Insets_paddingTopSystemWindowInsets = 8118;

        /**
         * KeyAttribute, KeyCycle and KeyTimeCycle share most attribute names, for instance
         * android_alpha is 8119, 8137 and 8169. Each group's numbers stand apart, so a value
         * cannot be carried from one group to another by matching the name.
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
         * KeyCycle adds waveOffset, wavePeriod, waveShape and waveVariesBy after the attributes it
         * shares with KeyAttribute. That shifts its block to twenty fields, ending at 8156.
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
         * KeyTimeCycle has waveDecay where KeyCycle has waveVariesBy, and its wave fields come in
         * a different order. Positions inside the two blocks do not line up.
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
         * KeyTrigger shares only framePosition and motionTarget with the other Key groups. Its
         * remaining eight fields, 8191 to 8198, have no counterpart in them.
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
         * Layout reuses attribute names from Constraint, such as android_orientation,
         * android_layout_width and barrierDirection, but with different values: orientation is
         * 8199 here and 7665 in Constraint. A value from one group cannot stand in for the same
         * name in the other. A substring search for Layout_ also matches CoordinatorLayout_ and
         * the Behavior_Layout_ fields.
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
        /**
         * 8209 is the largest value in this class. A field appended after it keeps the run
         * unbroken only if it takes 8210.
         */
        public static final int Layout_barrierDirection = 8209;
    }
}
