/*
 * Stand-in for the Umeng share SDK's SocializeConfig, so the app's code runs without the vendor
 * jar: no sign-in platform is registered, so there is no sign-in handler for any request code.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	/** The sign-in handler for an activity result's request code: none here. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
