/*
 * Mutable holder for a contact's name, kept both as one whole string and as first, middle and last
 * parts plus a suffix.
 */
package com.talsara.util.contact.item;

public class ContactName {

	/**
	 * The whole name is stored apart from the parts; nothing here builds it from them or keeps the
	 * two in step.
	 */
	private String name;
	private String firstName;
	private String middleName;
	private String lastName;
	private String suffix;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getMiddleName() {
		return middleName;
	}
	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getSuffix() {
		return suffix;
	}
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
}
