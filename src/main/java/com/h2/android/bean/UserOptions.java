package com.h2.android.bean;

/**
 * One option of the member search: its text, its id sent in the filters, and the group it is
 * tagged with by JsonParser.
 */
public class UserOptions {

	private String text;

	private Integer value;

	private String categoryName;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Integer getValue() {
		return value;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
}
