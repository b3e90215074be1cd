/*
 * Top-level Gson envelope for the chapter response, made of a numeric status, a message and the
 * data object that holds the chapter list.
 */
package com.h2.android.bean;

import com.google.gson.annotations.SerializedName;

public class GlobalChapterBeanNew {
	@SerializedName("data")
	private ChapterDataBean data;

	@SerializedName("message")
	private String message;
	
	@SerializedName("status")
	private int status;

	public ChapterDataBean getData() {
		return data;
	}

	public String getMessage() {
		return message;
	}

	public int getStatus() {
		return status;
	}

}
