package ralvitor.core.model;

import java.io.Serializable;

/**
 * Envelope for single-object responses. Fields are filled only by deserialization and stay null
 * when absent.
 */
public class BaseDataResponse<T> implements Serializable {

  private Meta meta;
  private T data;

  public Meta getMeta() {
    return meta;
  }

  public T getData() {
    return data;
  }
}
