/*
 * Holds one advisor–startup pairing decoded from JSON by Gson. It carries a basic profile, several
 * lists of generic items, enrolled team leads, digital initiatives and a negotiation record. It is
 * Serializable so it can be passed whole, and every nested type it holds must also be Serializable
 * or writing it fails.
 */
package com.h2.android.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AdvisorStartup implements Serializable {
	/**
	 * Fixed so that a serialized copy still reads back after compatible changes to the class.
	 */
	private static final long serialVersionUID = -1258853479785040505L;

	private Insight basicData;
	
	private List<GenericItem> sectors;
	
	private List<GenericItem> expertise;
	
	/**
	 * The JSON uses snake_case here, while fields without an annotation take their JSON key from
	 * the field name.
	 */
	@SerializedName("needs_profile")
	private List<GenericItem> needsProfile;

	/**
	 * Filled from the JSON key enrolled_executives, not from a key named after the field.
	 */
	@SerializedName("enrolled_executives")
	private List<TeamLead> teamLeads;
	
	private List<GenericItem> regions;
	
	private List<DigitalInitiative> initiatives;
	
	private Negotiation negotiation;

	
	public Insight getBasicData() {
		return basicData;
	}

	public void setBasicData(Insight basicData) {
		this.basicData = basicData;
	}

	public List<GenericItem> getSectors() {
		return sectors;
	}

	public void setSectors(List<GenericItem> sectors) {
		this.sectors = sectors;
	}

	public List<GenericItem> getExpertise() {
		return expertise;
	}

	public void setExpertise(List<GenericItem> expertise) {
		this.expertise = expertise;
	}

	public List<GenericItem> getNeedsProfile() {
		return needsProfile;
	}

	public void setNeedsProfile(List<GenericItem> needsProfile) {
		this.needsProfile = needsProfile;
	}

	public List<TeamLead> getTeamLeads() {
		return teamLeads;
	}

	public void setTeamLeads(List<TeamLead> teamLeads) {
		this.teamLeads = teamLeads;
	}

	public List<GenericItem> getRegions() {
		return regions;
	}

	public void setRegions(List<GenericItem> regions) {
		this.regions = regions;
	}

	public List<DigitalInitiative> getInitiatives() {
		return initiatives;
	}

	public void setInitiatives(List<DigitalInitiative> initiatives) {
		this.initiatives = initiatives;
	}

	public Negotiation getNegotiation() {
		return negotiation;
	}

	public void setNegotiation(Negotiation negotiation) {
		this.negotiation = negotiation;
	}
}
