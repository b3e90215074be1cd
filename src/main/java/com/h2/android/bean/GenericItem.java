/*
 * A named item whose name DetailInsightsActivityFragment joins into comma-separated lists of
 * sectors, expertise, needs and regions.
 */
package com.h2.android.bean;

import java.io.Serializable;

public class GenericItem implements Serializable {

	private String name;

	public String getName() {
		return name;
	}
}
