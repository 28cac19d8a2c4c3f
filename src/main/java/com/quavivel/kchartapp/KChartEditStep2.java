/*
 * A form view that shows only the field sections matching a profile's category template, fills the
 * fields from a profile, and writes them back into the shared edit_profile held by the KChartMain
 * singleton. An initView variant must run before the form is used, since it sets category, the
 * visible sections and the blood type choices that setProfile, checkResultCode and onChange rely
 * on. On submit the fields are copied into the profile and validated. The flow then moves on
 * through main.changer to KChartEditStep6 or KChartEditPhotoStep, or an error dialog appears.
 * Saved state carries that same profile object, and restoring it rebuilds the whole form from it.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivel.kchartapp.beans.General;
import com.quavivel.kchartapp.beans.Profile;
import com.quavivel.kchartapp.ui.CustomDialog;
import com.quavivel.kchartapp.ui.viewsegment.KChartDateSelector;
import com.quavivel.kchartapp.ui.viewsegment.KChartEditText1;
import com.quavivel.kchartapp.ui.viewsegment.KChartEditText2;
import com.quavivel.kchartapp.ui.viewsegment.KChartSelector;
import com.quavivel.kchartapp.ui.viewsegment.KChartSubmitButton;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.ViewChanger;

import java.util.ArrayList;

/**
 * onChange is this view's callback as a ViewChanger.OnChangeListener, and it reacts only when the
 * blood type selector caused the change.
 */
public class KChartEditStep2 extends LinearLayout implements ViewChanger.OnChangeListener {

  public static final String  TAG            = "KChart";
  /**
   * Result codes from checkResultCode: SUCCESS lets the flow continue, while 0 to 2 are passed to
   * CustomDialog together with the R.array.EDIT_STEP2_ERRORS resource.
   */
  private final int           SUCCESS        = 100;
  private final int           ERROR_DESCRIPT = 0;
  private final int           ERROR_NAME     = 1;
  private final int           ERROR_DNAME    = 2;

  private KChartDateSelector  selector_born_date;

  private KChartEditPhotoStep addEditPhotoStepView;
  private KChartEditStep6     addEditStep6;

  private int                 selectCode;

  private LayoutInflater      inflater;
  /**
   * Holds the seven section layouts in order, so index i is section number i+1 as prepareSections
   * uses it.
   */
  private ArrayList<LinearLayout> sections;
  /**
   * Template string of the current category, read by setProfile, checkResultCode and onChange, so
   * it stays null until an initView variant runs.
   */
  private String              category;

  private Button              btn_back;
  private KChartSubmitButton  layout_submit;
  /**
   * Handed to the blood type selector in the constructor and compared in onChange to tell that the
   * selector caused the change.
   */
  private final int           CHANGE_BY_FROM_SELECTOR = 1022;

  private Context             mContext;
  private KChartMain          main;

  /**
   * Latest outcome of checkResultCode, set again on each submit.
   */
  private int                 RESULT_CODE             = SUCCESS;

