/*
 * Value object for one highlights row. BibleDatabase.getHighlight finds a stored row from book,
 * chapter and verse whatever highlight value is passed, while updateHighlight targets the row by
 * id.
 */
package model;

/**
 * A row of the highlights table: highlight is 1 when the verse is highlighted.
 */
public class Highlight {
    private final int id;
    private final String book;
    private final int chapter;
    private final int verse;
    private final int highlight;
    private String passage;

    public Highlight(int id, String book, int chapter, int verse, int highlight) {
        this.id = id;
        this.book = book;
        this.chapter = chapter;
        this.verse = verse;
        this.highlight = highlight;
    }

    public int getId() {
        return id;
    }

    public String getBook() {
        return book;
    }

    public int getChapter() {
        return chapter;
    }

    public int getVerse() {
        return verse;
    }

    public String getPassage() {
        return passage;
    }

    public int getHighlight() {
        return highlight;
    }
}
