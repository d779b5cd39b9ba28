/*
 * Kinds of error reported to profile listeners, each tied to a string resource id, with lookups
 * from an id back to its constant.
 */
package ralvitor.connector.helper;

import ralvitor.connector.R;

public enum HelperErrors {
  GOOGLE_NO_SERVICE(R.string.error_google_no_service),
  BAD_TOKEN(R.string.error_bad_token),
  NONE(R.string.error_other)
  ;

  private final int value;

  private HelperErrors(int value) {
    this.value = value;
  }

  public int value() {
    return value;
  }

  /**
   * Searches the constants in turn and throws IllegalArgumentException with the id as its message
   * when none matches.
   */
  public static HelperErrors fromValue(int v) {
    for (HelperErrors c : HelperErrors.values()) {
      if (c.value == v) {
        return c;
      }
    }
    throw new IllegalArgumentException(String.valueOf(v));
  }

  /**
   * Maps 0 and any unknown id to NONE rather than throwing.
   */
  public static HelperErrors safeValueOf(int value) {
    if (value == 0) {
      return NONE;
    }
    try {
      return fromValue(value);
    } catch (IllegalArgumentException ex) {
      return NONE;
    }
  }
}
