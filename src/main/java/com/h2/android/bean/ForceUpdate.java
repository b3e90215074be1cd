/*
 * Gson target for the minimum and maximum app version numbers of each platform. Only the Android
 * bounds have getters; the iOS values are decoded but not exposed.
 */
package com.h2.android.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ForceUpdate implements Serializable {

	@SerializedName("minVersionNumberAndroid")
	private Integer minVersionNumberAndroid;
	
	@SerializedName("maxVersionNumberAndroid")
	private Integer maxVersionNumberAndroid;
	
	/**
	 * The JSON key ends in lowercase iOS, while the field name ends in IOS.
	 */
	@SerializedName("minVersionNumberiOS")
	private Integer minVersionNumberIOS;
	
	@SerializedName("maxVersionNumberiOS")
	private Integer maxVersionNumberIOS;

	public Integer getMinVersionNumberAndroid() {
		return minVersionNumberAndroid;
	}


	public Integer getMaxVersionNumberAndroid() {
		return maxVersionNumberAndroid;
	}



}
