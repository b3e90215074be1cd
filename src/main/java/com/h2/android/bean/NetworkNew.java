/*
 * One network news item with the fields tittle, url and date. Its chapter id and related members
 * are mapped from snake_case keys by SerializedName.
 */
package com.h2.android.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NetworkNew {

	private String tittle;

	private String url;

	private String date;

	@SerializedName("chapter_id")
	private int chapterId;

	@SerializedName("related_members")
	private List<Member> relatedMembers;

	public String getTittle() {
		return tittle;
	}

	public String getUrl() {
		return url;
	}

	public String getDate() {
		return date;
	}

	public int getChapterId() {
		return chapterId;
	}

	public List<Member> getRelatedMembers() {
		return relatedMembers;
	}
}
