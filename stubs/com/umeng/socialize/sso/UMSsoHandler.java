/*
 * Stand-in for the Umeng share SDK's UMSsoHandler, so the app's code runs without the vendor
 * jar: a platform sign-in handler that takes the sign-in activity's result. The stand-in
 * SocializeConfig has none, so nothing implements it.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
