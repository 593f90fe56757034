/*
 * Keeps favourite images as rows of category and name in one SQLite table. The helper only defines
 * the file and the table. Every read and write goes through the connection held by the AdManager
 * enum, so open must run before addFavorite, findFavorites or deleteFavorite. Lookups and deletes
 * match on name alone.
 */
package favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites, kept in one SQLite database. Its calls run on the connection that
 * {@link AdManager#INSTANCE} holds open.
 */
public class FavoritesStore extends SQLiteOpenHelper {

    public FavoritesStore(Context context) {
        super(context, "favorites.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no key or unique constraint, so adding the same favourite twice stores two
        // rows.
        db.execSQL("CREATE TABLE favorites (category TEXT, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addFavorite(Favorite favorite) {
        ContentValues values = new ContentValues();
        values.put("category", favorite.getCategory());
        values.put("name", favorite.getName());
        AdManager.INSTANCE.database.insert("favorites", null, values);
    }

    public List<Favorite> findFavorites(String name) {
        List<Favorite> found = new ArrayList<>();
        // An unknown name gives an empty list, not null. The cursor is closed by the try block.
        try (Cursor cursor = AdManager.INSTANCE.database.query("favorites", new String[]{"category", "name"},
                "name = ?", new String[]{name}, null, null, null)) {
            while (cursor.moveToNext()) {
                found.add(new Favorite(cursor.getString(0), cursor.getString(1)));
            }
        }
        return found;
    }

    /** Removes every favourite with this name, whatever its category. */
    public void deleteFavorite(Favorite favorite) {
        AdManager.INSTANCE.database.delete("favorites", "name = ?", new String[]{favorite.getName()});
    }

    /** Holds the store's database connection, opened and closed with the screen's lifecycle. */
    public enum AdManager {
        INSTANCE;

        private SQLiteDatabase database;

        public void open(Context context) {
            // Each open makes a new helper and connection, and getWritableDatabase creates the
            // file and table on first use.
            database = new FavoritesStore(context).getWritableDatabase();
        }

        public void close() {
            if (database != null) {
                database.close();
            }
        }

        public boolean isClosed() {
            // Reports closed before the first open as well as after close.
            return database == null || !database.isOpen();
        }
    }
}
