/*
 * Sends an HTTP request through the shared Volley queue, decodes the body (gunzipping when the
 * response says gzip) and parses the JSON with Gson into T, or on failure into E. The success path
 * runs parseNetworkResponse on a worker thread, then deliverResponse reports freshness from the
 * cache entry stored under the URL. The failure path runs deliverError, then the optional error
 * processor, then the listener. Caching is off unless a refresh or expiration time is positive,
 * and those times override the TTLs derived from the response headers. The Gson types are read at
 * parse time, so they must be set before execute.
 */
package ralvitor.core.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import ralvitor.core.helper.GsonHelper;
import ralvitor.core.utils.InputStreamUtils;
import ralvitor.core.utils.StringUtils;

public class GsonRequest<T, E> extends Request<T> {

	public static final String DEFAULT_CONTENT_TYPE = "application/json";
	private static final String ACCEPT_ENCODING = "Accept-Encoding";
	private static final String GZIP = "gzip";
	private String contentType;

	public static final String CONTENT_ENCODING = "Content-Encoding";

	private Map<String, String> headers;
	private IRequestListener<T, E> mListener;
	/**
	 * Soft refresh interval in milliseconds, added to the current time for the entry's softTtl;
	 * zero or less leaves it unused.
	 */
	private long mUpdateTime;
	/**
	 * Hard lifetime in milliseconds, added to the current time for the entry's ttl; zero or less
	 * leaves it unused.
	 */
	private long mExpiration;
	private String mUrl;
	private Type responseType;
	private Type errorType;
	private IErrorProcessor<E> mErrorProcessor;
	private String body;
	private boolean mHasGzipSupport;

	public GsonRequest(int method, String url, IRequestListener<T, E> listener) {

		// The -1 times keep caching off, and the header map starts as null.
		this(method, url, -1, -1, null, listener);

	}

	public GsonRequest(int method, String url, long refreshTime, long expirationTime, Map<String, String> headers, IRequestListener<T, E> listener) {

		super(method, url, null);
		this.headers = headers;
		mListener = listener;
		mUpdateTime = refreshTime;
		mExpiration = expirationTime;

		setShouldCache(false);

		// Caching is enabled when either time is positive; for example, (-1, 60000) caches while
		// (-1, -1) does not.
		if (mUpdateTime > 0 || mExpiration > 0) {
			setShouldCache(true);
		}

		mUrl = url;
	}

	@SuppressWarnings("rawtypes")
	public void setResponseType(Class responseType) {
		this.responseType = TypeToken.get(responseType).getType();
	}

	public void setResponseType(Type type) {
		this.responseType = type;
	}

	@SuppressWarnings("rawtypes")
	public void setErrorType(Class errorType) {
		this.errorType = TypeToken.get(errorType).getType();
	}

