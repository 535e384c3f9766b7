/*
 * Value holder for a contact's organization, with a type code, a company name and a job title.
 */
package com.talsara.util.contact.item;

public class ContactOrganization {

	/**
	 * The same numbers as Organization.TYPE_WORK and TYPE_OTHER in the contacts provider.
	 */
	public static final int TYPE_WORK = 1;
	public static final int TYPE_OTHER = 2;	
	
	private int type;
	private String organiztion;
	private String position;
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getOrganiztion() {
		return organiztion;
	}
	public void setOrganiztion(String organiztion) {
		this.organiztion = organiztion;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
}
