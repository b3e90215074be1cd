/*
 * Holds an engagement proposal's title, description, expiration date and monetary offer, all as
 * strings. DetailInsightsActivityFragment prints them as text, and Serializable lets the proposal
 * be carried inside serialized objects.
 */
package com.h2.android.bean;

import java.io.Serializable;

/**
 * Field names are the JSON keys, as in Negotiation.
 */
public class EngagementProposal implements Serializable {

	private String title;
	private String description;
	private String date_expiration;
	private String monetary_offer;

	public String getTitle() {
		return title;
	}
	public String getDescription() {
		return description;
	}
	public String getDate_expiration() {
		return date_expiration;
	}
	public String getMonetary_offer() {
		return monetary_offer;
	}
}
