/*
 * Wraps an error reply. Code and message come from Meta, falling back to 0 and "Other error" when
 * meta is null, and getErrorCode returns -1 when there is no error object.
 */
package ralvitor.core.model;

public class ErrorResponse {

  private Meta meta;

  private Error error;
  private String error_description;
  private String message;

  public ErrorResponse(Meta meta) {
    this.meta = meta;
  }

  public int getCode() {
    return meta == null ? 0 : meta.getCode();
  }

  public String getMessage() {
    return meta == null ? "Other error" : meta.getMessage();
  }

  public int getErrorCode() {
    return error == null ? -1 : error.getErrorCode();
  }

  public String getError_description() {
    return error_description;
  }

  private class Error {

    private int code;
    private int error_code;

    private Error() {}

    private Error(int error_code) {
      this.error_code = error_code;
    }

    public int getErrorCode() {
      // Example: error_code 0 and code 401 gives 401.
      return error_code == 0 ? code : error_code;
    }
  }

}
