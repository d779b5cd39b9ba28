/*
 * Builds a request through RequestBuilder with gzip support, ErrorResponse as the error type and
 * cache expiry and refresh times in milliseconds, then executes it. The two shorter constructors
 * chain to the longest one, filling in the 60-minute refresh and 72-hour expiry defaults and null
 * headers. All the work happens in that constructor, so creating the object sends the request.
 */
package ralvitor.core.volley.helper;

import java.lang.reflect.Type;
import java.util.Map;

import ralvitor.core.model.ErrorResponse;
import ralvitor.core.volley.RequestBuilder;

public class GetHelper<T> {

	public static final long UPDATE_TIME = 3600000L; // 60min
	public static final long EXPIRE_TIME = 259200000L; // 72hr
	public static final long EXPIRE_15_SEC = 15000L;
	public static final long EXPIRE_15_MINS = 900000L;
	public static final long EXPIRE_3_SEC = 3000L;

	public GetHelper(String url, Type clazz, ralvitor.core.volley.IRequestListener listener, boolean needMemCache) {
		this(url, clazz, listener, needMemCache, UPDATE_TIME, EXPIRE_TIME, false);
	}

	public GetHelper(String url, Type clazz, ralvitor.core.volley.IRequestListener listener, boolean needMemCache, long updateTime, long expireTime, boolean isForeground) {
		this(url, clazz, null, listener, needMemCache, updateTime, expireTime, false);
	}

	public GetHelper(String url, Type clazz, Map<String, String> headers, ralvitor.core.volley.IRequestListener listener, boolean needMemCache, long updateTime, long expireTime,
			boolean isForeground) {
		@SuppressWarnings({"unchecked", "rawtypes"})
		RequestBuilder<T, ErrorResponse> builder = new RequestBuilder<T, ErrorResponse>(url, listener);
		builder.setErrorType(ErrorResponse.class);
		builder.setResponseType(clazz);
		builder.setGzipSupport();
		if (needMemCache) {
			builder.setForceUpdate();
		}
		// A null map skips adding headers; both shorter constructors always reach this point with
		// null.
		if (headers != null) {
			builder.addHeader(headers);
		}
		// With the defaults this passes 259200000 ms (72 h) as expiry and 3600000 ms (60 min) as
		// refresh.
		builder.setExpiration(expireTime).setNeedUpdate(updateTime);
		builder.execute();
	}
}