  public KChartEditStep2(Context context) {
    super(context);
    mContext = context;
    // The profile under edit and the view changer live on this shared singleton, not in this view.
    main = KChartMain.getInstance();
    sections = new ArrayList<LinearLayout>();

    inflater = (LayoutInflater) getContext().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    // Attaching to this view makes the inflated children its own, which is why the findViewById
    // calls below can find them.
    inflater.inflate(R.layout.layout_edit_step2, this, true);

    selector_born_date = (KChartDateSelector) findViewById(R.id.selector_born_date);
    selector_blood_type = (KChartSelector) findViewById(R.id.selector_blood_type);
    selector_blood_type.setResultCode(CHANGE_BY_FROM_SELECTOR);

    txt_category = (TextView) findViewById(R.id.txt_category);

    // Adding sections 1 to 7 in order keeps each list index equal to the section number minus one.
    LinearLayout layout_section = (LinearLayout) findViewById(R.id.layout_section1);
    sections.add(layout_section);
    layout_section = (LinearLayout) findViewById(R.id.layout_section2);
    sections.add(layout_section);
    layout_section = (LinearLayout) findViewById(R.id.layout_section3);
    sections.add(layout_section);
    layout_section = (LinearLayout) findViewById(R.id.layout_section4);
    sections.add(layout_section);
    layout_section = (LinearLayout) findViewById(R.id.layout_section5);
    sections.add(layout_section);
    layout_section = (LinearLayout) findViewById(R.id.layout_section6);
    sections.add(layout_section);
    layout_section = (LinearLayout) findViewById(R.id.layout_section7);
    sections.add(layout_section);

    edit_drama_name = (KChartEditText1) findViewById(R.id.edit_drama_name);
    edit_name = (KChartEditText1) findViewById(R.id.edit_name);
    edit_name_ka = (KChartEditText1) findViewById(R.id.edit_name_ka);
    edit_description = (KChartEditText1) findViewById(R.id.edit_description);
    edit_born_from = (KChartEditText2) findViewById(R.id.edit_born_from);
    edit_height = (KChartEditText2) findViewById(R.id.edit_height);
    edit_job = (KChartEditText2) findViewById(R.id.edit_job);
    edit_label = (KChartEditText2) findViewById(R.id.edit_label);
    edit_genre = (KChartEditText2) findViewById(R.id.edit_genre);
    edit_company = (KChartEditText2) findViewById(R.id.edit_company);
    edit_cast = (KChartEditText1) findViewById(R.id.edit_cast);
    edit_staff = (KChartEditText1) findViewById(R.id.edit_staff);
    edit_subtitle = (KChartEditText1) findViewById(R.id.edit_subtitle);
    edit_member_info = (KChartEditText1) findViewById(R.id.edit_member_info);
    edit_album_info = (KChartEditText1) findViewById(R.id.edit_album_info);
    edit_single_info = (KChartEditText1) findViewById(R.id.edit_single_info);
    edit_more_info = (KChartEditText1) findViewById(R.id.edit_more_info);
    // Must follow the inflate, since it looks up the buttons in the inflated layout.
    setupButtons();
  }

  // Blood Type selector
  private KChartSelector selector_blood_type;
  private TextView            txt_category;
  private KChartEditText1     edit_drama_name;
  private KChartEditText1     edit_name;
  private KChartEditText1     edit_name_ka;
  private KChartEditText1     edit_description;
  private KChartEditText2     edit_born_from;
  private KChartEditText2     edit_height;
  private KChartEditText2     edit_job;
  private KChartEditText2     edit_label;
  private KChartEditText2     edit_genre;
  private KChartEditText2     edit_company;
  private KChartEditText1     edit_cast;
  private KChartEditText1     edit_staff;
  private KChartEditText1     edit_subtitle;
  private KChartEditText1     edit_member_info;
  private KChartEditText1     edit_album_info;
  private KChartEditText1     edit_single_info;
  private KChartEditText1     edit_more_info;

  /**
   * Sets up the form for the profile already in main.edit_profile without filling any field, so
   * that profile must already have a category.
   */
  public void initView() {
    setId(200);
    // show/hide sections
    int[] num_sections = new int[7];
    category = main.edit_profile.getCategory().getTemplate();

    txt_category.setText(main.edit_profile.getCategory().getCategory());
    if (category.equals("drama")) {
      num_sections = new int[] { 1, 6 };

    } else if (category.equals("artist")) {
      num_sections = new int[] { 2, 3, 5, 7 };

    } else if (category.equals("actor")) {
      num_sections = new int[] { 2, 3, 4 };

    } else if (category.equals("actress")) {
      num_sections = new int[] { 2, 3, 4 };
    }

    prepareSections(num_sections, category);
    setupBloodtypeSelector();
  }

