/*
 * Serializable record of one negotiation between an advisor and a startup. It holds the ids, a
 * status id, a creation date kept as a string and the attached engagement proposal.
 */
package com.h2.android.bean;

import java.io.Serializable;

public class Negotiation implements Serializable {
	private static final long serialVersionUID = 2676553853410266221L;
	
	/**
	 * With Gson's default naming, these snake_case field names double as the JSON keys, so
	 * renaming a field changes which key it reads.
	 */
	private int id;
	private int advisor_id;
	private int startup_id;
	private String creation_date;
	private int ep_id;
	private int id_status;
	/**
	 * EngagementProposal must also be Serializable, or serializing a Negotiation fails.
	 */
	private EngagementProposal engagement_proposal;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getAdvisor_id() {
		return advisor_id;
	}
	public void setAdvisor_id(int advisor_id) {
		this.advisor_id = advisor_id;
	}
	public int getStartup_id() {
		return startup_id;
	}
	public void setStartup_id(int startup_id) {
		this.startup_id = startup_id;
	}
	public String getCreation_date() {
		return creation_date;
	}
	public void setCreation_date(String creation_date) {
		this.creation_date = creation_date;
	}
	public int getEp_id() {
		return ep_id;
	}
	public void setEp_id(int ep_id) {
		this.ep_id = ep_id;
	}
	public int getId_status() {
		return id_status;
	}
	public void setId_status(int id_status) {
		this.id_status = id_status;
	}
	public EngagementProposal getEngagement_proposal() {
		return engagement_proposal;
	}
	public void setEngagement_proposal(EngagementProposal engagement_proposal) {
		this.engagement_proposal = engagement_proposal;
	}
}
