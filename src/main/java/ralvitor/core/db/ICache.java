package ralvitor.core.db;

// Cache classes expose the name of their table in the db
public interface ICache {
	/**
	 * The returned name is the table this cache class is stored in.
	 */
	public String getTableName();
}
