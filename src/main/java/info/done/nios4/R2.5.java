package info.done.nios4;

/**
 * Holds nothing but compile-time int constants, grouped by resource kind in nested classes.
 * Because every field is static final and set from a literal, javac copies the value into each
 * class that reads it. A changed number only takes effect in callers that are recompiled; callers
 * left alone keep the old value.
 */
public final class R2 {
    /**
     * Each constant here identifies one style by an int value. The values are constant
     * expressions, so they can be used as case labels in a switch and as annotation arguments. A
     * field computed at run time could be used in neither place.
     */
    public final static class style {
        /**
         * The block from here to TextAppearance_Widget_AppCompat_Toolbar_Title runs without gaps,
         * one step per entry. It starts at 0x18ec, which is 6380, and ends at 0x1a08, which is
         * 6664. That is 0x11c + 1 = 285 entries for 285 values. An entry inserted in the middle
         * without shifting the rest would repeat a value that is already in use.
         */
        public static final int ModuloHomePresentationButtonText=0x18ec;

        /**
         * Equal to the field above plus one. A name ending in Base is still its own style with its
         * own value, so code that takes one from the other must not assume they compare equal.
         */
        public static final int ModuloHomePresentationButtonTextBase=0x18ed;

        public static final int ModuloHomePresentationText=0x18ee;

        public static final int ModuloHomePresentationTitle=0x18ef;

        public static final int ModuloListView=0x18f0;

        public static final int ModuloSearchView=0x18f1;

        public static final int MonthPickerDialogStyle=0x18f2;

        public static final int NiosMenuWrapper=0x18f3;

        /**
         * The Platform_ names keep the underscore-separated form they use elsewhere and are only
         * referred to here. Renaming a field breaks every caller that reads it, because lookups go
         * by the Java name.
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

        public static final int RemindersListTab=0x1921;

        public static final int RoundedFlatCard=0x1922;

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

        public static final int ScriptDataForm=0x1934;

        public static final int ScriptDataFormBase=0x1935;

        /**
         * The ShapeAppearance_M3_Sys and ShapeAppearance_Material3 entries look alike but have
         * separate values. For example, Corner_Large here is 0x193b and Material3_Corner_Large is
         * 0x1944, so a switch has to list them as two separate cases.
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
         * ShapeAppearanceOverlay has no underscore after ShapeAppearance, unlike the entries above
         * it. The two spellings are separate fields, and this value (0x1953) continues straight on
         * from ShapeAppearance_MaterialComponents_Tooltip at 0x1952.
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

        public static final int SupportEmailField=0x197b;

        public static final int Tabs=0x197c;

        public static final int TabsPrimary=0x197d;

        /**
         * The Test_ and Test* entries share the same numbering as the rest. Removing one without
         * renumbering leaves a hole in the run, and reusing its value for a new name makes two
         * names mean one style.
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
         * The TextAppearance_ group starts at 0x1989, which is 6537, and runs to 0x1a08. That
         * makes 0x1a08 - 0x1989 + 1 = 128 entries, all adjacent in value.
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

        /**
         * The TextAppearance_M3_Sys_Typescale entries and the TextAppearance_Material3 entries
         * below them are distinct values. For example, BodyLarge is 0x19ce in the first set and
         * 0x19df in the second.
         */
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
         * This is the last entry of the gapless run. Code that walks the run by adding one to an
         * ID must stop here, because the next value shown is not 0x1a09.
         */
        public static final int TextAppearance_Widget_AppCompat_Toolbar_Title=0x1a08;

        /**
         * The only value outside the gapless run. 0x1ad1 is 6865, so 0x1ad1 - 0x1a08 = 0xc9, which
         * is 201 above the previous field. Lookups must use this field by name and must not work
         * it out from its position in the list.
         */
        public static final int ThemeOverlayColorAccentRed=0x1ad1;
    }

}
