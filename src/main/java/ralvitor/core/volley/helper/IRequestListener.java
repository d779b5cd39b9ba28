/*
 * Narrows the core listener so its error type is fixed to ErrorResponse, leaving callers to
 * implement start, success and error callbacks for T.
 */
package ralvitor.core.volley.helper;

import com.android.volley.VolleyError;

import ralvitor.core.model.ErrorResponse;
import ralvitor.core.volley.ResponseStatus;

public interface IRequestListener<T> extends ralvitor.core.volley.IRequestListener<T, ErrorResponse> {

	@Override
	void onStartLoad();

	@Override
	void onSuccess(T response, ResponseStatus status);

	void onError(VolleyError error, ErrorResponse errorT);

}
