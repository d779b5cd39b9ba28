/*
 * Pairs update(T) with a getData() that returns the same type T.
 */
package ralvitor.core.model;

public interface IUpdateItem<T> {

  void update(T item);
  T getData();
}
