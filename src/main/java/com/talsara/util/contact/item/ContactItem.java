/*
 * Holds one contact's fields, either as read from the contacts provider or as they are to be
 * written to it. Each setter builds a new sub-object and replaces the old one, while phone numbers
 * accumulate in a list created on the first add. Any part never set stays null, which
 * ContactUtil.addContact takes as "skip this row".
 */
package com.talsara.util.contact.item;

import java.util.ArrayList;

public class ContactItem {
	/**
	 * Stays 0 until it is set from the provider, both by addContact and by getContactData.
	 */
	private long rawContactId;
	private ContactName name;
	private ArrayList<ContactPhoneNumber> phoneNumList;
	private ContactEmail email;
	private ContactAddress address;
	private ContactOrganization organization;
	
	public long getRawContactId() {
		return rawContactId;
	}
	public void setRawContactId(long rawContactId) {
		this.rawContactId = rawContactId;
	}
	
	public ContactName getName() {
		return name;
	}
	
	/**
	 * Any earlier structured parts are dropped, because a new ContactName replaces the old one.
	 */
	public void setName(String display_name, String suffix) {
		name = new ContactName();
		name.setName(display_name);
		name.setSuffix(suffix);
	}
	
	public void setName(String fistName, String middleName, String lastName, String suffix) {
		name = new ContactName();
		name.setFirstName(fistName);
		name.setMiddleName(middleName);
		name.setLastName(lastName);
		name.setSuffix(suffix);
	}
	
	public ArrayList<ContactPhoneNumber> getPhoneNumList() {
		return phoneNumList;
	}
	
	/**
	 * Duplicate numbers are not filtered, and each call appends one entry in call order.
	 */
	public void addPhoneNumber(int phoneType, String phoneNumber) {
		if(phoneNumList == null)
			phoneNumList = new ArrayList<ContactPhoneNumber>();
		
		ContactPhoneNumber phoneNum = new ContactPhoneNumber();
		phoneNum.setType(phoneType);
		phoneNum.setPhoneNumber(phoneNumber);
		
		phoneNumList.add(phoneNum);
	}
	
	public ContactEmail getEmail() {
		return email;
	}

	public void setEmail(int type, String email) {
		ContactEmail mail = new ContactEmail();
		mail.setType(type);
		mail.setEmail(email);
		
		this.email = mail;
	}

	public ContactAddress getAddress() {
		return address;
	}

	public void setAddress(int type, String address) {
		ContactAddress addr = new ContactAddress();
		addr.setType(type);
		addr.setAddress(address);		
		
		this.address = addr;
	}

	public ContactOrganization getOrganization() {
		return organization;
	}

	public void setOrganization(int type, String organiztion, String position) {
		ContactOrganization org = new ContactOrganization();
		org.setType(type);
		org.setOrganiztion(organiztion);
		org.setPosition(position);

		this.organization = org;
	}
}
