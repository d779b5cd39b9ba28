/*
 * Single-method callback that receives a result value of type T.
 */
package ralvitor.connector.helper;

public interface ISuccess<T> {
  public void success(T o);
}
