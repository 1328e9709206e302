/*
 * Holds integer resource ids as constants, grouped into styleable attribute tables, view ids and
 * attribute ids. Each styleable table is an int array of attribute ids, paired with index
 * constants that give the position of one id within that array. The arrays and index fields in
 * Styleable are filled in a static initializer, while the Ids and Attrs fields are compile-time
 * constants set where they are declared.
 */
package unnamed;

public final class ResourceIds {
    /**
     * Every index constant here is a position in the array whose name prefixes it. Each array's
     * ids rise in ascending order, and its indexes cover 0 to length minus one exactly once, so
     * adding an id means shifting the indexes after its slot.
     */
    public static final class Styleable {
        /**
         * Example: ColorStateListItem_alpha is 2, and element 2 of this array, 2130968617, equals
         * Attrs.alpha.
         */
        public static final int[] ColorStateListItem;
        public static final int ColorStateListItem_alpha;
        public static final int ColorStateListItem_android_alpha;
        public static final int ColorStateListItem_android_color;
        public static final int[] FontFamily;
        public static final int[] FontFamilyFont;
        public static final int FontFamilyFont_android_font;
        public static final int FontFamilyFont_android_fontStyle;
        public static final int FontFamilyFont_android_fontVariationSettings;
        public static final int FontFamilyFont_android_fontWeight;
        public static final int FontFamilyFont_android_ttcIndex;
        public static final int FontFamilyFont_font;
        public static final int FontFamilyFont_fontStyle;
        public static final int FontFamilyFont_fontVariationSettings;
        public static final int FontFamilyFont_fontWeight;
        public static final int FontFamilyFont_ttcIndex;
        public static final int FontFamily_fontProviderAuthority;
        public static final int FontFamily_fontProviderCerts;
        public static final int FontFamily_fontProviderFetchStrategy;
        public static final int FontFamily_fontProviderFetchTimeout;
        public static final int FontFamily_fontProviderPackage;
        public static final int FontFamily_fontProviderQuery;
        /**
         * Twelve ids, indexed by the twelve GradientColor_ constants from 0 through 11.
         */
        public static final int[] GradientColor;
        public static final int GradientColorItem_android_color;
        public static final int GradientColorItem_android_offset;
        /**
         * Its first id, 16843173, is also element 0 of ColorStateListItem, so both tables keep the
         * same id at index 0 under their _android_color constants.
         */
        public static final int[] GradientColorItem;
        public static final int GradientColor_android_centerColor;
        public static final int GradientColor_android_centerX;
        public static final int GradientColor_android_centerY;
        public static final int GradientColor_android_endColor;
        public static final int GradientColor_android_endX;
        public static final int GradientColor_android_endY;
        public static final int GradientColor_android_gradientRadius;
        public static final int GradientColor_android_startColor;
        public static final int GradientColor_android_startX;
        public static final int GradientColor_android_startY;
        public static final int GradientColor_android_tileMode;
        public static final int GradientColor_android_type;

        static {
            // These static finals are blank and are each assigned here exactly once, as Java
            // requires before the class finishes initializing. Because their values are set in a
            // block rather than at declaration, they are not compile-time constants, and other
            // classes read them at run time instead of copying the numbers in.
            GradientColorItem_android_color = 0;
            GradientColorItem_android_offset = 1;
            GradientColor_android_centerColor = 7;
            GradientColor_android_centerX = 3;
            GradientColor_android_centerY = 4;
            GradientColor_android_endColor = 1;
            GradientColor_android_endX = 10;
            GradientColor_android_endY = 11;
            GradientColor_android_gradientRadius = 5;
            GradientColor_android_startColor = 0;
            GradientColor_android_startX = 8;
            GradientColor_android_startY = 9;
            GradientColor_android_tileMode = 6;
            GradientColor_android_type = 2;
            ColorStateListItem_android_color = 0;
            ColorStateListItem_android_alpha = 1;
            ColorStateListItem_alpha = 2;
            FontFamilyFont_android_font = 0;
            FontFamilyFont_android_fontWeight = 1;
            FontFamilyFont_android_fontStyle = 2;
            FontFamilyFont_android_ttcIndex = 3;
            FontFamilyFont_android_fontVariationSettings = 4;
            FontFamilyFont_font = 5;
            FontFamilyFont_fontStyle = 6;
            FontFamilyFont_fontVariationSettings = 7;
            FontFamilyFont_fontWeight = 8;
            FontFamilyFont_ttcIndex = 9;
            FontFamily_fontProviderAuthority = 0;
            FontFamily_fontProviderCerts = 1;
            FontFamily_fontProviderFetchStrategy = 2;
            FontFamily_fontProviderFetchTimeout = 3;
            FontFamily_fontProviderPackage = 4;
            FontFamily_fontProviderQuery = 5;
            GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
            GradientColorItem = new int[]{16843173, 16844052};
            ColorStateListItem = new int[]{16843173, 16843551, 2130968617};
            // The last five ids match Attrs.font, fontStyle, fontVariationSettings, fontWeight and
            // ttcIndex, at the positions given by FontFamilyFont_font 5 through
            // FontFamilyFont_ttcIndex 9.
            FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968791, 2130968799, 2130968800, 2130968801, 2130969056};
            // The six ids equal Attrs.fontProviderAuthority through fontProviderQuery, in the
            // order of the FontFamily_ indexes 0 to 5.
            FontFamily = new int[]{2130968793, 2130968794, 2130968795, 2130968796, 2130968797, 2130968798};
        }
    }

    /**
     * View ids initialized at declaration, which makes them compile-time constants that the
     * compiler copies into the classes using them; the values rise with the alphabetical order of
     * the names.
     */
    public static final class Ids {
        public static final int action_container = 2131296270;
        public static final int action_divider = 2131296272;
        public static final int action_image = 2131296273;
        public static final int action_text = 2131296281;
        public static final int actions = 2131296282;
        public static final int async = 2131296296;
        public static final int blocking = 2131296301;
        public static final int chronometer = 2131296315;
        public static final int forever = 2131296379;
        public static final int icon = 2131296392;
        public static final int icon_group = 2131296393;
        public static final int info = 2131296397;
        public static final int italic = 2131296399;
        public static final int line1 = 2131296407;
        public static final int line3 = 2131296408;
        public static final int normal = 2131296436;
        public static final int notification_background = 2131296437;
        public static final int notification_main_column = 2131296438;
        public static final int notification_main_column_container = 2131296439;
        public static final int right_icon = 2131296459;
        public static final int right_side = 2131296460;
        public static final int tag_transition_group = 2131296515;
        public static final int tag_unhandled_key_event_manager = 2131296516;
        public static final int tag_unhandled_key_listeners = 2131296517;
        public static final int text = 2131296518;
        public static final int text2 = 2131296519;
        public static final int time = 2131296528;
        public static final int title = 2131296531;
    }

    /**
     * Attribute ids, also compile-time constants, which reappear inside the Styleable arrays; for
     * example ttcIndex is the final element of FontFamilyFont.
     */
    public static final class Attrs {
        public static final int alpha = 2130968617;
        public static final int font = 2130968791;
        public static final int fontProviderAuthority = 2130968793;
        public static final int fontProviderCerts = 2130968794;
        public static final int fontProviderFetchStrategy = 2130968795;
        public static final int fontProviderFetchTimeout = 2130968796;
        public static final int fontProviderPackage = 2130968797;
        public static final int fontProviderQuery = 2130968798;
        public static final int fontStyle = 2130968799;
        public static final int fontVariationSettings = 2130968800;
        public static final int fontWeight = 2130968801;
        public static final int ttcIndex = 2130969056;
    }
}
