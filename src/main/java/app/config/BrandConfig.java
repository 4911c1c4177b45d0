/*
 * Maps small integer codes to fixed strings: one switch gives a brand name, the other an HTTP
 * method name. Any code outside the listed cases yields an empty string.
 */
package app.config;

/**
 * Brand names by AppUtils.SelectedBrand, and HTTP method names by the numbers NetworkManager's
 * callers pass.
 */
public final class BrandConfig {

    /** 3 is this build's brand (the resource package's). */
    public static String getBrandName(int brand) {
        switch (brand) {
            case 1: return "Torrovia";
            case 2: return "SPRL";
            case 3: return "Mobil";
            case 4: return "STC";
            default: return "";
        }
    }

    public static String name(int method) {
        switch (method) {
            case 1: return "GET";
            case 2: return "POST";
            default: return "";
        }
    }
}
