/*
 * Wrapper whose content GsonRequest checks for update hooks, one level deep.
 */
package ralvitor.core.volley;

public interface IResponse {
	
	Object getContent();

}
