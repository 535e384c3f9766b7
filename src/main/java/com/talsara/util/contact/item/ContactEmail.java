/*
 * Mutable holder for one email address and its int type code, stored as given without checks.
 */
package com.talsara.util.contact.item;

public class ContactEmail {

	private int type;
	private String email;
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
}
