/*
 * Builds a POST request with a JSON string body, a response type and ErrorResponse as the error
 * type, adds headers, and executes it inside the constructor. Subclasses can override getMethod
 * and getHeaders, but the constructor calls them before subclass fields are initialized.
 */
package ralvitor.core.volley.helper;

import java.util.Map;

import com.android.volley.Request;

import ralvitor.core.model.ErrorResponse;
import ralvitor.core.volley.RequestBuilder;

public class PostHelper<T> {

	public PostHelper(String url, Class clazz, String jsonBodyString, Map<String, String> headers, ralvitor.core.volley.IRequestListener listener) {
		@SuppressWarnings({"unchecked", "rawtypes"})
		RequestBuilder<T, ErrorResponse> builder = new RequestBuilder<T, ErrorResponse>(getMethod(), url, listener);
		builder.setBody(jsonBodyString);
		builder.setResponseType(clazz);
		builder.setErrorType(ErrorResponse.class);
		// Headers from getHeaders are added before the caller's map; a null or empty map is
		// skipped.
		Map<String, String> preHeaders = getHeaders();
		if (preHeaders != null && preHeaders.size() > 0) {
			builder.addHeader(preHeaders);
		}
		if (headers != null && headers.size() > 0) {
			builder.addHeader(headers);
		}
		builder.execute();
	}

	protected int getMethod() {
		return Request.Method.POST;
	}

	protected Map<String, String> getHeaders() {
		return null;
	}
}
