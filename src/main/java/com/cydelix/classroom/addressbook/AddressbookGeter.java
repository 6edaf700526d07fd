/*
 * Reads the device contacts provider into Contactor objects, one per raw contact, and sorts them
 * by pinyin key. It then turns them into a JSON array string that carries a name abbreviation, up
 * to two phones and one email for each contact. It can also add a contact from a name and a mobile
 * number, and delete a contact by display name. getAddressbook drives the read: it clears
 * contactsList, calls loadPhoneAddressbook to refill the contactors map and contactsList, and then
 * shapes each entry with parseContactsName, getPhones and getEmails. That map and list are shared
 * state that every load rewrites. AddNewContacts first calls isHaveContacts to decide whether to
 * reuse an existing raw contact.
 */
package com.cydelix.classroom.addressbook;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressbookGeter {

    /**
     * One instance per process, created on the first getInstance call; the Context passed then is
     * kept, and contexts passed on later calls are ignored.
     */
    private static AddressbookGeter instance = null;

    private Context mContext = null;
    /**
     * On the Data table, Phone.NUMBER and Phone.TYPE are the generic data1 and data2 columns, so
     * the same two indexes also return the email address and type, the company name and the
     * structured display name for rows of the other selected MIME types.
     */
    private static final String[] CONTACTOR_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID
            , ContactsContract.Data.DISPLAY_NAME
            , ContactsContract.Data.MIMETYPE
            , ContactsContract.CommonDataKinds.Phone.TYPE
            , ContactsContract.CommonDataKinds.Phone.NUMBER};
    private String[] PHONES_PROJECTION = new String[]{
            Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID
    };

    /**
     * Sorted list of the contactors entries that getAddressbook serializes; it is only replaced
     * when a load finds at least one contact, so after an empty load it stays as getAddressbook
     * cleared it.
     */
    private List<Map.Entry<String, Contactor>> contactsList = null;

    /**
     * JSON keys of each contact object built by getAddressbook.
     */
    private static final String CONTACTSNAME = "name";
    private static final String CONTACTSNAME_ABBREV = "nameAbb";
    private static final String CONTACTSNAME_PINYIN = "letters";
    private static final String PHONE = "phone";
    private static final String EMAIL = "email";

    private static final String PHONE_NUMBER = "phoneNumber";
    private static final String PHONE_TYPE = "phoneType";
    /**
     * Keys of a contact's phone map; getPhones and getPhoneNumber only look up the home, work,
     * mobile and other keys.
     */
    static final String PHONE_HOME = "homeNumber";
    static final String PHONE_WORK = "workNumber";
    static final String PHONE_MOBILE = "mobileNumber";
    static final String PHONE_COMPANYMAIN_NUMBER = "companyMainNumber";
    static final String PHONE_HOMEFAX_NUMBER = "homeFaxNumber";
    static final String PHONE_WORKFAX_NUMBER = "workFaxNumber";
    static final String PHONE_PAGER_NUMBER = "pagerNumber";
    static final String PHONE_WORKMOBILE_NUMBER = "workMobileNumber";
    static final String PHONE_QUICK_NUMBER = "quickNumber";
    static final String PHONE_OTHER = "otherNumber";

    private static final String EMAIL_ADDRESS = "emailAddress";
    private static final String EMAIL_TYPE = "emailType";
    /**
     * Keys of a contact's email map; getEmails looks up home, custom, other and work, but not
     * mobile.
     */
    static final String EMAIL_HOME = "homeEmail";
    static final String EMAIL_WORK = "workEmail";
    static final String EMAIL_MOBILE = "mobileEmail";
    static final String EMAIL_CUSTOME = "customEmail";
    static final String EMAIL_OTHER = "otherEmail";

    private static final String COMPANY_NAME = "companyName";

    /**
     * Rows read by every load, summed across calls and never reset.
     */
    private long mCount = 0;

    public long tmBegin = 0;
    public long tmEnd1 = 0;

    /**
     * Contacts of the latest load keyed by raw contact id, cleared at the start of each
     * loadPhoneAddressbook.
     */
    public Map<String, Contactor> contactors = new HashMap();

    private AddressbookGeter(Context context) {
        mContext = context;
    }

    public static AddressbookGeter getInstance(Context context) {
        if (instance == null) {
            instance = new AddressbookGeter(context);
        }
        return instance;
    }

    /**
     * Any exception thrown by the query or the row loop is printed, and the contacts read up to
     * that point are still copied into contactsList and sorted.
     */
    private void loadPhoneAddressbook() {
        contactors.clear();
        Contactor contactor = null;

        try {
            // Keeps only phone, email, organization and structured name rows, with the MIME type
            // constants written into the selection as quoted literals.
            final String strWhere = ContactsContract.Data.MIMETYPE
                    + "='"
                    + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                    + "' or " + ContactsContract.Data.MIMETYPE
                    + "='"
                    + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                    + "' or " + ContactsContract.Data.MIMETYPE
                    + "='"
                    + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
                    + "' or " + ContactsContract.Data.MIMETYPE
                    + "='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'";

            ContentResolver contentResolver = mContext.getContentResolver();
            Cursor cursor = contentResolver.query(
                    ContactsContract.Data.CONTENT_URI, CONTACTOR_PROJECTION,
                    strWhere, null, ContactsContract.Data.RAW_CONTACT_ID);

            // Returning here also skips rebuilding contactsList, so it keeps whatever state it had
            // before this call.
            if (cursor == null) {
                return;
            }
            int nIdIndex = cursor
                    .getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
            int nNameIndex = cursor
                    .getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
            int nTypeIndex = cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
            int nDataindex = cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int nMimeindex = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);

            String strContactsName = null;
            String strPhoneNumber = null;
            String strRawContactId = null;
            String strMimeType = null;
            int nPhoneType = -1;

            String strLastId = "";
            boolean bNewContactor = false;
            // Rows arrive ordered by RAW_CONTACT_ID, so all rows of one raw contact are adjacent.
            // A change of id closes the previous Contactor with initPinyinKey and starts a new
            // one.
            while (cursor.moveToNext()) {
                mCount++;
                nPhoneType = cursor.getInt(nTypeIndex);
                strPhoneNumber = cursor.getString(nDataindex);
                strContactsName = cursor.getString(nNameIndex);
                strRawContactId = cursor.getString(nIdIndex);
                strMimeType = cursor.getString(nMimeindex);

                // A row starts a new Contactor when it is the first row, or when its raw contact
                // id differs from the id of the current group.
                if (contactor == null) {
                    bNewContactor = true;
                } else {
                    if (strLastId != null && !strLastId.equals(strRawContactId)) {
                        contactor.initPinyinKey();
                        bNewContactor = true;
                    }
                }

                if (bNewContactor) {
                    contactor = new Contactor();
                    bNewContactor = false;
                    strLastId = strRawContactId;
                    // The Contactor goes into the map as soon as it is created, so the object that
                    // later rows fill is the one stored.
                    contactors.put(strRawContactId, contactor);
                }


                // The first non-empty display name among a raw contact's rows is kept, and later
                // rows don't overwrite it.
                if (contactor.contactsName == null
                        || contactor.contactsName.length() == 0) {
                    contactor.setContactsName(strContactsName);
                }

                // Every row, whatever its MIME type, reaches setData with the data2 type and the
                // data1 value read above.
                contactor.setData(strMimeType, nPhoneType, strPhoneNumber);
            }

            // The last group is followed by no change of id, so its key has to be set here.
            if (contactor != null) {
                contactor.initPinyinKey();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list holds the map's own entries, so its Contactor values are the same objects
        // stored in contactors.
        if (contactors != null && !contactors.isEmpty()) {
            contactsList = new ArrayList(contactors.entrySet());
        }

        // 按首字母排序,方便显示
        if (contactsList != null && !contactsList.isEmpty()) {
            // A pinyin key that was never set sorts as an empty one, first.
            Collections.sort(contactsList,
                    new Comparator<Map.Entry<String, Contactor>>() {
                        // Returns only the sign of String.compareTo, which compares UTF-16 code
                        // units, so keys "b" and "a" give 1. If either entry or either value is
                        // null, the pair counts as equal.
                        public int compare(Map.Entry<String, Contactor> ob1,
                                           Map.Entry<String, Contactor> ob2) {
                            int flag = 0;
                            if (ob1 != null && ob2 != null && ob1.getValue() != null
                                    && ob2.getValue() != null) {
                                String pinyinKey1 = ob1.getValue().getPinyinKey() == null ? "" : ob1.getValue().getPinyinKey();
                                String pinyinKey2 = ob2.getValue().getPinyinKey() == null ? "" : ob2.getValue().getPinyinKey();
                                flag = pinyinKey1.compareTo(pinyinKey2) == 0 ? 0 : (pinyinKey1
                                        .compareTo(pinyinKey2) > 0 ? 1 : -1);
                            }
                            return flag;
                        }
                    });
        }
    }

    /**
     * Returns true without checking any permission.
     */
    public boolean requestPermission() {
        return true;
    }

    /**
     * Returns "[]" when the load finds no contacts. Each contact object gets the keys name,
     * nameAbb, phone, email, companyName and letters; a contact whose JSON building throws is left
     * out, and the others are still added.
     */
    public String getAddressbook() {
        if (contactsList != null && !contactsList.isEmpty()) {
            contactsList.clear();
        }
        this.loadPhoneAddressbook();
        JSONArray contactArr = new JSONArray();

        JSONObject contactObj = null;
        if (contactsList == null || contactsList.isEmpty()) {
            return contactArr.toString();
        }

        for (Entry<String, Contactor> entry : contactsList) {
            try {
                contactObj = new JSONObject();

                String strNameAbbrev = parseContactsName(entry.getValue().contactsName);

                contactObj.put(CONTACTSNAME, entry.getValue().contactsName);
                contactObj.put(CONTACTSNAME_ABBREV, strNameAbbrev);
                Map<String, String> phones = entry.getValue().phones;
                // The phone and email keys are only added when the contact has such a map;
                // org.json drops a key whose value is null, which also covers companyName and
                // letters.
                if (phones != null) {
                    contactObj.put(PHONE, getPhones(phones));
                }

                Map<String, String> emails = entry.getValue().emails;
                if (emails != null) {
                    contactObj.put(EMAIL, getEmails(emails));
                }

                contactObj.put(COMPANY_NAME, entry.getValue().companyName);
                contactObj.put(CONTACTSNAME_PINYIN, entry.getValue().getPinyinKey());

                contactArr.put(contactObj);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Logs the whole array, including names and numbers, at debug level.
        Log.d("getAddressbook from android native: ", contactArr.toString());
        return contactArr.toString();
    }

    /**
     * Returns a single non-empty number from the other, home, work or mobile entries, or an empty
     * string when none exists. Because realPhones is a HashMap, the number returned follows the
     * map's iteration order, not the order of the lookups below.
     */
    public String getPhoneNumber(Map<String, String> phones) {
        String strPhoneNumber = "";

        if (phones != null && phones.size() > 0) {
            Map<String, String> realPhones = new HashMap<String, String>();

            String strNumber = phones.get(PHONE_OTHER);
            if (strNumber != null && strNumber.length() > 0) {
                realPhones.put(PHONE_OTHER, strNumber);
            }

            strNumber = phones.get(PHONE_HOME);
            if (strNumber != null && strNumber.length() > 0) {
                realPhones.put(PHONE_HOME, strNumber);
            }

            strNumber = phones.get(PHONE_WORK);
            if (strNumber != null && strNumber.length() > 0) {
                realPhones.put(PHONE_WORK, strNumber);
            }

            strNumber = phones.get(PHONE_MOBILE);
            if (strNumber != null && strNumber.length() > 0) {
                realPhones.put(PHONE_MOBILE, strNumber);
            }

            if (realPhones.size() > 0) {
                Iterator<Map.Entry<String, String>> it = realPhones.entrySet().iterator();
                if (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    strPhoneNumber = entry.getValue();
                }
            }
        }

        return strPhoneNumber;
    }

    //最多返回两个电话号码
    public JSONArray getPhones(Map<String, String> phones) {
        // Keeps the non-empty home, other, mobile and work numbers and emits at most two of them,
        // in HashMap iteration order; with home, mobile and work all set, two of the three appear.
        // When none of these four is set, every entry of phones is emitted without a limit, so
        // {pagerNumber, quickNumber} gives both. Each element is {phoneType, phoneNumber}.
        JSONArray phoneArr = new JSONArray();
        if (phones != null && phones.size() > 0) {
            Map<String, String> realPhones = new HashMap<String, String>();

            String strNumber = phones.get(PHONE_HOME);
            if (strNumber != null && strNumber.length() > 0) {
                realPhones.put(PHONE_HOME, strNumber);
            }

            strNumber = phones.get(PHONE_OTHER);
            if (strNumber != null && strNumber.length() > 0) {
                realPhones.put(PHONE_OTHER, strNumber);
            }

            strNumber = phones.get(PHONE_MOBILE);
            if (strNumber != null && strNumber.length() > 0) {
                realPhones.put(PHONE_MOBILE, strNumber);
            }

            strNumber = phones.get(PHONE_WORK);
            if (strNumber != null && strNumber.length() > 0) {
                realPhones.put(PHONE_WORK, strNumber);
            }

            if (realPhones.size() > 0) {
                int nIndex = 1;
                for (Entry<String, String> entry : realPhones.entrySet()) {
                    // nIndex counts the emitted entries from 1, so the loop breaks on the third
                    // entry.
                    if ((nIndex) > 2) {
                        break;
                    }

                    try {
                        JSONObject obj = new JSONObject();
                        obj.put(PHONE_TYPE, entry.getKey());
                        obj.put(PHONE_NUMBER, entry.getValue());

                        phoneArr.put(obj);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    nIndex++;
                }
            } else {
                // Fallback: the caller's map is copied as is, with no filter on key and no check
                // for empty values.
                for (Entry<String, String> entry : phones.entrySet()) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put(PHONE_TYPE, entry.getKey());
                        obj.put(PHONE_NUMBER, entry.getValue());

                        phoneArr.put(obj);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return phoneArr;
    }

    //最多返回一个邮箱
    public JSONArray getEmails(Map<String, String> emails) {
        // Emits at most one of the non-empty home, custom, other and work emails, the first in
        // HashMap iteration order. A mobile email alone has none of these keys, so the fallback
        // emits it. With both mobileEmail and workEmail set, only workEmail appears. Each element
        // is {emailType, emailAddress}.
        JSONArray emailArr = new JSONArray();
        if (emails != null && emails.size() > 0) {
            Map<String, String> realEmails = new HashMap<String, String>();

            String strEmail = emails.get(EMAIL_HOME);
            if (strEmail != null && strEmail.length() > 0) {
                realEmails.put(EMAIL_HOME, strEmail);
            }

            strEmail = emails.get(EMAIL_CUSTOME);
            if (strEmail != null && strEmail.length() > 0) {
                realEmails.put(EMAIL_CUSTOME, strEmail);
            }

            strEmail = emails.get(EMAIL_OTHER);
            if (strEmail != null && strEmail.length() > 0) {
                realEmails.put(EMAIL_OTHER, strEmail);
            }

            strEmail = emails.get(EMAIL_WORK);
            if (strEmail != null && strEmail.length() > 0) {
                realEmails.put(EMAIL_WORK, strEmail);
            }

            if (realEmails.size() > 0) {
                int nIndex = 1;
                for (Entry<String, String> entry : realEmails.entrySet()) {
                    // Only the first entry is emitted; the loop breaks on the second.
                    if (nIndex > 1) {
                        break;
                    }

                    try {
                        JSONObject obj = new JSONObject();
                        obj.put(EMAIL_TYPE, entry.getKey());
                        obj.put(EMAIL_ADDRESS, entry.getValue());

                        emailArr.put(obj);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    nIndex++;
                }
            } else {
                for (Entry<String, String> entry : emails.entrySet()) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put(EMAIL_TYPE, entry.getKey());
                        obj.put(EMAIL_ADDRESS, entry.getValue());

                        emailArr.put(obj);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return emailArr;
    }

    /**
     * Derives a short abbreviation from the name, usually two characters, and returns an empty
     * string for a null or empty name. A name made of letters with no CJK or digit character gets
     * initials or a leading pair. Any other name gets its last two characters.
     */
    public String parseContactsName(String strContactsName) {
        String strRet = "";

        if (TextUtils.isEmpty(strContactsName)) {
            return strRet;
        }
        String retContent = null;

        boolean isChina = false;
        boolean isLetter = false;
        boolean isDigit = false;

        boolean isHaveChina = false;
        boolean isHaveLetter = false;
        boolean isHaveDigit = false;
        boolean isHaveSpace = false;

        try {
            // indexOf > 0 means that a space at index 0, or no space at all, leaves isHaveSpace
            // false; only the first space counts.
            Integer nPos = strContactsName.indexOf(" ");
            if (nPos > 0) {
                isHaveSpace = true;
            }

            Integer nLen = strContactsName.length();
            Integer nIndex = 0;
            for (int i = 0; i < strContactsName.length(); i++) {
                retContent = strContactsName.substring(i, i + 1);

                // Each character is tested on its own against Latin letters, ASCII digits and the
                // CJK range U+4E00 to U+9FA5; punctuation and other characters set none of the
                // flags.
                isChina = retContent.matches("[\u4e00-\u9fa5]");
                isLetter = retContent.matches("[a-zA-Z]");
                isDigit = retContent.matches("[0-9]");

                if (!isHaveChina && isChina) {
                    isHaveChina = true;
                }

                if (!isHaveDigit && isDigit) {
                    isHaveDigit = true;
                }

                if (!isHaveLetter && isLetter) {
                    isHaveLetter = true;
                }

                if (isChina) {
                    nIndex = nIndex + 2;
                } else {
                    nIndex = nIndex + 1;
                }

            }

            if (isHaveSpace) {

                // "John Smith" has nPos 4 and nLen 10 and gives "J" + "S" = "JS". The check
                // requires nPos + 2 < nLen, so "Jo S" (nPos 2, nLen 4) gives only "J".
                if (isHaveLetter && !isHaveChina && !isHaveDigit) {
                    if ((nPos + 1) < nLen && (nPos + 2) < nLen) {
                        strRet = strContactsName.substring(0, 1)
                                + strContactsName.substring(nPos + 1, nPos + 2);
                    } else {
                        strRet = strContactsName.substring(0, 1);
                    }
                } else {
                    // A spaced name with CJK or digits takes its last two characters: "王 小明" gives
                    // "小明".
                    if (nLen >= 2) {
                        strRet = strContactsName.substring(nLen - 2, nLen);
                    } else {
                        strRet = strContactsName;
                    }
                }
            } else {
                // With no space, "Anna" gives "An", while "张小明" and "Tom2" fall to the last two
                // characters, "小明" and "m2"; a one-character name is returned whole.
                if (isHaveLetter && !isHaveChina && !isHaveDigit) {
                    if (nLen >= 2) {
                        strRet = strContactsName.substring(0, 2);
                    } else {
                        strRet = strContactsName;
                    }
                } else {
                    if (nLen >= 2) {
                        strRet = strContactsName.substring(nLen - 2, nLen);
                    } else {
                        strRet = strContactsName;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // If any step throws, the first character is used instead.
            strRet = strContactsName.substring(0, 1);
        }

        return strRet;
    }

    /**
     * Returns without a change when the name or number is empty. When a raw contact with that
     * exact display name exists, its id is reused and the name and number rows are added to it.
     * Otherwise an empty raw contact is inserted and its id is parsed from the returned URI; a
     * throwing insert or an id of 0 or less ends the call.
     */
    public void AddNewContacts(String strName, String strNumber) {
        if (TextUtils.isEmpty(strName) || TextUtils.isEmpty(strNumber)) {
            return;
        }

        ContentValues values = new ContentValues();
        long contactId = isHaveContacts(strName);
        if (contactId <= 0) {
            Uri rawContantUri;
            try {
                rawContantUri = mContext.getContentResolver().insert(RawContacts.CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            contactId = ContentUris.parseId(rawContantUri);

            if (contactId <= 0) {
                return;
            }
        }

        values.clear();
        values.put(Data.RAW_CONTACT_ID, contactId);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);          //内容类型
        values.put(StructuredName.GIVEN_NAME, strName);                     //联系人名字

        // Exceptions from this insert and the phone insert below are not caught here and reach the
        // caller.
        mContext.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);


        values.clear();
        values.put(Data.RAW_CONTACT_ID, contactId);
        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);      //内容类型
        values.put(Phone.NUMBER, strNumber);                    //手机号
        // The number is always stored as a mobile phone.
        values.put(Phone.TYPE, Phone.TYPE_MOBILE);              //手机类型

        mContext.getContentResolver().insert(Data.CONTENT_URI, values);
    }

    /**
     * Uses getContactID, so the name must match a display name exactly; when nothing matches, the
     * selection uses the id "0".
     */
    public void deleteContact(String strName) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        String where = "contact_id=";
        String strId = getContactID(strName);
        // Both the raw contacts and the data rows of the contact id are deleted in one batch; a
        // failure of the batch is logged.
        operations.add(ContentProviderOperation.newDelete(RawContacts.CONTENT_URI).withSelection(where + strId, null).build());
        operations.add(ContentProviderOperation.newDelete(Data.CONTENT_URI).withSelection(where + strId, null).build());
        try {
            // "com.android.contacts" is the contacts provider authority, the same value as
            // ContactsContract.AUTHORITY.
            mContext.getContentResolver().applyBatch("com.android.contacts", operations);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the _ID of the first aggregate contact whose display name equals strName exactly, or
     * "0" when there is none. The name is passed as a selection argument, and a null name becomes
     * the string "null" through String.valueOf.
     */
    public String getContactID(String strName) {
        String strId = "0";
        Cursor cursor = mContext.getContentResolver().query(Contacts.CONTENT_URI, new String[]{Contacts._ID}, Contacts.DISPLAY_NAME + "=?", new String[]{String.valueOf(strName)}, null);
        if (cursor.moveToNext()) {
            strId = cursor.getString(cursor.getColumnIndex(Contacts._ID));
        }
        cursor.close();
        return strId;
    }

    /**
     * 查看通讯录中是否有某联系人，返回其 raw_contact_id，没有则返回 -1
     */
    private long isHaveContacts(String strContactsName) {
        // Scans every Data row with all columns and compares each structured name row's display
        // name to the argument with compareTo, so case matters. The first match in raw contact id
        // order wins, and its id is read with getInt. The argument must be non-null;
        // AddNewContacts only calls this with a non-empty name.
        long contactid = -1l;

        ContentResolver resolver = mContext.getContentResolver();

        String mimetype = "";
        String contactsName = "";
        Cursor cursor = resolver.query(android.provider.ContactsContract.Data.CONTENT_URI, null, null, null, ContactsContract.Data.RAW_CONTACT_ID);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mimetype = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    contactsName = cursor.getString(cursor.getColumnIndex(StructuredName.DISPLAY_NAME));
                    if (!TextUtils.isEmpty(contactsName)) {
                        if (strContactsName.compareTo(contactsName) == 0) {
                            contactid = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
                            break;
                        }
                    }
                }
            }
            cursor.close();
        }
        return contactid;
    }

}
