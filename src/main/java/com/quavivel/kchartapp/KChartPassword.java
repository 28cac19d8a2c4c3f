/*
 * Requests a password reset for the stored user. initView sends a logged-out user back to the
 * previous view and opens a LoginDialog. The send button posts the stored username to
 * /api/v1/accounts/reset_password behind a progress dialog kept on KChartMain. A true success
 * value opens a CustomDialog, and its HOME button calls back into onHomeClick here.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavivel.kchartapp.ui.CustomDialog;
import com.quavivel.kchartapp.ui.LoginDialog;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.KChartAPIClient;
import com.quavivel.kchartapp.util.StyledProgressDialog;
import com.quavivel.kchartapp.util.UserManager;

public class KChartPassword extends LinearLayout implements CustomDialog.OnHomeClickListener,
        CustomDialog.DialogClickListener {
    private Context mContext;
    private KChartMain main;
    private LayoutInflater inflater;

    private Button btn_back;
    private Button btn_send;

    public KChartPassword(Context context) {
        super(context);
        mContext = context;
        // Cached once; every button action and dialog below goes through this shared main
        // instance.
        main = KChartMain.getInstance();

        inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_password, this, true);

        setupButtons();

    }

    private void setupButtons() {
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_back = (Button) findViewById(R.id.btn_back);

        btn_send.setOnClickListener(OnButtonClick);
        btn_back.setOnClickListener(OnButtonClick);
    }

    /**
     * When the user is logged out, updateUserState runs first, then this screen is popped and the
     * login dialog is shown over the previous view.
     */
    public void initView() {
        if (!UserManager.isLoggedIn()) {

            main.updateUserState();
            main.changer.showPreviousView();
            LoginDialog dlg = new LoginDialog(main);
            dlg.show();
        }
    }

    private OnClickListener OnButtonClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back: {
                    main.changer.showPreviousView();
                    break;
                }
                case R.id.btn_send: {
                    sendRequest();
                    break;
                }

            }
        }
    };

    /**
     * The result dialog's HOME button lands here and returns the app to its home view.
     */
    @Override
    public void onHomeClick() {
        main.gotoHome();
    }

    @Override
    public void onOkClick() {

    }

    @Override
    public void onCancelClick() {

    }

    /**
     * Nothing happens when no username is stored: no dialog opens and no request is sent. The
     * request body carries only the username.
     */
    public void sendRequest() {
        RequestParams params = new RequestParams();
        if (!CommonUtil.checkNull(UserManager.getUserName())) {
            main.dlg = StyledProgressDialog.show(mContext, "", "");
            params.put("username", UserManager.getUserName());

            KChartAPIClient.post("/api/v1/accounts/reset_password", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String json_string) {
                    try {
                        if (main.dlg != null
                                && main.dlg.isShowing())
                            main.dlg.dismiss();

                        // Only the string "true" counts as success; any other value closes the
                        // progress dialog and shows nothing.
                        if ("true".equals(KChartAPIClient.getSuccess(json_string))) {
                            CustomDialog dlg = new CustomDialog(mContext, "登録されたメールアドレス宛にパスワードを送信しました。",
                                    "HOME", KChartPassword.this);
                            dlg.show();
                        }
                    } catch (Exception e) {
                        // Any exception while reading the reply, including a parse error, shows
                        // the raw body in the network error dialog.
                        CommonUtil.showNetworkErrorDialog(json_string);
                    }
                }

                @Override
                public void onFailure(Throwable error, String json_string) {
                    // Failure only dismisses the progress dialog; no error message is shown.
                    if (main.dlg != null
                            && main.dlg.isShowing())
                        main.dlg.dismiss();
                }
            });
        }
    }

}
