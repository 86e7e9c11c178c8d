/*
 * Shows a family member's profile (avatar, name, relationship, sex, birthday, height and weight
 * with units), lets it be edited, and sends it to a sync service. onCreate reads the intent
 * extras, builds a FamilyMember when a user id is given, and calls initViews to fill each cell
 * from that member or from defaults. It then sets edit mode, which the action bar pencil and the
 * cancel button toggle. save validates the fields, packs them into a Bundle, builds either a
 * new-member or an update request, and hands it to HealthDataSync. A new avatar comes either from
 * AvatarSelectActivity, which sets avatarId, or from CameraTools, whose delegate starts an upload
 * that stores the returned URL in avatarUrl; save prefers avatarUrl.
 */
package com.welritor.rhealth.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.io.image.CameraTools;
import com.welritor.android.log.FileLog;
import com.welritor.android.time.FastDateFormat;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.Components.materialedittext.MaterialEditText;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.upload.FileUploader;
import com.welritor.rhealth.R;
import com.welritor.rhealth.config.ProfileOptions;
import com.welritor.rhealth.device.NotificationCenter2;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HomeUserLabelEntity;
import com.welritor.rhealth.api.ApiClient;
import com.welritor.rhealth.library.ui.adapter.DropdownAdapter;
import com.welritor.rhealth.library.ui.cell.InputCell;
import com.welritor.rhealth.library.ui.cell.InputDateCell;
import com.welritor.rhealth.library.ui.cell.InputSpinnerCell;
import com.welritor.rhealth.library.util.NumberValidator;
import com.welritor.rhealth.metrics.AvatarResources;
import com.welritor.rhealth.metrics.Navigator;
import com.welritor.rhealth.sync.HealthDataSync;
import com.welritor.rhealth.ui.cell.AvatarInputCell;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Keeps all form state in fields. initViews must run before setEditMode, because setEditMode
 * touches every cell and both bars assigned there, as well as editMenuItem, which onCreate creates
 * even earlier.
 */
public class UserInfoActivity extends BaseActionBarActivity {

    /**
     * Set from the "key_from_login" extra. When true, the relationship cell is hidden, edit mode
     * is forced on, save builds a new-member request, and a successful save also opens the main
     * activity.
     */
    private boolean fromLogin = false;
    /**
     * Null when the intent has no "key_user_id" extra. Null makes initViews use defaults and makes
     * save build a new-member request.
     */
    private FamilyMember member;
    private AvatarInputCell avatarInput;
    private InputCell nameInput;
    private InputSpinnerCell relationInput;
    private InputSpinnerCell sexInput;
    private InputDateCell birthdayInput;
    private InputCell heightInput;
    private InputCell weightInput;
    private View tipBar;
    private View bottomBar;
    private ActionBarMenuItem editMenuItem;
    // camera
    private CameraTools cameraTools;
    /**
     * Replaced each time the camera delegate reports a processed photo. uploadAvatar,
     * setUploadState and the upload callbacks all dereference it, so they only work after that
     * delegate has run.
     */
    private UploadTask uploadTask;
    private ApiClient uploader;
    /**
     * Set only by a successful upload. When it is non-empty, save sends it in place of avatarId.
     */
    private String avatarUrl;
    /**
     * Index passed to AvatarResources. It is set from the member's avatar when that value is
     * numeric, or from the AvatarSelectActivity result. It stays 0 otherwise.
     */
    private int avatarId = 0;
    private boolean editMode = false;

