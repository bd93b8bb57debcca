/*
 * In-memory SMS provider holding only received messages; every query reads the inbox whatever the
 * URI, and delete takes the thread from the URI's last segment.
 */
package standin.phone;

// Stands in for the phone's SMS store (content provider of authority "sms").

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * content://sms/inbox to read and to receive, content://sms/conversations/<thread> to delete.
 * One thread per address.
 */
public class SmsStore extends ContentProvider {
    public static final String AUTHORITY = "sms";
    public static final Uri INBOX = Uri.parse("content://sms/inbox");
    private static final int TYPE_INBOX = 1;
    private SQLiteDatabase db;

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // thread_id is the second column: SmsHandler reads the thread id at index 1
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT,"
                + " date INTEGER, body TEXT, type INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("sms", projection, where("type = " + TYPE_INBOX, selection), args, null, null,
                order == null ? "date DESC" : order);
    }

    /** Receives a message into the inbox; values hold address, body and date. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String address = values.getAsString("address");
        long thread = DatabaseUtils.longForQuery(db,
                "SELECT IFNULL((SELECT thread_id FROM sms WHERE address = ? LIMIT 1),"
                        + " (SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms))", new String[] { address });
        row.put("thread_id", thread);
        row.put("type", TYPE_INBOX);
        return ContentUris.withAppendedId(INBOX, db.insert("sms", null, row));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // content://sms/conversations/<thread>
        String[] values = new String[1 + (args == null ? 0 : args.length)];
        values[0] = uri.getLastPathSegment();
        if (args != null) {
            System.arraycopy(args, 0, values, 1, args.length);
        }
        return db.delete("sms", where("thread_id = ?", selection), values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Changes nothing and returns 0; the platform SMS provider updates matching rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String where(String fixed, String selection) {
        return selection == null ? fixed : fixed + " AND (" + selection + ")";
    }
}
