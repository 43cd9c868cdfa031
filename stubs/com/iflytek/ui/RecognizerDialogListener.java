/*
 * Stand-in for the iFlytek speech SDK's RecognizerDialogListener, so the app's code runs without
 * the vendor jar: receives the recognised text, then the end of recognition (error null on
 * success).
 */
package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public interface RecognizerDialogListener {
	void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	void onEnd(SpeechError error);
}
