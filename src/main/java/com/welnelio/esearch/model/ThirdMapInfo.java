/*
 * Public-field holder pairing a display name, an icon and a package name.
 */
package com.welnelio.esearch.model;

import android.graphics.drawable.Drawable;

public class ThirdMapInfo {
	public String name;
	public Drawable icon;
	public String pkg;
}
