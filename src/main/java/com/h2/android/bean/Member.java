/*
 * Member profile filled from JSON by Gson and passed between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel write and read the same thirteen values in the same
 * order. The parcel carries no field names, so adding, removing or reordering a field must change
 * both methods together, or values land in the wrong fields.
 */
package com.h2.android.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Member implements Parcelable {

	/**
	 * Unannotated fields use the field name as their JSON key.
	 */
	private int uid;

	private String company;

	private String headline;

	private String summary;

	@SerializedName("h2_profile_url")
	private String h2ProfileUrl;

	private String name;

	@SerializedName("last_first_name")
	private String lastFirstName;

	@SerializedName("linkedin_profile")
	private String linkedinProfile;

	@SerializedName("image_url")
	private String urlImage;

	private Job job;

	/**
	 * Unlike the avatar in Insight, this field is not transient, so it travels inside the parcel.
	 */
	private Bitmap avatar;
	
	@SerializedName("h2_chapter_name")
	private String chapterName;
	
	@SerializedName("mail")
	private String mail;

	public String getChapterName() {
		return chapterName;
	}

	/**
	 * Returns this so that setChapterName and setMail can be chained.
	 */
	public Member setChapterName(String chapterName) {
		this.chapterName = chapterName;
		return this;
	}

	public String getMail() {
		return mail;
	}

	public Member setMail(String mail) {
		this.mail = mail;
		return this;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getH2ProfileUrl() {
		return h2ProfileUrl;
	}

	public void setH2ProfileUrl(String h2ProfileUrl) {
		this.h2ProfileUrl = h2ProfileUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLastFirstName() {
		return lastFirstName;
	}

	public void setLastFirstName(String lastFirstName) {
		this.lastFirstName = lastFirstName;
	}

	public String getLinkedinProfile() {
		return linkedinProfile;
	}

	public void setLinkedinProfile(String linkedinProfile) {
		this.linkedinProfile = linkedinProfile;
	}

	public String getUrlImage() {
		return urlImage;
	}

	public void setUrlImage(String urlImage) {
		this.urlImage = urlImage;
	}

	public Job getJob() {
		return job;
	}

	public void setJob(Job job) {
		this.job = job;
	}

	public Bitmap getAvatar() {
		return avatar;
	}

	public void setAvatar(Bitmap avatar) {
		this.avatar = avatar;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(uid);
		dest.writeString(company);
		dest.writeString(headline);
		dest.writeString(summary);
		dest.writeString(h2ProfileUrl);
		dest.writeString(name);
		dest.writeString(lastFirstName);
		dest.writeString(linkedinProfile);
		dest.writeString(urlImage);
		// Job is written as a Serializable, so Job must implement Serializable; readSerializable
		// on the other side casts it back.
		dest.writeSerializable(job);
		// writeParcelable records the Bitmap's class name ahead of its data. Null is allowed and
		// reads back as null.
		dest.writeParcelable(avatar, flags);
		dest.writeString(chapterName);
		dest.writeString(mail);

	}

	/**
	 * Required static field through which Android rebuilds Member objects from a parcel.
	 */
	public static final Parcelable.Creator<Member> CREATOR = new Creator<Member>() {

		@Override
		public Member createFromParcel(Parcel source) {

			// Reads in exactly the order writeToParcel wrote. For example, swapping the company
			// and headline reads would put each value into the other's field with no error.
			Member mMember = new Member();
			mMember.uid = source.readInt();
			mMember.company = source.readString();
			mMember.headline = source.readString();
			mMember.summary = source.readString();
			mMember.h2ProfileUrl = source.readString();
			mMember.name = source.readString();
			mMember.lastFirstName = source.readString();
			mMember.linkedinProfile = source.readString();
			mMember.urlImage = source.readString();
			mMember.job = (Job) source.readSerializable();
			// The class loader of this Creator is passed so that the Bitmap class can be resolved
			// when its Parcelable is read back.
			mMember.avatar = source.readParcelable(this.getClass().getClassLoader()); 
			mMember.chapterName = source.readString();
			mMember.mail = source.readString();
		
			return mMember;
		}

		@Override
		public Member[] newArray(int size) {
			// Used by Android when unparceling arrays of members; the entries start as null.
			return new Member[size];
		}

	};
}
