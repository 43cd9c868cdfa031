/*
 * Builds the app's custom dialogs from three layouts: a waiting dialog, a translucent waiting
 * dialog with only points, and a yes/no confirmation dialog. Each get method creates a new Dialog,
 * stores it in the shared dialog field and caches the views of its layout in fields. The setters
 * and starMoving therefore act on whichever layout was inflated last. setTitle, setMessage and the
 * button setters need getYesOrNoDialog or setYesOrNoView first, and starMoving needs a waiting
 * layout first; otherwise their view fields are null.
 */
package com.welnelio.esearch.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelio.esearch.R;

public class DialogUtil {
    
    private Dialog dialog;
    private View animatPart;
    private ImageView point_1, point_2;
    private Context mContext;
    private TextView title,msg,confirm,cancel;
    public DialogUtil(Context context) {
        mContext=context;
    }

    /**
     * Here a touch outside dismisses the dialog, whereas startLoadingDialog turns that off for its
     * points dialog.
     */
    public Dialog getYesOrNoDialog() {
        dialog=new Dialog(mContext, R.style.dialog);
        dialog.setContentView(getYesOrNoDialogView());
        
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
    
    public Dialog getWaitingDialog() {
        dialog=new Dialog(mContext, R.style.dialog);
        dialog.setContentView(getDialogView());
        
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
    
    public Dialog getWaitingPointDialog() {
        dialog=new Dialog(mContext, R.style.dialog_translucent);
        dialog.setContentView(getDialogPointView());
        
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
    
    /**
     * Replaces the content of the dialog this instance created last and refreshes animatPart and
     * the point fields; it fails if no get method has run yet.
     */
    public void setWaitingPointView(){
    	dialog.setContentView(getDialogPointView());
    }
    public void setYesOrNoView(){
    	dialog.setContentView(getYesOrNoDialogView());
    }
    
	/**
	 * Centres the motion on animatPart, using its window position plus half its layout width and
	 * height. With the view at (100, 400) and a fixed size of 60 by 20, the centre is (130, 410).
	 */
	public void starMoving() {
        int[] location = new int[2];
        animatPart.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        ViewGroup.LayoutParams para = animatPart.getLayoutParams();
        // When the layout uses MATCH_PARENT or WRAP_CONTENT, these hold those negative constants
        // rather than pixel sizes.
        int w = para.width;
        int h = para.height;
        x += w / 2;
        y += h / 2;
        System.out.println("w : " + w + "  h :" + h);
        // 动画出现的范围。
        // 第一点
        Animation AnimationLeToRight = new TranslateAnimation(x - 30, x + 30,
                y, y);
        AnimationLeToRight.setDuration(500);
        AnimationLeToRight
                .setInterpolator(new AccelerateDecelerateInterpolator());
        AnimationLeToRight.setRepeatCount(Animation.INFINITE);
        AnimationLeToRight.setRepeatMode(Animation.REVERSE);
        point_1.setAnimation(AnimationLeToRight);

        // 第二点
        Animation RightToLeAnimation = new TranslateAnimation(x + 30, x - 30,
                y, y);
        RightToLeAnimation.setDuration(500);
        RightToLeAnimation
                .setInterpolator(new AccelerateDecelerateInterpolator());
        RightToLeAnimation.setRepeatCount(Animation.INFINITE);
        RightToLeAnimation.setRepeatMode(Animation.REVERSE);
        point_2.setAnimation(RightToLeAnimation);
    }

    private View getDialogView() {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.loading_dialog, null);
        animatPart = view.findViewById(R.id.animat_part);
        point_1 = (ImageView) view.findViewById(R.id.point_1);
        point_2 = (ImageView) view.findViewById(R.id.point_2);
        return view;
    }
    private View getDialogPointView() {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.loading_dialog_only_point, null);
        animatPart = view.findViewById(R.id.animat_part);
        point_1 = (ImageView) view.findViewById(R.id.point_1);
        point_2 = (ImageView) view.findViewById(R.id.point_2);
        return view;
    }
    
    private View getYesOrNoDialogView() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.make_sure_dialog, null);
        title=(TextView)view.findViewById(R.id.dialog_title);
        msg=(TextView)view.findViewById(R.id.dialog_msg);
        confirm=(TextView)view.findViewById(R.id.dialog_confirm);
        cancel=(TextView)view.findViewById(R.id.dialog_cancel);
        return view;
    }

   
    
    /**
     * A null or empty text hides the title view instead of setting it.
     */
    public void setTitle(String txt) {
        if(!TextUtils.isEmpty(txt)){
        	title.setText(txt);
        }else{
        	title.setVisibility(View.GONE);
        }
        
    }
    
    public void setMessage(String txt){
    	if(!TextUtils.isEmpty(txt)){
        	msg.setText(txt);
        }else{
        	msg.setVisibility(View.GONE);
        }
    }
    
    /**
     * Sets the label and the click handler; the listener must dismiss the dialog itself, because
     * nothing here does.
     */
    public void setNegativeButton(String txt, View.OnClickListener listener){
    	cancel.setText(txt);
    	cancel.setOnClickListener(listener);
    }
    
    public void setPositiveButton(String txt,View.OnClickListener listener){
    	confirm.setText(txt);
    	confirm.setOnClickListener(listener);
    }

	/**
	 * Shows the points dialog while a task runs and returns it so the caller can dismiss it when
	 * the task is done; back and outside touch are disabled, so the task is cancelled only if the
	 * dialog is cancelled from code.
	 */
	@SuppressWarnings("rawtypes")
	public Dialog startLoadingDialog(final AsyncTask task) {
		// getWaitingPointDialog also stores this dialog in the field and caches its point views,
		// so starMoving animates this dialog's points.
		Dialog dialog = getWaitingPointDialog();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				if (task.getStatus() != AsyncTask.Status.FINISHED) {
					task.cancel(true);
				}
			}
		});
		dialog.show();
		starMoving();
		return dialog;

	}
}
