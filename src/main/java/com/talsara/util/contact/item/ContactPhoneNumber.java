/*
 * Mutable holder for one phone number string and its int type code; both are stored as given, with
 * no format check.
 */
package com.talsara.util.contact.item;

public class ContactPhoneNumber {

	private int type;
	private String phoneNumber;
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
