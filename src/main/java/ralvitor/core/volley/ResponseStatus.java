/*
 * Freshness of the URL's cache entry at delivery: fresh, past soft TTL, or past hard TTL.
 */
package ralvitor.core.volley;

public enum ResponseStatus {
	VALID, NEED_UPDATE, EXPIRED
}
