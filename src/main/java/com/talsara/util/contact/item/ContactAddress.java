/*
 * Holds one contact address string with an integer type code, through plain getters and setters.
 */
package com.talsara.util.contact.item;

public class ContactAddress {

	private int type;
	private String address;
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
}
