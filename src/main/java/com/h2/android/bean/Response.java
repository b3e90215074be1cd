/*
 * Gson target for a server reply. It holds a status and a message, the member id from the key uid,
 * a role list, ids for advisor, startup, corporate and partner accounts, and two integer flags.
 */
package com.h2.android.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Response {
	
	/**
	 * These are unannotated, so they are decoded from the keys status and message. Here status is
	 * a string, unlike the int status of the chapter envelope.
	 */
	private String status;
	private String message;
	
	/**
	 * Ids are held as strings, so comparing one with an int id such as Member.getUid needs a parse
	 * first.
	 */
	@SerializedName("uid")
	private String idMemberLogged;
	
	private List<Role> roles;
	
	@SerializedName("user_advisor_id")
	private String advisorIdLogged;
	
	@SerializedName("user_startup_id")
	private String startupIdLogged;
	
	@SerializedName("user_corporate_id")
	private String corporateIdLogged;
	
	@SerializedName("user_partner_id")
	private String partnerIdLogged;
	
	/**
	 * Stored as an int rather than a boolean, so callers test the number itself; the getter keeps
	 * the is- prefix in its name.
	 */
	@SerializedName("startup_primary")
	private int isPrimaryContact;
	
	/**
	 * Also an int, decoded from the key h2_registered.
	 */
	@SerializedName("h2_registered")
	private int h2Registered;

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getIdMemberLogged() {
		return idMemberLogged;
	}
	public void setIdMemberLogged(String idMemberLogged) {
		this.idMemberLogged = idMemberLogged;
	}
	public List<Role> getRoles() {
		return roles;
	}
	public void setRoles(List<Role> roles) {
		this.roles = roles;
	}
	public String getAdvisorIdLogged() {
		return advisorIdLogged;
	}
	public void setAdvisorIdLogged(String advisorIdLogged) {
		this.advisorIdLogged = advisorIdLogged;
	}
	public String getStartupIdLogged() {
		return startupIdLogged;
	}
	public void setStartupIdLogged(String startupIdLogged) {
		this.startupIdLogged = startupIdLogged;
	}
	public String getCorporateIdLogged() {
		return corporateIdLogged;
	}
	public void setCorporateIdLogged(String corporateIdLogged) {
		this.corporateIdLogged = corporateIdLogged;
	}
	public String getPartnerIdLogged() {
		return partnerIdLogged;
	}
	public void setPartnerIdLogged(String partnerIdLogged) {
		this.partnerIdLogged = partnerIdLogged;
	}
	public int getIsPrimaryContact() {
		return isPrimaryContact;
	}
	public void setIsPrimaryContact(int isPrimaryContact) {
		this.isPrimaryContact = isPrimaryContact;
	}
	public int getH2Registered() {
		return h2Registered;
	}

	public void setH2Registered(int h2Registered) {
		this.h2Registered = h2Registered;
	}
}