	@Override
	public void deliverError(VolleyError error) {

		// Any failure while reading or parsing the error body, including an error with no network
		// response, is swallowed and leaves pojo null, so the processor and listener still run.
		E pojo = null;
		InputStreamReader isr = null;
		try {
			isr = getISR(error.networkResponse);
			String json = InputStreamUtils.readString(isr);
			pojo = GsonHelper.parse(json, errorType);
			isr.close();
		} catch (Exception e) {

		} finally {
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// The processor receives the raw error and the parsed body (possibly null) and may return
		// a different body for the listener.
		if (mErrorProcessor != null) {
			pojo = mErrorProcessor.processError(error, pojo);
		}

		if (mListener != null) {
			mListener.onError(error, pojo);
		}

	}

	public void setErrorProcessor(IErrorProcessor<E> processor) {
		this.mErrorProcessor = processor;
	}

	public void setUpdateTime(long time) {
		this.mUpdateTime = time;

		// Caching turns on even for a zero or negative time, and parseNetworkResponse then keeps
		// the TTLs taken from the response headers.
		setShouldCache(true);

	}

	public void setExpiration(long time) {
		this.mExpiration = time;
		setShouldCache(true);
	}

	public void setGzipSupport(boolean set) {
		mHasGzipSupport = set;
	}

	public void setRequestListener(IRequestListener<T, E> listener) {
		this.mListener = listener;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public void addHeader(Map<String, String> h) {
		// When no headers exist yet, the given map itself is stored, so later additions write into
		// the caller's map.
		if (this.headers == null) {
			this.headers = h;
		} else {
			this.headers.putAll(h);
		}
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> heads = super.getHeaders();
		// A null or empty base map is replaced by a new HashMap, because the base class's empty
		// map may reject puts.
		if (heads == null || heads.equals(Collections.emptyMap())) {
			heads = new HashMap<String, String>();
		}
		// Custom headers are copied after the base ones, so they win on equal keys.
		if (headers != null) {
			heads.putAll(headers);
		}

		if (mHasGzipSupport) {
			addGzipHeader(heads);
		}

		return heads;
	}

	private void addGzipHeader(Map<String, String> headers) {
		String acceptEncoding = GZIP;
		// An existing value gains gzip only if it lacks it: "deflate" becomes "deflate, gzip", and
		// a missing header becomes "gzip".
		if (headers.containsKey(ACCEPT_ENCODING)) {
			acceptEncoding = headers.get(ACCEPT_ENCODING);
			if (!acceptEncoding.contains(GZIP)) {
				acceptEncoding = acceptEncoding + ", " + GZIP;
			}
		}
		headers.put(ACCEPT_ENCODING, acceptEncoding);

	}

	/**
	 * The bare URL, the key that setForceUpdate invalidates and deliverResponse looks up.
	 */
	@Override
	public String getCacheKey() {
		return mUrl;
	}

	@Override
	protected void deliverResponse(T parsed) {
		ResponseStatus status = ResponseStatus.VALID;
		Cache.Entry cache = Volley.get().getCache().get(mUrl);
		// refreshNeeded is tested first, so an entry past both its soft and hard TTL reports
		// NEED_UPDATE; no entry means VALID.
		if (cache != null && cache.refreshNeeded()) {
			status = ResponseStatus.NEED_UPDATE;
		} else if (cache != null && cache.isExpired()) {
			status = ResponseStatus.EXPIRED;
		}
		if (mListener != null) {
			mListener.onSuccess(parsed, status);
		}
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result = null;
		InputStreamReader isr = null;
		try {
			isr = getISR(response);
			if (isr == null) {
				return Response.error(new ParseError());
			}
			String json = InputStreamUtils.readString(isr);
			T parsed = GsonHelper.parse(json, responseType);
			Cache.Entry entry = null;
			// Cache headers are parsed only when caching is on; otherwise the success response
			// carries no entry and nothing is stored.
			if (shouldCache()) {
				entry = HttpHeaderParser.parseCacheHeaders(response);
			}

			try {
				isr.close();
				// Nulling the reader marks it closed, so the finally block does not close it a
				// second time.
				isr = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
			System.gc();
			// Update hooks reach one level deep: the parsed object, the items of a parsed list, or
			// an IResponse's content and that content's list items.
			if (parsed instanceof IUpdateItem<?>) {
				((IUpdateItem<?>) parsed).update();
			} else if (parsed instanceof List<?>) {
				for (int i = 0; i < ((List<?>) parsed).size(); i++) {
					Object object = ((List<?>) parsed).get(i);
					if (object instanceof IUpdateItem<?>) {
						((IUpdateItem<?>) object).update();
					}
				}
			} else if (parsed instanceof IResponse) {
				Object content = ((IResponse) parsed).getContent();
				if (content instanceof IUpdateItem<?>) {
					((IUpdateItem<?>) content).update();
				} else if (content instanceof List<?>) {
					for (int i = 0; i < ((List<?>) content).size(); i++) {
						Object object = ((List<?>) content).get(i);
						if (object instanceof IUpdateItem<?>) {
							((IUpdateItem<?>) object).update();
						}
					}
				}
			}

			result = Response.success(parsed, entry);

			if (result.cacheEntry != null && shouldCache()) {

				// ttl prefers the expiration and softTtl prefers the update time, each falling
				// back to the other; with 1 day and 15 min, softTtl is now+15 min and ttl is now+1
				// day.
				if (mExpiration > 0) {
					result.cacheEntry.ttl = System.currentTimeMillis() + mExpiration;
				} else if (mUpdateTime > 0) {
					result.cacheEntry.ttl = System.currentTimeMillis() + mUpdateTime;
				}

				if (mUpdateTime > 0) {
					result.cacheEntry.softTtl = System.currentTimeMillis() + mUpdateTime;
				} else if (mExpiration > 0) {
					result.cacheEntry.softTtl = System.currentTimeMillis() + mExpiration;
				}

			}

		} catch (JsonSyntaxException e) {
			result = Response.error(new ParseError(e));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (IOException e) {
			result = Response.error(new ParseError(e));
		} catch (Exception e) {
			result = Response.error(new ParseError(e));
		}finally{
			if(isr != null){
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static InputStreamReader getISR(NetworkResponse response) throws Exception {

		// The charset comes from the Content-Type header.
		String charsetName = HttpHeaderParser.parseCharset(response.headers);

		boolean isZip = isZip(response.headers);
		InputStream is;
		if (isZip) {
			is = new GZIPInputStream(new ByteArrayInputStream(response.data));
		} else {
			is = new ByteArrayInputStream(response.data);
		}
		return new InputStreamReader(is, charsetName);

	}

	private static boolean isZip(Map<String, String> headers) {

		// The header is matched by this exact key, and any value containing "gzip" triggers
		// decompression.
		return headers.containsKey(CONTENT_ENCODING) && headers.get(CONTENT_ENCODING).contains(GZIP);
	}

	@Override
	public byte[] getBody() throws AuthFailureError {

		// The bytes use the platform default charset, whatever content type is declared.
		return body == null ? null : body.getBytes();

	}

	public void execute() {
		RequestQueue queue = Volley.get();
		if (mListener != null) {
			// onStartLoad runs on the calling thread before the request is queued.
			mListener.onStartLoad();
		}
		queue.add(this);
	}

	@Override
	public String getBodyContentType() {
		// A null or empty content type falls back to application/json.
		return StringUtils.isEmpty(contentType) ? DEFAULT_CONTENT_TYPE : contentType;
	}

}
