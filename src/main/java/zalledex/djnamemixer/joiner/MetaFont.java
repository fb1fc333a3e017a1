/*
 * A text view that switches to the appfonts.otf asset font when built with XML attributes; the
 * one-argument constructor passes null, so views made in code keep the default typeface.
 */
package zalledex.djnamemixer.joiner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MetaFont extends AppCompatTextView{
    public static final int[] ATTRS = { android.R.attr.textSize, android.R.attr.text, android.R.attr.textColor };

    public MetaFont(Context context) {
        super(context, null, android.R.attr.textViewStyle);
        applyFont(null);
    }

    public MetaFont(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, android.R.attr.textViewStyle);
        applyFont(attributeSet);
    }

    public MetaFont(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        applyFont(attributeSet);
    }

    /**
     * The styled attributes are obtained and recycled around the font change, and the typeface is
     * created from assets on each call.
     */
    public final void applyFont(AttributeSet attributeSet) {
        if (attributeSet != null) {
            final TypedArray customFont = getContext().obtainStyledAttributes(attributeSet, ATTRS);
            String fontName = "appfonts.otf";
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontName));
            customFont.recycle();
        }
    }
}
