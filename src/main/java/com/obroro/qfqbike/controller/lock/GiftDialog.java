/*
 * Shows a scratch-card dialog whose card text comes from the constructor, and reports the user's
 * choice through OnCustomDialogListener. The card's completion callback sets isComplete. The close
 * image dismisses the dialog and reports 2 at any time. The get image dismisses it and reports 1
 * only once the card is fully scratched; otherwise it shows a toast.
 */
package com.obroro.qfqbike.controller.lock;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obroro.qfqbike.R;
import com.obroro.qfqbike.widget.GuaGuaKa;

public class GiftDialog extends Dialog implements View.OnClickListener,GuaGuaKa.OnGuaGuaKaCompleteListener{
	private Context context;
	private OnCustomDialogListener customDialogListener;
	/**
	 * Set only by complete() and never reset, so a dialog instance that is shown again stays
	 * claimable.
	 */
	private boolean  isComplete=false;
	private GuaGuaKa mGuaGuaKa;
	private ImageView mIvClose;
	private ImageView mIvGet;
	private final String content;

	public GiftDialog(Context context, String content, OnCustomDialogListener dialogListener) {
		super(context, R.style.custom_dialog);
		this.context = context;
		this.customDialogListener = dialogListener;
		this.content= content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_dialog);
		initView();
	}

	/**
	 * Runs from onCreate after setContentView, so the views exist; the card text is set before the
	 * listeners are attached.
	 */
	private void initView() {
		
		mGuaGuaKa=(GuaGuaKa)findViewById(R.id.id_guaguaka);
		mIvClose=(ImageView) findViewById(R.id.iv_close);
		mIvGet=(ImageView) findViewById(R.id.iv_get);
		mGuaGuaKa.setText(content);
		mIvClose.setOnClickListener(this);
		mIvGet.setOnClickListener(this);
		//设置刮刮卡完成 回调事件的 监听
		mGuaGuaKa.setOnGuaGuaKaCompleteListener(this);
		
	}

	@Override
	public void complete() {
		
		isComplete=true;
	}


	@Override
	public void onClick(View view) {
		
		switch(view.getId()) {
		case R.id.iv_close:
			this.dismiss();
			customDialogListener.back(2);
			break;
		case R.id.iv_get:
			if(isComplete) {
				this.dismiss();
				customDialogListener.back(1);
			}else {
				Toast.makeText(context, "请刮完后再领取", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		
	}
	/**
	 * 自定义dialog listener
	 * 
	 */
	public interface OnCustomDialogListener {
		/**
		 * Receives 1 for a claim and 2 for a close, each called after the dialog is dismissed.
		 */
		public void back(int resultCode);
	}
}
