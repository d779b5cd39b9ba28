/*
 * Lets callers replace the parsed error body before the listener receives it.
 */
package ralvitor.core.volley;

import com.android.volley.VolleyError;

public interface IErrorProcessor<E> {
	
	E processError(VolleyError error, E response);

}
