/*
 * Mutable holder of the reading position and display preferences, shared by reference between
 * screens and database lookups. Most fields are plain get and set pairs; the exceptions are the
 * book index, which getBookIndex derives from the book list while setBookIndex only feeds apply,
 * and getTitle, which returns the commentary chapter.
 */
package model;

import java.util.ArrayList;
import java.util.List;

/**
 * Reading position and display settings. The commentary screen uses the book, its current
 * commentary chapter and the display fields; the Bible tab uses the book title and chapter number
 * of its passage. Defaults are those that CommentaryFragment.restoreSettings falls back to, with
 * book names found in the data file.
 */
public class BibleState {
    private String translation = "kjv";
    private String currentBook = "Genesis";
    /**
     * Commentary chapter titles take the form book, space, chapter number, the same shape
     * getCommentaryChapterTitles returns.
     */
    private String currentChapter = "Genesis 1";
    private int maxChapters = 50;
    private int textSize = 18;
    private int typeface = 0;
    private boolean nightMode = false;
    private int position = 0;
    private String fontFilename = "TrebuchetMS";
    private int fontStyle = 4;
    /**
     * getBookList hands out this list itself and setBookList stores the caller's list, so changes
     * made through either reference change this state.
     */
    private List<String> bookList = new ArrayList<String>();
    /**
     * Read only by apply, where the starting -1 changes nothing.
     */
    private int bookIndex = -1;
    private String chapterId = "Genesis";
    private int chapterNum = 1;

    /**
     * The commentary chapter title that BibleDatabase.getCommentaryChapterId looks up.
     */
    public String getTitle() {
        return currentChapter;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public String getCurrentBook() {
        return currentBook;
    }

    public void setCurrentBook(String currentBook) {
        this.currentBook = currentBook;
    }

    public String getCurrentChapter() {
        return currentChapter;
    }

    public void setCurrentChapter(String currentChapter) {
        this.currentChapter = currentChapter;
    }

    public int getMaxChapters() {
        return maxChapters;
    }

    public void setMaxChapters(int maxChapters) {
        this.maxChapters = maxChapters;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTypeface() {
        return typeface;
    }

    public void setTypeface(int typeface) {
        this.typeface = typeface;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getFontFilename() {
        return fontFilename;
    }

    public void setFontFilename(String fontFilename) {
        this.fontFilename = fontFilename;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public List<String> getBookList() {
        return bookList;
    }

    public void setBookList(List<String> bookList) {
        this.bookList = bookList;
    }

    /**
     * The place of the current book in the book list, or -1 when it is not there.
     */
    public int getBookIndex() {
        // Example: with the list [Genesis, Exodus] and current book Exodus this gives 1, whatever
        // setBookIndex stored; an empty list gives -1.
        return bookList.indexOf(currentBook);
    }

    public void setBookIndex(int bookIndex) {
        this.bookIndex = bookIndex;
    }

    /**
     * Makes the book at the book index the current book; an index outside the list changes nothing.
     */
    public void apply() {
        // Example: the list [Genesis, Exodus] with book index 1 makes Exodus current; index 2 or
        // -1 leaves the current book as it was.
        if (bookIndex >= 0 && bookIndex < bookList.size()) {
            currentBook = bookList.get(bookIndex);
        }
    }

    /**
     * The book title of the Bible tab's passage, looked up in the chapters table.
     */
    public String getChapterId() {
        // Together with getChapterNum this selects the Bible tab's passage; the defaults select
        // Genesis chapter 1.
        return chapterId;
    }

    public int getChapterNum() {
        return chapterNum;
    }
}
