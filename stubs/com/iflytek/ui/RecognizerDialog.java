/*
 * Stand-in for the iFlytek speech SDK's RecognizerDialog, so the app's code runs without the
 * vendor jar or the cloud speech service: a plain dialog where the words are typed instead of
 * spoken. Its OK button ("确定") hands the typed text to the listener's onResults as one
 * RecognizerResult (isLast true), then calls onEnd(null) and closes. The app id and the engine
 * settings are taken and not used.
 */
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.speech.RecognizerResult;

import java.util.ArrayList;

public class RecognizerDialog extends Dialog {
	private final EditText mInput;
	private RecognizerDialogListener mListener;

	public RecognizerDialog(Context context, String params) {
		super(context);
		setTitle("语音识别");
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		mInput = new EditText(context);
		mInput.setHint("请输入要说的话");
		layout.addView(mInput, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Button ok = new Button(context);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecognizerResult result = new RecognizerResult();
				result.text = mInput.getText().toString();
				ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
				results.add(result);
				dismiss();
				if (mListener != null) {
					mListener.onResults(results, true);
					mListener.onEnd(null);
				}
			}
		});
		layout.addView(ok, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
	}

	/** Engine, grammar and its parameters: taken and not used. */
	public void setEngine(String engine, String params, String grammar) {
	}

	public void setListener(RecognizerDialogListener listener) {
		mListener = listener;
	}

	/** Each showing starts with an empty text box. */
	@Override
	public void show() {
		mInput.setText("");
		super.show();
	}
}
