package com.talsara.util.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.talsara.util.contact.item.ContactItem;
import com.talsara.util.contact.item.ContactOrganization;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J23, contacts: added contacts read back with all their parts; an update is checked before it is written. */
@RunWith(RobolectricTestRunner.class)
public class ContactUtilTest {
    @Test
    public void addReadUpdate() throws Exception {
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        Context ctx = RuntimeEnvironment.getApplication();
        ContactItem named = new ContactItem();
        named.setName("홍길동", null);
        named.addPhoneNumber(Phone.TYPE_MOBILE, "01012345678");
        named.addPhoneNumber(Phone.TYPE_HOME, "0212345678");
        named.setEmail(Email.TYPE_WORK, "gildong@example.com");
        named.setAddress(StructuredPostal.TYPE_HOME, "서울시 중구 세종대로 110");
        named.setOrganization(ContactOrganization.TYPE_WORK, "KBS", "PD");
        ContactUtil.addContact(ctx, named);
        ContactItem parts = new ContactItem();
        parts.setName("Gildong", "D", "Hong", "Jr.");
        ContactUtil.addContact(ctx, parts);

        List<ContactItem> list = ContactUtil.getContactData(ctx);
        assertEquals(2, list.size());
        ContactItem a = list.get(0);
        assertEquals(named.getRawContactId(), a.getRawContactId());
        assertEquals("홍길동", a.getName().getName());
        assertEquals(2, a.getPhoneNumList().size());
        assertEquals("0212345678", a.getPhoneNumList().get(1).getPhoneNumber());
        assertEquals(Phone.TYPE_HOME, a.getPhoneNumList().get(1).getType());
        assertEquals("gildong@example.com", a.getEmail().getEmail());
        assertEquals(Email.TYPE_WORK, a.getEmail().getType());
        assertEquals("서울시 중구 세종대로 110", a.getAddress().getAddress());
        assertEquals("KBS", a.getOrganization().getOrganiztion());
        assertEquals("PD", a.getOrganization().getPosition());
        ContactItem b = list.get(1);
        assertEquals("Gildong", b.getName().getFirstName());
        assertEquals("D", b.getName().getMiddleName());
        assertEquals("Hong", b.getName().getLastName());
        assertEquals("Jr.", b.getName().getSuffix());
        assertNull(b.getPhoneNumList());

        long id = a.getRawContactId();
        assertFalse(ContactUtil.updateContact(ctx, " ", "", " ", id));              // nothing to write
        assertFalse(ContactUtil.updateContact(ctx, "", "010-9999-8888", "", id));   // digits only
        assertFalse(ContactUtil.updateContact(ctx, "", "", "gilsun@mail", id));     // not an address
        assertEquals("01012345678", ContactUtil.getContactData(ctx).get(0).getPhoneNumList().get(0).getPhoneNumber());
        assertTrue(ContactUtil.updateContact(ctx, "홍길순", "01099998888", "gil-sun+tv@example.com", id));
        a = ContactUtil.getContactData(ctx).get(0);
        assertEquals("홍길순", a.getName().getName());
        assertEquals("01099998888", a.getPhoneNumList().get(0).getPhoneNumber());
        assertEquals("gil-sun+tv@example.com", a.getEmail().getEmail());
        assertEquals("Hong", ContactUtil.getContactData(ctx).get(1).getName().getLastName());
    }

    /** Test double of the contacts provider: each raw contact is one contact (its own id + 100); data rows hang off
     *  raw contacts. */
    public static class Contacts extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, aggregation_mode)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype, data1, data2, data3, "
                    + "data4, data5, data6)");
            db.execSQL("CREATE TRIGGER aggregate AFTER INSERT ON raw_contacts BEGIN "
                    + "UPDATE raw_contacts SET contact_id = new._id + 100 WHERE _id = new._id; END");
            db.execSQL("CREATE VIEW view_data AS SELECT d.*, r.contact_id AS contact_id FROM data d "
                    + "JOIN raw_contacts r ON r._id = d.raw_contact_id");
            db.execSQL("CREATE VIEW contacts AS SELECT r.contact_id AS _id, (SELECT COALESCE(data1, data2 || ' ' || data3) "
                    + "FROM data WHERE raw_contact_id = r._id AND mimetype = '" + StructuredName.CONTENT_ITEM_TYPE
                    + "') AS display_name FROM raw_contacts r");
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<String> path = uri.getPathSegments();
            if (path.get(0).equals("raw_contacts")) {
                return db.query("raw_contacts", projection, selection, args, null, null, "_id");
            }
            if (path.get(0).equals("contacts")) {
                return path.size() > 1 ? db.query("contacts", projection, "_id = ?", new String[] {path.get(1)},
                        null, null, null) : db.query("contacts", projection, null, null, null, null, "_id");
            }
            return db.query("view_data", projection, selection, args, null, null, "_id");
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("data", values, "_id IN (SELECT _id FROM view_data WHERE " + selection + ")", args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
