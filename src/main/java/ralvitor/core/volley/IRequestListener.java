/*
 * Request callbacks: onStartLoad before queueing, then either success with freshness status or
 * error.
 */
package ralvitor.core.volley;

import com.android.volley.VolleyError;

public interface IRequestListener<T, E> {

	void onStartLoad();

	void onSuccess(T response, ResponseStatus status);

	void onError(VolleyError error, E failResponse);

}
