/*
 * Checks the address book end to end. Contacts go into a stub contacts provider and MainActivity
 * is launched. The tests then read the JSON book it returns and the rows the contact adapter
 * writes to its own database. The contacts listed are only the ones each test adds.
 */
package com.cydelix.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.cydelix.classroom.addressbook.AddressbookGeter;
import com.ralnovel.db.ContactDbAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.ContactsProviderStub;

public class AddressbookTest extends ClassroomTestBase {

    @Before
    public void contactsProvider() {
        // Registered before every test, so contact reads go to the stub rather than the platform's
        // provider.
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact with data rows given as mimetype, type, value. */
    private void addContact(String name, Object... rows) {
        // The raw contact's id, parsed from the returned URI, links the data rows below to it.
        long id = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        Object[] all = new Object[rows.length + 3];
        // The name row is put first as a triple with type 0. Further rows must follow as triples
        // of a mimetype String, an Integer type and a String value; any other shape fails the
        // casts or the indexing.
        System.arraycopy(new Object[]{StructuredName.CONTENT_ITEM_TYPE, 0, name}, 0, all, 0, 3);
        System.arraycopy(rows, 0, all, 3, rows.length);
        for (int i = 0; i < all.length; i += 3) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            values.put(ContactsContract.Data.MIMETYPE, (String) all[i]);
            // DATA2 and DATA1 are the columns the provider uses for a phone's or email's type and
            // value.
            values.put(ContactsContract.Data.DATA2, (Integer) all[i + 1]);
            values.put(ContactsContract.Data.DATA1, (String) all[i + 2]);
            app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }
    }

    private void addTwoContacts() {
        // Zhang has a mobile phone, a work email and a company, while Li Wei has only a home
        // phone. Each column read below is therefore filled in one row and NULL in the other.
        addContact("张三", Phone.CONTENT_ITEM_TYPE, Phone.TYPE_MOBILE, "13800000000",
                Email.CONTENT_ITEM_TYPE, Email.TYPE_WORK, "zs@example.com",
                Organization.CONTENT_ITEM_TYPE, Organization.TYPE_WORK, "北京一中");
        addContact("Li Wei", Phone.CONTENT_ITEM_TYPE, Phone.TYPE_HOME, "010-1234");
    }

    @Test
    public void addressBookIsSortedByPinyinWithItsDetails() throws Exception {
        addTwoContacts();
        launch();
        JSONArray book = new JSONArray(MainActivity.getAddressbook());
        assertEquals(2, book.length());

        // Li Wei comes first because the book is ordered by pinyin and "LIWEI" sorts before
        // "ZHANGSAN".
        JSONObject li = book.getJSONObject(0);
        assertEquals("Li Wei", li.getString("name"));
        assertEquals("LW", li.getString("nameAbb"));
        assertEquals("LIWEI", li.getString("letters"));
        assertEquals("homeNumber", li.getJSONArray("phone").getJSONObject(0).getString("phoneType"));
        assertEquals("010-1234", li.getJSONArray("phone").getJSONObject(0).getString("phoneNumber"));
        // A contact without a company has no companyName key at all, not an empty one.
        assertFalse(li.has("companyName"));

        JSONObject zhang = book.getJSONObject(1);
        assertEquals("张三", zhang.getString("name"));
        assertEquals("张三", zhang.getString("nameAbb"));
        assertEquals("ZHANGSAN", zhang.getString("letters"));
        assertEquals("mobileNumber", zhang.getJSONArray("phone").getJSONObject(0).getString("phoneType"));
        assertEquals("13800000000", zhang.getJSONArray("phone").getJSONObject(0).getString("phoneNumber"));
        assertEquals("workEmail", zhang.getJSONArray("email").getJSONObject(0).getString("emailType"));
        assertEquals("zs@example.com", zhang.getJSONArray("email").getJSONObject(0).getString("emailAddress"));
        assertEquals("北京一中", zhang.getString("companyName"));
    }

    @Test
    public void addedContactAppearsOnceAndDeletedContactGoes() throws Exception {
        launch();
        MainActivity.addNewContacts("Wang Fang", "13900000000");
        // The same name and number added twice still gives one entry.
        MainActivity.addNewContacts("Wang Fang", "13900000000");
        JSONArray book = new JSONArray(MainActivity.getAddressbook());
        assertEquals(1, book.length());
        assertEquals("Wang Fang", book.getJSONObject(0).getString("name"));
        assertEquals("WANGFANG", book.getJSONObject(0).getString("letters"));
        assertEquals("13900000000", book.getJSONObject(0).getJSONArray("phone").getJSONObject(0).getString("phoneNumber"));

        MainActivity.deleteContacts("Wang Fang");
        assertEquals("[]", MainActivity.getAddressbook());
    }

    @Test
    public void batchInsertWritesOneContactsRowEach() {
        addTwoContacts();
        MainActivity activity = launch();
        // The book is read first, so the geter's contactors list holds the two contacts before it
        // is handed to the batch insert.
        MainActivity.getAddressbook();
        assertTrue(ContactDbAdapter.getInstance(app).batchInsertContacts(AddressbookGeter.getInstance(activity).contactors));

        // in the app's own storage
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("addressbook.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select name, pinyin, pinyin_label, phone_mobile, phone_home, email_work, company"
                + " from tbl_contacts order by pinyin", null)) {
            assertEquals(2, c.getCount());
            c.moveToNext();
            // NULL columns come back from getString as null and print as "null".
            assertEquals("Li Wei|LIWEI|L|null|010-1234|null|null", row(c));
            c.moveToNext();
            assertEquals("张三|ZHANGSAN|Z|13800000000|null|zs@example.com|北京一中", row(c));
        } finally {
            db.close();
        }
    }

    @Test
    public void aFailedBatchIsRolledBackAndTheNextOneIsKept() {
        addTwoContacts();
        MainActivity activity = launch();
        MainActivity.getAddressbook();
        ContactDbAdapter contacts = ContactDbAdapter.getInstance(app);
        assertTrue(contacts.batchInsertContacts(AddressbookGeter.getInstance(activity).contactors));
        // Handing over the same objects again, with the same ids, returns false.
        assertFalse("the same rows again", contacts.batchInsertContacts(AddressbookGeter.getInstance(activity).contactors));
        // After another read of the book, a third batch succeeds.
        MainActivity.getAddressbook();
        assertTrue(contacts.batchInsertContacts(AddressbookGeter.getInstance(activity).contactors));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(ContactDbAdapter.getDbName(app), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select count(*) from tbl_contacts", null)) {
            c.moveToNext();
            // 4 is 2 from the first batch, none from the failed one and 2 from the last, so the
            // failed batch left no rows behind.
            assertEquals(4, c.getInt(0));
        } finally {
            db.close();
        }
    }

    /**
     * Joins every column of the current row with "|", so a test compares a whole row in one
     * string.
     */
    private static String row(Cursor c) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < c.getColumnCount(); i++) {
            sb.append(i > 0 ? "|" : "").append(c.getString(i));
        }
        return sb.toString();
    }
}
