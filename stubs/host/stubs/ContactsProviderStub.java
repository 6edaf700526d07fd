// Stand-in for Android's contacts provider (Robolectric has none): raw contacts, their data rows
// and contacts by display name, kept in an in-memory SQLite database. A raw contact is its own
// contact, and its display name is the name row's data1, or its given name (data2).
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

public class ContactsProviderStub extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, display_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, contact_id INTEGER,"
                + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
        db.execSQL("CREATE VIEW view_data AS SELECT data.*, raw_contacts.display_name AS display_name"
                + " FROM data JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id");
        db.execSQL("CREATE VIEW view_contacts AS SELECT _id, display_name FROM raw_contacts");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        String view = table.equals("raw_contacts") ? table : "view_" + table;
        return db.query(view, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (table(uri).equals("raw_contacts")) {
            long id = db.insertOrThrow("raw_contacts", "display_name", row);
            ContentValues contact = new ContentValues();
            contact.put("contact_id", id);
            db.update("raw_contacts", contact, "_id=?", new String[]{String.valueOf(id)});
            return ContentUris.withAppendedId(uri, id);
        }
        String rawContactId = row.getAsString("raw_contact_id");
        row.put("contact_id", rawContactId);
        if (StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString("mimetype"))) {
            if (row.getAsString(StructuredName.DISPLAY_NAME) == null) {
                row.put(StructuredName.DISPLAY_NAME, row.getAsString(StructuredName.GIVEN_NAME));
            }
            ContentValues name = new ContentValues();
            name.put("display_name", row.getAsString(StructuredName.DISPLAY_NAME));
            db.update("raw_contacts", name, "_id=?", new String[]{rawContactId});
        }
        return ContentUris.withAppendedId(uri, db.insertOrThrow("data", null, row));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Rows are removed outright, and a raw contact's data rows stay behind, whereas Android's
        // provider marks a raw contact deleted when the caller is not a sync adapter.
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas Android's contacts provider names the MIME type of each of its
        // uris.
        return null;
    }
}
