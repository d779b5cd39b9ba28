/*
 * Relative paths to the Roboto font files under a fonts/ folder, stored as string constants. Paths
 * in this form are what Typeface.createFromAsset expects for asset fonts.
 */
package ralvitor.core.consts;

public class Fonts {

    public static final String ROBOTO_LIGHT = "fonts/roboto_light.ttf";

    public static final String ROBOTO_LIGHT_ITALIC = "fonts/roboto_lightitalic.ttf";

    public static final String ROBOTO_BOLD = "fonts/roboto_bold.ttf";

    public static final String ROBOTO_BOLD_ITALIC = "fonts/roboto_bolditalic.ttf";

    public static final String ROBOTO_ITALIC = "fonts/roboto_italic.ttf";

    public static final String ROBOTO_THIN = "fonts/roboto_thin.ttf";

    public static final String ROBOTO_THIN_ITALIC = "fonts/roboto_thinitalic.ttf";

    public static final String ROBOTO_REGULAR = "fonts/roboto_regular.ttf";

    public static final String ROBOTO_CONDENSED = "fonts/roboto_condensed.ttf";

    public static final String ROBOTO_CONDENSED_ITALIC = "fonts/roboto_condenseditalic.ttf";

}
