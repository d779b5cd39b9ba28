package ralvitor.core.widget.robotoSupport;

import android.graphics.Rect;
import android.view.View;

/**
 * If you need to transform the text before it is displayed, you can provide a TransformationMethod
 * that will edit the text and return a CharSequence that should be displayed in its place.
 * This can be used, for example, to display all passwords as dots.
 */
public interface TransformationMethod extends android.text.method.TransformationMethod {
  /**
   * Returns a transformed version of the source CharSequence.
   * <p/>
   * <p/>
   * You are permitted to return the source CharSequence directly if you do not
   * wish to do any transformation.
   */
  @Override
  CharSequence getTransformation(CharSequence source, View view);

  /**
   * Notify the TransformationMethod of changing state of focus of the view.
   */
  @Override
  void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
                      Rect previouslyFocusedRect);

  /**
   * Controls whether the transformation may change the length of the text.
   */
  void setLengthChangesAllowed(boolean allowLengthChanges);
}
