/*
 * Serves a prebuilt SQLite file of texts, chapters and commentary, which is copied from the app's
 * assets into the app's databases directory, and also keeps a table of user highlights in that
 * file. prepareDatabase must run first: when the file will not open read-only, the helper creates
 * one and the asset is copied over it. Most lookups query the read-only `database` field that
 * openDatabase sets. Search, passage and highlight methods use the helper's own connections
 * instead. Passage and commentary reads take the current selection from static state in
 * BibleFragment and CommentaryFragment and turn titles into row ids before querying.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;

import com.talriria.bibliques.fragments.BibleFragment;
import com.talriria.bibliques.fragments.CommentaryFragment;
import model.Highlight;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class BibleDatabase extends SQLiteOpenHelper {

    /**
     * Directory only, ending in a separator; the constructor derives it by swapping "files" for
     * "databases" in the app's files path, e.g. ".../files" becomes ".../databases/".
     */
    private static String databasePath;
    private static String databaseName = "bible";
    private Context context;
    /**
     * Read-only handle set by openDatabase; it stays null until then, and the lookups that use it
     * directly need openDatabase to have run first.
     */
    private SQLiteDatabase database;
    private final  String highlightsTable = "highlights";


    public BibleDatabase(Context context) {
        super(context, databaseName, null, 2);
        // Static, so every instance rewrites it; each instance computes the same value for the
        // same app.
        databasePath = context.getFilesDir().getAbsolutePath().replace("files", "databases") + File.separator;
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns true only when the file opens read-only.
     */
    private boolean databaseExists() {

        SQLiteDatabase database=null;
        try {
            database = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READONLY);
        }catch (SQLiteException ex) {
            // the database has not been copied yet
        }

        if(database != null) {
            database.close();
        }

        return database != null;
    }


    /**
     * Overwrites the target file with the asset in 1 KB chunks. IOExceptions raised inside the try
     * are logged here and rethrown, so prepareDatabase fails.
     */
    private void copyDatabase(String filename) throws IOException {

        Log.i("Database","New database is being copied to device!");
        byte[] buffer = new byte[1024];
        OutputStream myOutput = null;
        int length;
        InputStream myInput = null;
        try {
            myInput = context.getAssets().open(filename);
            myOutput = new FileOutputStream(databasePath + databaseName);
            while((length = myInput.read(buffer))>0){
                myOutput.write(buffer,0,length);
            }
            myOutput.close();
            myOutput.flush();
            myInput.close();
            Log.i("Database","New database has been copied to device!");
        }catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        }finally {
            if(myInput != null) myInput.close();
            if(myOutput != null) myOutput.close();
        }
    }

    /**
     * Call before any query; nothing happens when the file already opens.
     */
    public void prepareDatabase() throws IOException {
        if(!databaseExists()) {
            // Opening through the helper creates the database file (and its directory) so the copy
            // has a place to land; close releases it before the file is overwritten.
            this.getReadableDatabase();
            this.close();
            try{
                copyDatabase("commentaires.sqlite");
            }catch (IOException io) {
                // The IOException is turned into an Error, so a failed copy is not reported
                // through this method's declared IOException.
                throw new Error("Error copying database");
            }

        }
    }

    /**
     * Wraps the term in % so it matches anywhere in the text, e.g. "love" becomes "%love%", and
     * leaves out rows whose head is 1. The caller owns the returned cursor and must close it.
     */
    public Cursor searchText(String searchTerm) {
            SQLiteDatabase db = this.getReadableDatabase();
                String whereClause = "SELECT * FROM texts  WHERE text LIKE ?"+" AND head!=1";
                if(db != null){
                    return db.rawQuery(whereClause, new String[]{"%" + searchTerm + "%"});
                }
                return null;
        };


    /**
     * Reads every matching row and keeps the last _id; returns 0 when no chapter has that title.
     */
    public int getChapterId(String title){
        int chapterId = 0;
        Cursor cursor = database.rawQuery("SELECT _id FROM chapters WHERE title = ?", new String[]{String.valueOf(title)});
        if(cursor != null) {
            while (cursor.moveToNext()) {
                chapterId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            }
            cursor.close();
        }

        return chapterId;
    }

    /**
     * Gets the comment for the chapter named by CommentaryFragment.state; if several rows match,
     * the last one's text wins, and "" is returned when none match.
     */
    public String getCommentaryText(){
        String text = "";
        this.getReadableDatabase();
        String whereClause = "SELECT * FROM comments  WHERE chapter_id=" + getCommentaryChapterId();
        Log.d("query", whereClause);
        Cursor cursor = this.database.rawQuery(whereClause,null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
            }
            cursor.close();
        }
        return text;
    }

    /**
     * Same last-row-wins rule as getChapterId, returning the num column, or 0 when nothing
     * matches.
     */
    public int getChapterNum(String title){
        int chapterNum = 0;
        Cursor cursor = this.database.rawQuery("SELECT num FROM chapters WHERE title = ?", new String[]{String.valueOf(title)});
        if(cursor != null){
            while (cursor.moveToNext()){
                chapterNum = cursor.getInt(cursor.getColumnIndexOrThrow("num"));
            }
            cursor.close();
        }

        return chapterNum;
    }

    /**
     * Takes the title from the static CommentaryFragment.state, so the result follows whatever is
     * selected there when this is called; 0 when no cchapters row matches.
     */
    public int getCommentaryChapterId(){
        int chapterId = 0;
        String title = String.valueOf(CommentaryFragment.state.getTitle());
        String whereClause = "SELECT _id FROM cchapters WHERE title = ?";
        Log.d("query", whereClause);
        Cursor cursor = this.database.rawQuery(whereClause, new String[]{title});

        if(cursor != null){
            while (cursor.moveToNext()){
                chapterId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

            }
            cursor.close();
        }

        return chapterId;
    }

    /**
     * Same query as getCommentaryChapterId but for a given title; its result serves as the
     * parent_id in getCommentaryChapterTitles.
     */
    public int getCommentaryBookId(String title){
        int bookId = 0;
        Cursor cursor = this.database.rawQuery("SELECT _id FROM cchapters WHERE title = ?", new String[]{String.valueOf(title)});
        if(cursor != null){
            while (cursor.moveToNext()){
                bookId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            }
            cursor.close();
        }
        return bookId;
    }

    public String getTitleById(int bookId) {
        String title = "";
        // Opens the read-only handle lazily, so this method works even before openDatabase.
        if(this.database == null) openDatabase();
        Log.d("Book", String.valueOf(bookId));
        Cursor c = this.database.rawQuery("SELECT * FROM chapters WHERE _id ="+bookId, null);
        if(c != null){
            while(c.moveToNext()){
                title = c.getString(c.getColumnIndexOrThrow("title"));
            }
        }
        c.close();
        return title;
    }

    /**
     * Two steps: look up the book's cchapters _id, then list the cchapters rows whose parent_id is
     * that id. With no such book the id is 0, and the array holds whatever rows have parent_id 0.
     */
    public String[] getCommentaryChapterTitles(String book_title){
        Log.d("book", book_title);
        int bookId = getCommentaryBookId(book_title);
        Cursor cursor = this.database.rawQuery("SELECT title FROM cchapters WHERE parent_id ="+bookId, null);
        // The array is sized from the row count, so each row fills exactly one slot.
        String[] arr = new String[cursor.getCount()];
        int i =0;
        while(cursor.moveToNext()){
            arr[i] = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            i++;
        }
        cursor.close();
        return arr;
    }

    /**
     * Order is whatever SQLite returns, since the query has no ORDER BY.
     */
    public String[] getAllChapterTitles(){
        if(this.database == null) openDatabase();
        Cursor c = this.database.rawQuery("SELECT * FROM chapters", null);
        String[] arr = new String[c.getCount()];
        int i =0;
        while(c.moveToNext()){
            arr[i] = c.getString(c.getColumnIndexOrThrow("title"));
            i++;
        }
        c.close();

        return arr;
    }

    /**
     * Builds one line per row of the chapter selected in BibleFragment.bibleState. That state's
     * chapter id value is passed to getChapterId as a title, and its chapter number selects rows
     * within it. Each line is "position. text" with the position in bold; e.g. position "3", text
     * "Amen" gives "3. Amen" with the range 0..1 in bold.
     */
    public ArrayList<Spannable> getPassage() {

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Spannable> texts = new ArrayList<>();
        String whereClause = "SELECT * FROM texts  WHERE chapter_id=" + getChapterId(BibleFragment.bibleState.getChapterId())  + " AND chapter_num = " + BibleFragment.bibleState.getChapterNum();
        // try-with-resources closes the cursor. Any exception is logged and the lines built so far
        // are returned, so the list may be empty or partial.
        try(Cursor cursor = db.rawQuery(whereClause, null)){
                Log.d("Passage", whereClause);

                if (cursor != null && cursor.moveToFirst()) {
                    Log.d("Passage", "Cursor is not null");
                    do {
                        String text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
                        String position = cursor.getString(cursor.getColumnIndexOrThrow("position"));
                        Log.d("Passage", text);
                        Spannable content = new SpannableString(position + ". " + text);
                        content.setSpan(new StyleSpan(Typeface.BOLD), 0, position.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        texts.add(content);
                    } while (cursor.moveToNext());
                } else {
                    Log.d("Passage", "Cursor is null");
                }
            }catch(Exception ex){

                Log.e("TAG", ex.getMessage());
            }
       return texts;

    }

    public int[] getChapterNumbers(String chapter){
        int[] array;
        int i = 0;
        // GROUP BY gives each chapter_num once, so the array holds distinct numbers in the order
        // SQLite returns them.
        String whereClause = "SELECT chapter_num FROM texts WHERE chapter_id =" + getChapterId(chapter) + " GROUP BY chapter_num";
        Log.d("query", whereClause);
        Cursor cursor = this.database.rawQuery(whereClause, null);
        array = new int[cursor.getCount()];

        while(cursor.moveToNext()){
            array[i] = cursor.getInt(cursor.getColumnIndexOrThrow("chapter_num"));
            i++;
        }
        cursor.close();
        return array;
    }

    /**
     * Expects "book_chapter_verse". E.g. "John_3_16" gives book "John", which getBookNumber maps
     * to 5949+2643=8592; chapter "3" is bound as a parameter and verse parses to 16. It returns
     * {title of 8592 + " 3:16", text}. Fewer than three parts throws
     * ArrayIndexOutOfBoundsException, and a non-numeric verse throws NumberFormatException.
     */
    public String[] getVerseWithReference(String reference) {
        String[] arr = new String[2];
        String[] refs  = reference.split("_");
        String book = refs[0];
        int bookNum = getBookNumber(book);
        String chapter = refs[1];
        // Parsing to int means "016" and "16" select the same position.
        int verse = Integer.parseInt(refs[2]);
        String text = "";
        String whereClause = "SELECT text FROM texts WHERE chapter_id =" + bookNum + " AND chapter_num = ? AND position=\"" + verse + "\" AND head!=1";
        Cursor c = this.database.rawQuery(whereClause, new String[]{chapter});

        // If several rows match, the last one's text is kept; with none, the text stays "".
        if(c != null && c.moveToFirst()){
            do {
                text = c.getString(c.getColumnIndexOrThrow("text"));
            } while (c.moveToNext());
        }
        c.close();

        arr[0] = getBookTitle(bookNum) + " " + chapter + ":" + verse;
        arr[1] = text;

        return arr;
    }
    /**
     * Maps an English book name to a base number, then adds 2643; e.g. "Genesis" gives
     * 5907+2643=8550 and "Revelation" gives 5972+2643=8615. Names are matched exactly and
     * case-sensitively, and any unlisted name falls back to Genesis's value.
     */
    public int getBookNumber(String book) {
        int chapterId;
        if(book.equals("Genesis")){
            chapterId = 5907;
        }else if(book.equals("Exodus")){
            chapterId = 5908;
        }else if(book.equals("Leviticus")){
            chapterId = 5909;
        }else if(book.equals("Numbers")){
            chapterId = 5910;
        }else if(book.equals("Deuteronomy")){
            chapterId = 5911;
        }else if(book.equals("Joshua")){
            chapterId = 5912;
        }else if(book.equals("Judges")){
            chapterId = 5913;
        }else if(book.equals("Ruth")){
            chapterId = 5914;
        }else if(book.equals("1 Samuel")){
            chapterId = 5915;
        }else if(book.equals("2 Samuel")){
            chapterId = 5916;
        }else if(book.equals("1 Kings")){
            chapterId = 5917;
        }else if(book.equals("2 Kings")){
            chapterId = 5918;
        }else if(book.equals("1 Chronicles")){
            chapterId = 5919;
        }else if(book.equals("2 Chronicles")){
            chapterId = 5920;
        }else if(book.equals("Ezra")){
            chapterId = 5921;
        }else if(book.equals("Nehemiah")){
            chapterId = 5922;
        }else if(book.equals("Esther")){
            chapterId = 5923;
        }else if(book.equals("Job")){
            chapterId = 5924;
        }else if(book.equals("Psalms")){
            chapterId = 5925;
        }else if(book.equals("Proverbs")){
            chapterId = 5926;
        }else if(book.equals("Ecclesiastes")){
            chapterId = 5927;
        }else if(book.equals("Song of Solomon")){
            chapterId = 5928;
        }else if(book.equals("Isaiah")){
            chapterId = 5929;
        }else if(book.equals("Jeremiah")){
            chapterId = 5930;
        }else if(book.equals("Lamentations")){
            chapterId = 5931;
        }else if(book.equals("Ezekiel")){
            chapterId = 5932;
        }else if(book.equals("Daniel")){
            chapterId = 5933;
        }else if(book.equals("Hosea")){
            chapterId = 5934;
        }else if(book.equals("Joel")){
            chapterId = 5935;
        }else if(book.equals("Amos")){
            chapterId = 5936;
        }else if(book.equals("Obadiah")){
            chapterId = 5937;
        }else if(book.equals("Jonah")){
            chapterId = 5938;
        }else if(book.equals("Micah")){
            chapterId = 5939;
        }else if(book.equals("Nahum")){
            chapterId = 5940;
        }else if(book.equals("Habakkuk")){
            chapterId = 5941;
        }else if(book.equals("Zephaniah")){
            chapterId = 5942;
        }else if(book.equals("Haggai")){
            chapterId = 5943;
        }else if(book.equals("Zechariah")){
            chapterId = 5944;
        }else if(book.equals("Malachi")){
            chapterId = 5945;
        }else if(book.equals("Matthew")){
            chapterId = 5946;
        }else if(book.equals("Mark")){
            chapterId = 5947;
        }else if(book.equals("Luke")){
            chapterId = 5948;
        }else if(book.equals("John")){
            chapterId = 5949;
        }else if(book.equals("Acts")){
            chapterId = 5950;
        }else if(book.equals("Romans")){
            chapterId = 5951;
        }else if(book.equals("1 Corinthians")){
            chapterId = 5952;
        }else if(book.equals("2 Corinthians")){
            chapterId = 5953;
        }else if(book.equals("Galatians")){
            chapterId = 5954;
        }else if(book.equals("Ephesians")){
            chapterId = 5955;
        }else if(book.equals("Philippians")){
            chapterId = 5956;
        }else if(book.equals("Colossians")){
            chapterId = 5957;
        }else if(book.equals("1 Thessalonians")){
            chapterId = 5958;
        }else if(book.equals("2 Thessalonians")){
            chapterId = 5959;
        }else if(book.equals("1 Timothy")){
            chapterId = 5960;
        }else if(book.equals("2 Timothy")){
            chapterId = 5961;
        }else if(book.equals("Titus")){
            chapterId = 5962;
        }else if(book.equals("Philemon")){
            chapterId = 5963;
        }else if(book.equals("Hebrews")){
            chapterId = 5964;
        }else if(book.equals("James")){
            chapterId = 5965;
        }else if(book.equals("1 Peter")){
            chapterId = 5966;
        }else if(book.equals("2 Peter")){
            chapterId = 5967;
        }else if(book.equals("1 John")){
            chapterId = 5968;
        }else if(book.equals("2 John")){
            chapterId = 5969;
        }else if(book.equals("3 John")){
            chapterId = 5970;
        }else if(book.equals("Jude")){
            chapterId = 5971;
        }else if(book.equals("Revelation")){
            chapterId = 5972;
        }else{
            chapterId = 5907;
        }
        chapterId += 2643;

        return chapterId;
    }
    /**
     * Used by getVerseWithReference with the number from getBookNumber as the chapters _id;
     * returns "" when no row matches.
     */
    public String getBookTitle(int bookId){
        String title = "";
        Cursor c = this.database.rawQuery("SELECT title FROM chapters WHERE _id =" + bookId + " ", null);
        if(c != null){
            while(c.moveToNext()){
                title = c.getString(c.getColumnIndexOrThrow("title"));
            }
            c.close();
        }

        return title;

    }
    /**
     * Opening read-only means writes can't go through this handle; the highlight methods get their
     * own writable connection from the helper.
     */
    public void openDatabase() {
        this.database = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * No id is put, so SQLite assigns the INTEGER PRIMARY KEY; needs createHighlightsTable to have
     * run.
     */
    public void insertHighlight(Highlight h) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("book", h.getBook());
        cv.put("chapter", h.getChapter());
        cv.put("verse", h.getVerse());
        cv.put("passage", h.getPassage());
        cv.put("highlight", h.getHighlight());
        db.insert(this.highlightsTable, null, cv);

    }

    /**
     * Matches book, chapter and verse, and uses only the first row; returns null when none match.
     * Columns are read by position in the order createHighlightsTable declares them: 0 id, 1 book,
     * 2 chapter, 3 verse, 5 highlight. The passage column (4) is not read.
     */
    public Highlight getHighlight(Highlight otherHighlight) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + this.highlightsTable + " WHERE book = ?" + " AND chapter = " + otherHighlight.getChapter() + " AND verse = " + otherHighlight.getVerse();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(otherHighlight.getBook())});

        if (cursor.moveToFirst()) {
            Highlight highlight = new Highlight(Integer.parseInt(cursor.getString(0)), cursor.getString(1), Integer.parseInt(cursor.getString(2)), Integer.parseInt(cursor.getString(3)), Integer.parseInt(cursor.getString(5)));
            cursor.close();
            return highlight;
        }
        cursor.close();
        return null;
    }

    /**
     * Rewrites all five data columns of the row whose id matches h's id, and returns the number of
     * rows changed: 0 when no row has that id.
     */
    public int updateHighlight(Highlight h) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("book", h.getBook());
        cv.put("chapter", h.getChapter());
        cv.put("verse", h.getVerse());
        cv.put("passage", h.getPassage());
        cv.put("highlight", h.getHighlight());

        return db.update(this.highlightsTable, cv, "id = ?",
                new String[] { String.valueOf(h.getId()) });
    }

    /**
     * Closes both the read-only handle from openDatabase and the helper's own connection.
     */
    @Override
    public synchronized void close()
    {
        if (this.database != null)
            this.database.close();

        super.close();
    }

    /**
     * Checks for the table by querying it, and creates it only when that query throws. The column
     * order set here is what getHighlight's index-based reads depend on.
     */
    public void createHighlightsTable(){
        SQLiteDatabase database = this.getWritableDatabase();
        try{
            database.query(this.highlightsTable, null, null,
                    null, null, null, null).close();
        }
        catch(Exception ex){
            Log.i("DEBUG", "table doesnt exist, creating...");
            database.execSQL("CREATE TABLE " + this.highlightsTable + "(" +
                    "id INTEGER PRIMARY KEY," +
                    "book TEXT," +
                    "chapter INTEGER," +
                    "verse INTEGER," +
                    "passage TEXT," +
                    "highlight INTEGER" + ")");
        }
    }

    /**
     * True when at least one row for this book, chapter and verse has highlight = 1; a row with
     * any other highlight value counts as not highlighted.
     */
    public boolean isHighlighted(Highlight otherHighlight) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + this.highlightsTable + " WHERE book = ?" + " AND chapter = " + otherHighlight.getChapter() + " AND verse = " + otherHighlight.getVerse() + " AND highlight = 1";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(otherHighlight.getBook())});

        if(cursor.moveToFirst()){
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }
}
