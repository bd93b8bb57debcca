/*
 * In-memory contacts provider, filled in onCreate from the data file; it answers queries on a few
 * of the real columns and writes nothing.
 */
package standin.phone;

// Stands in for the phone's contacts (ContactsContract provider), filled from stubs/data/contacts.txt.

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Contacts and CommonDataKinds.Phone; the data file holds "name|number,number..." per line.
 */
public class ContactsStore extends ContentProvider {
    static final String DATA = "stubs/data/contacts.txt";
    private static final int CONTACTS = 1;
    private static final int PHONES = 2;
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public boolean onCreate() {
        matcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        matcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, display_name TEXT)");
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(DATA), "UTF-8"));
            try {
                for (String line; (line = in.readLine()) != null;) {
                    String[] parts = line.split("\\|");
                    String[] numbers = parts.length > 1 ? parts[1].split(",") : new String[0];
                    ContentValues contact = new ContentValues();
                    contact.put(ContactsContract.Contacts.DISPLAY_NAME, parts[0]);
                    contact.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, numbers.length > 0 ? 1 : 0);
                    long id = db.insert("contacts", null, contact);
                    for (String number : numbers) {
                        ContentValues phone = new ContentValues();
                        phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
                        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
                        phone.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, parts[0]);
                        db.insert("phones", null, phone);
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException ex) {
            throw new IllegalStateException(DATA, ex);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String table = matcher.match(uri) == PHONES ? "phones" : "contacts";
        return db.query(table, projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Gives null and stores nothing, whereas the platform contacts provider adds the row and
        // returns its URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Always 0, as in update: nothing is removed, unlike the platform provider.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
