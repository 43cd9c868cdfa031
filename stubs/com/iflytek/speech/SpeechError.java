/*
 * Stand-in for the iFlytek speech SDK's SpeechError, so the app's code runs without the vendor
 * jar: the error handed to onEnd. The stand-in RecognizerDialog never fails, so it always hands
 * null and nothing creates one.
 */
package com.iflytek.speech;

public class SpeechError extends Exception {
	private static final long serialVersionUID = 1L;
}