    /**
     * Works on member.clone() rather than on member. Each of the seven label keys is either
     * updated in place or added with a fresh entity. Values come from the extra Bundle under
     * lowercase keys, so "height_unit" feeds HEIGHT_UNIT and "weight_unit" feeds WEIGHT_UNIT.
     */
    private JsonNode buildUpdateRequest(Bundle extra) {
        FamilyMember cloneFamilyMember = member.clone();
        HomeUserLabelEntity avatarEntity;
        HomeUserLabelEntity sexEntity;
        HomeUserLabelEntity birthdayEntity;
        HomeUserLabelEntity heightEntity;
        HomeUserLabelEntity unitHeight;
        HomeUserLabelEntity weightEntity;
        HomeUserLabelEntity unitWeight;
        // If the key is present, the existing label entity is kept and only its value is replaced.
        // If it is absent, a new entity with a generated guid is put under the key; the same
        // pattern repeats for every label below.
        if (cloneFamilyMember.containsKey("AVATAR")) {
            avatarEntity = cloneFamilyMember.get("AVATAR");
            avatarEntity.setValue(extra.getString("avatar"));
        } else {
            avatarEntity = new HomeUserLabelEntity.Builder().withAutoGuid()
                    .buildKey("AVATAR").buildValue(extra.getString("avatar"))
                    .build();
            cloneFamilyMember.put("AVATAR", avatarEntity);
        }

        if (cloneFamilyMember.containsKey("SEX")) {
            sexEntity = cloneFamilyMember.get("SEX");
            sexEntity.setValue(extra.getString("sex"));
        } else {
            sexEntity = new HomeUserLabelEntity.Builder().withAutoGuid().buildKey("SEX").buildValue(extra.getString("sex")).build();
            cloneFamilyMember.put("SEX", sexEntity);
        }

        if (cloneFamilyMember.containsKey("BIRTHDAY")) {
            birthdayEntity = cloneFamilyMember.get("BIRTHDAY");
            birthdayEntity.setValue(extra.getString("birthday"));
        } else {
            birthdayEntity = new HomeUserLabelEntity.Builder().withAutoGuid().buildKey("BIRTHDAY").buildValue(extra.getString("birthday")).build();
            cloneFamilyMember.put("BIRTHDAY", birthdayEntity);
        }

        if (cloneFamilyMember.containsKey("HEIGHT")) {
            heightEntity = cloneFamilyMember.get("HEIGHT");
            heightEntity.setValue(extra.getString("height"));
        } else {
            heightEntity = new HomeUserLabelEntity.Builder().withAutoGuid().buildKey("HEIGHT").buildValue(extra.getString("height")).build();
            cloneFamilyMember.put("HEIGHT", heightEntity);
        }

        if (cloneFamilyMember.containsKey("HEIGHT_UNIT")) {
            unitHeight = cloneFamilyMember.get("HEIGHT_UNIT");
            unitHeight.setValue(extra.getString("height_unit"));
        } else {
            unitHeight = new HomeUserLabelEntity.Builder().withAutoGuid().buildKey("HEIGHT_UNIT").buildValue(extra.getString("height_unit")).build();
            cloneFamilyMember.put("HEIGHT_UNIT", unitHeight);
        }

        if (cloneFamilyMember.containsKey("WEIGHT")) {
            weightEntity = cloneFamilyMember.get("WEIGHT");
            weightEntity.setValue(extra.getString("weight"));
        } else {
            weightEntity = new HomeUserLabelEntity.Builder().withAutoGuid().buildKey("WEIGHT").buildValue(extra.getString("weight")).build();
            cloneFamilyMember.put("WEIGHT", weightEntity);
        }

        if (cloneFamilyMember.containsKey("WEIGHT_UNIT")) {
            unitWeight = cloneFamilyMember.get("WEIGHT_UNIT");
            unitWeight.setValue(extra.getString("weight_unit"));
        } else {
            unitWeight = new HomeUserLabelEntity.Builder().withAutoGuid().buildKey("WEIGHT_UNIT").buildValue(extra.getString("weight_unit")).build();
            cloneFamilyMember.put("WEIGHT_UNIT", unitWeight);
        }

        // Name and relationship are not labels, so they are passed through UpdateBuilder rather
        // than put into the map.
        return new FamilyMember.UpdateBuilder(cloneFamilyMember)
                .withUserName(extra.getString("user_name")).withRelationShip(extra.getString("user_relation_ship"))
                .build();
    }

