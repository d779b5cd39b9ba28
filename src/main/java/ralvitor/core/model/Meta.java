/*
 * Holds a numeric code and a message that are fixed at construction; getMessage returns the value
 * stored as error_message.
 */
package ralvitor.core.model;

public class Meta {

  private int code;
  private String error_message;

  public Meta(int code, String error_message) {
    this.code = code;
    this.error_message = error_message;
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return error_message;
  }
}
