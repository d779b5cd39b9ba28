/*
 * One page of LinkedDialog values with count, start and total numbers. Every field is read-only,
 * with no setters and no constructor.
 */
package ralvitor.connector.model;

import java.util.List;

public class LinkedDialogs {
    private int _count;
    private int _start;
    private int _total;
    private List<LinkedDialog> values;

    public int get_count() {
        return _count;
    }

    public int get_start() {
        return _start;
    }

    public int get_total() {
        return _total;
    }

    public List<LinkedDialog> getValues() {
        return values;
    }
}
