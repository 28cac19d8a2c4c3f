/*
 * Shows a contact form where the user enters an email address twice, a nickname and a message, and
 * picks a contact type on a separate picker screen. Live length counters track the nickname and
 * message fields. On submit, the fields are checked one at a time in a fixed order, and the form
 * is posted to "/api/qna" only if every check passes. The contact_types list is handed by
 * reference to KChartContactType, which sets the selected flags on its entries; onChange reads the
 * selection back when the ViewChanger calls it. A successful reply shows a dialog whose "HOME"
 * button calls this view's onHomeClick.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavivel.kchartapp.beans.ContactType;
import com.quavivel.kchartapp.ui.CustomDialog;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.KChartAPIClient;
import com.quavivel.kchartapp.util.StyledProgressDialog;
import com.quavivel.kchartapp.util.ViewChanger;

import java.util.ArrayList;

public class KChartContact extends LinearLayout implements CustomDialog.OnHomeClickListener, View.OnKeyListener, ViewChanger.OnChangeListener{
	
	/**
	 * Used by hideKeyBoard(View) to dismiss the soft keyboard for each field in turn.
	 */
	private InputMethodManager imm;
	private ScrollView scrollview;
	private Context mContext;
	private EditText edit_mail_address;
	private EditText edit_mail_address_ok;
	private TextView txt_nickname_count;
	private EditText edit_nickname;
	private TextView txt_content_count;
	private EditText edit_content;
	private Button btn_back;
	private Button btn_submit;
	private RelativeLayout btn_contact_type;
	private TextView txt_contact_type;
	private KChartContactType addContactTypeView;
	
	/**
	 * The picker changes the isSelected flags of these ContactType objects in place, so the
	 * current selection lives here and is read through getSelectedContactType.
	 */
	private ArrayList<ContactType> contact_types;
	
	public KChartContact(Context context){
		super(context);
		mContext = context;
		((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
   			.inflate(R.layout.layout_contact, this, true);
		
		imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		scrollview = (ScrollView)findViewById(R.id.scrollview);
		edit_mail_address = (EditText)findViewById(R.id.edit_mail_address);
		edit_mail_address_ok = (EditText)findViewById(R.id.edit_mail_address_ok);
		txt_nickname_count = (TextView)findViewById(R.id.txt_nickname_count);
		edit_nickname = (EditText)findViewById(R.id.edit_nickname);
		txt_content_count = (TextView)findViewById(R.id.txt_content_count);
		edit_content = (EditText)findViewById(R.id.edit_content);
		txt_contact_type = (TextView)findViewById(R.id.txt_contact_type);
		
		// The list is built once per view, so a chosen type is kept across initView, which clears
		// only the text fields.
		contact_types = new ArrayList<ContactType>();
		contact_types.add(new ContactType("掲載情報に関する問い合わせ"));
		contact_types.add(new ContactType("技術に関する問い合わせ"));
		// Enter presses in the nickname field go to onKey, which hides the keyboard and consumes
		// the key.
		edit_nickname.setOnKeyListener(this);
		edit_nickname.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The counter shows the current length. It turns COLOR_CC33 at 15 characters or
				// more, so 14 stays gray and 15 changes color. The watcher only colors the counter
				// and does not cut the text.
				txt_nickname_count.setText(String.valueOf(s.length()));
				if(s.length()>=15)
					txt_nickname_count.setTextColor(KChartMain.getInstance().getResources().getColor(R.color.COLOR_CC33));
				else
					txt_nickname_count.setTextColor(KChartMain.getInstance().getResources().getColor(R.color.COLOR_66GRAY));
			}
		});
		edit_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Same as the nickname counter but with a threshold of 1000: 999 characters stays
				// gray and 1000 changes color.
				txt_content_count.setText(String.valueOf(s.length()));
				if(s.length()>=1000)
					txt_content_count.setTextColor(KChartMain.getInstance().getResources().getColor(R.color.COLOR_CC33));
				else
					txt_content_count.setTextColor(KChartMain.getInstance().getResources().getColor(R.color.COLOR_66GRAY));
			}
		});
		
		setupButtons();
	}
	
	public void backView(){
		KChartMain.getInstance().changer.showPreviousView();
	}
	
	/**
	 * Scrolls back to the top and empties the fields, but leaves the contact type selection as it
	 * was.
	 */
	public void initView(){
		scrollview.scrollTo(0, 0);
		initDatas();
	}

	private void initDatas(){
		// Each setText("") also fires the watchers above, which set the counters back to "0" and
		// gray.
		edit_mail_address.setText("");
		edit_mail_address_ok.setText("");
		txt_nickname_count.setText("0");
		edit_nickname.setText("");
		txt_content_count.setText("0");
		edit_content.setText("");
	}

	@Override
	public void onChange(boolean next) {
		// When nothing is selected, the placeholder text is shown. Only the selected branch sets
		// the label color to black.
		ContactType type = getSelectedContactType(); 
		if(type == null)
			txt_contact_type.setText("選択してください");
		else{
			txt_contact_type.setText(type.getType());
			txt_contact_type.setTextColor(KChartMain.getInstance().getResources().getColor(R.color.COLOR_BLACK));
		}
	}
	/*
	 * button click listener
	 */
	private void setupButtons() {
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_submit = (Button)findViewById(R.id.btn_submit);
		btn_contact_type = (RelativeLayout)findViewById(R.id.btn_contact_type);
		btn_back.setOnClickListener(OnButtonClick);
		btn_submit.setOnClickListener(OnButtonClick);
		btn_contact_type.setOnClickListener(OnButtonClick);
	}

	private OnClickListener OnButtonClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The keyboard is hidden before any button action so it does not stay over the next
			// screen or a dialog.
			hideKeyBoard();
			switch (v.getId()) {
			case R.id.btn_back:
				KChartMain.getInstance().changer.showPreviousView();
				break;
			case R.id.btn_contact_type:
				// A new picker is made on each tap. initView runs after showNextView and gets the
				// shared list, so the picker edits these same objects.
				addContactTypeView = new KChartContactType(mContext);
				KChartMain.getInstance().changer.showNextView(addContactTypeView);
				addContactTypeView.initView(contact_types);
				break;
			case R.id.btn_submit:
				// Only the first failing check shows a dialog. The order is: the two emails must
				// be equal and both must pass isEmailValid, then the nickname must be non-empty,
				// then a type must be selected, then the message must be non-empty. For example,
				// mismatched emails together with an empty nickname show only
				// CONTACT_SUBMIT_ERROR_1.
				if(!edit_mail_address.getText().toString().equals(edit_mail_address_ok.getText().toString())||
						!CommonUtil.isEmailValid(edit_mail_address.getText().toString())||
						!CommonUtil.isEmailValid(edit_mail_address_ok.getText().toString())){
					CustomDialog dlg = new CustomDialog(mContext,KChartMain.getInstance().getString(R.string.CONTACT_SUBMIT_ERROR_1));
					dlg.show();
				}
				else if(edit_nickname.getText().toString().equals("")){
					CustomDialog dlg = new CustomDialog(mContext,KChartMain.getInstance().getString(R.string.CONTACT_SUBMIT_ERROR_2));
					dlg.show();
				}
				else if(getSelectedContactType()==null){
					CustomDialog dlg = new CustomDialog(mContext,KChartMain.getInstance().getString(R.string.CONTACT_SUBMIT_ERROR_NO_SELECTION));
					dlg.show();
				}
				else if(edit_content.getText().toString().equals("")){
					CustomDialog dlg = new CustomDialog(mContext,KChartMain.getInstance().getString(R.string.CONTACT_SUBMIT_ERROR_3));
					dlg.show();
				}else{
		        	RequestParams params = new RequestParams();
		        	// Only the first email field is sent, since both fields are equal by this
		        	// point.
		        	params.put("email", edit_mail_address.getText().toString());
		        	params.put("name", edit_nickname.getText().toString());
		        	params.put("contact_type", getSelectedContactType().getType());
		        	params.put("content", edit_content.getText().toString());
		        	
		        	// The progress dialog is kept on KChartMain so the response callback can find
		        	// and dismiss it.
		        	KChartMain.getInstance().dlg = StyledProgressDialog.show(mContext, "", "");
		        	KChartAPIClient.post("/api/qna", params, new AsyncHttpResponseHandler() {
		        	    @Override
		        	    public void onSuccess(String json_string) {
		        	    	try{
			        	    	if(KChartMain.getInstance().dlg != null && KChartMain.getInstance().dlg.isShowing()){
			        	    		KChartMain.getInstance().dlg.dismiss();
			        	    	}
			        	    	// Any value from getSuccess other than "false" goes to the success
			        	    	// branch.
			        	    	if("false".equals(KChartAPIClient.getSuccess(json_string))){
			        	    		CustomDialog dlg = new CustomDialog(mContext, KChartAPIClient.getMessage(json_string));
			        	    		dlg.show();
			        	    		// The error dialog is shown and then the view goes back at
			        	    		// once, so the dialog appears over the previous view.
			        	    		backView();
			        	    	}else{
	        	    				// Passing this view as the listener sends the dialog's "HOME"
	        	    				// button to onHomeClick.
	        	    				CustomDialog dlg = new CustomDialog(mContext, KChartAPIClient.getMessage(json_string), "HOME", KChartContact.this);
	        	    				dlg.show(); 
			        	    	}
		        	    	}catch(Exception e){
		        	    		// Any exception thrown while handling the reply shows the network
		        	    		// error dialog with the raw response text.
		        	    		CommonUtil.showNetworkErrorDialog(json_string);
		        	    	}
		        	    }

		        	    @Override
		        	    public void onFailure(Throwable error, String json_string) {
		        	    	CommonUtil.showNetworkErrorDialog(json_string);
		        	    }
		        	});
				}
				break;
			}
		}
	};
	
	/**
	 * Returns the first selected entry in list order, or null when none is selected.
	 */
	private ContactType getSelectedContactType(){
		for(ContactType type : contact_types){
			if(type.isSelected())
				return type;
		}
		
		return null;
	}
	
	
	@Override
	public void onHomeClick() {
		KChartMain.getInstance().gotoHome();
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		// Returns true for every Enter event, whether key down or key up, so Enter never reaches
		// the field.
		if(keyCode == KeyEvent.KEYCODE_ENTER){
			hideKeyBoard(v);
			handled = true;
		}
		return handled;
	}
	
	/*
	 * Hide keyboard for all input fields
	 */
	protected void hideKeyBoard(){
		// Each field is handled separately because the focused field is not tracked.
		hideKeyBoard(edit_nickname);
		hideKeyBoard(edit_mail_address);
		hideKeyBoard(edit_mail_address_ok);
		hideKeyBoard(edit_content);

	}
	
	protected void hideKeyBoard(View v){
		// HIDE_NOT_ALWAYS hides the keyboard only if the user did not force it open. Clearing
		// focus also removes the cursor from the field.
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		v.clearFocus();
	}
}
