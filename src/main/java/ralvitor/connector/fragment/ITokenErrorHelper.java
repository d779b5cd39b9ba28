/*
 * Single-method callback that passes a Profile to resolveError.
 */
package ralvitor.connector.fragment;

import ralvitor.connector.model.Profile;

public interface ITokenErrorHelper {
    public void resolveError(Profile profile);

}
