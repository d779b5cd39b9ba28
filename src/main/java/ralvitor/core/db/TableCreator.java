/*
 * Offers a static createOrUpdateTable that takes an ICache and does nothing.
 */
package ralvitor.core.db;

public class TableCreator {
    public static void createOrUpdateTable(ICache icache){
    }
}
