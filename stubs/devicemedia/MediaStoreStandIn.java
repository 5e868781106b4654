package devicemedia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Stand-in for the device's media store (authority "media"), which Robolectric leaves empty: it
 * holds two internal ringtones with titles and no external media. It answers RingtoneManager's
 * list query and Ringtone's title query for one ringtone.
 */
public class MediaStoreStandIn extends ContentProvider {
    /** Row i has id i + 1; the titles are in title order, the order RingtoneManager asks for. */
    public static final String[] TITLES = {"Alarm", "Bell"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        if (!uri.getPathSegments().contains("internal")) return cursor;
        // ".../audio/media" lists every ringtone, ".../audio/media/2" only that one.
        String last = uri.getLastPathSegment();
        for (int i = 0; i < TITLES.length; i++) {
            if (!last.equals("media") && !last.equals(String.valueOf(i + 1))) continue;
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) row[c] = value(projection[c], i);
            cursor.addRow(row);
        }
        return cursor;
    }

    private Object value(String column, int i) {
        switch (column) {
            case MediaStore.Audio.Media._ID: return i + 1;
            case MediaStore.Audio.Media.TITLE: return TITLES[i];
            case MediaStore.Audio.Media.TITLE_KEY: return TITLES[i].toLowerCase();
            // A quoted column such as "\"content://media/internal/audio/media\"" is a literal,
            // which SQL gives back unquoted.
            default: return column.startsWith("\"") ? column.substring(1, column.length() - 1) : null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
