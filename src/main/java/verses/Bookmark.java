/*
 * Immutable title and message pair for one favourite, as BookmarkAdapter shows them on two lines.
 */
package verses;

/**
 * One row of the favourites table.
 */
public class Bookmark {
    private final String title;
    private final String message;

    public Bookmark(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
