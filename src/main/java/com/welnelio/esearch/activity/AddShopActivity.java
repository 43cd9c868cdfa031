/*
 * Form for proposing a new shop: the user enters a name, address, phone, optional description and
 * number, picks a category through AddBusiCategoryActivity and a logo from the camera or the
 * gallery, then submits. Results from those pickers arrive in onActivityResult, which fills
 * mChannelId, mImgFile or mImgUri and records the image source in imgFrom. Submitting copies the
 * text fields into member strings on the UI thread and starts SubmitTask. Its background step
 * posts them, plus the image file when there is one, and its result turns the waiting dialog into
 * a success or retry prompt.
 */
package com.welnelio.esearch.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.esearch.R;
import com.welnelio.esearch.model.ChannelModel;
import com.welnelio.esearch.utils.DialogUtil;
import com.welnelio.esearch.utils.ImageUtil;
import com.welnelio.esearch.utils.StringUtil;
import com.welnelio.esearch.utils.data.SharedUtil;
import com.welnelio.esearch.utils.web.HttpParameters;
import com.welnelio.esearch.utils.web.HttpUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AddShopActivity extends BaseActivity {
	/**
	 * Request codes for startActivityForResult; the two image codes follow from this base, giving
	 * 1024 for the camera and 1025 for the gallery.
	 */
	private static final int CHOOSE_CATEGORY = 1023;
	private static final int PiC_FROM_CAMERA = CHOOSE_CATEGORY + 1;
	private static final int PiC_FROM_ALBUM = CHOOSE_CATEGORY + 2;
	
	private EditText mName;
	private RelativeLayout mCategoryPart;
	private TextView mCategory;
	private EditText mAdd;
	private EditText mPhone;
	private ImageView mImage;
	private LinearLayout mAlbumBtn;
	private LinearLayout mCameraBtn;
	private EditText mDesc;
	private EditText mNumber;
	private TextView mSubmit;
	
	private String mNameTxt;
	private String mAddTxt;
	private String mPhoneTxt;
	private String mChannelId;
	private ChannelModel mChannelModel;
	private String mChannelName;
	private String mDescTxt;
	private String mNumberTxt;
	
	private String mImgFile;
	private Uri mImgUri;
	
	private Dialog dialog; 
	private DialogUtil dialogUtil;
	
	private SubmitTask task;
	
	private int imgFrom;//1024：照相机   1025：相册
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_shop);
		
		initView();
	}
	
	private void initView() {
		initBackView();
		
		mName = (EditText)findViewById(R.id.name);
		mCategoryPart = (RelativeLayout)findViewById(R.id.category_part);
		mCategory = (TextView)findViewById(R.id.category);
		mAdd = (EditText)findViewById(R.id.address);
		mPhone = (EditText)findViewById(R.id.shop_number);
		mImage = (ImageView)findViewById(R.id.logo);
		mAlbumBtn = (LinearLayout)findViewById(R.id.logo_from_ablum);
		mCameraBtn = (LinearLayout)findViewById(R.id.logo_from_camera);
		mDesc = (EditText)findViewById(R.id.desc);
		mNumber = (EditText)findViewById(R.id.number);
		mSubmit = (TextView)findViewById(R.id.submit);
		
		mCategoryPart.setOnClickListener(this);
		mAlbumBtn.setOnClickListener(this);
		mCameraBtn.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.category_part:
			
			Intent intent = new Intent(mContext, AddBusiCategoryActivity.class);
			startActivityForResult(intent, CHOOSE_CATEGORY);
			
			break;
		case R.id.logo_from_camera:
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
			// The camera writes the photo to the file URI from getCameraStrImgPathUri, so the
			// result intent is not read for the image; the path is recovered from shared storage
			// instead.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraStrImgPathUri());
			cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(cameraIntent, PiC_FROM_CAMERA);
			
			break;
		case R.id.logo_from_ablum:
			// Below API 19 a generic image GET_CONTENT chooser is used; from 19 on, an ACTION_PICK
			// on the external images collection.
			if (Build.VERSION.SDK_INT < 19) {
				Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);  
				getAlbum.setType("image/*");  
				startActivityForResult(getAlbum, PiC_FROM_ALBUM);
			} else {
				Intent getAlbum = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(getAlbum, PiC_FROM_ALBUM);
			}
			
			break;
		case R.id.submit:
			// Required fields are checked in the order name, category, address, phone. The first
			// empty one shows a toast and stops the submit, and the check trims, so a name of only
			// spaces is rejected.
			mNameTxt = mName.getText().toString();
			if (TextUtils.isEmpty(mNameTxt.trim())) {
				Toast.makeText(mContext, "名称不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			
			if (TextUtils.isEmpty(mChannelId)) {
				Toast.makeText(mContext, "分类不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			
			mAddTxt = mAdd.getText().toString();
			if (TextUtils.isEmpty(mAddTxt.trim())) {
				Toast.makeText(mContext, "地址不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			
			mPhoneTxt = mPhone.getText().toString();
			if (TextUtils.isEmpty(mPhoneTxt.trim())) {
				Toast.makeText(mContext, "电话不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			
			// Description and number are optional and go out as typed.
			mDescTxt = mDesc.getText().toString();
			mNumberTxt = mNumber.getText().toString();
			
			new SubmitTask().execute();
			
			break;
			
		default:
			break;
		}
		// Runs for every click, including a failed validation, since break only leaves the switch.
		super.onClick(v);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == PiC_FROM_CAMERA) {
				imgFrom = PiC_FROM_CAMERA;
				
				// The photo path is read back from shared storage, where getCameraStrImgPathUri
				// put it before the camera opened.
				mImgFile = SharedUtil.getString(mContext, "imgFile");
				if (!TextUtils.isEmpty(mImgFile)) {
					try {
						mImage.setImageBitmap(ImageUtil.decodeBitmap(mImgFile));
					} catch (Exception e) {
						Toast.makeText(mContext, "操作失败！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, "操作失败！", Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == PiC_FROM_ALBUM) {
				imgFrom = PiC_FROM_ALBUM;
				
				if (data != null) {
                    Bitmap bm = null; 
                    // The URI is kept because the file path is only resolved from it at submit
                    // time, by getPath.
                    mImgUri = data.getData(); 
                    ContentResolver resolver = getContentResolver(); 
                    try { 
                        bm = MediaStore.Images.Media.getBitmap(resolver, mImgUri); 
                        mImage.setImageBitmap(bm);
                    } catch (FileNotFoundException e) { 
                        e.printStackTrace(); 
                    } catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == CHOOSE_CATEGORY) {
				if (data != null) {
					mChannelModel = (ChannelModel) data.getSerializableExtra("model");
	                
	                
	                mChannelId = mChannelModel.getId();
	                mChannelName = mChannelModel.getName();
	                mCategory.setText(mChannelName);
				} else {
					Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (resultCode != RESULT_CANCELED) {
			Toast.makeText(mContext, "操作失败" , Toast.LENGTH_SHORT).show();
		}
	}
	
	private Uri getCameraStrImgPathUri() {
		String strImgPath = Environment.getExternalStorageDirectory().toString() +"/DCIM/Camera/";
		// The name is the current time to the second, so two shots taken in the same second map to
		// the same file.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = sDateFormat.format(new Date());
		String fileName = date + ".jpg";// 照片命名
		
		File out = new File(strImgPath);
		if (!out.exists()) {
			out.mkdirs();
		}
		out = new File(strImgPath, fileName);
		strImgPath = strImgPath + fileName;// 该照片的绝对路径
		
		// Stored in shared storage so onActivityResult can read the path back under the same key.
		SharedUtil.setString(mContext, "imgFile", strImgPath);
		return Uri.fromFile(out);
	}
	
	private class SubmitTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The helper and dialog are created once and reused; on a retry the existing dialog is
			// switched back to its waiting view.
			if (dialogUtil == null) {
				dialogUtil = new DialogUtil(mContext);
			}

			if (dialog == null) {
				dialog = dialogUtil.getWaitingPointDialog();
			} else {
				dialogUtil.setWaitingPointView();
			}
			
			// Cancelling the dialog also cancels the task unless it has already finished, so a
			// pending upload's result is not shown.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					if(getStatus() != Status.FINISHED){
						cancel(true);			
					}
				}
			});
			dialog.show();
			dialogUtil.starMoving();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			String result = submit();
			System.out.println("result : " + result);
			
			// Success only when the response holds the exact text "success":"true". For example,
			// {"success":"true"} passes, while {"success":true} or a null result from a failed
			// request counts as failure.
			return !TextUtils.isEmpty(result) && result.contains("\"success\":\"true\"");
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			System.out.println("result : " + result);
			
			// The same dialog switches to a two-button prompt: success offers finishing or
			// clearing the form for another shop, and failure offers leaving or retrying.
			dialogUtil.setYesOrNoView();
			if (result) {
				dialogUtil.setTitle("上传成功");
				dialogUtil.setMessage("我们会尽快处理");
				dialogUtil.setNegativeButton("完成", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				dialogUtil.setPositiveButton("继续添加", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						clearInfo();
					}
				});
			} else {
				dialogUtil.setTitle("上传失败");
				dialogUtil.setMessage("是否继续上传");
				
				dialogUtil.setNegativeButton("退出", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				dialogUtil.setPositiveButton("继续上传", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A fresh SubmitTask is needed because an AsyncTask instance runs only
						// once; it resends the member strings captured at the last submit click.
						task = new SubmitTask();
						task.execute();
					}
				});
			}
		}

	}
	
	/**
	 * Resets the form for another shop: with mChannelId and imgFrom cleared, a category must be
	 * chosen again and no image is sent until one is picked.
	 */
	private void clearInfo() {
		mName.setText("");
		mCategory.setText("");
		mChannelId = null;
		imgFrom = 0;
		mAdd.setText("");
		mPhone.setText("");
		mDesc.setText("");
		mNumber.setText("");
		mImage.setImageResource(R.drawable.preview);
	}
	
	/**
	 * 提交服务端
	 */
	private String submit() {
		// Any exception is printed and null is returned, which doInBackground treats as failure.
		String result = null;
		try {
			HttpParameters p = new HttpParameters();
			// Values come from the member strings captured when submit was tapped, not from the
			// live text fields.
			p.add("orgName", StringUtil.checkNullString(mNameTxt));
			p.add("orgAddress", StringUtil.checkNullString(mAddTxt));
			p.add("orgTel", StringUtil.checkNullString(mPhoneTxt));
			p.add("typeId", StringUtil.checkNullString(mChannelId));
			p.add("orgDesc", mDescTxt);
			p.add("lxdh", mNumberTxt);
			p.add("ygbh", "");
			p.add("cityCode", StringUtil.checkNullString(mApp.getCityCode()));
			
			String imgPath = "";
			
			// imgFrom chooses the image source: the stored camera path, the gallery URI resolved
			// by getPath, or none when it is 0, after clearInfo or before any pick.
			if (imgFrom == PiC_FROM_CAMERA) {
				imgPath = mImgFile;
			} else if (imgFrom == PiC_FROM_ALBUM) {
				imgPath = getPath(mImgUri);
			}
			
			String url = getString(R.string.url_add_busi);
			
			if (!TextUtils.isEmpty(imgPath)) {
				System.out.println("imgPath : " + imgPath);
				File f = new File(imgPath);
				System.out.println("imgPath : " + f.exists());
			} else {
				System.out.println("imgPath : null");
			}
			
			// With a path, the overload taking the file path and the field name orgLogo is used;
			// otherwise only the parameters are posted.
			if (!TextUtils.isEmpty(imgPath)) {
				System.out.println("\u6709\u56fe\u7247\u90a3\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
				result = HttpUtil.openUrl(mContext, url, "POST", p, imgPath, "orgLogo");
				
			} else {
				result = HttpUtil.openUrl(mContext, url, "POST", p);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Resolves a content URI to a file path by reading the DATA column of the first result row;
	 * null when the provider gives none, and the shop is then sent without the picture.
	 */
	public String getPath(Uri uri) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, filePathColumn, null,
		null, null);
		if (cursor == null) {
			return null;
		}
		try {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			// The finally block closes the cursor on each return path, including these.
			if (!cursor.moveToFirst() || columnIndex < 0) {
				return null;
			}
			return cursor.getString(columnIndex);
		} finally {
			cursor.close();
		}
	}
}
