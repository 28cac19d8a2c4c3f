/*
 * Shows a screen where a logged-in user can close their account. The screen inflates the
 * resignation layout into itself, and initView fills in a greeting with the user's nickname.
 * Pressing submit first asks for confirmation in a CustomDialog. Only the dialog's OK button calls
 * sendResign, which POSTs to the unregister endpoint. On a "true" result the session is removed
 * and a completion dialog offers a HOME button; otherwise an error dialog is shown. The progress
 * dialog is kept on the shared KChartMain instance so the response callback can dismiss it.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavivel.kchartapp.ui.CustomDialog;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.KChartAPIClient;
import com.quavivel.kchartapp.util.StyledProgressDialog;
import com.quavivel.kchartapp.util.UserManager;

public class KChartPersonalResign extends LinearLayout {
	private LayoutInflater inflater;
	private Button btn_back;
	private Button btn_submit;
	private TextView headerNickname;
	
	private Context mContext;
	private int RESULT_CODE;
	
	public KChartPersonalResign(Context context){
		super(context);
        mContext = context;
        inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this LinearLayout and
        // findViewById on this view can reach them.
        inflater.inflate(R.layout.layout_personalresign, this, true);
        headerNickname = (TextView) findViewById(R.id.header_nickname);
        setupButtons();
	}
	
	/**
	 * Must be called after construction, because the constructor leaves the header text unset;
	 * UserManager's static context is assigned before the nickname is read.
	 */
	public void initView() {
		UserManager.mContext = mContext;
		String nickname = UserManager.getUserNickname();
        headerNickname.setText("ようこそ、" + nickname + "さん");
	}
	
	private void setupButtons() {
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_submit = (Button)findViewById(R.id.btn_submit);
		btn_back.setOnClickListener(OnButtonClick);
		btn_submit.setOnClickListener(OnButtonClick);
    }
	
	/**
	 * A single listener serves both buttons and tells them apart by view id.
	 */
	View.OnClickListener OnButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				KChartMain.getInstance().changer.showPreviousView();
				break;
			case R.id.btn_submit:

				// Submit sends nothing by itself; the request goes out only from onOkClick below.
				CustomDialog dlg = new CustomDialog(mContext, "本当に退会しますか？", "退会する", "キャンセル");
				dlg.setDialogListener(onDialogClick);
				dlg.show();
				
				break;
			}
		}
	};
	
	CustomDialog.DialogClickListener onDialogClick = new CustomDialog.DialogClickListener() {

		@Override
		public void onOkClick() {
			sendResign();
		}

		@Override
		public void onCancelClick() {
		}
	};
	
	private void sendResign() {

		// Stored on the main instance rather than locally so the asynchronous handler can dismiss
		// the same dialog.
		KChartMain.getInstance().dlg = StyledProgressDialog.show(mContext, "", "");
		
        String url = "/api/v1/accounts/unregister";
        
        // The request carries no parameters of its own.
        RequestParams params = new RequestParams();
        
        KChartAPIClient.post(url, params, new AsyncHttpResponseHandler() {
        	@Override
			public void onSuccess(String json_string) {
        		
				try {

					// Dismisses only a dialog that exists and is still showing.
					if (KChartMain.getInstance().dlg != null && KChartMain.getInstance().dlg.isShowing()) {
						KChartMain.getInstance().dlg.dismiss();
					}
					
					// The literal is compared first, so a null status falls into the error branch
					// instead of throwing.
					String status = KChartAPIClient.getSuccess(json_string);
					
					if ("true".equals(status)) {
						UserManager.mContext = mContext;
						// The session is cleared before the dialog appears, so the user is already
						// logged out whether or not HOME is pressed.
						UserManager.removeSession();
						CustomDialog dlg = new CustomDialog(mContext, "退会手続き完了のお知らせを、登録されていたメールアドレス宛に送信しました。", "HOME", onHomeButtonClick);
						dlg.show();
					} else {
						CustomDialog dlg = new CustomDialog(mContext, "正常に完了できませんでした。すみませんが再度試してください。");
						dlg.show();
					}
				} catch (Exception e) {
					CommonUtil.showNetworkErrorDialog(json_string);
				}
        	}

			@Override
			public void onFailure(Throwable error, String json_string) {
				CommonUtil.showNetworkErrorDialog(json_string);
			}
        });
	}
	
	/**
	 * Handles HOME on the completion dialog by returning to the home screen.
	 */
	CustomDialog.OnHomeClickListener onHomeButtonClick = new CustomDialog.OnHomeClickListener() {

		@Override
		public void onHomeClick() {
			KChartMain.getInstance().gotoHome();
		}
	};
}