    /**
     * Always creates all seven labels fresh with generated guids, because no stored member exists
     * to reuse. onlySelf is the value of isSelfOrNew at save time.
     */
    private JsonNode buildNewRequest(Bundle extra, boolean onlySelf) {
        HomeUserLabelEntity avatarEntity = new HomeUserLabelEntity.Builder().withAutoGuid()
                .buildKey("AVATAR").buildValue(extra.getString("avatar"))
                .build();
        HomeUserLabelEntity sexEntity = new HomeUserLabelEntity.Builder().withAutoGuid().buildKey("SEX").buildValue(extra.getString("sex")).build();
        HomeUserLabelEntity birthdayEntity = new HomeUserLabelEntity.Builder().withAutoGuid().buildKey("BIRTHDAY").buildValue(extra.getString("birthday")).build();
        HomeUserLabelEntity heightEntity = new HomeUserLabelEntity.Builder().withAutoGuid().buildKey("HEIGHT").buildValue(extra.getString("height")).build();
        HomeUserLabelEntity unitHeight = new HomeUserLabelEntity.Builder().withAutoGuid().buildKey("HEIGHT_UNIT").buildValue(extra.getString("height_unit")).build();
        HomeUserLabelEntity weightEntity = new HomeUserLabelEntity.Builder().withAutoGuid().buildKey("WEIGHT").buildValue(extra.getString("weight")).build();
        HomeUserLabelEntity unitWeight = new HomeUserLabelEntity.Builder().withAutoGuid().buildKey("WEIGHT_UNIT").buildValue(extra.getString("weight_unit")).build();
        JsonNode familyMember = new FamilyMember.NewBuilder()
                .withUserName(extra.getString("user_name"))
                .withRelationShip(extra.getString("user_relation_ship"))
                .withOnlySelf(onlySelf)
                .addLabel(avatarEntity)
                .addLabel(heightEntity)
                .addLabel(unitHeight)
                .addLabel(weightEntity)
                .addLabel(unitWeight)
                .addLabel(sexEntity)
                .addLabel(birthdayEntity)
                .build();
        return familyMember;
    }

    /**
     * Enables or disables all seven input cells together. It shows the tip bar and bottom bar only
     * while editing, and hides the edit menu item while editing, so the pencil is reachable only
     * in view mode.
     */
    private void setEditMode(boolean edit) {
        editMode = edit;
        avatarInput.setEnabled(editMode);
        nameInput.setEnableEdit(editMode);
        relationInput.setEnableEdit(editMode);
        sexInput.setEnableEdit(editMode);
        birthdayInput.setEnableEdit(editMode);
        heightInput.setEnableEdit(editMode);
        weightInput.setEnableEdit(editMode);
        tipBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
        editMenuItem.setVisibility(editMode ? View.GONE : View.VISIBLE);
    }

