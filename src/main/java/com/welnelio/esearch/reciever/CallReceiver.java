/*
 * Listens for call broadcasts. An outgoing-call broadcast only records the dialed number in a
 * static field. Any other broadcast reads the current call state from TelephonyManager, and only
 * the idle state starts CallService with that recorded number. Because the number is carried
 * between separate broadcasts, the outgoing broadcast has to arrive before the hang-up for the
 * service to get a number.
 */
package com.welnelio.esearch.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welnelio.esearch.service.CallService;

public class CallReceiver extends BroadcastReceiver {
	private final static String TAG = "Call message";
	/**
	 * Static so the number set by the outgoing broadcast is still there when a later idle-state
	 * broadcast is handled.
	 */
	private static String outGoingNumber = null;
	private Intent serviceIntent;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "CallReceiver");
		if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) { // 去电
			outGoingNumber = intent
					.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			Log.i(TAG, "call OUT:" + outGoingNumber);
		} else { // 来电
			TelephonyManager tManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			Log.i(TAG, "call state : " + tManager.getCallState());
			// The ringing and off-hook states only log; only idle leads to the service being
			// started.
			switch (tManager.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING: // 电话等待接听
				Log.i(TAG, "CALL_STATE_RINGING");
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK: // 电话接听
				Log.i(TAG, "incoming ACCEPT");
				break;
			case TelephonyManager.CALL_STATE_IDLE: // 电话挂机
				Log.i(TAG, "incoming IDLE");
				// On hang-up the outgoing number is passed on once and then cleared, so a later
				// incoming call's hang-up passes null; the service ignores an empty number.
				if(serviceIntent == null){				
				serviceIntent = new Intent(context,
						CallService.class);
				serviceIntent.putExtra("number", outGoingNumber);
				context.startService(serviceIntent);
				}else{
					serviceIntent.putExtra("number", outGoingNumber);
					context.startService(serviceIntent);
				}
				outGoingNumber = null;
				break;
			}
		}
	}

}
