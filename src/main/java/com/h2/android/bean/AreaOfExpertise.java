/*
 * Holds an expertise entry's type and name, exposed only through getters.
 */
package com.h2.android.bean;

public class AreaOfExpertise {

	private String type;

	private String name;

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
