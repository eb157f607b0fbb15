package info.done.nios4;

/**
 * Every field here is a static final int set from a literal, so each is a compile-time constant.
 * Java copies the value into every class that reads it, and that is what lets these names appear
 * in annotation arguments and switch case labels. If a value changes here, each class that uses it
 * must be recompiled, or it keeps the old number.
 */
public final class R2 {
    /**
     * Callers reach these fields as R2.styleable.Name, so renaming this nested class or any field
     * breaks every such reference at compile time.
     */
    public static final class styleable {
        /**
         * ChipGroup_ sorts before Chip_ because 'G' (0x47) comes before '_' (0x5F). Its values
         * 0x1dc0 to 0x1dc6 still come after Chip's 0x1d96 to 0x1dbf, so the listing order here is
         * not numeric order.
         */
        public static final int ChipGroup_checkedChip = 0x00001dc0;
        public static final int ChipGroup_chipSpacing = 0x00001dc1;
        public static final int ChipGroup_chipSpacingHorizontal = 0x00001dc2;
        public static final int ChipGroup_chipSpacingVertical = 0x00001dc3;
        public static final int ChipGroup_selectionRequired = 0x00001dc4;
        public static final int ChipGroup_singleLine = 0x00001dc5;
        public static final int ChipGroup_singleSelection = 0x00001dc6;
        /**
         * The seven android_ entries of Chip hold its lowest values, 0x1d96 to 0x1d9c. They are
         * listed by name but numbered in a different order: textAppearance 0x1d96, textSize,
         * textColor, ellipsize, maxWidth, text, then checkable 0x1d9c. A value cannot be worked
         * out from a name's position in the list.
         */
        public static final int Chip_android_checkable = 0x00001d9c;
        public static final int Chip_android_ellipsize = 0x00001d99;
        public static final int Chip_android_maxWidth = 0x00001d9a;
        public static final int Chip_android_text = 0x00001d9b;
        public static final int Chip_android_textAppearance = 0x00001d96;
        public static final int Chip_android_textColor = 0x00001d98;
        public static final int Chip_android_textSize = 0x00001d97;
        /**
         * The other 35 Chip entries do follow name order, running from 0x1d9d to 0x1dbf. Together
         * with the android_ block that makes 42 Chip values with no gap.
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
         * CircularProgressIndicator continues at 0x1dc7, right after ChipGroup's last value
         * 0x1dc6, even though it is listed after the Chip block.
         */
        public static final int CircularProgressIndicator_indicatorDirectionCircular = 0x00001dc7;
        public static final int CircularProgressIndicator_indicatorInset = 0x00001dc8;
        public static final int CircularProgressIndicator_indicatorSize = 0x00001dc9;
        /**
         * ClockFaceView takes two values (0x1dca, 0x1dcb) and ClockHandView takes three (0x1dcc to
         * 0x1dce), with no gap between the two groups.
         */
        public static final int ClockFaceView_clockFaceBackgroundColor = 0x00001dca;
        public static final int ClockFaceView_clockNumberTextColor = 0x00001dcb;
        public static final int ClockHandView_clockHandColor = 0x00001dcc;
        public static final int ClockHandView_materialCircleRadius = 0x00001dcd;
        public static final int ClockHandView_selectorSize = 0x00001dce;
        /**
         * The Layout sub-group is listed first because 'L' sorts before lowercase letters. Its
         * values 0x1de6 and 0x1de7 come after the 23 plain CollapsingToolbarLayout entries, which
         * run 0x1dcf to 0x1de5.
         */
        public static final int CollapsingToolbarLayout_Layout_layout_collapseMode = 0x00001de6;
        public static final int CollapsingToolbarLayout_Layout_layout_collapseParallaxMultiplier = 0x00001de7;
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
         * The unprefixed alpha (0x1deb) and android_alpha (0x1de9) are separate constants, and so
         * are lStar (0x1dec) and android_lStar (0x1dea). The android_ prefix marks the attribute
         * of the same name in the platform namespace, so swapping the two reads the wrong slot.
         */
        public static final int ColorStateListItem_alpha = 0x00001deb;
        public static final int ColorStateListItem_android_alpha = 0x00001de9;
        public static final int ColorStateListItem_android_color = 0x00001de8;
        public static final int ColorStateListItem_android_lStar = 0x00001dea;
        public static final int ColorStateListItem_lStar = 0x00001dec;
        /**
         * CompoundButton holds four consecutive values, 0x1ded to 0x1df0.
         */
        public static final int CompoundButton_android_button = 0x00001ded;
        public static final int CompoundButton_buttonCompat = 0x00001dee;
        public static final int CompoundButton_buttonTint = 0x00001def;
        public static final int CompoundButton_buttonTintMode = 0x00001df0;
        /**
         * The 14 android_ entries of ConstraintLayout_Layout run 0x1e5e to 0x1e6b. They start at
         * orientation rather than at the first name alphabetically, so listing order and numbering
         * differ here too.
         */
        public static final int ConstraintLayout_Layout_android_elevation = 0x00001e6b;
        public static final int ConstraintLayout_Layout_android_maxHeight = 0x00001e66;
        public static final int ConstraintLayout_Layout_android_maxWidth = 0x00001e65;
        public static final int ConstraintLayout_Layout_android_minHeight = 0x00001e68;
        public static final int ConstraintLayout_Layout_android_minWidth = 0x00001e67;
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
         * From barrierAllowsGoneWidgets on, the 76 remaining ConstraintLayout_Layout entries
         * follow name order, running 0x1e6c to 0x1eb7.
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
         * The placeholder sub-group takes 0x1eb8 and 0x1eb9. ConstraintSet begins directly after
         * it at 0x1eba.
         */
        public static final int ConstraintLayout_placeholder_content = 0x00001eb8;
        public static final int ConstraintLayout_placeholder_placeholder_emptyVisibility = 0x00001eb9;
        /**
         * The 29 android_ entries of ConstraintSet span 0x1eba to 0x1ed6 in an order of their own.
         * For example, orientation is 0x1eba and elevation is 0x1ed6, even though elevation sorts
         * first by name.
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
         * The 82 non-android entries of ConstraintSet follow name order, from animate_relativeTo
         * at 0x1ed7 to transitionPathRotate at 0x1f28.
         */
        public static final int ConstraintSet_animate_relativeTo = 0x00001ed7;
        public static final int ConstraintSet_barrierAllowsGoneWidgets = 0x00001ed8;
        /**
         * Names that share a suffix with ConstraintLayout_Layout do not map to it by a fixed
         * offset. barrierDirection is 0x1ed9 here and 0x1e6d there, 108 apart. flow_wrapMode is
         * 0x1ef0 against 0x1e83, 109 apart. Always use the constant named for the owner being
         * read.
         */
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
        public static final int ConstraintSet_transitionPathRotate = 0x00001f28;
        /**
         * Constraint_ is listed after ConstraintSet_ because '_' (0x5F) follows 'S' (0x53). Its
         * values, however, start lower, below ConstraintLayout_Layout's 0x1e5e.
         */
        public static final int Constraint_android_alpha = 0x00001dfe;
        public static final int Constraint_android_elevation = 0x00001e0b;
        /**
         * Constraint_android_id (0x1df2) and ConstraintSet_android_id (0x1ebb) are distinct
         * constants for the same attribute name. Mixing them up reads a different slot without any
         * compile error.
         */
        public static final int Constraint_android_id = 0x00001df2;
        public static final int Constraint_android_layout_height = 0x00001df5;
    }
}
