/*
 * Exposes a response's items as an untyped Object, so callers must cast.
 */
package ralvitor.core.model;

public interface IResponse {

  Object getItems();
}
