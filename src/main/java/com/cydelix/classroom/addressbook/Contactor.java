/*
 * Collects one address-book contact from data rows and writes it to the local contacts table.
 * setData sorts each row by mimetype into the phone map, the email map or the company, keying
 * phones and emails by their type's label. initPinyinKey then derives the pinyin key from the
 * name. insertDb must come after it, because it reads that key's length and first letter. The
 * fields are public and unsynchronized.
 */
package com.cydelix.classroom.addressbook;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One contact of the phone's address book: its name, phones, emails, company and pinyin key.
 */
public class Contactor {

    /**
     * Drawn once per object, so writing the same Contactor twice repeats the same id.
     */
    private final String id = UUID.randomUUID().toString();
    public String contactsName;
    public String companyName;
    /**
     * One number per key: a second phone of the same type replaces the first.
     */
    public Map<String, String> phones = new HashMap<String, String>();
    public Map<String, String> emails = new HashMap<String, String>();
    private String pinyinKey;

    public void setContactsName(String strContactsName) {
        contactsName = strContactsName;
    }

    /**
     * Keeps one data row: a phone or an email under its type's key, or the company name.
     */
    public void setData(String strMimeType, int nType, String strValue) {
        if (Phone.CONTENT_ITEM_TYPE.equals(strMimeType)) {
            phones.put(getPhoneKey(nType), strValue);
        } else if (Email.CONTENT_ITEM_TYPE.equals(strMimeType)) {
            emails.put(getEmailKey(nType), strValue);
        } else if (Organization.CONTENT_ITEM_TYPE.equals(strMimeType)) {
            companyName = strValue;
        }
    }

    private static String getPhoneKey(int nType) {
        switch (nType) {
            case Phone.TYPE_HOME: return AddressbookGeter.PHONE_HOME;
            case Phone.TYPE_WORK: return AddressbookGeter.PHONE_WORK;
            case Phone.TYPE_MOBILE: return AddressbookGeter.PHONE_MOBILE;
            case Phone.TYPE_OTHER: return AddressbookGeter.PHONE_OTHER;
            case Phone.TYPE_COMPANY_MAIN: return AddressbookGeter.PHONE_COMPANYMAIN_NUMBER;
            case Phone.TYPE_FAX_HOME: return AddressbookGeter.PHONE_HOMEFAX_NUMBER;
            case Phone.TYPE_FAX_WORK: return AddressbookGeter.PHONE_WORKFAX_NUMBER;
            case Phone.TYPE_PAGER: return AddressbookGeter.PHONE_PAGER_NUMBER;
            case Phone.TYPE_WORK_MOBILE: return AddressbookGeter.PHONE_WORKMOBILE_NUMBER;
            // Any type not listed, custom types included, falls under the quick-number key.
            default: return AddressbookGeter.PHONE_QUICK_NUMBER;
        }
    }

    private static String getEmailKey(int nType) {
        switch (nType) {
            case Email.TYPE_HOME: return AddressbookGeter.EMAIL_HOME;
            case Email.TYPE_WORK: return AddressbookGeter.EMAIL_WORK;
            case Email.TYPE_MOBILE: return AddressbookGeter.EMAIL_MOBILE;
            case Email.TYPE_CUSTOM: return AddressbookGeter.EMAIL_CUSTOME;
            // Unlisted types share the other key and so overwrite one another.
            default: return AddressbookGeter.EMAIL_OTHER;
        }
    }

    /**
     * The name in upper-case pinyin, Chinese characters converted, other letters and digits kept:
     * "张三" gives "ZHANGSAN" and "Li Wei" gives "LIWEI".
     */
    public void initPinyinKey() {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        StringBuilder sb = new StringBuilder();
        // A null name gives an empty key rather than a failure.
        String strName = contactsName == null ? "" : contactsName;
        for (char c : strName.toCharArray()) {
            String[] pinyins = null;
            try {
                // Gives null for characters that have no reading. An exception is logged, and the
                // character is then handled as if it had no reading.
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pinyins != null && pinyins.length > 0) {
                // Only the first reading is kept, so a character with several readings is always
                // spelled by its first.
                sb.append(pinyins[0]);
            } else if (Character.isLetterOrDigit(c)) {
                sb.append(Character.toUpperCase(c));
            }
        }
        pinyinKey = sb.toString();
    }

    public String getPinyinKey() {
        return pinyinKey;
    }

    /**
     * Writes this contact as one tbl_contacts row of the given label.
     */
    public void insertDb(SQLiteDatabase db, String label) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", contactsName);
        values.put("label", label);
        values.put("company", companyName);
        values.put("pinyin", pinyinKey);
        // The label is the key's first letter, "ZHANGSAN" giving "Z"; an empty key gives an empty
        // label.
        values.put("pinyin_label", pinyinKey.length() > 0 ? pinyinKey.substring(0, 1) : "");
        // Only these phone keys have columns. Company main, home fax, pager, work mobile and quick
        // numbers stay in the map but are not written, and a key that is absent stores NULL.
        values.put("phone_home", phones.get(AddressbookGeter.PHONE_HOME));
        values.put("phone_other", phones.get(AddressbookGeter.PHONE_OTHER));
        values.put("phone_mobile", phones.get(AddressbookGeter.PHONE_MOBILE));
        values.put("phone_work", phones.get(AddressbookGeter.PHONE_WORK));
        values.put("phone_workfax", phones.get(AddressbookGeter.PHONE_WORKFAX_NUMBER));
        values.put("email_home", emails.get(AddressbookGeter.EMAIL_HOME));
        values.put("email_custom", emails.get(AddressbookGeter.EMAIL_CUSTOME));
        values.put("email_other", emails.get(AddressbookGeter.EMAIL_OTHER));
        values.put("email_work", emails.get(AddressbookGeter.EMAIL_WORK));
        values.put("email_mobile", emails.get(AddressbookGeter.EMAIL_MOBILE));
        // Throws on a constraint failure instead of returning -1, so the caller sees the failed
        // row as an exception.
        db.insertOrThrow("tbl_contacts", null, values);
    }
}
