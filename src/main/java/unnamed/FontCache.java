package unnamed;

import android.graphics.Typeface;

/**
 * The joiner's font, loaded once by AudioFetcherActivity from the assets.
 */
public class FontCache {
    public static String assetPath = "appfonts.otf";
    public static Typeface typeface;
}
