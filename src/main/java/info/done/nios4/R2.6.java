package info.done.nios4;

// Holds the style resource ID constants for the Material and AppCompat widget styles.
public final class R2 {

    /**
     * Each value here is a compile-time constant, so Java copies it into every class that reads it
     * when that class is compiled. Changing a number therefore has no effect on callers until they
     * are recompiled. Because they are constant expressions, the values can also be used as switch
     * case labels and annotation arguments, which a plain static field could not.
     */
    public static final class style {
        /**
         * Values start at 6943 and rise by exactly one per entry, with no gaps or repeats, up to
         * 7216 on the last line. That makes 7216 - 6943 + 1 = 274 distinct constants. Any value
         * can be checked against its position in the list: the Nth entry, counting from zero,
         * equals 6943 + N.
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
         * The Widget_Compat entries follow the Widget_AppCompat entries without a break in the
         * numbering. The last AppCompat value is 6971 and the first Compat value is 6972, so the
         * grouping comes only from the names and not from any jump in value.
         */
        public static final int Widget_Compat_NotificationActionContainer=6972;

        public static final int Widget_Compat_NotificationActionText=6973;

        /**
         * The Widget_Design group runs from 6974 to 6984, eleven entries. It sits between Compat
         * and Material3 only because of the name order, so nothing in the numbering marks it as
         * separate.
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
         * Material3 names sort before MaterialComponents names because the digit '3' comes before
         * the letter 'C'. That is why this whole block, 6985 to 7120, takes lower numbers than the
         * MaterialComponents block that begins at 7121.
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

        /**
         * Position check: this entry is 57 places after the first, and 6943 + 57 = 7000. Nothing
         * about 7000 is special; it is simply where the count lands.
         */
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

        /**
         * ChipGroup comes after every Chip_ entry. This shows the order compares names with case
         * ignored. In lowercase, 'g' (103) sorts after '_' (95), whereas a strict ASCII order
         * would put 'G' (71) first. Any new name must follow the same rule or the one-step
         * numbering stops matching the name order.
         */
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

        /**
         * DayOfWeekLabel follows Day_Today for the same case-ignoring reason: '_' sorts before
         * 'o'. Every Day_ variant therefore precedes DayOfWeekLabel and DayTextView.
         */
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
         * The MaterialComponents block reuses many widget names already present under Material3,
         * such as Button, Chip, Slider and Snackbar. Each copy still has its own number. Code that
         * reads one of these constants picks the family by the full name, never by the last part
         * alone.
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
         * This is the highest value in the class. Adding a name that sorts after it extends the
         * run to 7217 without touching the other entries. Adding a name anywhere in the middle
         * shifts every later value up by one, and any compiled class still holding the old numbers
         * would then point at the wrong entry.
         */
        public static final int Widget_MaterialComponents_TabLayout_Colored=7216;

    }
}
