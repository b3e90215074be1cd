/*
 * Gson target for the data object of a chapter response, which holds the chapter list.
 */
package com.h2.android.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChapterDataBean {
	@SerializedName("chapters")
	private List<GlobalChapter> chapters;

	public List<GlobalChapter> getChapters() {
		return chapters;
	}

}
