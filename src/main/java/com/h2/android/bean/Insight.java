/*
 * Profile record for a person and their company, filled by Gson from JSON whose keys are mapped
 * onto readable field names, and carried around through Java serialization. getCompany merges two
 * company fields into one value. The avatar bitmap is kept only in memory. Most setters return
 * nothing, but setMail and setChapterName return the instance so calls can be chained.
 */
package com.h2.android.bean;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Insight implements Serializable {
	/**
	 * Fixed so that serialized copies stay readable after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 5126574495279281322L;
	@SerializedName("mail")
	private String mail;

	@SerializedName("h2_chapter_name")
	private String chapterName;

	@SerializedName("h2_name")
	private String name;

	/**
	 * Fallback company name, which getCompany returns when company is null or empty.
	 */
	@SerializedName("company_name")
	private String companyName;

	/**
	 * Preferred company name, which getCompany reads first.
	 */
	@SerializedName("h2_company_name")
	private String company;

	@SerializedName("h2_position")
	private String jobPosition;

	/**
	 * Unannotated fields take the field name itself as their JSON key.
	 */
	private String location;

	@SerializedName("company_logo")
	private String companyLogo;

	/**
	 * Despite the field name, this is filled from the JSON key h2_public_profile_url.
	 */
	@SerializedName("h2_public_profile_url")
	private String linkedinProfile;

	/**
	 * Being transient keeps the bitmap out of both Java serialization and Gson. It is therefore
	 * null after either one is read back and must be set again with setAvatar.
	 */
	private transient Bitmap avatar;

	private String website;

	private String specialties;

	@SerializedName("additional_information")
	private String additionalInformation;

	@SerializedName("company_description")
	private String companyDescription;

	private String blog;

	private String twitter;

	private String financing;

	private String investors;

	private String employees;

	private String founded;

	private String stage;

	/**
	 * Company LinkedIn link, kept separate from the person's linkedinProfile.
	 */
	@SerializedName("linkedin")
	private String linkedinCompany;

	@SerializedName("user_advisor_id")
	private String advisorId;

	@SerializedName("user_startup_id")
	private String startupId;

	/**
	 * The corporate and partner ids come from the short JSON keys cid and id.
	 */
	@SerializedName("cid")
	private String corporateId;

	@SerializedName("id")
	private String partnerId;

	@SerializedName("partner_type")
	private String partnerType;

	public String getMail() {
		return mail;
	}

	/**
	 * Returns this so calls can be chained, as in new Insight().setMail(m).setChapterName(c).
	 */
	public Insight setMail(String mail) {
		this.mail = mail;
		return this;
	}

	public String getChapterName() {
		return chapterName;
	}

	public Insight setChapterName(String chapterName) {
		this.chapterName = chapterName;
		return this;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * Prefers company and falls back to companyName when company is null or the empty string. For
	 * example, company "" with companyName "Acme" gives "Acme", and both null gives null. A
	 * company made only of spaces is still returned as it is.
	 */
	public String getCompany() {
		if (company != null) {
			if (!company.equals("")) {
				return company;
			} else {
				return companyName;
			}
		} else {
			return companyName;
		}
	}

	/**
	 * Sets only the preferred field; companyName has no setter here.
	 */
	public void setCompany(String company) {
		this.company = company;
	}

	public String getJobPosition() {
		return jobPosition;
	}

	public void setJobPosition(String jobPosition) {
		this.jobPosition = jobPosition;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public Bitmap getAvatar() {
		return avatar;
	}

	public void setAvatar(Bitmap avatar) {
		this.avatar = avatar;
	}

	public String getLinkedinProfile() {
		return linkedinProfile;
	}

	public void setLinkedinProfile(String linkedinProfile) {
		this.linkedinProfile = linkedinProfile;
	}

	public String getCompanyLogo() {
		return companyLogo;
	}

	public void setCompanyLogo(String companyLogo) {
		this.companyLogo = companyLogo;
	}

	public String getSpecialties() {
		return specialties;
	}

	public void setSpecialties(String specialties) {
		this.specialties = specialties;
	}

	public String getAdditionalInformation() {
		return additionalInformation;
	}

	public void setAdditionalInformation(String additionalInformation) {
		this.additionalInformation = additionalInformation;
	}

	public String getCompanyDescription() {
		return companyDescription;
	}

	public void setCompanyDescription(String companyDescription) {
		this.companyDescription = companyDescription;
	}

	public String getBlog() {
		return blog;
	}

	public void setBlog(String blog) {
		this.blog = blog;
	}

	public String getTwitter() {
		return twitter;
	}

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}

	public String getFinancing() {
		return financing;
	}

	public void setFinancing(String financing) {
		this.financing = financing;
	}

	public String getInvestors() {
		return investors;
	}

	public void setInvestors(String investors) {
		this.investors = investors;
	}

	public String getEmployees() {
		return employees;
	}

	public void setEmployees(String employees) {
		this.employees = employees;
	}

	public String getFounded() {
		return founded;
	}

	public void setFounded(String founded) {
		this.founded = founded;
	}

	public String getStage() {
		return stage;
	}

	public void setStage(String stage) {
		this.stage = stage;
	}

	public String getAdvisorId() {
		return advisorId;
	}

	public void setAdvisorId(String advisorId) {
		this.advisorId = advisorId;
	}

	public String getStartupId() {
		return startupId;
	}

	public void setStartupId(String startupId) {
		this.startupId = startupId;
	}

	public String getCorporateId() {
		return corporateId;
	}

	public void setCorporateId(String corporateId) {
		this.corporateId = corporateId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getPartnerType() {
		return partnerType;
	}

	public void setPartnerType(String partnerType) {
		this.partnerType = partnerType;
	}

	public String getLinkedinCompany() {
		return linkedinCompany;
	}

	public void setLinkedinCompany(String linkedinCompany) {
		this.linkedinCompany = linkedinCompany;
	}
}