    /**
     * Looks up every cell and fills it from member or from defaults. The defaults are: avatar "0",
     * an empty name, relationship item 0, sex item 1, a birthday 18 years before today, height
     * "170", weight "60", and unit indexes from ProfileOptions. It also attaches live range
     * watchers to the height and weight fields.
     */
    private void initViews() {
        ScrollView scrollbarDisableView = (ScrollView) findViewById(R.id.scrollView);
        scrollbarDisableView.setVerticalScrollBarEnabled(false);

        avatarInput = (AvatarInputCell) findViewById(R.id.user_avatar_input);
        avatarInput.setClickable(true);
        avatarInput.setBackgroundResource(R.drawable.list_selector);
        // A numeric avatar value becomes avatarId and is resolved through AvatarResources; for
        // example, "3" gives avatarId 3 and getAvatar(3). Any other string is handed to the cell
        // as it is, and avatarId stays 0.
        String avatar = member == null ? "0" : member.getAvatar();
        if (NumberValidator.isInteger(avatar)) {
            avatarId = Integer.valueOf(avatar);
            avatarInput.setTextAndValue(AvatarResources.getInstance().getAvatar(avatarId), getString(R.string.user_avatar), true);
        } else {
            avatarInput.setTextAndValue(avatar, getString(R.string.user_avatar), true);
        }
        avatarInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarPicker();
            }
        });

        nameInput = (InputCell) findViewById(R.id.user_name_input);
        nameInput.setMultiline(false);
        nameInput.setValueHint(getString(R.string.enterName));
        nameInput.setTitleAndValue(getString(R.string.name), member == null ? "" : member.getUserName());
        relationInput = (InputSpinnerCell) findViewById(R.id.user_relation_ship_input);
        // isSelfOrNew is false when member is null and fromLogin is false, so in that case the
        // relationship cell is shown.
        relationInput.setVisibility(isSelfOrNew() ? View.GONE : View.VISIBLE);
        if (!isSelfOrNew()) {
            relationInput.setNeedDivider(true);
            relationInput.setTitleAndValue(getString(R.string.relationship), "");
            // The items carry keys "1" to "5" and labels from relationships[1] to
            // relationships[5]; index 0 of that array is never offered. The selected position is
            // the stored value minus 1, so a stored value of 3 selects position 2, whose key is
            // "3". With no member, position 0 selects key "1".
            List<DropdownAdapter.DropdownItem> items = new ArrayList<>();
            int relationShip = 0;
            items.add(new DropdownAdapter.DropdownItem(String.valueOf(1), ProfileOptions.getInstance().relationships[1]));
            items.add(new DropdownAdapter.DropdownItem(String.valueOf(2), ProfileOptions.getInstance().relationships[2]));
            items.add(new DropdownAdapter.DropdownItem(String.valueOf(3), ProfileOptions.getInstance().relationships[3]));
            items.add(new DropdownAdapter.DropdownItem(String.valueOf(4), ProfileOptions.getInstance().relationships[4]));
            items.add(new DropdownAdapter.DropdownItem(String.valueOf(5), ProfileOptions.getInstance().relationships[5]));
            relationShip = member == null ? relationShip : member.getRelationShipValue() - 1;
            relationInput.setItems(items, relationShip);
        }
        sexInput = (InputSpinnerCell) findViewById(R.id.user_sex_input);
        sexInput.setTitleAndValue(getString(R.string.sex), "");
        sexInput.setNeedDivider(true);
        List<DropdownAdapter.DropdownItem> sexItems = new ArrayList<>();
        int selectedIndex = 0;
        // The sex value is used directly as the list position: 0 selects key "0" and 1 selects key
        // "1". A new member defaults to position 1.
        sexItems.add(new DropdownAdapter.DropdownItem(String.valueOf(0), getString(R.string.female)));
        sexItems.add(new DropdownAdapter.DropdownItem(String.valueOf(1), getString(R.string.male)));
        selectedIndex = member == null ? 1 : member.getSexValue();
        sexInput.setItems(sexItems, selectedIndex);
        birthdayInput = (InputDateCell) findViewById(R.id.user_birthday_input);
        birthdayInput.setNeedDivider(true);
        birthdayInput.setTitleAndValue(getString(R.string.birthday), "");
        // A new member defaults to the same day and month, 18 years back. Calendar.set on YEAR
        // leaves the other fields untouched.
        if (member == null) {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR) - 18;
            c.set(Calendar.YEAR, year);
            birthdayInput.setValue(c.getTime());
        } else {
            // The stored birthday must be in yyyy-MM-dd form. On a parse failure the error is
            // logged and null is passed to the cell.
            Date d = null;
            try {
                d = FastDateFormat.getInstance("yyyy-MM-dd").parse(member.getBirthday());
            } catch (ParseException e) {
                FileLog.e(e);
            }
            birthdayInput.setValue(d);
        }

        heightInput = (InputCell) findViewById(R.id.user_height_input);
        heightInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        heightInput.setMultiline(false);
        heightInput.setValueHint(getString(R.string.enterHeight));
        // A member without a HEIGHT label falls back to "170", the same value a new member gets.
        String height = member == null ? "170" : member.containsKey("HEIGHT") ? member.getHeight() : "170";
        heightInput.setTitleAndValue(getString(R.string.height), height);
        List<DropdownAdapter.DropdownItem> heightItems = ProfileOptions.getInstance().getHeightOptions();
        int heightSelectIndex = 0;
        // The unit position is 0 when the stored unit is "CM" and 1 for any other unit string. A
        // new member takes the ProfileOptions default.
        heightSelectIndex = member == null ? ProfileOptions.getInstance().getHeightUnitIndex() : member.getHeightUnit().equals("CM") ? 0 : 1;
        heightInput.setItems(heightItems, heightSelectIndex);

        // The helper text is always shown and coloured red, so the range message set by the
        // watcher below stays visible under the field.
        final MaterialEditText heightEditText = heightInput.getInputView();
        heightEditText.setHelperTextAlwaysShown(true);
        heightEditText.setHelperTextColor(getResources().getColor(R.color.md_red_600));
        heightEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit and checks the value against the currently selected unit:
                // "CM" allows 50 to 300, and any other unit allows 20 to 120. For example, 45 with
                // CM is below 50, so the message is set; 45 with the other unit lies between 20
                // and 120, so the message is cleared. An empty field also clears it. This only
                // warns; save repeats the check itself.
                if (!TextUtils.isEmpty(s)) {
                    String str = s.toString();
                    float value = Float.parseFloat(str);
                    String unit = heightInput.getUnit().key;
                    int max = unit.equals("CM") ? 300 : 120;
                    int min = unit.equals("CM") ? 50 : 20;
                    if (value > max || value < min) {
                        heightEditText.setHelperText("超出范围(50~300厘米或20~120英寸)");
                    } else {
                        heightEditText.setHelperText("");
                    }
                } else {
                    heightEditText.setHelperText("");
                }
            }
        });

        // The weight cell is set up the same way as height: "60" is used when there is no member
        // or no WEIGHT label, and unit position 0 is taken only for "KG".
        weightInput = (InputCell) findViewById(R.id.user_weight_input);
        weightInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        weightInput.setMultiline(false);
        weightInput.setValueHint(getString(R.string.enterWeight));
        String weight = member == null ? "60" : member.containsKey("WEIGHT") ? member.getWeight() : "60";
        weightInput.setTitleAndValue(getString(R.string.weight), weight);
        List<DropdownAdapter.DropdownItem> weightItems = ProfileOptions.getInstance().getWeightOptions();
        int weightSelectIndex = 0;
        weightSelectIndex = member == null ? ProfileOptions.getInstance().getWeightUnitIndex() : member.getWeightUnit().equals("KG") ? 0 : 1;
        weightInput.setItems(weightItems, weightSelectIndex);

        final MaterialEditText weightEditText = weightInput.getInputView();
        weightEditText.setHelperTextAlwaysShown(true);
        weightEditText.setHelperTextColor(getResources().getColor(R.color.md_red_600));
        weightEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // "KG" allows values above 0 up to 300, and any other unit allows values up to
                // 650. For example, 320 with KG exceeds 300, so the message is set; 320 with the
                // other unit is within 650, so it is cleared. A value of 0 is rejected by the <= 0
                // test.
                if (!TextUtils.isEmpty(s)) {
                    String str = s.toString();
                    float value = Float.parseFloat(str);
                    String unit = weightInput.getUnit().key;
                    int max = unit.equals("KG") ? 300 : 650;
                    if (value > max || value <= 0) {
                        weightEditText.setHelperText("超出范围(1~300千克或1~650磅)");
                    } else {
                        weightEditText.setHelperText("");
                    }
                } else {
                    weightEditText.setHelperText("");
                }
            }
        });

        // Both bars are assigned last, and setEditMode reads them, which is why onCreate calls
        // setEditMode only after initViews.
        tipBar = findViewById(R.id.user_tip_bar);
        bottomBar = findViewById(R.id.bottom_bar);
    }

    /**
     * True when the screen was opened from login, or when the loaded member reports isMe. This
     * flag hides the relationship cell, makes save send relation "0", and becomes the onlySelf
     * flag of a new-member request.
     */
    private boolean isSelfOrNew() {
        return (fromLogin || (member != null && member.isMe()));
    }

    /**
     * Choice 0 opens the camera and choice 1 opens the gallery, both through cameraTools; their
     * results reach onActivityResult, which forwards them to cameraTools and on to its delegate.
     * Choice 2 starts AvatarSelectActivity with request code 0, which onActivityResult handles
     * itself.
     */
    private void showAvatarPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new CharSequence[]{"拍摄照片", "从相册中选择", "选择默认图片"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    cameraTools.openCamera();
                } else if (which == 1) {
                    cameraTools.openPicture();
                } else if (which == 2) {
                    Intent i = new Intent(UserInfoActivity.this, AvatarSelectActivity.class);
                    startActivityForResult(i, 0);
                }
            }
        });
        AlertDialog d = builder.create();
        d.show();
    }

    /**
     * Tracks one avatar upload. uploadId is a random UUID fixed at construction and passed to the
     * uploader. status, url and message are overwritten by the upload callbacks.
     */
    public static class UploadTask {
        public final String filePath;
        public final String uploadId = UUID.randomUUID().toString();
        public UploadStatus status;
        public String url;
        public String message;

        public UploadTask(String filePath, String fileName) {
            this.filePath = filePath;
            status = UploadStatus.None;
        }

        public enum UploadStatus {
            None,
            Failed,
            Completed
        }
    }

    /**
     * Shows progress first, so each rejection path calls needHideProgress before returning. Only
     * after the input is non-empty and in range is the Bundle built and the request sent.
     */
    public void save() {
        needShowProgress(getString(R.string.savingPersonal));
        String name = nameInput.getValue();
        // The relationship cell is hidden for self or login users, so "0" is sent instead of
        // reading it.
        String relation = isSelfOrNew() ? "0" : relationInput.getValue().key;
        String sex = sexInput.getValue().key;
        final String birthday = birthdayInput.getValue();
        String height = heightInput.getValue();
        String heightUnit = heightInput.getUnit().key;
        String weight = weightInput.getValue();
        String weightUnit = weightInput.getUnit().key;

        // isInputValid checks only that the fields are present and non-empty. The numeric ranges
        // are enforced here, because the live watchers only set helper text and never block
        // saving.
        if (isInputValid(height, weight, name)) {
            float value = Float.parseFloat(height);
            int max = heightUnit.equals("CM") ? 300 : 120;
            int min = heightUnit.equals("CM") ? 50 : 20;
            // Rejects heights above max or below min. In CM that means values over 300 or under
            // 50; in the other unit, over 120 or under 20.
            if (value > max || value < min) {
                showDialog("身高数值超出范围!", null);
                heightInput.getInputView().setHelperText("超出范围(50~300厘米或20~120英寸)");
                needHideProgress();
                return;
            }

            // Same rule as the weight watcher: the value must be above 0, and at most 300 for "KG"
            // or 650 for any other unit. A failure re-sets the helper text in case it was cleared.
            float value2 = Float.parseFloat(weight);
            int max2 = weightUnit.equals("KG") ? 300 : 650;
            if (value2 > max2 || value2 <= 0) {
                showDialog("体重数值超出范围!", null);
                weightInput.getInputView().setHelperText("超出范围(1~300千克或1~650磅)");
                needHideProgress();
                return;
            }

            final Bundle extra = new Bundle();
            extra.putString("user_name", name);
            extra.putString("user_relation_ship", relation);
            extra.putString("sex", sex);
            extra.putString("birthday", birthday);
            extra.putString("height", height);
            extra.putString("height_unit", heightUnit);
            extra.putString("weight", weight);
            extra.putString("weight_unit", weightUnit);
            // An uploaded photo URL takes priority. Otherwise avatarId is sent as a decimal
            // string, for example "0" when no avatar was ever chosen.
            if (avatarUrl != null && !avatarUrl.equals("")) {
                extra.putString("avatar", avatarUrl);
            } else {
                extra.putString("avatar", avatarId + "");
            }

            // A new member is created when opened from login or when no member was loaded;
            // otherwise the loaded member's labels are updated.
            final JsonNode request = (fromLogin || member == null) ? buildNewRequest(extra, isSelfOrNew()) : buildUpdateRequest(extra);
            if (request != null) {
                HealthDataSync.getInstance().syncFamilyUsers(this, request, new HealthDataSync.SyncCallback() {
                    @Override
                    public void onSuccess() {
                        // Only the login flow opens the main activity and posts userInfoUpdated,
                        // before the activity finishes below.
                        if (fromLogin) {
                            Navigator.openMainActivity(UserInfoActivity.this);
                            NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.userInfoUpdated);
                        }
                        needHideProgress();
                        // Compares calendar years only, ignoring month and day. A birthday 9 years
                        // back gives 9, below 10, so the child dialog appears; exactly 10 years
                        // back gives 10, so no dialog appears even if that birthday has not yet
                        // come this year. If the birthday cannot be parsed, the check is skipped.
                        FastDateFormat simpleDateFormatOfBirthday = FastDateFormat.getInstance("yyyy-MM-dd");
                        Date birthdayDate = null;
                        try {
                            birthdayDate = simpleDateFormatOfBirthday.parse(birthday);
                        } catch (ParseException e) {
                            FileLog.e(e);
                        }
                        if (birthdayDate != null) {
                            int yearNow = Calendar.getInstance().get(Calendar.YEAR);
                            Calendar birthdayCalendar = Calendar.getInstance();
                            birthdayCalendar.setTime(birthdayDate);

                            if ((yearNow - birthdayCalendar.get(Calendar.YEAR)) < 10) {
                                // The dialog's OK button finishes the activity, and the return
                                // stops the finish below from closing it before the user reads the
                                // message.
                                showDialog("年龄显示当前用户为小孩，测量体重时请先测量大人和小孩共同体重，再测量大人体重，差值即为小孩体重。", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                                return;
                            }
                        }
                        finish();
                    }

                    @Override
                    public void onFailure() {
                        needHideProgress();
                        Toast.makeText(getApplicationContext(), "信息保存失败，请检查网络连接", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            showDialog(getString(R.string.infoComplete), null);
            needHideProgress();
        }
    }

    /**
     * Writes onto the current uploadTask, so it requires that a capture has already created one.
     */
    public void setUploadState(UploadTask.UploadStatus status, String url, String message) {
        uploadTask.status = status;
        uploadTask.url = url;
        uploadTask.message = message;
    }

    /**
     * Shows a titled message with one confirm button. A null listener makes that button only
     * dismiss the dialog, as the AlertDialog default does.
     */
    public void showDialog(String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog d = builder.setPositiveButton("", null)
                .setMessage(message)
                .setTitle(getString(R.string.tips))
                .setPositiveButton("确定", listener)
                .create();
        d.show();
    }

    /**
     * True only when all three strings are non-null and non-empty. Whitespace counts as content,
     * so " " passes here, and the parse in save then decides.
     */
    public boolean isInputValid(String height, String weight, String name) {
        return height != null && weight != null && name != null
                && !height.equals("") && !weight.equals("") && !name.equals("");
    }

    /**
     * Uploads uploadTask's file under its uploadId. On success the task is marked Completed, and
     * the avatar cell, avatarUrl, progress and toast are updated through
     * AndroidUtilities.runOnUIThread. On failure, setUploadState records the message and progress
     * is hidden. Progress reports are ignored.
     */
    public void uploadAvatar() {
        final FileUploader.UploadCallback photoUploadCallback = new FileUploader.UploadCallback() {
            @Override
            public void onFailure(final String id, String message, String detail) {
                setUploadState(UploadTask.UploadStatus.Failed, null, message);
                Toast.makeText(UserInfoActivity.this, "上传照片异常,请重试!", Toast.LENGTH_SHORT).show();
                needHideProgress();
                Log.e("photo", detail);
            }

            @Override
            public void onProgress(String id, Long progress) {
            }

            @Override
            public void onSuccess(final String id, final String url) {
                uploadTask.status = UploadTask.UploadStatus.Completed;
                uploadTask.message = "";
                uploadTask.url = url;
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        avatarInput.setAvatarViewUrl(url);
                        avatarUrl = url;
                        needHideProgress();
                        Toast.makeText(UserInfoActivity.this, "上传成功啦!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        uploader.upload(uploadTask.uploadId, uploadTask.filePath, photoUploadCallback);
    }

    /**
     * Request code 0 comes from the default-avatar picker: on RESULT_OK the "avatar" int extra,
     * defaulting to 0, becomes avatarId and the cell's image. Any other request code is forwarded
     * to cameraTools.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                avatarId = data.getIntExtra("avatar", 0);
                avatarInput.setValue(AvatarResources.getInstance().getAvatar(avatarId));
            }
        } else {
            cameraTools.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads the extras, builds the action bar, where item 1 toggles edit mode and -1 goes back,
     * and wires the save and cancel buttons. It then loads member, calls initViews, and sets edit
     * mode: forced on from login, otherwise taken from the "IsAdd" extra, defaulting to false. The
     * uploader and cameraTools are created last, before any photo can be taken.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Intent intent = getIntent();
        fromLogin = intent.getBooleanExtra("key_from_login", false);
        String userId = null;
        if (intent.hasExtra("key_user_id")) {
            userId = intent.getStringExtra("key_user_id");
        }

        setContentView(R.layout.userinfo_layout, R.id.action_bar);
        ActionBar actionBar = getMyActionBar();
        editMenuItem = actionBar.createMenu().addItem(1, R.drawable.ic_create_white_24dp);
        actionBar.setTitle(getResources().getString(R.string.userinfo));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    onBackPressed();
                } else if (id == 1) {
                    setEditMode(!editMode);
                }
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(false);
            }
        });
        member = userId != null ? new FamilyMember(userId) : null;
        initViews();
        // Both branches end up calling setEditMode with editMode's value. The call is still
        // needed, because it applies the enabled state and bar visibility to the views.
        editMode = fromLogin ? fromLogin : intent.getBooleanExtra("IsAdd", false);
        if (editMode) {
            setEditMode(editMode);
        } else {
            setEditMode(false);
        }
        String checkOutUserID = getIntent().getStringExtra("CHECKOUTUSER");
        uploader = ApiClient.create(UserInfoActivity.this);

        // The delegate creates a new UploadTask for the processed photo, shows progress, and
        // starts the upload. uploadAvatar runs only from here, so uploadTask is always set when it
        // runs.
        cameraTools = new CameraTools(this, new CameraTools.Delegate() {
            @Override
            public void onProcessCompleted(String photoPath, String thumbPath) {
                uploadTask = new UploadTask(photoPath, thumbPath);
                needShowProgress("正在上传照片...");
                uploadAvatar();
            }
        });
    }

    /**
     * Restores the in-progress picture path into cameraTools under "path". onCreate runs before
     * this callback, so cameraTools already exists. When "path" was never saved, getString returns
     * null and null is stored.
     */
    @Override
    public void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);

        if (cameraTools != null) {
            cameraTools.currentPicturePath = inState.getString("path");
        }
    }

    /**
     * Saves cameraTools' current picture path under "path", so a capture that completes after the
     * activity is recreated can still locate its file.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (cameraTools != null && cameraTools.currentPicturePath != null) {
            outState.putString("path", cameraTools.currentPicturePath);
        }
    }
}
