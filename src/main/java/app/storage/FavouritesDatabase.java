/*
 * Keeps a user's favourites, pairs of title and message, in an SQLite database that the helper
 * creates itself rather than copies. ensureDatabaseExists forces creation, which runs onCreate to
 * build the favourites table. After that, addFavourite and deleteFavourite write through the
 * helper's writable connection.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Unlike BibleDatabase, the schema is created in onCreate here, so no asset copy is involved.
 */
public class FavouritesDatabase extends SQLiteOpenHelper {

    private static String databasePath;
    private static String databaseName = "hymnsDbf";
    private final Context context;
    String createTableSql = "create table favourites(id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT, message TEXT)";
    private SQLiteDatabase database;

    public FavouritesDatabase(Context context) {
        super(context, databaseName, null, 2);
        databasePath = context.getFilesDir().getAbsolutePath().replace("files", "databases") + File.separator;
        this.context = context;
    }

    /**
     * True only when the file opens read-only.
     */
    private boolean databaseExists() {

        SQLiteDatabase database=null;
        try {
            database = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READONLY);
        }catch (SQLiteException ex) {
            Log.d("DB not exist", "The database does not exist");
        }

        if(database != null) {
            database.close();
        }

        return database != null;
    }

    @Override
    public synchronized void close()
    {
        if (this.database != null)
            this.database.close();

        super.close();
    }

    /**
     * Opening for writing makes the helper create the file and run onCreate, which builds the
     * favourites table.
     */
    public void ensureDatabaseExists() throws IOException {
        if( !databaseExists()){
            this.getWritableDatabase();
        }
    }
    /**
     * Removes every row with this exact title, so duplicate titles all go at once.
     */
    public void deleteFavourite(String title) {
        final SQLiteDatabase db = this.getWritableDatabase();
        String sql = "delete from favourites where title=?";
        db.execSQL(sql, new String[]{title});
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so stored favourites do not
        // survive an upgrade.
        db.execSQL("DROP TABLE IF EXISTS favourites");
        onCreate(db);
    }

    public void addFavourite(String title, String message){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("message", message);
        try
        {
            // insertOrThrow raises SQLException on failure; it is logged and not rethrown, so
            // callers get no sign that the insert failed.
            db.insertOrThrow("favourites", null, values);
        }
        catch (SQLException e)
        {

            Log.d("SQLITE exception",e.getMessage());
        }

    }

    /**
     * Read-only handle, closed by close(); the add and delete methods don't use it.
     */
    public void openDatabase() {
        this.database = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READONLY);
    }

}
