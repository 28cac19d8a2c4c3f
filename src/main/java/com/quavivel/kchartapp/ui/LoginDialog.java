/*
 * Runs a full-screen login form that checks the email and password locally, then posts them with a
 * device identifier to the login API while a progress dialog is shown. checkLoginInput stores its
 * verdict in RESULT_CODE, and onClick reads it right afterwards to choose between sending and
 * showing an error. A successful response stores the session key, name and nickname in
 * UserManager, updates the main screen's login button and state, and shows a "HOME" CustomDialog
 * whose listener navigates home. A failed request or an exception while handling the response
 * shows a network error dialog. Touching a field pads the root by 300 at the bottom, and hiding
 * the keyboard removes that padding again.
 */
package com.quavivel.kchartapp.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavivel.kchartapp.KChartMain;
import com.quavivel.kchartapp.R;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.KChartAPIClient;
import com.quavivel.kchartapp.util.StyledProgressDialog;
import com.quavivel.kchartapp.util.UserManager;

public class LoginDialog extends Dialog implements View.OnClickListener, CustomDialog.OnErrorClickListener, View.OnKeyListener, View.OnTouchListener {

	private EditText edit_login_id;
	private EditText edit_login_pwd;
	private LinearLayout logindialog_root;
	private InputMethodManager imm;

	/**
	 * These codes double as indexes into LOGIN_ERRORS: E_LOGIN shows element 1 and E_NTWORK
	 * element 2, so that array needs at least three entries.
	 */
	private final int SUCCESS = 0;
	private final int E_LOGIN = 1;
	private final int E_NTWORK = 2;

	/**
	 * Written by checkLoginInput and read by onClick on the same click.
	 */
	private int RESULT_CODE = 0;

	private Context mContext;

	public LoginDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_login_dialog);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		// imm must be set here, because each hideKeyBoard call dereferences it.
		imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

		Button submit = (Button) findViewById(R.id.btn_submit);
		submit.setOnClickListener(this);

		logindialog_root = (LinearLayout)findViewById(R.id.logindialog_root);

		edit_login_id = (EditText)findViewById(R.id.edit_login_id);
		edit_login_pwd = (EditText)findViewById(R.id.edit_login_pwd);
		edit_login_id.setOnKeyListener(this);
		edit_login_pwd.setOnKeyListener(this);
		edit_login_id.setOnTouchListener(this);
		edit_login_pwd.setOnTouchListener(this);
	}

	@Override
	public void onBackPressed() {
		dismiss();
	}

	@Override
	public void onClick(View v) {
		hideKeyBoard();

		// Must run before the switch, since it resets RESULT_CODE and then sets it from the
		// current field contents.
		checkLoginInput();

		switch (v.getId()) {
		case R.id.btn_submit:
			switch(RESULT_CODE){
			case SUCCESS:
				sendLogin();
				break;
			case E_LOGIN:
				// The form is closed, and the error dialog is attached to the main activity
				// instance rather than to this dialog's context.
				dismiss();

				CustomDialog dlg = new CustomDialog(KChartMain.getInstance(), E_LOGIN , R.array.LOGIN_ERRORS, "閉じる" , this);
				dlg.show();
				break;			
			case E_NTWORK:
				dismiss();

				CustomDialog dlg1 = new CustomDialog(KChartMain.getInstance(), E_NTWORK , R.array.LOGIN_ERRORS, "閉じる" , this);
				dlg1.show();
				break;			
			}
		}
	}

	public void checkLoginInput()
	{
		// Resetting first keeps a failure from an earlier click from sticking once the input is
		// corrected.
		RESULT_CODE = 0;

		String email    = edit_login_id.getText().toString();
		String password = edit_login_pwd.getText().toString();

		// Failing either check is enough; for example, a valid email with an invalid password
		// still gives E_LOGIN.
		if ( (!CommonUtil.isValidEmail(email)) || (!CommonUtil.isValidPwd(password)) )
			RESULT_CODE = E_LOGIN;	
	}

	/**
	 * Both callbacks are empty, so the error dialog's button only closes that dialog.
	 */
	@Override
	public void onSuccessClick() {
	}

	@Override
	public void onErrorClick() {
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent evt) {
		// Only the release of Enter is consumed, to hide the keyboard; all other key events return
		// false and reach the EditText normally.
		if (evt.getAction()==KeyEvent.ACTION_UP
				&& keyCode==KeyEvent.KEYCODE_ENTER) {
			hideKeyBoard(v);
			return true;
		}
		return false;
	}

	protected void hideKeyBoard() {
		hideKeyBoard(edit_login_id);
		hideKeyBoard(edit_login_pwd);
	}

	protected void hideKeyBoard(View v) {
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// Clearing focus and resetting the padding undo what onTouch added.
		v.clearFocus();
		logindialog_root.setPadding(0, 0, 0, 0);
	}

	// Leave room below the inputs for the soft keyboard
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		logindialog_root.setPadding(0, 0, 0, 300);
		// Returning false lets the EditText still handle the touch itself, for focus and cursor
		// placement.
		return false;
	}

	public void sendLogin()
	{
		// The form closes before the request, but its fields are still read below, because
		// dismissing does not clear the views.
		dismiss();

		// The progress dialog is kept on the main activity so the response callback can find it
		// and close it.
		KChartMain.getInstance().dlg = StyledProgressDialog.show(mContext, "", "");

		RequestParams params = new RequestParams();

		String email    = edit_login_id.getText().toString();
		String password = edit_login_pwd.getText().toString();

		params.put("email",email);
		params.put("password",password);
		params.put("identifier", CommonUtil.getIdentifier(mContext));

		KChartAPIClient.post("/api/v1/accounts/login", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String json_string) {
				final String success_msg = mContext.getResources().getString(R.string.LOGIN_SUCCESS);

				CustomDialog dlg;
				try {
					// The progress dialog is closed only if it exists and is still showing.
					if (KChartMain.getInstance().dlg != null)
					{
						if (KChartMain.getInstance().dlg.isShowing())
							KChartMain.getInstance().dlg.dismiss();
					}

					// Only the exact string "false" counts as a rejected login; any other value
					// takes the success branch.
					if ("false".equals(KChartAPIClient.getSuccess(json_string)))
					{
						dlg = new CustomDialog(mContext, "正常に完了できません。\n再度試してください。");
						dlg.show();
					}
					else
					{
						// If any step below throws, the remaining steps are skipped and the error
						// dialog is shown instead of the success one.
						UserManager.setSessionKey(KChartAPIClient.getSessionKey(json_string));
						UserManager.setUserName(KChartAPIClient.getUserName(json_string));
						UserManager.setUserNickname(KChartAPIClient.getUserNickname(json_string));
						
						KChartMain.getInstance().btn_login.setImageResource(R.drawable.btn_navi_mypage);
						KChartMain.getInstance().updateUserState();

						// The "HOME" label is the one CustomDialog checks before calling
						// onHomeClick, and passing a listener also stops the back key from closing
						// the dialog.
						dlg = new CustomDialog(mContext, success_msg, "HOME", onHomeClick);
						dlg.show();
					}

				} catch (Exception e) {
					// The raw response body is passed along even though the failure happened while
					// handling it.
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
	 * Passed to the success dialog; the dialog invokes it when its "HOME" button is pressed.
	 */
	CustomDialog.OnHomeClickListener onHomeClick = new CustomDialog.OnHomeClickListener() {
		@Override
		public void onHomeClick() {
			KChartMain.getInstance().gotoHome();
		}
	};
}