  /**
   * Starts a new edit_profile with the given id and the source profile's category, then copies
   * each field of profile into the form. Other values reach edit_profile only later, when
   * setProfile runs on submit or on save.
   */
  public void initView(Profile profile, String id) {
    setId(200);
    int[] num_sections = new int[7];

    main.edit_profile = new Profile();
    main.edit_profile.setId(id);
    if (CommonUtil.checkNull(id)) {
    }

    category = profile.getCategory().getTemplate();
    main.edit_profile.setCategory(profile.getCategory());
    txt_category.setText(profile.getCategory().getCategory());
    if (category.equals("drama")) {
      num_sections = new int[] { 1, 6 };

    } else if (category.equals("artist")) {
      num_sections = new int[] { 2, 3, 5, 7 };

    } else if (category.equals("actor")) {
      num_sections = new int[] { 2, 3, 4 };

    } else if (category.equals("actress")) {
      num_sections = new int[] { 2, 3, 4 };
    }
    prepareSections(num_sections, category);

    edit_drama_name.setText(profile.getName());
    edit_name.setText(profile.getName());
    edit_name_ka.setText(profile.getName_ka());
    // Runs after the name was put into the same field, so the field ends up showing the title.
    edit_drama_name.setText(profile.getTitle());
    edit_description.setText(profile.getDescription());
    edit_born_from.setText(profile.getBorn_from());
    // A height of 0 leaves the field empty, and setProfile skips an empty height field.
    if (profile.getHeight() != 0) {
      edit_height.setText(profile.getHeight() + "");
    }
    edit_job.setText(profile.getJob());
    edit_label.setText(profile.getLabel());

    edit_genre.setText(profile.getGenre());
    edit_company.setText(profile.getCompany());
    edit_cast.setText(profile.getCasting());
    edit_staff.setText(profile.getStaff());
    edit_subtitle.setText(profile.getSubtitle());
    edit_member_info.setText(profile.getMember_info());

    edit_album_info.setText(profile.getAlbum_info());
    edit_single_info.setText(profile.getSingle_info());
    edit_more_info.setText(profile.getMore_info());
    // The choices must be rebuilt before selecting, because setSelectedGeneralWithId looks for the
    // stored id among them.
    setupBloodtypeSelector();
    selector_blood_type.setSelectedGeneralWithId((profile.getBlood_type()));
    selector_born_date.setSelected(profile.getBorn_date());
  }

  /**
   * Replaces the selector's choices with four new unselected items. Labels and ids pair by index,
   * and the ids A, B, AB and O are what setProfile later stores as the blood type.
   */
  private void setupBloodtypeSelector() {
    selector_blood_type.generals = new ArrayList<General>();
    String[] types = new String[] { "A型", "B型", "AB型", "O型" };
    String[] typesid = new String[] { "A", "B", "AB", "O" };
    for (int i = 0; i < types.length; i++) {
      General item = new General(types[i], false);
      item.setId(typesid[i]);
      selector_blood_type.generals.add(item);
    }
  }

  // Makes visible the sections whose 1-based numbers are listed
  public void prepareSections(int[] num_sections, String category) {
    // Example: artist passes {2,3,5,7}, so indexes 1, 2, 4 and 6 become visible. Only VISIBLE is
    // ever set here, so a section shown by an earlier call stays shown, and the category argument
    // is not read.
    for (int i = 0; i < sections.size(); i++) {
      for (int j = 0; j < num_sections.length; j++) {
        if (num_sections[j] == i + 1) {
          sections.get(i).setVisibility(View.VISIBLE);
        }
      }
    }
  }

  private void setupButtons() {
    btn_back = (Button) findViewById(R.id.btn_back);
    layout_submit = (KChartSubmitButton) findViewById(R.id.layout_submit);
    btn_back.setOnClickListener(OnButtonClick);
    layout_submit.setOnClickListener(OnButtonClick);
  }

