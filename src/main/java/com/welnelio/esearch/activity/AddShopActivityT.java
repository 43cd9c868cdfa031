/*
 * Collects a new shop's details, a required license photo, an optional logo and any number of
 * extra photos, then uploads them to the server in a fixed chain. Clicks go through onClick, which
 * either starts a camera or album pick via getPhoto or validates and submits the form. getPhoto
 * stores photoTarget before the pick starts, and onActivityResult hands the picked file to
 * showPic, which reads photoTarget to choose the license, logo or photo slot in picModel. On
 * submit, SubmitLogoTask posts the text fields and logo and stores the returned orgId.
 * SubmitLicenseTask then posts the license, and SubmitPicTask posts one photo per run until
 * picList is empty. The waiting dialog and dialogUtil are shared by all three tasks.
 */
package com.welnelio.esearch.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.esearch.R;
import com.welnelio.esearch.adapter.AddShopPicGridAdapter;
import com.welnelio.esearch.adapter.ViewPagerAdapter;
import com.welnelio.esearch.model.AddShopPicModel;
import com.welnelio.esearch.model.ChannelModel;
import com.welnelio.esearch.utils.DialogUtil;
import com.welnelio.esearch.utils.ImageUtil;
import com.welnelio.esearch.utils.StringUtil;
import com.welnelio.esearch.utils.data.SharedUtil;
import com.welnelio.esearch.utils.web.HttpParameters;
import com.welnelio.esearch.utils.web.HttpUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddShopActivityT extends BaseActivity {

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the camera, album and
	 * category results apart only by these values.
	 */
	private static final int PiC_FROM_CAMERA = 1024;
	private static final int PiC_FROM_ALBUM = 1025;
	private static final int CHOOSE_CATEGORY = 1023;
	/**
	 * Slot tags stored in photoTarget and passed to showPicDialog. They choose whether a picture
	 * fills the license slot, fills the logo slot or is added to the photo list.
	 */
	private static final int LICENSE_TAG = 102301;
	private static final int LOGO_TAG = 102302;
	private static final int PIC_TAG = 102303;
	/**
	 * Set by getPhoto before the camera or album opens and read when the result comes back,
	 * because the result carries only the request code and not the slot.
	 */
	private int photoTarget;
	/**
	 * Written only by setPicFromAlbum; holds the content URI that the album returned.
	 */
	private Uri mImgUri;
	/**
	 * Camera file path read back from SharedUtil under "imgFile", where getCameraStrImgPathUri
	 * wrote it before the camera opened.
	 */
	private String mImgFile;
	/**
	 * Null until showPic first stores a path, and set back to null by clearInfo; hasLicense and
	 * hasLogo check for null before reading it.
	 */
	private AddShopPicModel picModel;
	private DialogUtil dialogUtil;
	/**
	 * Waiting dialog created on the first submit and reused by later submits and retries; the
	 * upload tasks switch its view between waiting and yes/no.
	 */
	private Dialog dialog;
	private LayoutInflater inflater;
	/**
	 * The extra phone inputs, kept in the same order as their rows in numberView; null until the
	 * first row is added and again after clearInfo.
	 */
	private List<EditText> arrNumber;
	/**
	 * Id from the first upload's JSON response; the license and photo uploads pass it to
	 * HttpUtil.openUrl, so they must run after SubmitLogoTask succeeds.
	 */
	private String orgId;

	private ScrollView scroll;
	private EditText mName, mAdd, mPhone, mWeb, mDesc, mNumber;
	private TextView mCategory, mSubmit;
	private ImageView mAddAddress, mAddNumber, mLicenseImg, mLogoImg;
	private LinearLayout mLicenseAlbumBtn, mLicenseCameraBtn, mLogoAlbumBtn,
			mLogoCameraBtn, mPicAlbumBtn, mPicCameraBtn, numberView;
	private RelativeLayout mCategoryPart;
	private GridView picGrid;
	/**
	 * Text copied from the inputs on the UI thread during submit, so the background upload reads
	 * fixed strings rather than live views.
	 */
	private String mNameTxt, mChannelId, mChannelName, mAddTxt, mPhoneTxt;
	private String mWebTxt, mDescTxt, mNumberTxt;
	private ChannelModel mChannelModel;
	/**
	 * Paths of the extra photos. The same list object is given to picAdapter, so changes show in
	 * the grid after notifyDataSetChanged; the upload chain takes entries off the front with
	 * remove(0).
	 */
	private List<String> picList;
	private AddShopPicGridAdapter picAdapter;
	private List<View> viewList;
	private ViewPagerAdapter viewPagerAdapter;
	/**
	 * Records whether the latest picture came from the camera or the album; it is only written
	 * here.
	 */
	private int imgFrom;
	/**
	 * Index of the page now shown in the photo viewer; onPageSelected updates it, and the left,
	 * right and delete handlers read it.
	 */
	private int pagerCurrentId;
	/**
	 * Holds the photo upload now running; a new instance is created for each photo because an
	 * AsyncTask can only be executed once.
	 */
	private SubmitPicTask submitPicTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_shop_new);
		initView();
	}

	/**
	 * Finds the views and registers this activity as the click listener on every tappable control,
	 * so all taps reach the id switch in onClick.
	 */
	private void initView() {

		initBackView();

		scroll = (ScrollView) findViewById(R.id.add_shop_scrollview);

		mName = (EditText) findViewById(R.id.name);
		mCategoryPart = (RelativeLayout) findViewById(R.id.category_part);
		mCategory = (TextView) findViewById(R.id.category);

		mAdd = (EditText) findViewById(R.id.address);
		mPhone = (EditText) findViewById(R.id.shop_number);

		mWeb = (EditText) findViewById(R.id.web);

		mAddAddress = (ImageView) findViewById(R.id.add_shop_address);
		mAddNumber = (ImageView) findViewById(R.id.add_shop_number);

		mLicenseImg = (ImageView) findViewById(R.id.shop_license_img);
		mLicenseCameraBtn = (LinearLayout) findViewById(R.id.shop_license_from_camera);
		mLicenseAlbumBtn = (LinearLayout) findViewById(R.id.shop_license_from_ablum);

		mLogoImg = (ImageView) findViewById(R.id.shop_logo_img);
		mLogoCameraBtn = (LinearLayout) findViewById(R.id.shop_logo_from_camera);
		mLogoAlbumBtn = (LinearLayout) findViewById(R.id.shop_logo_from_ablum);

		picGrid = (GridView) findViewById(R.id.shop_pic_gridview);
		mPicCameraBtn = (LinearLayout) findViewById(R.id.shop_pic_from_camera);
		mPicAlbumBtn = (LinearLayout) findViewById(R.id.shop_pic_from_ablum);

		mDesc = (EditText) findViewById(R.id.desc);
		mNumber = (EditText) findViewById(R.id.number);

		mSubmit = (TextView) findViewById(R.id.submit);

		numberView = (LinearLayout) findViewById(R.id.add_shop_number_part);

		mCategoryPart.setOnClickListener(this);

		mAddAddress.setOnClickListener(this);
		mAddNumber.setOnClickListener(this);

		mLicenseAlbumBtn.setOnClickListener(this);
		mLicenseCameraBtn.setOnClickListener(this);

		mLogoAlbumBtn.setOnClickListener(this);
		mLogoCameraBtn.setOnClickListener(this);

		mPicCameraBtn.setOnClickListener(this);
		mPicAlbumBtn.setOnClickListener(this);

		mLicenseImg.setOnClickListener(this);
		mLogoImg.setOnClickListener(this);

		mSubmit.setOnClickListener(this);
	}

	/**
	 * Handles taps by view id. For submit, it checks name, category, address, phone and license in
	 * that order and stops at the first failure with a toast. Only when every check passes does it
	 * copy the optional fields and start the upload chain. All clicks then go on to
	 * BaseActivity.onClick.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.category_part:
			startActivityForResult(new Intent(mContext,
					AddBusiCategoryActivity.class), CHOOSE_CATEGORY);
			break;
		case R.id.add_shop_number:
			// A row is added only when the main phone and every existing extra row are filled;
			// otherwise canAddNumber focuses the first empty field.
			if(canAddNumber()){
				addNumberList();
			}
			break;
		case R.id.shop_license_img:
			// The viewer opens only when a license file exists on disk; the index argument matters
			// only for PIC_TAG.
			if(hasLicense()){
				showPicDialog(LICENSE_TAG,0);
			}
			break;
		case R.id.shop_license_from_camera:
			getPhoto(PiC_FROM_CAMERA, LICENSE_TAG);
			break;
		case R.id.shop_license_from_ablum:
			getPhoto(PiC_FROM_ALBUM, LICENSE_TAG);
			break;
		case R.id.shop_logo_img:
			if(hasLogo()){
				showPicDialog(LOGO_TAG,0);
			}
			break;
		case R.id.shop_logo_from_camera:
			getPhoto(PiC_FROM_CAMERA, LOGO_TAG);
			break;
		case R.id.shop_logo_from_ablum:
			getPhoto(PiC_FROM_ALBUM, LOGO_TAG);
			break;
		case R.id.shop_pic_from_camera:
			getPhoto(PiC_FROM_CAMERA, PIC_TAG);
			break;
		case R.id.shop_pic_from_ablum:
			getPhoto(PiC_FROM_ALBUM, PIC_TAG);
			break;
		case R.id.submit:
			mNameTxt = mName.getText().toString();
			// The trim is used only for the empty check; mNameTxt keeps the untrimmed text, and
			// that is what gets uploaded.
			if (TextUtils.isEmpty(mNameTxt.trim())) {
				mName.requestFocus();
				scroll.fullScroll(ScrollView.FOCUS_UP);
				Toast.makeText(mContext, "名称不能为空", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(mChannelId)) {
				scroll.fullScroll(ScrollView.FOCUS_UP);
				Toast.makeText(mContext, "分类不能为空", Toast.LENGTH_SHORT).show();
			} else if (!canSubmitAddress()) {
				scroll.fullScroll(ScrollView.FOCUS_UP);
				Toast.makeText(mContext, "地址不能为空", Toast.LENGTH_SHORT).show();
			} else if (!canSubmitNumber()) {
				scroll.fullScroll(ScrollView.FOCUS_UP);
				Toast.makeText(mContext, "电话不能为空", Toast.LENGTH_SHORT).show();
			} else if (!hasLicense()) {
				Toast.makeText(mContext, "营业执照不能为空", Toast.LENGTH_SHORT).show();
			} else {
				mWebTxt = mWeb.getText().toString();
				mDescTxt = mDesc.getText().toString();
				mNumberTxt = mNumber.getText().toString();
				new SubmitLogoTask().execute();
			}
			break;

		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * The slot has to be recorded before the picker starts, because onActivityResult only learns
	 * the source. A from value other than the two request codes records the slot and opens
	 * nothing.
	 */
	private void getPhoto(int from, int to) {
		photoTarget = to;
		if (from == PiC_FROM_CAMERA) {
			takePhoto();
		} else if (from == PiC_FROM_ALBUM) {
			pickPhoto();
		}

	}

	/**
	 * The camera writes its image to the file URI built by getCameraStrImgPathUri.
	 * setPicFromCamera then reads that path back from SharedUtil and never looks at the returned
	 * intent.
	 */
	private void takePhoto() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				getCameraStrImgPathUri());
		// 设置视频质量,0表示最低质量,1表示最高质量。
		cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(cameraIntent, PiC_FROM_CAMERA);

	}

	private void pickPhoto() {
		Intent getAlbum;
		// Below API 19 a GET_CONTENT chooser for images is used; from API 19 on, ACTION_PICK on
		// the external images store. Both report back with PiC_FROM_ALBUM.
		if (Build.VERSION.SDK_INT < 19) {
			getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
			getAlbum.setType("image/*");
			startActivityForResult(getAlbum, PiC_FROM_ALBUM);
		} else {
			getAlbum = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(getAlbum, PiC_FROM_ALBUM);
		}
	}

	/**
	 * Returns true only when the main phone is filled and no extra row is blank. For example, with
	 * main "123" and rows "456" and "", the second row gets focus and the result is false.
	 */
	private boolean canAddNumber() {
		boolean result = false;
		if(TextUtils.isEmpty(mPhone.getText().toString().trim())){
			mPhone.requestFocus();
		}else{
			if (arrNumber != null && arrNumber.size() > 0) {
				for (EditText edit : arrNumber) {
					if (TextUtils.isEmpty(edit.getText().toString().trim())) {
						edit.requestFocus();
						return result;
					}
				}
			}
			result = true;
		}
		return result;
	}
	
	/**
	 * Inflates one number row with a numeric keyboard. The delete button captures this row's view
	 * and input, so it removes exactly this pair from both numberView and arrNumber and keeps the
	 * two in step.
	 */
	private void addNumberList() {
		if (arrNumber == null) {
			arrNumber = new ArrayList<EditText>();
		}
		if (inflater == null) {
			inflater = LayoutInflater.from(mContext);
		}
		final View view = inflater.inflate(R.layout.add_shop_add_and_num_item_view,
				null);
		final EditText numInput = (EditText) view.findViewById(R.id.add_shop_txt);
		
		numInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		numInput.requestFocus();
		ImageView addDelete = (ImageView) view.findViewById(R.id.add_shop_delete);
		numberView.addView(view);
		arrNumber.add(numInput);
		
		addDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				arrNumber.remove(numInput);
				numberView.removeView(view);
			}
		});
	}

	/**
	 * Also stores the trimmed address in mAddTxt, which is the value sent by submitWithLogo.
	 */
	private boolean canSubmitAddress() {
		boolean result = false;
		mAddTxt = mAdd.getText().toString().trim();
		if (!TextUtils.isEmpty(mAddTxt)) {
			result = true;
		} else {
			mAdd.requestFocus();
		}
		return result;
	}

	/**
	 * Passes when the main phone or any extra row has non-blank text. With an empty main phone and
	 * rows "" and "5551" it returns true at the second row. If nothing is filled, the main phone
	 * gets focus.
	 */
	private boolean canSubmitNumber() {
		boolean result = false;
		mPhoneTxt = mPhone.getText().toString().trim();
		if (!TextUtils.isEmpty(mPhoneTxt)) {
			result = true;
		} else {
			if (arrNumber != null && arrNumber.size() > 0) {
				for (EditText edit : arrNumber) {
					if (!TextUtils.isEmpty(edit.getText().toString().trim())) {
						return true;
					}
				}
			}
			mPhone.requestFocus();
		}
		return result;
	}

	/**
	 * Expects getCameraStrImgPathUri to have stored the path; if the stored value is empty, a
	 * failure toast is shown instead.
	 */
	private void setPicFromCamera() {
		imgFrom = PiC_FROM_CAMERA;
		mImgFile = SharedUtil.getString(mContext, "imgFile");
		if (!TextUtils.isEmpty(mImgFile)) {
			showPic(mImgFile);
		} else {
			Toast.makeText(mContext, "操作失败！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Turns the returned content URI into a file path with StringUtil.getPathOfUri. A missing
	 * intent and a path that cannot be resolved both end in a failure toast.
	 */
	private void setPicFromAlbum(Intent data) {
		imgFrom = PiC_FROM_ALBUM;
		if (data != null) {
			mImgUri = data.getData();
			String path = StringUtil.getPathOfUri(mContext, mImgUri);
			if (path != null) {
				showPic(path);
			} else {
				Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Creates picModel on first use, then sends the path to the slot in photoTarget: license and
	 * logo replace their single path and preview, and photos are added to the grid.
	 */
	private void showPic(String path) {
		if (picModel == null) {
			picModel = new AddShopPicModel();
		}
		if (photoTarget == LICENSE_TAG) {
			picModel.setLicensePath(path);
			mLicenseImg.setImageBitmap(ImageUtil.decodeBitmap(path));
		} else if (photoTarget == LOGO_TAG) {
			picModel.setLogoPath(path);
			mLogoImg.setImageBitmap(ImageUtil.decodeBitmap(path));
		} else if (photoTarget == PIC_TAG) {
			setPicGridView(path);
		}
	}

	/**
	 * The adapter is created once, around picList itself, so later additions need only
	 * notifyDataSetChanged. picModel is non-null here because showPic creates it before calling
	 * this method.
	 */
	private void setPicGridView(String path) {
		if (picList == null) {
			picList = new ArrayList<String>();
		}
		picList.add(path);
		picModel.setPicPaths(picList);
		if (picAdapter == null) {
			picAdapter = new AddShopPicGridAdapter(mContext, picList);
			picGrid.setAdapter(picAdapter);
		} else {
			picAdapter.notifyDataSetChanged();
		}

		/** 解决scrollview嵌套gridview滑动时异常的解决方法 */
		picGrid.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On move events the outer ScrollView is told not to intercept, so the grid keeps
				// the drag; returning false lets the grid handle the event as usual.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					scroll.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
		picGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				showPicDialog(PIC_TAG, position);
			}

		});
	}

	/**
	 * The license counts as present only when a path is stored and the file exists; after the
	 * viewer's delete sets the path to null, this returns false again.
	 */
	private boolean hasLicense() {
		return (picModel != null)
				&& (!TextUtils.isEmpty(picModel.getLicensePath()))
				&& (new File(picModel.getLicensePath()).exists());
	}

	private boolean hasLogo() {
		return (picModel != null) && (!TextUtils.isEmpty(picModel.getLogoPath()))
				&& (new File(picModel.getLogoPath()).exists());
	}

	/**
	 * Opens a cancelable viewer for one picture. License and logo show a single image with the
	 * arrows and position hidden. Photos get one page per path in picList, so opening index 2 of 5
	 * shows "3" and "5"; a path whose file is gone shows the preview drawable.
	 */
	private void showPicDialog(final int photoTag, final int index) {
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.show_pic_dialog,
				null);
		ImageView close = (ImageView) view.findViewById(R.id.show_pic_dialog_back);
		LinearLayout positionPart = (LinearLayout) view
				.findViewById(R.id.pic_position_part);
		final TextView position = (TextView) view.findViewById(R.id.pic_position);
		final TextView total = (TextView) view.findViewById(R.id.pic_total);
		TextView title = (TextView)
		view.findViewById(R.id.add_show_pic_dialog_pic_title);
		ImageView delete = (ImageView)
		view.findViewById(R.id.show_pic_dialog_delete);
		ImageView img = (ImageView) view.findViewById(R.id.add_show_pic_dialog_img);
		final ImageView left = (ImageView)
		view.findViewById(R.id.add_show_pic_dialog_left);
		final ImageView right = (ImageView)
		view.findViewById(R.id.add_show_pic_dialog_right);
		final ViewPager pager = (ViewPager)
		view.findViewById(R.id.add_show_pic_dialog_view_pager);
		
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();

		
		if(photoTag == LICENSE_TAG || photoTag == LOGO_TAG){
			positionPart.setVisibility(View.GONE);
			left.setVisibility(View.GONE);
			right.setVisibility(View.GONE);
			if(photoTag == LICENSE_TAG){
				title.setText("营业执照");
				Bitmap bm = BitmapFactory.decodeFile(picModel.getLicensePath());
				img.setImageBitmap(bm);
			}else{
				title.setText("商户Logo");
				Bitmap bm = BitmapFactory.decodeFile(picModel.getLogoPath());
				img.setImageBitmap(bm);
			}
		}else if(photoTag == PIC_TAG){
			positionPart.setVisibility(View.VISIBLE);
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE);
			position.setText((index+1)+"");
			total.setText(picList.size()+"");
			
			viewList = new ArrayList<View>();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			
			for(int i = 0;i < picList.size();i++){
				ImageView image = (ImageView) inflater.inflate(R.layout.fit_center_imageview, null);
				String path = picList.get(i);
				if (!TextUtils.isEmpty(path)
						&& new File(path).exists()) {
					image.setImageBitmap(BitmapFactory.decodeFile(path));
				} else {
					image.setImageResource(R.drawable.preview);
				}
				viewList.add(image);
			}
			viewPagerAdapter = new ViewPagerAdapter(viewList);
			pager.setAdapter(viewPagerAdapter);
			pager.setOnPageChangeListener(new PicViewPagerListner(position));
			// the listener is not called when the first page is already selected
			pagerCurrentId = index;
			pager.setCurrentItem(index);
			
			left.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stops at the first page; on page 0 lastId is -1 and nothing happens.
					int lastId = pagerCurrentId - 1;
					if(lastId >= 0){
						pager.setCurrentItem(lastId);
					}
				}
			});
			
			right.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int nextId = pagerCurrentId + 1;
					// Stops at the last page; with 5 pages, nextId 5 is beyond index 4 and is
					// ignored.
					if(nextId <= viewList.size()-1){
						pager.setCurrentItem(nextId);
					}
				}
			});
		}
		
		
		close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// License and logo deletes clear the stored path and preview, then close. A photo delete
		// removes the current entry from viewList and from picList, which also feeds the grid,
		// then updates the labels. With 3 photos on page 1, the total becomes 2, and removing the
		// last photo closes the viewer.
		delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(photoTag == LICENSE_TAG){
					picModel.setLicensePath(null);
					mLicenseImg.setImageResource(R.drawable.preview);
					dialog.dismiss();
				}else if(photoTag == LOGO_TAG){
					picModel.setLogoPath(null);
					mLogoImg.setImageResource(R.drawable.preview);
					dialog.dismiss();
				}else if(photoTag == PIC_TAG){
					viewList.remove(pagerCurrentId);
					picList.remove(pagerCurrentId);
					if(picList.size() > 0){
						total.setText(picList.size()+"");
						viewPagerAdapter.notifyDataSetChanged();
						position.setText((pager.getCurrentItem()+1)+"");
					}else{
						dialog.dismiss();
					}
					picAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * RESULT_OK is routed by request code; RESULT_CANCELED is silent, and any other result code
	 * shows a failure toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == PiC_FROM_CAMERA) {
				setPicFromCamera();
			} else if (requestCode == PiC_FROM_ALBUM) {
				setPicFromAlbum(data);
			} else if (requestCode == CHOOSE_CATEGORY) {
				if (data != null) {
					mChannelModel = (ChannelModel) data
							.getSerializableExtra("model");
					mChannelId = mChannelModel.getId();
					mChannelName = mChannelModel.getName();
					mCategory.setText(mChannelName);
				} else {
					Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (resultCode != Activity.RESULT_CANCELED) {
			Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a file under DCIM/Camera on external storage, named from the current time as
	 * yyyyMMddHHmmss plus ".jpg", and creates the folder if it is missing. The full path is saved
	 * in SharedUtil so setPicFromCamera can find the photo later.
	 */
	private Uri getCameraStrImgPathUri() {
		String strImgPath = Environment.getExternalStorageDirectory()
				.toString() + "/DCIM/Camera/";
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		String fileName = df.format(date) + ".jpg";

		File dir = new File(strImgPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(strImgPath, fileName);
		strImgPath = strImgPath + fileName;
		SharedUtil.setString(mContext, "imgFile", strImgPath);
		return Uri.fromFile(file);
	}


	/**
	 * Resets the form after a successful upload when the user chooses to add another shop.
	 * picModel and mChannelId become null, so a new license and category are needed before the
	 * next submit.
	 */
	private void clearInfo() {
		mName.setText("");
		mNameTxt = null;
		mCategory.setText("");
		mChannelId = null;
		mAdd.setText("");
		mAddTxt = null;
		mWeb.setText("");
		mWebTxt = null;
		mDesc.setText("");
		mDescTxt = null;
		mNumber.setText("");
		mNumberTxt = null;
		numberView.removeAllViews();
		arrNumber = null;
		mPhone.setText("");
		mPhoneTxt = null;
		mLicenseImg.setImageResource(R.drawable.preview);
		mLogoImg.setImageResource(R.drawable.preview);
		if(picAdapter!=null){
			picAdapter.clearDatas();
		}
		picModel = null;
		scroll.fullScroll(ScrollView.FOCUS_UP);
	}
	
	/**
	 * First step of the upload chain: posts the text fields and optional logo and, on success,
	 * starts SubmitLicenseTask.
	 */
	private class SubmitLogoTask extends AsyncTask<Void, Void, Boolean>{

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// On a retry the same dialog is reused and switched back from the yes/no view to the
			// waiting view.
			if (dialogUtil == null) {
				dialogUtil = new DialogUtil(mContext);
			}
			if (dialog == null) {
				dialog = dialogUtil.getWaitingPointDialog();
			} else {
				dialogUtil.setWaitingPointView();
			}
			// Cancelling the waiting dialog also cancels this task if it has not finished.
			dialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					if (getStatus() != SubmitLogoTask.Status.FINISHED) {
						cancel(true);
					}
				}
			});
			
			dialog.show();
			dialogUtil.starMoving();
			
		}
		
		/**
		 * Succeeds only when the response parses as JSON with "success" true; it then stores "id"
		 * in orgId. An empty response or a parse error returns false.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			String result = submitWithLogo();
			System.out.println("result  Logo : " + result);
			if(!TextUtils.isEmpty(result)){
				try {
					JSONObject json = new JSONObject(result);
					if(json.optBoolean("success")){
						orgId = json.optString("id");
						System.out.println("orgId : "+orgId);
						return true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
		
		
		/**
		 * Success moves on to the license upload. Failure turns the dialog into an exit/retry
		 * prompt, and retry starts a new task because this one cannot run again.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			System.out.println("result11111111111111 : " + result);
			if(result){
				new SubmitLicenseTask().execute();
			}else{
				dialogUtil.setYesOrNoView();
				dialogUtil.setTitle("上传失败");
				dialogUtil.setMessage("是否再试一次");
				dialogUtil.setNegativeButton("退出", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				dialogUtil.setPositiveButton("再试一次", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new SubmitLogoTask().execute();
					}
				});
			}
			
		}
		
	}
	
	private class SubmitLicenseTask extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		
		/**
		 * The response counts as success when it contains the text "true" anywhere.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			String result = submitWithLicense();
			System.out.println("result  License : " + result);
			if(!TextUtils.isEmpty(result)){
				return result.contains("true");
			}
			return false;
		}
		
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			System.out.println("result222222222 : " + result);
			// If photos remain, the first is removed from picList and uploaded. Otherwise the
			// success prompt offers to finish or to clear the form for another shop.
			if(result){
				if(picList != null && picList.size() > 0){
					String path = picList.remove(0);
					// an AsyncTask can run only once
					submitPicTask = new SubmitPicTask();
					submitPicTask.execute(path);
				}else{
					dialogUtil.setYesOrNoView();
					dialogUtil.setTitle("上传成功");
					dialogUtil.setMessage("我们会尽快处理");
					dialogUtil.setNegativeButton("完成", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							finish();
						}
					});
					dialogUtil.setPositiveButton("继续添加", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							clearInfo();
						}
					});
				}
			}else{
				dialogUtil.setYesOrNoView();
				dialogUtil.setTitle("上传失败");
				dialogUtil.setMessage("是否再试一次");
				dialogUtil.setNegativeButton("退出", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				// Retry starts again from SubmitLogoTask, so the shop fields are posted again and
				// a new orgId is read.
				dialogUtil.setPositiveButton("再试一次", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new SubmitLogoTask().execute();
					}
				});
			}
			
		}
		
	}
	
	/**
	 * Uploads one photo per run. The path is kept in a field so that a retry can resend the same
	 * file after it has been removed from picList.
	 */
	private class SubmitPicTask extends AsyncTask<String, Void, Boolean>{
		private String path;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		
		/**
		 * The response counts as success when it contains the text "org".
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			path = params[0];
			String result = submitPics(path);
			System.out.println("result   pics ： " + result);
			if(!TextUtils.isEmpty(result)){
				return result.contains("org");
			}
			return false;
		}
		
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			System.out.println("result : " + result);
			// Each success takes the next path off picList. With photos A, B and C, the license
			// step starts A, A starts B, B starts C, and C finds the list empty and shows the
			// success prompt.
			if(result){
				if(picList != null && picList.size() > 0){
					String path = picList.remove(0);
					submitPicTask = new SubmitPicTask();
					submitPicTask.execute(path);
				}else{
					dialogUtil.setYesOrNoView();
					dialogUtil.setTitle("上传成功");
					dialogUtil.setMessage("我们会尽快处理");
					dialogUtil.setNegativeButton("完成", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							finish();
						}
					});
					dialogUtil.setPositiveButton("继续添加", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							clearInfo();
						}
					});
					
				}
			}else{
				dialogUtil.setYesOrNoView();
				dialogUtil.setTitle("上传失败");
				dialogUtil.setMessage("是否再试一次");
				dialogUtil.setNegativeButton("退出", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				dialogUtil.setPositiveButton("再试一次", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// the failed task has already run and cannot be executed again
						submitPicTask = new SubmitPicTask();
						submitPicTask.execute(path);
					}
				});
			}
			
		}
		
	}
	
	/**
	 * Most fields go through StringUtil.checkNullString, but orgDesc and lxdh are sent as they
	 * are, and ygbh is always an empty string. The logo is attached under "orgLogo" only when a
	 * logo path is set. Any exception is printed and null is returned, which the task treats as
	 * failure.
	 */
	private String submitWithLogo(){
		String result = null;
		try {
			HttpParameters p = new HttpParameters();
			p.add("orgName", StringUtil.checkNullString(mNameTxt));
			p.add("orgAddress", StringUtil.checkNullString(mAddTxt));
			p.add("orgTel", StringUtil.checkNullString(getNumberString()));
			p.add("orgWeb", StringUtil.checkNullString(mWebTxt));
			p.add("typeId", StringUtil.checkNullString(mChannelId));
			p.add("orgDesc", mDescTxt);
			p.add("lxdh", mNumberTxt);
			p.add("ygbh", "");
			p.add("cityCode", StringUtil.checkNullString(mApp.getCityCode()));

			String url = mContext.getString(R.string.url_add_busi);
			if(!TextUtils.isEmpty(picModel.getLogoPath())){
				result = HttpUtil.openUrl(mContext, url, "POST", p,
						picModel.getLogoPath(),"orgLogo");
			}else{
				// 第一次上传商户信息（空图片）
				result = HttpUtil.openUrl(mContext, url, "POST", p);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Posts the license file with orgId, so it depends on SubmitLogoTask having stored that id
	 * first.
	 */
	private String submitWithLicense(){
		String result = null;
		try {
			// 第二次上传营业执照
			String url = getString(R.string.url_add_busi_license);
			result = HttpUtil.openUrl(mContext, url, "POST", null,
					picModel.getLicensePath(), orgId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Posts one photo file with orgId; exceptions give null, which SubmitPicTask treats as
	 * failure.
	 */
	private String submitPics(String path){
		String result = null;
		try {
			String url = mContext.getString(R.string.url_upload_pic);
			result = HttpUtil.openUrl(mContext, url, "POST", null,
					path, orgId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取相关电话的字符串组合，以;分开
	 */
	private String getNumberString(){
		// The main phone is trimmed but extra rows are not, and empty rows are skipped. Main "123"
		// with rows "456" and "" gives "123;456"; an empty main with row "456" gives ";456".
		String phone = mPhone.getText().toString().trim();
		StringBuffer numStr = new StringBuffer();
		numStr.append(phone); 
		if(arrNumber != null && arrNumber.size() > 0){
			for(EditText edit : arrNumber){
				String str = edit.getText().toString();
				if(!TextUtils.isEmpty(str)){
					numStr.append(";").append(str);
				}
			}
		}
		return numStr.toString();
	}
	
	
	/**
	 * Keeps the viewer's position label and pagerCurrentId in step with the page shown; the scroll
	 * callbacks do nothing.
	 */
	private class PicViewPagerListner implements OnPageChangeListener{

    	private TextView position;
    	
    	public PicViewPagerListner(TextView position){
    		this.position = position;
    	}
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			System.out.println("arg0 : " + arg0);
			// The arrow and delete handlers in showPicDialog read this value, so it has to follow
			// every page change, whether from a swipe or from setCurrentItem.
			pagerCurrentId = arg0;
			position.setText((pagerCurrentId + 1) + "");
		}
    	
    }
	

}
