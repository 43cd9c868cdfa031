/*
 * Stand-in for the iFlytek speech SDK's RecognizerResult, so the app's code runs without the
 * vendor jar or the cloud service: one piece of recognised text (here, the words typed into the
 * stand-in RecognizerDialog).
 */
package com.iflytek.speech;

public class RecognizerResult {
	public String text;
}