  View.OnClickListener OnButtonClick = new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                            // Hides any open keyboard before the view changes or a
                                            // dialog appears.
                                            hideKeyboard();
                                            switch (v.getId()) {
                                            case R.id.btn_back:
                                              main.changer.showPreviousView();
                                              break;
                                            case R.id.btn_submit:
                                              // setProfile must come first, because
                                              // checkResultCode reads the description from
                                              // edit_profile rather than from the field.
                                              setProfile();
                                              RESULT_CODE = checkResultCode();
                                              if (RESULT_CODE == SUCCESS) {
                                                // When checkNull does not report the id as empty,
                                                // the flow goes to KChartEditStep6 with 2; otherwise
                                                // the photo step comes next with the profile's
                                                // category.
                                                if (!CommonUtil.checkNull(main.edit_profile.getId())) {
                                                  addEditStep6 = new KChartEditStep6(
                                                      mContext);
                                                  main.changer.showNextView(addEditStep6);
                                                  // initView runs after the step is shown, and the
                                                  // break skips the second hideKeyboard below.
                                                  addEditStep6.initView(2);
                                                  break;
                                                } else {
                                                  addEditPhotoStepView = new KChartEditPhotoStep(
                                                      mContext);
                                                  KChartMain.getInstance().changer.showNextView(addEditPhotoStepView);
                                                  addEditPhotoStepView.initView(main.edit_profile.getCategory());
                                                }
                                              } else {
                                                // Shows the failing result code from checkResultCode
                                                // with the step's error text array and a single
                                                // close label.
                                                CustomDialog dlg = new CustomDialog(
                                                    main,
                                                    RESULT_CODE,
                                                    R.array.EDIT_STEP2_ERRORS,
                                                    "閉じる",
                                                    error_listener);
                                                dlg.show();
                                              }
                                              hideKeyboard();
                                              break;
                                            }
                                          }
                                        };

  /**
   * In the validation dialog, the success callback abandons the edit and goes home, while the
   * error callback does nothing and leaves the form as it is.
   */
  CustomDialog.OnErrorClickListener error_listener = new CustomDialog.OnErrorClickListener() {
                                             @Override
                                             public void onSuccessClick() {
                                               main.gotoHome();
                                             }

                                             @Override
                                             public void onErrorClick() {
                                             }
                                           };

  @Override
  public void onChange(boolean next) {
    // Resumes the selector before its result code is read.
    selector_blood_type.onResume();
    // CHANGE_BY_FROM_SELECTOR is the code the constructor set on the selector.
    if (selector_blood_type.getResultCode() == CHANGE_BY_FROM_SELECTOR) {
      // After a blood type is picked, the keyboard opens on the next text field: label for
      // artists, job for every other category.
      if (category.equals("artist")) {
        CommonUtil.openKeyBoard(edit_label);
      } else {
        CommonUtil.openKeyBoard(edit_job);
      }
    }
    // Cleared on each change, whichever branch ran.
    selectCode = 0;
  }

  /**
   * Copies the form into main.edit_profile and then calls main.checkEditProfile.
   * onSaveInstanceState calls it too, so saving state also writes the typed text into the profile.
   */
  public void setProfile() {

    // An empty drama name field leaves name and title as they were instead of clearing them.
    if (!CommonUtil.checkNull(edit_drama_name.getContent())) {
      main.edit_profile.setName(edit_drama_name.getContent());
      // The field shows the title, so its text is the title as well.
      main.edit_profile.setTitle(edit_drama_name.getContent());
    }

    // edit_name sits in a section that a drama does not show, so only other categories read it.
    if (!"drama".equals(category) && !CommonUtil.checkNull(edit_name.getContent())) {
      main.edit_profile.setName(edit_name.getContent());
    }
    // The remaining text fields are copied even when empty or inside a hidden section.
    main.edit_profile.setName_ka(edit_name_ka.getContent());
    main.edit_profile.setDescription(edit_description.getContent());
    main.edit_profile.setBorn_from(edit_born_from.getContent());
    // Example: "170.5" becomes 170.5f. Text that is not a number makes Float.valueOf throw
    // NumberFormatException.
    if (!CommonUtil.checkNull(edit_height.getContent())) {
      main.edit_profile.setHeight(Float.valueOf(edit_height.getContent()));
    }
    main.edit_profile.setJob(edit_job.getContent());
    main.edit_profile.setLabel(edit_label.getContent());
    main.edit_profile.setGenre(edit_genre.getContent());
    main.edit_profile.setCompany(edit_company.getContent());
    main.edit_profile.setCasting(edit_cast.getContent());
    main.edit_profile.setStaff(edit_staff.getContent());
    main.edit_profile.setSubtitle(edit_subtitle.getContent());
    main.edit_profile.setMember_info(edit_member_info.getContent());
    main.edit_profile.setAlbum_info(edit_album_info.getContent());
    main.edit_profile.setSingle_info(edit_single_info.getContent());
    main.edit_profile.setMore_info(edit_more_info.getContent());
    // Date and blood type come from their selectors, with the blood type stored as the item id,
    // not the label.
    main.edit_profile.setBorn_date(selector_born_date.getResult());

    main.edit_profile.setBlood_type(selector_blood_type.getSelectedId());

    main.checkEditProfile();
  }

  /**
   * Returns the first failure found. It checks the name field for artist, actor or actress, or the
   * drama name field for drama, then the description; any other category needs only a description.
   * Blank means null or whitespace only.
   */
  private int checkResultCode() {
    if ("artist".equals(category)
        || ("actor".equals(category))
        || ("actress".equals(category))) {
      String name = edit_name.getContent();
      if (name == null || "".equals(name.trim())) {
        return ERROR_NAME;
      }
    } else if ("drama".equals(category)) {
      String drama_name = edit_drama_name.getContent();
      if (drama_name == null || "".equals(drama_name.trim())) {
        return ERROR_DNAME;
      }
    }
    // Reads the description from the profile, so it reflects the last setProfile call.
    String description = main.edit_profile.getDescription();
    if (description == null || "".equals(description.trim())) {
      return ERROR_DESCRIPT;
    } else {
      return SUCCESS;
    }
  }

  /**
   * Calls hideKeyBoard on every text field, whichever one has focus.
   */
  private void hideKeyboard() {
    edit_drama_name.hideKeyBoard();
    edit_name.hideKeyBoard();
    edit_name_ka.hideKeyBoard();
    edit_description.hideKeyBoard();
    edit_born_from.hideKeyBoard();
    edit_height.hideKeyBoard();
    edit_job.hideKeyBoard();
    edit_label.hideKeyBoard();
    edit_genre.hideKeyBoard();
    edit_company.hideKeyBoard();
    edit_cast.hideKeyBoard();
    edit_staff.hideKeyBoard();
    edit_subtitle.hideKeyBoard();
    edit_member_info.hideKeyBoard();
    edit_album_info.hideKeyBoard();
    edit_single_info.hideKeyBoard();
    edit_more_info.hideKeyBoard();
  }

  /**
   * Passes the picked date to the date selector, then moves focus and the keyboard to
   * edit_born_from.
   */
  public void onDatePickerResult(int year, int monthOfYear, int dayOfMonth) {
    selector_born_date.onDatePickerResult(year, monthOfYear, dayOfMonth);
    edit_born_from.requestFocus();
    CommonUtil.openKeyBoard(edit_born_from);
  }

  // The whole step is saved as a single state under key 0
  @Override
  protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
    // The children's own states are not dispatched; on restore they are rebuilt from the profile
    // instead.
    container.put(0, onSaveInstanceState());
  }

  @Override
  protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
    // A missing entry gives null, which onRestoreInstanceState hands to the superclass because
    // null is not a SavedState.
    Parcelable state = container.get(0);
    onRestoreInstanceState(state);
  }

  @Override
  public Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    SavedState ss = new SavedState(superState);
    // Runs setProfile first so that the parceled profile holds what is currently typed; this is
    // the same object main keeps.
    setProfile();
    ss.profile = main.edit_profile;
    return ss;
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {

    if (!(state instanceof SavedState)) {
      super.onRestoreInstanceState(state);
      return;
    }

    SavedState ss = (SavedState) state;
    super.onRestoreInstanceState(ss.getSuperState());
    // initView reads the category from this profile, so it must be set first.
    main.edit_profile = ss.profile;
    // Rebuilds the visible sections before the fields are refilled below.
    initView();
    Profile profile = main.edit_profile;
    // Same refill as initView(Profile, String): the title set after it replaces the name in this
    // field.
    edit_drama_name.setText(profile.getName());
    edit_name.setText(profile.getName());
    edit_name_ka.setText(profile.getName_ka());
    edit_drama_name.setText(profile.getTitle());
    edit_description.setText(profile.getDescription());
    edit_born_from.setText(profile.getBorn_from());
    if (profile.getHeight() != 0) {
      edit_height.setText(profile.getHeight() + "");
    }
    edit_job.setText(profile.getJob());
    edit_label.setText(profile.getLabel());

    edit_genre.setText(profile.getGenre());
    edit_company.setText(profile.getCompany());
    edit_cast.setText(profile.getCasting());
    edit_staff.setText(profile.getStaff());
    edit_subtitle.setText(profile.getSubtitle());
    edit_member_info.setText(profile.getMember_info());

    edit_album_info.setText(profile.getAlbum_info());
    edit_single_info.setText(profile.getSingle_info());
    edit_more_info.setText(profile.getMore_info());
    // The choices must exist before the stored blood type id can be selected.
    setupBloodtypeSelector();
    selector_blood_type.setSelectedGeneralWithId((profile.getBlood_type()));
    selector_born_date.setSelected(profile.getBorn_date());
  }

  /**
   * Parcels the superclass state followed by the profile. The Parcel constructor reads them back
   * in that same order, and Android rebuilds the object through CREATOR.
   */
  static class SavedState extends BaseSavedState {
    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
                                                                 public SavedState createFromParcel(Parcel in) {
                                                                   return new SavedState(in);
                                                                 }

                                                                 public SavedState[] newArray(int size) {
                                                                   return new SavedState[size];
                                                                 }
                                                               };

    Profile                                    profile;

    SavedState(Parcelable superState) {
      super(superState);
    }

    private SavedState(Parcel in) {
      super(in);
      // Uses Profile's class loader so that the parceled Profile can be found when it is read
      // back.
      profile = in.readParcelable(Profile.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      out.writeParcelable(profile, 0);
    }
  }
}
