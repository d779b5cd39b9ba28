/*
 * The four actions a menu entry can trigger, as carried by MenuItem.
 */
package ralvitor.connector.model;

import java.io.Serializable;

public enum MenuActions implements Serializable {
    INBOX, PERSONAL, SETTINGS, ABOUT
}
