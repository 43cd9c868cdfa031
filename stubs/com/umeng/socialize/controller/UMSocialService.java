/*
 * Stand-in for the Umeng share SDK's UMSocialService, so the app's code runs without the vendor
 * jar: a share service whose configuration holds no sign-in platform.
 */
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {
	private final SocializeConfig mConfig = new SocializeConfig();

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}
}
