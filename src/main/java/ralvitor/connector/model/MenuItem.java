/*
 * Immutable menu entry: int title and icon values plus the MenuActions constant it triggers. All
 * three are set once in the constructor and never change.
 */
package ralvitor.connector.model;

public class MenuItem {
    private int title;
    private int icon;
    private MenuActions action;

    public MenuItem(int title, int icon, MenuActions action) {
        this.title = title;
        this.icon = icon;
        this.action = action;
    }

    public int getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public MenuActions getAction() {
        return action;
    }
}
