package ralvitor.core.widget.robotoSupport;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A TextView for the Roboto look of the app's layouts.
 */
public class TextView extends android.widget.TextView {

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
