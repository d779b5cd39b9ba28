/*
 * Serializable holder of a Meta and a list of T, exposed through getters only.
 */
package ralvitor.core.model;

import java.io.Serializable;
import java.util.List;

public class BaseDataArrayResponse<T> implements Serializable {

  private Meta meta;
  private List<T> data;

  public Meta getMeta() {
    return meta;
  }

  public List<T> getData() {
    return data;
  }
}
