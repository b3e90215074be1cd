package com.h2.android.bean;

import java.io.Serializable;

/**
 * Date of a chapter's last member forum: format1 is the long form shown on the chapter detail,
 * format2 is "Month day, time" and is shortened by StringDateShorter.
 */
public class LastMemberForum implements Serializable {

	private String format1;

	private String format2;

	public String getFormat1() {
		return format1;
	}

	public String getFormat2() {
		return format2;
	}
}
