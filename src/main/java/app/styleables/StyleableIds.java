package app.styleables;

public final class StyleableIds {

    /**
     * The arrays are separate lists, so one id can appear in several. 16843173 begins both
     * colorStateListItemAttrIds and gradientColorItemAttrIds.
     */
    public static final int[] colorStateListItemAttrIds = {16843173, 16843551, 2130968619};
    public static final int[] fontFamilyAttrIds = {2130968886, 2130968887, 2130968888, 2130968889, 2130968890,
            2130968891, 2130968892};
    public static final int[] fontFamilyFontAttrIds = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968884,
            2130968893, 2130968894, 2130968895, 2130969324};
    public static final int[] gradientColorAttrIds = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
            16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] gradientColorItemAttrIds = {16843173, 16844052};
}
