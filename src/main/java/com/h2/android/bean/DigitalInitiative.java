/*
 * Holds a digital initiative's title, description and website. Because it is Serializable, lists
 * of it can travel in Intent extras, as DetailInsightsActivityFragment sends them.
 */
package com.h2.android.bean;

import java.io.Serializable;

public class DigitalInitiative implements Serializable {

	private String title;

	private String description;

	private String website;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getWebsite() {
		return website;
	}
}
