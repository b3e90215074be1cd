/*
 * Holds only a numeric id with a getter. A missing id reads as 0.
 */
package com.h2.android.bean;

public class Role {

	private int id;

	public int getId() {
		return id;
	}
}
