/*
 * Copies contact data between ContactItem objects and the Android contacts provider. addContact
 * inserts a raw contact, then adds one data row per field through the private set* helpers, each
 * keyed by the new raw contact id and a MIME type. getContactData walks every aggregated contact
 * and fills a ContactItem from its name, organization, phone, postal and email rows. updateContact
 * checks its input and rewrites the name, phone and email rows of one raw contact in a single
 * batch. No state is kept between calls; every method works directly through the ContentResolver
 * of the Context it is given.
 */
package com.talsara.util.contact;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Patterns;

import com.talsara.util.contact.item.ContactItem;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactUtil {

	/**
	 * The raw contact is inserted first because every data row below needs its id, and the id is
	 * written back into contactItem so it can later be passed to updateContact. A null name,
	 * email, address or organization object skips that row. A present object whose main value is
	 * null makes its helper throw, and the raw contact and any rows already inserted stay in the
	 * provider.
	 */
	public static void addContact(Context context, ContactItem contactItem) throws Exception {
		ContentValues values = new ContentValues();
		
		// contact_id insert
		values.put(RawContacts.CONTACT_ID, 0);
		// Aggregation mode
		values.put(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED);
		
		// Get rawContactUri
		Uri rawContactUri = context.getContentResolver().insert(RawContacts.CONTENT_URI, values);
		// parseId reads the trailing numeric segment of the returned URI, so a URI ending in
		// /raw_contacts/42 gives 42.
		long rawContactId = ContentUris.parseId(rawContactUri);
		
		contactItem.setRawContactId(rawContactId);
		
		// Set Contact Info
		if(contactItem.getName() != null) {
			// A display name takes precedence, and the structured parts are written only when no
			// display name is set.
			if(contactItem.getName().getName() != null) {
				setName(context, rawContactId, contactItem.getName().getName());
			} else {
				setName(context, rawContactId, contactItem.getName().getFirstName(), contactItem.getName().getMiddleName(),
								contactItem.getName().getLastName(), contactItem.getName().getSuffix());	
			}
		}
		
		// Contact phone number
		if(contactItem.getPhoneNumList() != null) {
			// Each phone number becomes its own data row, in list order, while email, address and
			// organization get at most one row each.
			for(int i=0; i<contactItem.getPhoneNumList().size(); i++) {
				setPhoneNum(context, rawContactId, contactItem.getPhoneNumList().get(i).getType(), 
						contactItem.getPhoneNumList().get(i).getPhoneNumber());
			}
		}
		
		// Contact email
		if(contactItem.getEmail() != null) {
			setEmail(context, rawContactId, contactItem.getEmail().getType(),
				contactItem.getEmail().getEmail());
		}
		
		// Contact address
		if(contactItem.getAddress() != null) {
			setAddress(context, rawContactId, contactItem.getAddress().getType(),
					contactItem.getAddress().getAddress());
		}
		
		// Contact organization
		if(contactItem.getOrganization() != null) {
			setOrganization(context, rawContactId, contactItem.getOrganization().getType(),
					contactItem.getOrganization().getOrganiztion(),
					contactItem.getOrganization().getPosition());
		}
	}
	
	/**
	 * Returns one ContactItem per aggregated contact, in the order the provider returns them, and
	 * an empty list when there are none. Each item is filled by five Data queries that filter on
	 * the contact id and a MIME type, so rows from every raw contact aggregated into that contact
	 * are read.
	 */
	public static ArrayList<ContactItem> getContactData(Context context) {
		ArrayList<ContactItem> contactList = new ArrayList<ContactItem>();

		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(Contacts.CONTENT_URI, null, null, null, null);
		
		if(cur.getCount() > 0) {
			
			while(cur.moveToNext()) {
				
				String contact_id = cur.getString(cur.getColumnIndex(Contacts._ID));
				Uri contact_uri = Contacts.CONTENT_URI;
				// The contact URI with the id appended addresses that one contact, so the inner
				// loop builds one item for it.
				Cursor contactCur = cr.query(Uri.withAppendedPath(contact_uri, contact_id), null, null, null, null);
				 
				while(contactCur.moveToNext()) {
					ContactItem contactItem = new ContactItem();
					
					// raw_id holds the aggregated contact's _ID, and the queries below match it
					// against CONTACT_ID.
					String raw_id = contactCur.getString(contactCur.getColumnIndex(Contacts._ID));
					String dName = contactCur.getString(contactCur.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
					// Only the first raw contact found for this contact is recorded, and an item
					// with no raw contact keeps the default id of 0.
					Cursor rawCur = cr.query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID},
							RawContacts.CONTACT_ID + " = ?", new String[] {raw_id}, null);
					if(rawCur.moveToFirst())
						contactItem.setRawContactId(rawCur.getLong(0));
					rawCur.close();
					
					// name 
					String[] params_name = new String[] {raw_id, StructuredName.CONTENT_ITEM_TYPE};
					Cursor cnCur2 = cr.query(ContactsContract.Data.CONTENT_URI, null,
							ContactsContract.Data.CONTACT_ID + " = ?" + " AND "
							+ ContactsContract.Data.MIMETYPE + " = ?",
							params_name, null);
					
					while(cnCur2.moveToNext()) {
						String firstName = cnCur2.getString(cnCur2.getColumnIndex(StructuredName.GIVEN_NAME));
						String lastName = cnCur2.getString(cnCur2.getColumnIndex(StructuredName.FAMILY_NAME));
						String middleName = cnCur2.getString(cnCur2.getColumnIndex(StructuredName.MIDDLE_NAME));
						String suffix = cnCur2.getString(cnCur2.getColumnIndex(StructuredName.SUFFIX));
						
						// The structured parts are used only when both the given and the family
						// name exist, otherwise the contact's display name is kept with the
						// suffix. Each name row replaces the one before it, so the last row read
						// wins.
						if(firstName != null && lastName != null) {
							contactItem.setName(firstName, middleName, lastName, suffix);
						} else {
							contactItem.setName(dName, suffix);
						}
					}
					
					cnCur2.close();
					

					String[] orgWhereParams = new String[]{raw_id,
							ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
										
					cnCur2 = cr.query(ContactsContract.Data.CONTENT_URI, null, 
							ContactsContract.Data.CONTACT_ID + " = ?" + " AND "
							+ ContactsContract.Data.MIMETYPE + " = ?",
							orgWhereParams, null);

					while(cnCur2.moveToNext()) {
						String org_name = cnCur2.getString(cnCur2.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
						String org_position = cnCur2.getString(cnCur2.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
						int org_type = cnCur2.getInt(cnCur2.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TYPE));
						// setOrganization replaces the previous value, so with several
						// organization rows only the last one read is kept. Address and email
						// below behave the same way, while phone numbers accumulate through
						// addPhoneNumber.
						contactItem.setOrganization(org_type, org_name, org_position);
					}
	
					cnCur2.close();					
									
					String[] params = new String[]{raw_id,
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
										
					cnCur2 = cr.query(ContactsContract.Data.CONTENT_URI, null, 
							ContactsContract.Data.CONTACT_ID + " = ?" + " AND "
							+ ContactsContract.Data.MIMETYPE + " = ?",
							params, null);
					
					while(cnCur2.moveToNext()) {
						String phoneNum = cnCur2.getString(cnCur2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						int phoneType = cnCur2.getInt(cnCur2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
						contactItem.addPhoneNumber(phoneType, phoneNum);
					}

					cnCur2.close();					
					
					String[] addrWhereParams = new String[]{raw_id,
							ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
										
					cnCur2 = cr.query(ContactsContract.Data.CONTENT_URI, null, 
							ContactsContract.Data.CONTACT_ID + " = ?" + " AND "
							+ ContactsContract.Data.MIMETYPE + " = ?",
							addrWhereParams, null);
					
					while(cnCur2.moveToNext()) {
						// The address is read back as the single formatted string, the same column
						// setAddress writes.
						String addr = cnCur2.getString(cnCur2.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
						int addr_type = cnCur2.getInt(cnCur2.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
						contactItem.setAddress(addr_type, addr);
					}
	
					cnCur2.close();	
					
					
					String[] emailWhereParams = new String[]{raw_id,
							ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE};
										
					cnCur2 = cr.query(ContactsContract.Data.CONTENT_URI, null, 
							ContactsContract.Data.CONTACT_ID + " = ?" + " AND "
							+ ContactsContract.Data.MIMETYPE + " = ?",
							emailWhereParams, null);
	
					while(cnCur2.moveToNext()) {
						// Email.DATA and Email.ADDRESS name the same column, so this reads the
						// value that setEmail stores.
						String email = cnCur2.getString(cnCur2.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
						int email_type = cnCur2.getInt(cnCur2.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
						contactItem.setEmail(email_type, email);
					}
	
					cnCur2.close();					
					
					// The item is added even when none of the data queries matched, leaving those
					// fields null.
					contactList.add(contactItem);
				}
				
				contactCur.close();
			}
		}
		
		cur.close();
		
		return contactList;
	}
	
	/**
	 * Returns true only when the batch is applied. It returns false for all-blank input, a phone
	 * number with anything but digits, an invalid email, or any exception, which is printed. A
	 * null argument throws on trim inside the try block, so it also gives false. Blank fields
	 * leave their rows untouched, and raw_id must be a raw contact id such as the one addContact
	 * stores.
	 */
	public static boolean updateContact(Context context, String name, String phoneNumber, String emailAddress, long raw_id) {
		boolean ret = false;
		String id = "" + raw_id;
		
		try {
			name = name.trim();
			emailAddress = emailAddress.trim();
			phoneNumber = phoneNumber.trim();
			
			if(name.equals("") && phoneNumber.equals("") && emailAddress.equals(""))
				return false;

			if(!phoneNumber.equals("")) {
				// Only ASCII digits pass, so "010-1234" or "+8210" returns false. The empty string
				// would match, but the check above already excludes it.
				if(match(phoneNumber, "^[0-9]*$") == false)
					return false;
			}
					
			if(!emailAddress.equals("")) {
				if(!isEmailValid(emailAddress))
					return false;
			}
			
			ContentResolver cr = context.getContentResolver();
			
			// The three selections are identical and differ only in the MIME type bound to the
			// second parameter. Each update touches only rows of that kind for this raw contact,
			// and if no such row exists it matches nothing and creates no row.
			String emailWhereParams = ContactsContract.Data.RAW_CONTACT_ID + " = ? AND "
					+ ContactsContract.Data.MIMETYPE + " = ?";

			String nameWhereParams = ContactsContract.Data.RAW_CONTACT_ID + " = ? AND "
					+ ContactsContract.Data.MIMETYPE + " = ?";
			
			String phoneNumberWhereParams = ContactsContract.Data.RAW_CONTACT_ID + " = ? AND "
					+ ContactsContract.Data.MIMETYPE + " = ?";
			
			String[] emailParams = new String[] {id, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE};
			String[] nameParams = new String[] {id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
			String[] phoneNumberParams = new String[] {id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
			
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			
			if(!emailAddress.equals("")) {
				ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(emailWhereParams, emailParams)
						.withValue(ContactsContract.CommonDataKinds.Email.DATA, emailAddress)
						.build());
			}
		
			if(!name.equals("")) {
				ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(nameWhereParams, nameParams)
						.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
						.build());
			}
			
			if(!phoneNumber.equals("")) {
				ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
						.withSelection(phoneNumberWhereParams, phoneNumberParams)
						.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
						.build());
			}
			
			// The operations run in the order they were added (email, name, phone), and a provider
			// failure throws into the catch below.
			cr.applyBatch(ContactsContract.AUTHORITY, ops);
			
			ret = true;
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Inserts a StructuredName row holding only DISPLAY_NAME, and returns the URI of the new data
	 * row. A null name throws before anything is written.
	 */
	private static Uri setName(Context _context, long _rawContactId, String name) throws Exception {
		if(name == null) {
			throw new Exception("Contact name is null.");
		}
		
		ContentValues contactName = new ContentValues();
		contactName.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, _rawContactId);
		contactName.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		contactName.put(StructuredName.DISPLAY_NAME, name);
		
		return _context.getContentResolver().insert(Data.CONTENT_URI, contactName);
	}
	
	/**
	 * Throws only when all four parts are null. Otherwise it puts just the parts that are not
	 * null, so "Ann", null, "Lee", null writes only the given and family names.
	 */
	private static Uri setName(Context _context, long _rawContactId, String firstName, String middleName, String lastName, String suffix) throws Exception {
		if(firstName == null && middleName == null && lastName == null && suffix == null) {
			throw new Exception("Contact name is null.");
		}
		
		ContentValues contactName = new ContentValues();
		contactName.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, _rawContactId);
		contactName.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		
		if(firstName != null)
			contactName.put(StructuredName.GIVEN_NAME, firstName);
		
		if(lastName != null)
			contactName.put(StructuredName.FAMILY_NAME, lastName);
		
		if(middleName != null)
			contactName.put(StructuredName.MIDDLE_NAME, middleName);
		
		if(suffix != null)
			contactName.put(StructuredName.SUFFIX, suffix);
		
		return _context.getContentResolver().insert(Data.CONTENT_URI, contactName);
	}
	
	/**
	 * Inserts one Phone row with the caller's type code stored as given, and throws before the
	 * insert if the number is null.
	 */
	private static Uri setPhoneNum(Context _context, long _rawContactId, int _phoneType, String _phoneNum) throws Exception {
		if(_phoneNum == null) {
			throw new Exception("Contact phoneNumber is null.");
		}

		ContentValues phoneValue = new ContentValues();
		phoneValue.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, _rawContactId);
		phoneValue.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		phoneValue.put(Phone.TYPE, _phoneType);
		phoneValue.put(Phone.NUMBER, _phoneNum);

		return _context.getContentResolver().insert(Data.CONTENT_URI, phoneValue);
	}
	
	/**
	 * The address goes into Email.ADDRESS, the same column getContactData reads through
	 * Email.DATA.
	 */
	private static Uri setEmail(Context _context, long _rawContactId, int _emailType, String _emailAddr) throws Exception {
		if(_emailAddr == null) {
			throw new Exception("Contact email is null.");
		}
		
		ContentValues emailValue = new ContentValues();
		emailValue.put(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, _rawContactId);
		emailValue.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
		emailValue.put(Email.TYPE, _emailType);
		emailValue.put(Email.ADDRESS, _emailAddr);

		return _context.getContentResolver().insert(Data.CONTENT_URI, emailValue);
	}
	
	/**
	 * The whole address is stored as one FORMATTED_ADDRESS string, without street or city fields.
	 */
	private static Uri setAddress(Context _context, long _rawContactId, int _addrType, String _addr) throws Exception {
		if(_addr == null) {
			throw new Exception("Contact address is null.");
		}
		
		ContentValues contactAddr = new ContentValues();
		contactAddr.put(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, _rawContactId);
		contactAddr.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
		contactAddr.put(StructuredPostal.TYPE, _addrType);
		contactAddr.put(StructuredPostal.FORMATTED_ADDRESS, _addr);
		
		return _context.getContentResolver().insert(Data.CONTENT_URI, contactAddr);
	}
	
	/**
	 * Only a null company name throws, and a null _positionName is stored as a null TITLE.
	 */
	private static Uri setOrganization(Context _context, long _rawContactId, int _companyType, String _companyName, String _positionName) throws Exception {
		if(_companyName == null) {
			throw new Exception("Contact companyName is null.");
		}
		
		ContentValues contactCompany = new ContentValues();
		contactCompany.put(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, _rawContactId);
		contactCompany.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
		contactCompany.put(Organization.TYPE, _companyType);
		contactCompany.put(Organization.COMPANY, _companyName);
		contactCompany.put(Organization.TITLE, _positionName);
		
		return _context.getContentResolver().insert(Data.CONTENT_URI, contactCompany);
	}
	
	private static boolean isEmailValid(String email) {
		email = email.toString().trim();
		
		if(email == null)
			return false;
		
		if(email.equals(""))
			return false;
		
		if(email.length() <= 6)
			return false;
		
		Pattern p = Patterns.EMAIL_ADDRESS;
		Matcher m = p.matcher(email);
		
		if(m.matches()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * The pattern is compiled on every call, and matches() requires the entire value to match, not
	 * just a part of it.
	 */
	private static boolean match(String value, String pattern) {
		Pattern p = Pattern.compile(pattern);
		return p.matcher(value).matches();
	}
}
