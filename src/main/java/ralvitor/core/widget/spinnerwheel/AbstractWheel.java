package ralvitor.core.widget.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the wheel views that the wheel listeners report on.
 */
public abstract class AbstractWheel extends View {

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
