/*
 * Shows a star-rating overlay after a call and sends the chosen rating to a server. onStart goes
 * on only when the flag read from SharedUtil is set and the intent carries a non-empty number. It
 * then looks up a ScoreModel for that number through DBUtil. A found model gets window params and
 * an inflated view whose stars show the stored rating, and a SHOW_DIALOG message adds that view to
 * the window; with no model, CLOSE_DIALOG stops the service. Tapping a star saves the rating
 * locally, closes the overlay and posts it with SubmitScoreTask. onDestroy removes any remaining
 * overlay and clears the flag.
 */
package com.welnelio.esearch.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.welnelio.esearch.R;
import com.welnelio.esearch.model.ScoreModel;
import com.welnelio.esearch.utils.data.DBUtil;
import com.welnelio.esearch.utils.data.SharedUtil;
import com.welnelio.esearch.utils.phone.PhoneUtil;
import com.welnelio.esearch.utils.web.HttpHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class CallService extends Service{
	private ImageView[] imgs;
	private ScoreModel model;
	private int starNum;
	private View scoreView;
	private WindowManager mWM;
	private WindowManager.LayoutParams mWMParams;
	private String number;
	private Context mContext;
	private final int SHOW_DIALOG = 1001;
	private final int CLOSE_DIALOG = 1002;
	/**
	 * Adding and removing the overlay both go through this handler. CLOSE_DIALOG also stops the
	 * service, so every path that closes the overlay ends the service too.
	 */
	public Handler showPopWindowHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG:
				// Needs mWMParams and scoreView to be set already, which checkAndGetScoreModel
				// does before sending this message.
				mWM.addView(scoreView, mWMParams);				
				break;
			case CLOSE_DIALOG:				
				if(scoreView != null){					
					mWM.removeViewImmediate(scoreView);					
				}
				scoreView = null;
				stopSelf();
				break;
			default:
				break;
			}
		}
	};
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	public void onCreate() {
		super.onCreate();
		// The application context is reused by every later step for system services, the database
		// and toasts.
		mContext = getApplicationContext();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// onDestroy sets this flag back to false, so it must be set again before each hang-up for
		// another overlay to appear.
		boolean isAPPDial = SharedUtil.getIS_114_DIAL(mContext);
		if(isAPPDial){
			number = intent.getStringExtra("number");
			if(!TextUtils.isEmpty(number)){						
				mWM = ((WindowManager) mContext
						.getSystemService(Context.WINDOW_SERVICE));			
				checkAndGetScoreModel();		
				return;
			}
		}
		// Nothing to rate for this start: stop, unless an earlier start's overlay is still shown.
		if(scoreView == null){
			stopSelf();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();			
		if(scoreView != null){
			mWM.removeViewImmediate(scoreView);		
			scoreView = null;
		}
		SharedUtil.setIS_114_DIAL(mContext, false);
	}
	
	private void checkAndGetScoreModel(){
		// Null when no score record matches the number; the service then closes without showing
		// anything.
		model = DBUtil.selectScoreByNumber(mContext, number);
		if(model != null){		
			mWMParams = getWMParams();
			scoreView = getScoreDialogView();				
			showPopWindowHandler.sendEmptyMessage(SHOW_DIALOG);
		}else{
			showPopWindowHandler.sendEmptyMessage(CLOSE_DIALOG);
		}
	}
	    
	private WindowManager.LayoutParams getWMParams() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// TYPE_PHONE draws the overlay above other apps. FLAG_NOT_TOUCH_MODAL passes touches
		// outside the view to the windows behind it.
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.CENTER;
		return params;
	}
	
	private View getScoreDialogView(){
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.score_dialog_1, null);
		ImageView star_1 = (ImageView) view.findViewById(R.id.dialog_star_1);
		ImageView star_2 = (ImageView) view.findViewById(R.id.dialog_star_2);
		ImageView star_3 = (ImageView) view.findViewById(R.id.dialog_star_3);
		ImageView star_4 = (ImageView) view.findViewById(R.id.dialog_star_4);
		ImageView star_5 = (ImageView) view.findViewById(R.id.dialog_star_5);
		ImageView close = (ImageView) view.findViewById(R.id.socre_dialog_close);
		imgs = new ImageView[] { star_1, star_2, star_3, star_4, star_5 };  
		// The stored rating is text; for example "3" lights stars one to three before the user
		// picks a new value.
		setStar(Integer.parseInt(model.getStar()));			
		
		star_1.setOnClickListener(scoreListener);
		star_2.setOnClickListener(scoreListener);
		star_3.setOnClickListener(scoreListener);
		star_4.setOnClickListener(scoreListener);
		star_5.setOnClickListener(scoreListener);
		close.setOnClickListener(scoreListener);
		return view;		
	}
	
	private View.OnClickListener scoreListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_star_1:
				submit(1);
				break;
			case R.id.dialog_star_2:
				submit(2);
				break;
			case R.id.dialog_star_3:
				submit(3);
				break;
			case R.id.dialog_star_4:
				submit(4);
				break;
			case R.id.dialog_star_5:
				submit(5);
				break;
			case R.id.socre_dialog_close:
				showPopWindowHandler.sendEmptyMessage(CLOSE_DIALOG);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Records num as the current rating and lights the first num stars. For num = 2, i = 1 and 2
	 * get sele_star and i = 3 to 5 get nor_star. Values above 5 light all five, and zero or less
	 * lights none.
	 */
	private void setStar(int num) {
		starNum = num;
		for (int i = 1; i < 6; i++) {
			if (i <= num) {
				imgs[i - 1].setImageResource(R.drawable.sele_star);
			} else {
				imgs[i - 1].setImageResource(R.drawable.nor_star);
			}
		}
	}
	
	private void submit(int num){
		setStar(num);
		// The rating is saved locally before the network submit, so it is kept even if the server
		// call fails.
		DBUtil.updateScore(mContext, model.getId(), starNum+"", null);
		showPopWindowHandler.sendEmptyMessage(CLOSE_DIALOG);
		// The overlay is already closing; the server submit runs in the background afterwards.
		new SubmitScoreTask().execute();
	}
	
	private class SubmitScoreTask extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected Boolean doInBackground(Void... params) {
			// Sends the record's item id, type, name and number, plus this phone's number, IMEI
			// and IMSI and the chosen stars; the comment field is always empty.
			String url = getResources().getString(R.string.score_url);		
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("serialid", model.getItemID());
			map.put("phone", PhoneUtil.getPhoneNumber(mContext));
			map.put("type", model.getItemType());
			map.put("orgName", model.getName());		
			map.put("orgTel", model.getNumber());		
			map.put("comment", "");		
			map.put("star", starNum+"");
			map.put("imei", PhoneUtil.getImei(mContext));
			map.put("imsi", PhoneUtil.getImsi(mContext));
			try {
				String respone = HttpHelper.doRequestForString(mContext, url, HttpHelper.METHOD_POST, 
						map, true);
				if(!TextUtils.isEmpty(respone)){
					JSONObject json = new JSONObject(respone);					
					// Success only when the response is JSON whose success field reads as "true".
					// An empty body, a parse error or any other value returns false.
					if(json.has("success") && json.optString("success").equals("true")){
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the main thread, so the toast can be shown here.
			if(result){
				Toast.makeText(mContext, "提交成功！", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(mContext, "提交失败！", Toast.LENGTH_LONG).show();
			}
		}
	}

}
