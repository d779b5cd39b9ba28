/*
 * Parsed objects implementing this get update() called before the result is delivered.
 */
package ralvitor.core.volley;

public interface IUpdateItem<T>{

	void update();

}
