/*
 * Declares an empty class with no members in the gcm package.
 */
package ralvitor.connector.gcm;

public class GCMHelper {
}
