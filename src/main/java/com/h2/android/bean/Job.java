/*
 * Serializable holder of a job's company and position, read only through getters.
 */
package com.h2.android.bean;

import java.io.Serializable;

public class Job implements Serializable {

	private String company;

	private String position;

	public String getCompany() {
		return company;
	}

	public String getPosition() {
		return position;
	}
}
