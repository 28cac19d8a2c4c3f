/*
 * An account settings form. initView fills labels and fields from a MyPageInfo, and two
 * TextWatchers keep live length counters for nickname and password. sendPersonal checks nickname,
 * the email pair, password and area in that order, stops at the first failure with a CustomDialog,
 * and otherwise posts them to /api/v1/accounts/user_update. The server reply selects one of
 * several dialogs; the two success dialogs carry dialogListener, whose OK pops this screen. The
 * resign button pushes a KChartPersonalResign view, and onChange, the ViewChanger callback,
 * resumes the location selector.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavivel.kchartapp.beans.MyPageInfo;
import com.quavivel.kchartapp.ui.CustomDialog;
import com.quavivel.kchartapp.ui.viewsegment.KChartSelector;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.KChartAPIClient;
import com.quavivel.kchartapp.util.StyledProgressDialog;
import com.quavivel.kchartapp.util.ViewChanger;

public class KChartPersonal extends LinearLayout implements View.OnKeyListener, ViewChanger.OnChangeListener {
    private Context mContext;
    private LayoutInflater inflater;

    private KChartPersonalResign addPersonalResignView;
    private Button btn_back;
    private Button btn_resign;
    private Button btn_submit;
    private TextView txt_email_guide;
    private TextView txt_password_noti;
    private TextView txt_password_noti2;
    private TextView txt_nickname_noti;
    private EditText edit_nickname;
    private TextView txt_nickname_count;
    private EditText edit_password;
    private TextView txt_password_count;
    private EditText edit_mail_address;
    private TextView txt_my_mail_address;
    private EditText edit_mail_address_ok;
    private KChartSelector selector_location;
    private TextView txt_nickname;
    private TextView txt_date_joined;
    private TextView txt_sex;
    private TextView txt_age_group;
    private String nickname;

    /**
     * Six spaces shown in the password field by initView, so the counter reads 6 while the real
     * password stays hidden.
     */
    private final String fake_password = "      ";

    private InputMethodManager imm;

    private int RESULT_CODE = 0;
    private final int SUCCESS = 0;
    private final int SUCCESS2 = 1;
    private final int E_NTWORK = 2;
    private final int E_LOC = 3;
    private final int E_PWD = 4;
    private final int E_NONE_MAIL = 5;
    private final int E_MAIL = 6;
    private final int E_NICK = 7;
    private final int E_EXST_NICK = 8;

    public KChartPersonal(Context context) {
        super(context);
        mContext = context;

        inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_personal, this, true);
        // Used by hideKeyBoard to dismiss the soft keyboard for a given field.
        imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        txt_email_guide = (TextView) findViewById(R.id.txt_email_guide);
        txt_password_noti = (TextView) findViewById(R.id.txt_password_noti);
        txt_password_noti2 = (TextView) findViewById(R.id.txt_password_noti2);
        txt_nickname_noti = (TextView) findViewById(R.id.txt_nickname_noti);
        edit_nickname = (EditText) findViewById(R.id.edit_nickname);
        txt_nickname_count = (TextView) findViewById(R.id.txt_nickname_count);
        edit_password = (EditText) findViewById(R.id.edit_password);
        txt_password_count = (TextView) findViewById(R.id.txt_password_count);
        edit_mail_address = (EditText) findViewById(R.id.edit_mail_address);
        txt_my_mail_address = (TextView) findViewById(R.id.txt_my_mail_address);
        edit_mail_address_ok = (EditText) findViewById(R.id.edit_mail_address_ok);
        selector_location = (KChartSelector) findViewById(R.id.selector_location);
        txt_nickname = (TextView) findViewById(R.id.txt_nickname);
        txt_date_joined = (TextView) findViewById(R.id.txt_date_joined);
        txt_sex = (TextView) findViewById(R.id.txt_sex);
        txt_age_group = (TextView) findViewById(R.id.txt_age_group);

        // Enter handling is attached only to these three fields; edit_mail_address has no key
        // listener.
        edit_nickname.setOnKeyListener(this);
        edit_password.setOnKeyListener(this);
        edit_mail_address_ok.setOnKeyListener(this);

        InputFilter[] FilterArray = new InputFilter[1];
        // Typed or pasted nickname input is cut off at 13 characters, the same value at which the
        // counter below turns to the highlight colour.
        FilterArray[0] = new InputFilter.LengthFilter(13);
        edit_nickname.setFilters(FilterArray);

        edit_nickname.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                txt_nickname_count.setText(String.valueOf(s.length()));

                // At the 13 character cap the counter uses the highlight colour; below it, grey.
                if (s.length() >= 13)
                    txt_nickname_count.setTextColor(KChartMain.getInstance().getResources().getColor(R.color.COLOR_CC33));
                else
                    txt_nickname_count.setTextColor(KChartMain.getInstance().getResources().getColor(R.color.COLOR_66GRAY));
            }
        });

        edit_password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                txt_password_count.setText(String.valueOf(s.length()));

                // Six or more characters highlight the counter, so the six-space placeholder
                // already shows 6 highlighted on load.
                if (s.length() >= 6)
                    txt_password_count.setTextColor(KChartMain.getInstance().getResources().getColor(R.color.COLOR_CC33));
                else
                    txt_password_count.setTextColor(KChartMain.getInstance().getResources().getColor(R.color.COLOR_66GRAY));
            }
        });

        // Runs once here; each call appends another copy of every notice to the text already in
        // its view.
        makeColorPart();

        setupButtons();

    }

    /**
     * Expects a MyPageInfo whose sex and age group are set; the nickname is kept in a field, and
     * the placeholder password is written last.
     */
    public void initView(MyPageInfo info) {
        txt_nickname.setText(info.getNickname());
        nickname = info.getNickname();
        edit_nickname.setText(info.getNickname());
        txt_my_mail_address.setText(info.getEmail());
        selector_location.setSelectedGeneral(info.getArea());
        txt_date_joined.setText(CommonUtil.getStamp2YMDString(info.getDate_joined()));
        // Only "W" selects the first label; any other value selects the second.
        txt_sex.setText(info.getSex().equals("W") ? "女性" : "男性");
        String[] age_group = mContext.getResources().getStringArray(R.array.ages);
        // The age group is a multiple of ten mapped to an array index. For example, 20 gives 20 /
        // 10 - 1 = 1, the second entry of ages. An account with no age group (0) shows none; values
        // past the array's end throw ArrayIndexOutOfBoundsException.
        if (info.getAge_group() >= 10) txt_age_group.setText(age_group[info.getAge_group() / 10 - 1]);
        edit_password.setText(fake_password);
    }

    public void makeColorPart() {
        SpannableStringBuilder sp = new SpannableStringBuilder(
                "必ずアプリをインストールしたスマートフォンで使用しているメールアドレスを入力してください。");
        // Colours characters 2 to 37 (end index 38 is exclusive) in opaque 0xCC3333. Each start
        // and end pair has to fall within its string, or setSpan throws.
        sp.setSpan(new ForegroundColorSpan(0xFFCC3333), 2, 38,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // append keeps any text the layout already placed in the view and adds the coloured
        // sentence after it.
        txt_email_guide.append(sp);

        SpannableStringBuilder sp1 = new SpannableStringBuilder(
                "任意のニックネームを3文字以上、13文字以内で入力してください。");
        // Same colouring over characters 10 to 24.
        sp1.setSpan(new ForegroundColorSpan(0xFFCC3333), 10, 25,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt_nickname_noti.append(sp1);

        SpannableStringBuilder sp2 = new SpannableStringBuilder(
                "任意の英・数字を6文字で入力してください。");
        // Same colouring over characters 8 to 13.
        sp2.setSpan(new ForegroundColorSpan(0xFFCC3333), 8, 14,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt_password_noti.append(sp2);

        SpannableStringBuilder sp3 = new SpannableStringBuilder(
                "英・数字は、必ず英文字と数字を組み合わせて入力してください。");
        // Same colouring over characters 9 to 22.
        sp3.setSpan(new ForegroundColorSpan(0xFFCC3333), 9, 23,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt_password_noti2.append(sp3);
    }

    private void setupButtons() {
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_resign = (Button) findViewById(R.id.btn_resign);

        btn_back.setOnClickListener(OnButtonClick);
        btn_submit.setOnClickListener(OnButtonClick);
        btn_resign.setOnClickListener(OnButtonClick);
    }

    /**
     * Shared by the three buttons and dispatched on view id.
     */
    OnClickListener OnButtonClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back: {
                    KChartMain.getInstance().changer
                            .showPreviousView();
                    break;
                }
                case R.id.btn_submit: {
                    sendPersonal();
                    break;
                }
                case R.id.btn_resign: {
                    // A new resign view on each tap. It is pushed onto the changer before
                    // initView, so it is already shown when it initialises.
                    addPersonalResignView = new KChartPersonalResign(mContext);
                    KChartMain.getInstance().changer.showNextView(addPersonalResignView);
                    addPersonalResignView.initView();
                    break;
                }

            }
        }
    };

    @Override
    public void onChange(boolean next) {
        selector_location.onResume();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;

        // Only Enter is consumed. It hides the keyboard and clears focus from that field; every
        // other key returns false and reaches the EditText.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            hideKeyBoard(v);

            handled = true;
        }
        return handled;
    }

    /**
     * Applies the single-view version to each of the three key-listened fields in turn.
     */
    protected void hideKeyBoard() {
        hideKeyBoard(edit_password);
        hideKeyBoard(edit_nickname);
        hideKeyBoard(edit_mail_address_ok);
    }

    protected void hideKeyBoard(View v) {
        // HIDE_NOT_ALWAYS hides the keyboard unless it was explicitly forced open.
        imm.hideSoftInputFromWindow(v.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        v.clearFocus();
    }

    private void sendPersonal() {
        RequestParams params = new RequestParams();
        String nickname = edit_nickname.getText().toString();
        String email = edit_mail_address.getText().toString();
        String email_ok = edit_mail_address_ok.getText().toString();
        // Only the password is trimmed, so the untouched six-space placeholder becomes "", which
        // means the password is left unchanged.
        String password = edit_password.getText().toString().trim();
        String area = selector_location.getSelected();

        // The nickname is checked before anything else; if it fails, the final else shows its
        // error and no other field is looked at.
        if (CommonUtil.isValidNick(nickname)) {
            params.put("nickname", nickname);

            // both mail fields left empty keeps the current address
            if (CommonUtil.isValidEmail(email) && email.equals(email_ok)) {
                params.put("email", email);
            } else if (CommonUtil.checkNull(email) && CommonUtil.checkNull(email_ok)) {
                params.put("email", txt_my_mail_address.getText().toString());
            } else {
                String error = mContext.getResources().getString(R.string.PERSONAL_EMAIL_ERROR);
                CustomDialog dlg = new CustomDialog(KChartMain.getInstance(), error, "閉じる");
                dlg.show();
                return;
            }

            // A non-empty password must pass isValidPwd or the send stops. An empty one, such as
            // the trimmed placeholder, takes neither branch and is left out of params.
            if (("").equals(password) == false && CommonUtil.isValidPwd(password)) {
                params.put("password", password);
            } else if (("").equals(password) == false) {
                String error = mContext.getResources().getString(R.string.PERSONAL_PASSWORD_ERROR);
                CustomDialog dlg = new CustomDialog(KChartMain.getInstance(), error, "閉じる");
                dlg.show();

                return;
            }

            // Area is required; an empty selection stops the send.
            if (!CommonUtil.checkNull(area)) {
                params.put("area", area);
            } else {
                String error = mContext.getResources().getString(R.string.PERSONAL_AREA_ERROR);
                CustomDialog dlg = new CustomDialog(KChartMain.getInstance(), error, "閉じる");
                dlg.show();
                return;
            }

            // Shown only after every check has passed, so the early returns above never leave a
            // progress dialog open.
            KChartMain.getInstance().dlg = StyledProgressDialog.show(mContext, "", "");

            KChartAPIClient.post("/api/v1/accounts/user_update", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String json_string) {
                    if (KChartMain.getInstance().dlg != null
                            && KChartMain.getInstance().dlg.isShowing())
                        KChartMain.getInstance().dlg.dismiss();

                    try {
                        // When success is false, email-exists is tested first, so if both flags
                        // are true only the email error shows; if neither is true no dialog
                        // appears.
                        if ("false".equals(KChartAPIClient.getSuccess(json_string))) {
                            if ("true".equals(KChartAPIClient.getEmailExists(json_string))) {
                                String error = mContext.getResources().getString(R.string.PERSONAL_EMAIL_EXISTS_ERROR);
                                CustomDialog dlg = new CustomDialog(KChartMain.getInstance(), error, "閉じる");
                                dlg.show();
                            } else if ("true".equals(KChartAPIClient.getNickExists(json_string))) {
                                String error = mContext.getResources().getString(R.string.PERSONAL_NICK_EXISTS_ERROR);
                                CustomDialog dlg = new CustomDialog(KChartMain.getInstance(), error, "閉じる");
                                dlg.show();
                            }
                        } else {
                            // Both success dialogs attach dialogListener, so closing them returns
                            // to the previous view; which message is shown depends on the
                            // email/password modified flag.
                            if ("true".equals(KChartAPIClient.getEmailPasswordModified(json_string))) {
                                String error = mContext.getResources().getString(R.string.PERSONAL_PE_MODIFIED_ERROR);
                                CustomDialog dlg = new CustomDialog(KChartMain.getInstance(), error, "閉じる");
                                dlg.setDialogListener(dialogListener);
                                dlg.show();
                            } else {
                                String error = mContext.getResources().getString(R.string.PERSONAL_MODIFIED_ERROR);
                                CustomDialog dlg = new CustomDialog(KChartMain.getInstance(), error, "閉じる");
                                dlg.setDialogListener(dialogListener);
                                dlg.show();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while reading the reply, parse errors included, shows the
                        // raw body in the network error dialog.
                        CommonUtil.showNetworkErrorDialog(json_string);
                    }
                }

                @Override
                public void onFailure(Throwable error, String json_string) {
                    // Transport failures also go to the network error dialog with whatever body
                    // came back.
                    CommonUtil.showNetworkErrorDialog(json_string);
                }
            });
        } else {
            // Reached only when isValidNick rejects the nickname.
            String error = mContext.getResources().getString(R.string.PERSONAL_NICK_ERROR);
            CustomDialog dlg = new CustomDialog(KChartMain.getInstance(), error, "閉じる");
            dlg.show();
        }
    }

    /**
     * Shared by both success dialogs: OK pops this screen, and cancel does nothing.
     */
    CustomDialog.DialogClickListener dialogListener = new CustomDialog.DialogClickListener() {

        @Override
        public void onOkClick() {
            KChartMain.getInstance().changer.showPreviousView();

        }

        @Override
        public void onCancelClick() {

        }
    };
}
