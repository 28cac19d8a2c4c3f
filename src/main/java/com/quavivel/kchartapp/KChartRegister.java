/*
 * Builds the member-registration form as a view that inflates its own layout, collects nickname,
 * e-mail (entered twice), password, sex, agreement, region and age group, and submits them to the
 * server. Region and age are picked in separate sub-views that receive this view's own `locations`
 * and `ages` lists, so selections made there are stored in objects this view later scans. When
 * notified through `onChange`, the region and age labels are refreshed from those lists. On
 * submit, `checkResultError` copies the inputs into fields and sets `RESULT_CODE`. Only on
 * `SUCCESS` does `sendRegist` post the copied values; otherwise an error dialog is shown.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavivel.kchartapp.beans.Age;
import com.quavivel.kchartapp.beans.Location;
import com.quavivel.kchartapp.ui.CustomDialog;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.KChartAPIClient;
import com.quavivel.kchartapp.util.StyledProgressDialog;
import com.quavivel.kchartapp.util.ViewChanger;

import java.util.ArrayList;

public class KChartRegister extends LinearLayout implements View.OnKeyListener, CustomDialog.OnHomeClickListener, ViewChanger.OnChangeListener {

	/**
	 * Result codes; `RESULT_CODE` is handed to `CustomDialog` together with the `REGISTER_ERRORS`
	 * array id, and `sendRegist` shows entry 0 of that array on success, matching `SUCCESS` = 0.
	 */
	public static final	int SUCCESS		= 0;
	public static final	int E_NTWORK	= 1;
	public static final	int E_PWD_WRNG	= 2;
	public static final	int E_MAIL_EXST	= 3;
	public static final	int E_MAIL_WRNG	= 4;
	public static final	int E_AGE_NONE	= 5;
	public static final	int E_LOC_NONE	= 6;
	public static final	int E_SEX_NONE	= 7;
	public static final	int E_NICK_EXST	= 8;
	public static final	int E_NICK_WRNG	= 9;
	public static final	int E_AGREE		= 10;
	public static final	int E_LOGIN		= 11;

	/**
	 * Outcome of the most recent `checkResultError` call, which resets it to `SUCCESS` before
	 * checking.
	 */
	private int RESULT_CODE = SUCCESS;

	/**
	 * These four strings are filled by `checkResultError` and read by `sendRegist`, so they hold
	 * the values from the last validation, not live field contents.
	 */
	private String password 		= new String();
	private String email 			= new String();
	private String email_ok 		= new String();
	/**
	 * Value sent as "sex" if the sex toggle never fires a change; the checked listener overwrites
	 * it with "M" or "W".
	 */
	private String sex 				= "W"; // 女性
	private String nickname 		= new String();
	private boolean isAgreed 		= false;

	private ToggleButton btn_agree;
	private ToggleButton btn_sex;
	private RelativeLayout btn_age;
	private RelativeLayout btn_location;
	private Button btn_back;
	private Button btn_about;
	private Button btn_submit;
	private Button btn_copy;
	private Button btn_rule;

	/**
	 * One listener serves both toggles and dispatches on the view id; the agree toggle's state
	 * gates submission in `checkResultError`.
	 */
	private CompoundButton.OnCheckedChangeListener OnButtonChecked = new CompoundButton.OnCheckedChangeListener () {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch(buttonView.getId()) {
			case R.id.btn_agree:
				isAgreed = isChecked;
				break;
			case R.id.btn_sex:
				if(isChecked) { // 男性
					sex = "M";
				} else { // 女性
					sex = "W";
				}
				break;
			}
		}
	};
	/**
	 * The keyboard is hidden before any action so it does not stay open over the next view or
	 * dialog. Sub-views are created fresh on every click, pushed through the changer, and only
	 * then initialised.
	 */
	private OnClickListener OnButtonClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			hideKeyBoard();
			switch(v.getId()) {
			case R.id.btn_back:
				KChartMain.getInstance().changer.showPreviousView();
				break;
			case R.id.btn_about:
				addAbout = new KChartAbout(mContext);
				KChartMain.getInstance().changer.showNextView(addAbout);
				addAbout.initView();
				break;
			case R.id.btn_rule:
				addRule = new KChartRule(mContext);
				KChartMain.getInstance().changer.showNextView(addRule);
				addRule.initView();
				break;
			case R.id.btn_location:
				addRegisterLocationView = new KChartRegisterLocation(mContext);
				KChartMain.getInstance().changer.showNextView(addRegisterLocationView);
				// Passing the shared list lets the location view mark its choice directly on
				// objects that `getSelectedLocation` scans.
				addRegisterLocationView.initView(locations);
				break;
			case R.id.btn_age:
				addRegisterAgeView = new KChartRegisterAge(mContext);
				KChartMain.getInstance().changer.showNextView(addRegisterAgeView);
				addRegisterAgeView.initView(ages);
				break;
			case R.id.btn_submit:
				// Validation must run first, because it both sets `RESULT_CODE` and copies the
				// inputs that `sendRegist` sends.
				checkResultError();
				if(RESULT_CODE == SUCCESS) {
					sendRegist();
				} else { // 錯誤時
					CustomDialog dlg = new CustomDialog(KChartMain.getInstance(), RESULT_CODE, R.array.REGISTER_ERRORS, "閉じる", error_listener);
					dlg.show();
				}
				break;
			}
		}
	};

	/**
	 * Used for validation error dialogs; the success button returns home, the error button does
	 * nothing.
	 */
	CustomDialog.OnErrorClickListener error_listener = new CustomDialog.OnErrorClickListener() {
		@Override
		public void onSuccessClick() {
			KChartMain.getInstance().gotoHome();
		}
		@Override
		public void onErrorClick() {
		}
	};

	/**
	 * Passed to the duplicate e-mail and nickname dialogs; its click handler does nothing, so the
	 * user stays on the form.
	 */
	CustomDialog.OnHomeClickListener onhomeclick = new CustomDialog.OnHomeClickListener() {
		@Override
		public void onHomeClick() {

		}
	};

	
	private static final String TAG = "REGISTER";

	private Context mContext;
	private LayoutInflater inflater;
	private TextView txt_password_noti;
	private TextView txt_password_noti2;
	private TextView txt_subtitle2;
	private TextView txt_subtitle3;
	private TextView txt_email_guide;
	private TextView txt_nickname_noti;
	private TextView txt_nickname_count;
	private TextView txt_password_count;

	private ScrollView scrollview;
	private TextView txt_location;
	private TextView txt_age;

	private LinearLayout layout;
	private EditText edit_copy;
	private EditText edit_nickname;
	private EditText edit_mail_address;
	private EditText edit_mail_address_ok;
	private EditText edit_password;
	private InputMethodManager imm;

	private KChartAbout addAbout;
	private KChartRule addRule;
	private KChartRegisterLocation addRegisterLocationView;
	private KChartRegisterAge addRegisterAgeView;

	private ArrayList<Location> locations;
	private ArrayList<Age> ages;

	/**
	 * Construction order: inflate the layout into this view, look up child views, build the choice
	 * lists, and cap and watch the text fields. `makeColorPart` runs last because it needs the
	 * subtitle views to exist.
	 */
	public KChartRegister(Context context) {
		super(context);
		mContext = context;
		inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_register, this, true);

		imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		setupButtons();

		txt_subtitle2 = (TextView) findViewById(R.id.register_subtitle2);
		txt_password_noti = (TextView) findViewById(R.id.txt_password_noti);
		txt_password_noti2 = (TextView) findViewById(R.id.txt_password_noti2);
		txt_subtitle3 = (TextView) findViewById(R.id.register_subtitle3);
		txt_email_guide = (TextView) findViewById(R.id.register_guide);
		txt_nickname_noti = (TextView) findViewById(R.id.txt_nickname_noti);
		txt_nickname_count = (TextView) findViewById(R.id.txt_nickname_count);
		txt_password_count = (TextView) findViewById(R.id.txt_password_count);

		txt_location = (TextView) findViewById(R.id.txt_location);
		txt_age = (TextView) findViewById(R.id.txt_age);

		edit_copy = (EditText) findViewById(R.id.edit_copy);
		edit_nickname = (EditText) findViewById(R.id.edit_nickname);
		edit_mail_address = (EditText) findViewById(R.id.edit_mail_address);
		edit_mail_address_ok = (EditText) findViewById(R.id.edit_mail_address_ok);
		edit_password = (EditText) findViewById(R.id.edit_password);

		locations = new ArrayList<Location>();
		ages = new ArrayList<Age>();
		Resources res = mContext.getResources();
		String[] location_names = res.getStringArray(R.array.locations);
		for(int i=0 ; i<location_names.length ; i++) {
			locations.add(new Location(location_names[i]));
		}
		String[] age_names = res.getStringArray(R.array.ages);
		for(int i=0 ; i<age_names.length ; i++) {
			// Each Age stores its array position; `sendRegist` turns position i into the age group
			// (i+1)*10, so position 0 becomes "10".
			ages.add(new Age(age_names[i], i));
		}

		edit_nickname.setOnKeyListener(this);	
		// `LengthFilter(13)` truncates input beyond 13 characters, so the nickname counter can
		// reach at most 13.
		InputFilter[] FilterArray=new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(13);
		edit_nickname.setFilters(FilterArray);
		edit_password.setOnKeyListener(this);	
		FilterArray = new InputFilter[1];
		// The password is capped at 6 characters in the same way.
		FilterArray[0] = new InputFilter.LengthFilter(6);
		edit_password.setFilters(FilterArray);
		edit_nickname.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				txt_nickname_count.setText(String.valueOf(s.length()));
				// At the 13-character cap the counter switches to `COLOR_CC33`; below it, it is
				// grey.
				if(s.length() >= 13)
					txt_nickname_count.setTextColor(KChartMain.getInstance().getResources().getColor(R.color.COLOR_CC33));
				else
					txt_nickname_count.setTextColor(KChartMain.getInstance().getResources().getColor(R.color.COLOR_66GRAY));
			}
			});
		edit_password.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				txt_password_count.setText(String.valueOf(s.length()));
				// At 6 characters, the password cap, the counter switches to `COLOR_CC33`.
				if(s.length() >= 6)
					txt_password_count.setTextColor(KChartMain.getInstance().getResources().getColor(R.color.COLOR_CC33));
				else
					txt_password_count.setTextColor(KChartMain.getInstance().getResources().getColor(R.color.COLOR_66GRAY));
			}
			});

		makeColorPart();
	}

	/**
	 * Appends fixed notice texts to the subtitle views, with part of each text coloured. Each
	 * span's start and end are character offsets into that exact literal, end exclusive, so a
	 * change to a string must be matched by new offsets. The colours are opaque ARGB values.
	 */
	public void makeColorPart(){
		//colory text to red 
		String str_tmp = "アプリ会員になるには、会員登録が必要です。 以下の必要事項（すべて必須）を入力のうえ、会員登録をおこなってください。";
		SpannableStringBuilder sp = new SpannableStringBuilder(str_tmp);
		sp.setSpan(new ForegroundColorSpan(0xFFFF0878), 11, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_subtitle2.append(sp);
		//colority text red color
		str_tmp = "ご注意： \nスマートフォンでご利用のメールに「宛先指定受信」を設定されている方は、あらかじめ以下のドメインを受信可能リストに加えてから、登録手続きをおこなってください。";
		SpannableStringBuilder sp1 = new SpannableStringBuilder(str_tmp);
		sp1.setSpan(new ForegroundColorSpan(0xFFCC3333), 22, 39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_subtitle3.append(sp1);
	
		//colority text color
		str_tmp = "必ずアプリをインストールしたスマートフォンで使用しているメールアドレスを入力してください。会員登録手続きを完了する際に必要です。";
		SpannableStringBuilder sp2 = new SpannableStringBuilder(str_tmp);
		sp2.setSpan(new ForegroundColorSpan(0xFFD15054), 2, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_email_guide.append(sp2);
		
		//colority  text color
		str_tmp = "任意のニックネームを3文字以上、13文字以内で入力してください。";
		SpannableStringBuilder sp3 = new SpannableStringBuilder(str_tmp);
		sp3.setSpan(new ForegroundColorSpan(0xFFC01213), 10, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_nickname_noti.append(sp3);	
		
		//colority  text color
		str_tmp = "任意の英・数字を6文字で入力してください。";
		SpannableStringBuilder sp4 = new SpannableStringBuilder(str_tmp);
		sp4.setSpan(new ForegroundColorSpan(0xFFD15054), 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_password_noti.append(sp4);	
		
		//colority  text color
		str_tmp = "英・数字は、必ず英文字と数字を組み合わせて入力してください。";
		SpannableStringBuilder sp5 = new SpannableStringBuilder(str_tmp);
		sp5.setSpan(new ForegroundColorSpan(0xFFD15054), 9, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_password_noti2.append(sp5);		
	}
	
	
	/**
	 * Scrolls back to the top and clears the text inputs for a fresh form.
	 */
	public void initView() {
		scrollview.scrollTo(0, 0);
		initDatas();
	}

	/**
	 * Only the text fields and counters are reset; the agree and sex toggles and the region and
	 * age selections keep their state.
	 */
	public void initDatas() {
		txt_nickname_count.setText("0");
		txt_password_count.setText("0");
		edit_nickname.setText("");
		edit_mail_address.setText("");
		edit_mail_address_ok.setText("");
		edit_password.setText("");
	}

	public void backView() {
		KChartMain.getInstance().changer.showPreviousView();
	}

	/**
	 * The `next` flag is ignored. Both labels are recomputed from the shared lists; when nothing
	 * is selected, a grey placeholder is shown, otherwise the name in black.
	 */
	@Override
	public void onChange(boolean next) {
		Location location = getSelectedLocation();
		if(location == null) {
			txt_location.setText("選択してください");
			txt_location.setTextColor(KChartMain.getInstance().getResources().getColor(R.color.COLOR_99GRAY));
		} else {
			txt_location.setText(location.getLocation());
			txt_location.setTextColor(KChartMain.getInstance().getResources().getColor(R.color.COLOR_BLACK));
		}

		Age age = getSelectedAge();
		if(age == null) {
			txt_age.setText("選択してください");
			txt_age.setTextColor(KChartMain.getInstance().getResources().getColor(R.color.COLOR_99GRAY));
		} else {
			txt_age.setText(age.getAge());
			txt_age.setTextColor(KChartMain.getInstance().getResources().getColor(R.color.COLOR_BLACK));
		}
	}

	/**
	 * Binds every form button to the shared click listener and the two toggles to the checked
	 * listener.
	 */
	private void setupButtons() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_about = (Button) findViewById(R.id.btn_about);
		btn_rule = (Button) findViewById(R.id.btn_rule);
		btn_copy = (Button) findViewById(R.id.btn_copy);
		btn_location = (RelativeLayout) findViewById(R.id.btn_location);
		btn_age = (RelativeLayout) findViewById(R.id.btn_age);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_agree = (ToggleButton) findViewById(R.id.btn_agree);
		btn_sex = (ToggleButton) findViewById(R.id.btn_sex);

		btn_back.setOnClickListener(OnButtonClick);
		btn_about.setOnClickListener(OnButtonClick);
		btn_rule.setOnClickListener(OnButtonClick);
		btn_copy.setOnClickListener(OnButtonClick);
		btn_location.setOnClickListener(OnButtonClick);
		btn_age.setOnClickListener(OnButtonClick);
		btn_submit.setOnClickListener(OnButtonClick);
		btn_agree.setOnCheckedChangeListener(OnButtonChecked);

		btn_sex = (ToggleButton)findViewById(R.id.btn_sex);
		btn_sex.setOnCheckedChangeListener(OnButtonChecked);
	}

	/**
	 * Returns the first selected entry, or null when none is selected; the age sub-view deselects
	 * all other entries on each tap.
	 */
	private Location getSelectedLocation() {
		for(Location location : locations) {
			if(location.isSelected()) {
				return location;
			}
		}
		return null;
	}

	private Age getSelectedAge() {
		for(Age age : ages) {
			if(age.isSelected()) {
				return age;
			}
		}
		return null;
	}


	public boolean isValidNickname(String nickname) {
		return true;
	}

	//	会員登録入力情報に対応。
	public void checkResultError() {
		RESULT_CODE = SUCCESS;
		password 		= edit_password.getText().toString();
		nickname 		= edit_nickname.getText().toString();
		email 			= edit_mail_address.getText().toString();
		email_ok 		= edit_mail_address_ok.getText().toString();

		if(isAgreed == false) {
			RESULT_CODE = E_AGREE; // "はじめにこちらをお読みください"の同意を促すエラー番号
		}else if(!CommonUtil.isValidNick(nickname)) { // ニックネームの形式検査
			RESULT_CODE = E_NICK_WRNG;
		}else if(getSelectedLocation() == null) { // 地域未選択
			RESULT_CODE = E_LOC_NONE;
		}else if(getSelectedAge() == null) { // 年代未選択
			RESULT_CODE = E_AGE_NONE;
		}else if(!(CommonUtil.isValidEmail(email) && email.equals(email_ok)) ) { // Emailの形式検査、再確認
			// メールアドレス形式が正しくないので、再入力してください。
			// メール不一致。メールアドレスが一致していません、再入力してください。
			RESULT_CODE = E_MAIL_WRNG;
		}else if(!CommonUtil.isValidPwd(password)) { // password の形式検査 (不正の場合はエラー)
			RESULT_CODE = E_PWD_WRNG;
		}
	}

	/**
	 * Enter hides the keyboard for the field and returns true, so the key is consumed; any other
	 * key returns false and is handled normally.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = false;

		if(keyCode == KeyEvent.KEYCODE_ENTER) {

			hideKeyBoard(v);

			result = true;
		}
		return result;
	}

	/**
	 * Hides the keyboard and clears focus for each of the five text fields, whichever one is
	 * active.
	 */
	protected void hideKeyBoard() {
		hideKeyBoard(edit_copy);
		hideKeyBoard(edit_password);
		hideKeyBoard(edit_nickname);
		hideKeyBoard(edit_mail_address);
		hideKeyBoard(edit_mail_address_ok);
	}

	protected void hideKeyBoard(View v) {
		// With `HIDE_NOT_ALWAYS`, a keyboard the user opened explicitly is not closed. Clearing
		// focus stops the field from drawing the input back.
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		v.clearFocus();
	}

	/**
	 * This view is the listener of the success dialog shown by `sendRegist`, so its home button
	 * leads to the home screen.
	 */
	@Override
	public void onHomeClick() {
		KChartMain.getInstance().gotoHome();
	}


	/**
	 * Relies on `checkResultError` having passed. It reads the copied fields and calls
	 * `getSelectedAge()` and `getSelectedLocation()` without null checks, which that validation
	 * guarantees are non-null. The progress dialog is stored on `KChartMain` so the response
	 * callback can dismiss it.
	 */
	public void sendRegist() {

		RequestParams params = new RequestParams();

		params.put("email", email);
		params.put("sex", sex);
		params.put("nickname", nickname);
		// Age position 2 is sent as "30".
		params.put("age_group", "" + (getSelectedAge().getIndex()+1) * 10);
		params.put("area", getSelectedLocation().getLocation());
		params.put("password", password);
		params.put("identifier", CommonUtil.getIdentifier(mContext));

		KChartMain.getInstance().dlg = StyledProgressDialog.show(mContext,  "", "");
		KChartAPIClient.post("/api/v1/accounts/register", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String json_string) {

				// Loaded before the try block; entry 0 is the success message.
				String[] msgs = mContext.getResources().getStringArray(R.array.REGISTER_ERRORS);

				try {
					// まずはプログレスバーを消す
					if(KChartMain.getInstance().dlg != null && KChartMain.getInstance().dlg.isShowing()) {
						KChartMain.getInstance().dlg.dismiss();
					}
					String success = KChartAPIClient.getSuccess(json_string);

					// The comparison is with the literal string "false"; any other value falls
					// through to the success dialog. E-mail duplication is tested before nickname
					// duplication. If neither flag is "true", no dialog appears, but the method
					// still returns.
					if("false".equals(success)) {
						CustomDialog dlg;
						// エラーチェックの対象：メール, ニックネームの重複
						String email_exists_string = KChartAPIClient.getEmailExists(json_string);
						if ("true".equals(email_exists_string)) {
							String error = mContext.getResources().getString(R.string.PERSONAL_EMAIL_EXISTS_ERROR);
							dlg = new CustomDialog(KChartMain.getInstance(), error, "閉じる",onhomeclick);
							dlg.show();
						} else {
							String nick_exists_string = KChartAPIClient.getNickExists(json_string);
							if ("true".equals(nick_exists_string)) {
								String error = mContext.getResources().getString(R.string.PERSONAL_NICK_EXISTS_ERROR);
								dlg = new CustomDialog(KChartMain.getInstance(), error, "閉じる",onhomeclick);
								dlg.show();
							}
						}

						return;
					}

					CustomDialog dlg = new CustomDialog(mContext, msgs[0], "HOME", KChartRegister.this);
					dlg.show();

				} catch (Exception whatever) {
					CommonUtil.showNetworkErrorDialog(json_string);
					return;
				}
			}

			@Override
			public void onFailure(Throwable error, String json_string) {
				CommonUtil.showNetworkErrorDialog(json_string);
			}
		});
	}

}
