/*
 * Mutable bean for one global chapter. Gson's SerializedName maps the server's snake_case keys
 * onto camelCase fields, while id, title and members keep the same names as their keys. Lead
 * members and co-chairs are plain strings, members are full Member objects, and the date of the
 * last forum is a nested LastMemberForum.
 */
package com.h2.android.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GlobalChapter {

	private int id;

	private String title;

	@SerializedName("case_study")
	private String caseStudy;

	@SerializedName("last_member_forum")
	private LastMemberForum lastMemberForum;

	/**
	 * This and the other list fields stay null when the JSON lacks their key, because Gson leaves
	 * absent fields unset.
	 */
	@SerializedName("lead_member")
	private List<String> leadMember;

	@SerializedName("co_chairs")
	private List<String> coChairs;

	private List<Member> members;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCaseStudy() {
		return caseStudy;
	}

	public void setCaseStudy(String caseStudy) {
		this.caseStudy = caseStudy;
	}

	public LastMemberForum getLastMemberForum() {
		return lastMemberForum;
	}

	public void setLastMemberForum(LastMemberForum lastMemberForum) {
		this.lastMemberForum = lastMemberForum;
	}

	public List<String> getLeadMember() {
		return leadMember;
	}

	public void setLeadMember(List<String> leadMember) {
		this.leadMember = leadMember;
	}

	public List<String> getCoChairs() {
		return coChairs;
	}

	public void setCoChairs(List<String> coChairs) {
		this.coChairs = coChairs;
	}

	public List<Member> getMembers() {
		return members;
	}

	public void setMembers(List<Member> members) {
		this.members = members;
	}
}
