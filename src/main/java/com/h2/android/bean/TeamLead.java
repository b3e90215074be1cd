/*
 * Serializable team lead with a name, a role and a LinkedIn URL, the last mapped from the
 * "linkedin_url" key. DetailInsightsActivityFragment prints each lead as "name, role".
 */
package com.h2.android.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TeamLead implements Serializable {

	private String name;

	@SerializedName("linkedin_url")
	private String linkedinUrl;

	private String role;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLinkedinUrl() {
		return linkedinUrl;
	}

	public void setLinkedinUrl(String linkedinUrl) {
		this.linkedinUrl = linkedinUrl;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
