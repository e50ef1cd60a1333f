/*
 * Holds one queued report row as strings and turns it into one line of upload text. ReportStore
 * fills every field from a database cursor, replacing empty values with "" or with defaults, and
 * then calls toString to get the body of the line.
 */
package com.briratia.impl.report.store;

import com.briratia.impl.Constants;

public final class ReportRecord {
	String tag;
	String uuid;
	String type;
	String time;
	String code;
	String source;
	String device;
	String model;
	/**
	 * These starting values remain only if a field is never assigned. uploadRecords assigns every
	 * field and uses the RECORD_DEFAULT constants instead.
	 */
	String language = Constants.RECORD_INITIAL_LANGUAGE;
	String network;
	String carrier;
	String location;
	String osName = Constants.RECORD_INITIAL_OS_NAME;
	String osVersion;
	String appVersion;
	String packageName;
	String sdkVersion;
	String schemaVersion;
	String sdkLevel;
	String screenWidth;
	String screenHeight;
	String density;
	String memory;
	String storage;
	String extra;
	
	/**
	 * ReportRecord的序列化
	 */
	@Override
	public String toString() {
		// Fields are joined in a fixed order with a Constants separator before each one except
		// tag. A null field would be written as the text "null", which is why the reader swaps
		// empty or null values for "" before calling this.
		return this.tag + Constants.RECORD_BEFORE_UUID + this.uuid + Constants.RECORD_BEFORE_TYPE + this.type + Constants.RECORD_BEFORE_TIME
				+ this.time + Constants.RECORD_BEFORE_CODE + this.code + Constants.RECORD_BEFORE_SOURCE + this.source + Constants.RECORD_BEFORE_DEVICE + this.device + Constants.RECORD_BEFORE_MODEL + this.model
				+ Constants.RECORD_BEFORE_LANGUAGE + this.language + Constants.RECORD_BEFORE_NETWORK + this.network
				+ Constants.RECORD_BEFORE_CARRIER + this.carrier + Constants.RECORD_BEFORE_LOCATION + this.location + Constants.RECORD_BEFORE_OS_NAME + this.osName + Constants.RECORD_BEFORE_OS_VERSION + this.osVersion
				+ Constants.RECORD_BEFORE_APP_VERSION + this.appVersion + Constants.RECORD_BEFORE_PACKAGE_NAME + this.packageName + Constants.RECORD_BEFORE_SDK_VERSION + this.sdkVersion + Constants.RECORD_BEFORE_SCHEMA_VERSION + this.schemaVersion +
				Constants.RECORD_BEFORE_SDK_LEVEL + this.sdkLevel + Constants.RECORD_BEFORE_SCREEN_WIDTH + this.screenWidth + Constants.RECORD_BEFORE_SCREEN_HEIGHT+ this.screenHeight + Constants.RECORD_BEFORE_DENSITY
				+ this.density + Constants.RECORD_BEFORE_MEMORY + this.memory + Constants.RECORD_BEFORE_STORAGE + this.storage + Constants.RECORD_BEFORE_EXTRA + this.extra;
	}
}
