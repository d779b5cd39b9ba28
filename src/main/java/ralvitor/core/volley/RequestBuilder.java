/*
 * Fluent builder that creates one GsonRequest at construction and forwards each setter to it,
 * returning itself for chaining. setForceUpdate acts on the shared cache at once rather than at
 * execute. The constants are durations in milliseconds meant for setExpiration and setNeedUpdate,
 * which set the hard and soft cache lifetimes.
 */
package ralvitor.core.volley;

import com.android.volley.Request;

import java.lang.reflect.Type;
import java.util.Map;

public class RequestBuilder<T, E> {

	/**
	 * Durations in milliseconds; for example EXPIRE_1_HOUR is 4 × 15 × 60000 = 3,600,000.
	 */
	public static final long EXPIRE_15_SEC = 15*1000l;
	public static final long EXPIRE_3_SEC = 3*1000l;
	public static final long EXPIRE_1_MIN = 60000l;
	public static final long EXPIRE_15_MINS = 15*EXPIRE_1_MIN;
	public static final long EXPIRE_1_HOUR = 4*EXPIRE_15_MINS;
	public static final long EXPIRE_1_DAY = 24*EXPIRE_1_HOUR;
	public static final long EXPIRE_3_DAYS = 3*EXPIRE_1_DAY;
	
	private GsonRequest request;
	private final String mUrl;

	public RequestBuilder(int method, String url, IRequestListener<T, E> listener) {
		request = new GsonRequest<T, E>(method, url, listener);
		mUrl = url;
	}
	
	public RequestBuilder(String url, IRequestListener<T, E> listener) {
		// getMethod is called from the constructor, so a subclass override runs before that
		// subclass's own fields are initialised.
		request = new GsonRequest<T, E>(getMethod(), url, listener);
		mUrl = url;
	}
	
	protected String getUrl(){
		return mUrl;
	}
	
	protected int getMethod(){
		return Request.Method.GET;
	}

	public RequestBuilder setForceUpdate() {
		// With fullExpire false, the entry stored under this URL keeps its hard TTL but is marked
		// as needing refresh.
		Volley.get().getCache().invalidate(mUrl, false);
		return this;
	}
	
	public RequestBuilder setErrorProcessor(IErrorProcessor<E> processor) {
		request.setErrorProcessor(processor);
		return this;
	}
	
	@SuppressWarnings("rawtypes")
	public RequestBuilder setResponseType(Class responseType){
		request.setResponseType(responseType);
		return this;
	}
	
	public RequestBuilder setResponseType(Type responseType){
		request.setResponseType(responseType);
		return this;
	}
	
	@SuppressWarnings("rawtypes")
	public RequestBuilder setErrorType(Class errorType){
		request.setErrorType(errorType);
		return this;
	}
	
	public RequestBuilder setExpiration(long time){
		request.setExpiration(time);
		return this;
	}
	
	public RequestBuilder setNeedUpdate(long needUpdateTime){
		request.setUpdateTime(needUpdateTime);
		return this;
	}
	
	public RequestBuilder setGzipSupport(){
		request.setGzipSupport(true);
		return this;
	}
	
	public RequestBuilder setHeaders(Map<String, String> headers){
		request.setHeaders(headers);
		return this;
	}
	
	public RequestBuilder addHeader(Map<String, String> headers){
		// A null map is ignored rather than forwarded.
		if (headers != null) {
			request.addHeader(headers);
		}
		return this;
	}
	
	public RequestBuilder setBody(String body){
		request.setBody(body);
		return this;
	}
	
	public RequestBuilder setContentType(String contentType){
		request.setContentType(contentType);
		return this;
	}
	
	public void execute(){
		request.execute();
	}
}
