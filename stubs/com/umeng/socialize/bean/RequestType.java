/*
 * Stand-in for the Umeng share SDK's RequestType, so the app's code runs without the vendor jar:
 * the kind of share service asked from UMServiceFactory.
 */
package com.umeng.socialize.bean;

public enum RequestType {
	SOCIAL
}
