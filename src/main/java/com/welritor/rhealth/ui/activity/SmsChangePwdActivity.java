/*
 * An Android screen for changing the password with an SMS code: it builds its views in code, asks
 * a backend to send the code, then submits the code and a new password. A confirm dialog on the
 * send button calls requestSmsCode; a result of "1" starts a one-minute countdown on a
 * java.util.Timer that relabels the button from a background thread through the UI thread. The
 * done menu item and the Done key both call changePassword. It checks the fields, posts an
 * encrypted password and logs the user out when the server reports success. The timer is shared
 * state between those threads and is cancelled on expiry, on failure and in onDestroy.
 */
package com.welritor.rhealth.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.log.FileLog;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.JSONNodeParser;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.network.request.RMConnect;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.R;
import com.welritor.rhealth.config.ApiUrls;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.library.session.SessionToken;
import com.welritor.rhealth.library.session.ThemeColors;
import com.welritor.rhealth.library.session.UserSession;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SmsChangePwdActivity extends BaseActionBarActivity {

    /**
     * Created in onCreate; changePassword and the editor-action listeners read them, so they must
     * not be touched before onCreate has run.
     */
    private MaterialEditText smsCodeInput, newPasswordInput, confirmPasswordInput;
    /**
     * Loaded once in onCreate; only its id is used, as a gate in changePassword.
     */
    private HomeUserEntity currentUser;
    private TextView sendSmsButton;
    /**
     * Milliseconds left in the send-SMS cooldown. It is volatile because the timer thread
     * decrements it while the UI-thread runnable reads it to draw the label.
     */
    private volatile int remainingMillis = 60 * 1000;
    /**
     * Wall-clock time of the previous tick. The timer subtracts the real gap between ticks rather
     * than a fixed 1000, so a late tick still counts its full elapsed time.
     */
    private double lastTickTime;
    /**
     * Non-null only while a countdown is running; startCountdown does nothing if it is already
     * set, so a second schedule is never added on top of a live one.
     */
    private Timer countdownTimer;
    private final Object timerLock = new Object();

    /**
     * Resets the remaining time to a full 60 000 ms and the tick baseline to now, whatever minutes
     * and seconds are passed; the arguments only set the first label. It also makes the button
     * unclickable so a second request can't be sent during the cooldown.
     */
    private void showCountdown(int minutes, int seconds) {
        remainingMillis = 60 * 1000;
        lastTickTime = System.currentTimeMillis();
        sendSmsButton.setText(String.format("%1$d:%2$02d", minutes, seconds));
        sendSmsButton.setClickable(false);
    }

    /**
     * Schedules a tick with no delay and then every 1000 ms. Callers run showCountdown first,
     * since the first tick measures its elapsed time from the lastTickTime that showCountdown
     * sets.
     */
    private void startCountdown() {
        if (countdownTimer == null) {
            countdownTimer = new Timer();
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread. The double difference is narrowed back to int by
                    // the compound assignment, so fractions of a millisecond are dropped.
                    double currentTime = System.currentTimeMillis();
                    double diff = currentTime - lastTickTime;
                    remainingMillis -= diff;
                    lastTickTime = currentTime;
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Example: after about 1003 ms, 60000 becomes 58997, so minutes =
                            // 58997/1000/60 = 0 and seconds = 58 - 0 = 58, and the label reads
                            // "0:58". At the first tick remainingMillis is still about 60000,
                            // giving "1:00".
                            if (remainingMillis > 0) {
                                int minutes = remainingMillis / 1000 / 60;
                                int seconds = (remainingMillis / 1000) - (minutes * 60);
                                sendSmsButton.setText(String.format("%1$d:%2$02d", minutes, seconds));
                            } else {
                                sendSmsButton.setText("发送短信");
                                sendSmsButton.setClickable(true);
                                cancelCountdown();
                            }
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    /**
     * Stops and drops the timer under timerLock. It is a no-op when none is running, so it can be
     * called repeatedly from expiry, failed requests, a new request and onDestroy. Any exception
     * is logged, not rethrown.
     */
    private void cancelCountdown() {
        try {
            synchronized (timerLock) {
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
            }
        } catch (Exception e) {
            FileLog.e("welritor", e);
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a toast: code, new
     * password, confirmation, length of at least 6, then equality. Only after all of these pass
     * does it send the request, showing a progress indicator until the delegate hides it.
     */
    private void changePassword() {
        String smsCode = smsCodeInput.getText().toString();
        if (TextUtils.isEmpty(smsCode)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        String newPassword = newPasswordInput.getText().toString();
        if (TextUtils.isEmpty(newPassword)) {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        String confirmNewPassword = confirmPasswordInput.getText().toString();
        if (TextUtils.isEmpty(confirmNewPassword)) {
            Toast.makeText(this, "请输入确认新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The length check comes before the match check, so "abc12" typed twice is rejected as too
        // short, not as a match.
        if (newPassword.length() < 6) {
            Toast.makeText(this, "新密码最少六个字符",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.equals(newPassword, confirmNewPassword)) {
            Toast.makeText(this, "两次输入的新密码不一致",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        UserSession.getInstance().clearSession();
        // The user id is only a precondition here; it is not added to the request data below.
        String guid = null;
        if (currentUser != null) {
            guid = currentUser.getId();
        }
        if (TextUtils.isEmpty(guid)) {
            Toast.makeText(this, "获取当前用户信息异常,请稍后重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        needShowProgress("正在修改密码...");
        // Request body keys expected by the ChangePwdBySms handler. The password is passed through
        // UserSession.encryptPassword, and the other identifying values come from the current
        // UserSession.
        final HashMap<String, String> data = new HashMap<>();
        data.put("PHONE", UserSession.getInstance().getPhone());
        data.put("ORGGUID", UserSession.getInstance().getOrgGuid());
        data.put("CODE", smsCode);
        data.put("NEWPWD", UserSession.encryptPassword(newPassword));
        data.put("USERNAME", UserSession.getInstance().getUserName());

        FacadeProtocol facade = new FacadeProtocol(ApiUrls.getBaseUrl(), "Handle", "ChangePwdBySms", data);
        facade.withToken(SessionToken.getInstance().getToken());
        RMConnect connect = new RMConnect.Builder(SignInActivity.class)
                .withProtocol(facade)
                .withParser(new JSONNodeParser())
                .withDelegate(new Connect.AckDelegate() {
                    @Override
                    public void onResult(Message req, Message ack) {
                        needHideProgress();
                        if (ack == null) {
                            ResponseProtocol response = (ResponseProtocol) req.protocol;
                            JsonNode root = (JsonNode) response.getResponse();
                            // A response with no parsed body counts as a failure.
                            if (root == null) {
                                Toast.makeText(SmsChangePwdActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // A server ERROR field wins over every other check, and its text is
                            // shown to the user as it is.
                            if (root.has("ERROR")) {
                                String error = root.get("ERROR").asText();
                                Toast.makeText(SmsChangePwdActivity.this, error, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // A RESULT field that is present and not empty is shown as an error
                            // code. A missing or empty RESULT lets the flow go on to the success
                            // check.
                            if (root.has("RESULT")) {
                                String result = root.get("RESULT").asText();
                                if (result.length() != 0) {
                                    Toast.makeText(SmsChangePwdActivity.this, "错误代码：" + result, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            // Success needs req.msg to be null. The user is then logged out and
                            // the screen closes, which matches the on-screen warning that a
                            // password change forces a new sign-in.
                            if (req.msg == null) {
                                Toast.makeText(SmsChangePwdActivity.this, "修改密码成功，请重新登录", Toast.LENGTH_SHORT).show();
                                UserSession.logout();
                                finish();
                                return;
                            }
                        }
                        // Reached when ack is not null, or when req.msg is set after the body
                        // checks pass.
                        Toast.makeText(SmsChangePwdActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
                    }
                })
                .build();
        ConnectManager.getInstance().request(SmsChangePwdActivity.this, connect);
    }

    /**
     * Asks the server to text a code to the session's phone number. On RESULT "1" it restarts the
     * cooldown, cancelling any old timer first so only one ticks. Any other outcome shows a toast
     * and cancels the countdown.
     */
    public void requestSmsCode() {
        needShowProgress("正在请求发送随机密码...");
        Map<String, String> data = new HashMap<>();
        data.put("PHONE", UserSession.getInstance().getPhone());
        FacadeProtocol facade = new FacadeProtocol(ApiUrls.getBaseUrl(), "Handle", "SendSmsChangePwd", data);
        facade.withToken(SessionToken.getInstance().getToken());
        RMConnect connect = new RMConnect.Builder(SmsChangePwdActivity.class)
                .withProtocol(facade)
                .withParser(new JSONNodeParser())
                .withDelegate(new Connect.AckDelegate() {
                    @Override
                    public void onResult(Message req, Message ack) {
                        needHideProgress();
                        // The default text shown if ack is not null, since then the body is never
                        // read.
                        String result = "内部错误";
                        if (ack == null) {
                            ResponseProtocol response = (ResponseProtocol) req.protocol;
                            JsonNode root = (JsonNode) response.getResponse();
                            // path() is used because Jackson returns a missing node instead of
                            // null when RESULT is absent, so asText gives an empty string and the
                            // toast shows empty brackets.
                            if (root != null && root.size() > 0) {
                                result = root.path("RESULT").asText();
                                // Only the exact string "1" counts as success; any other value,
                                // "0" included, ends up in the failure toast.
                                if (TextUtils.equals("1", result)) {
                                    cancelCountdown();
                                    showCountdown(1, 0);
                                    startCountdown();
                                    return;
                                }
                            } else {
                                // A null or empty JSON body is reported as unknown rather than
                                // with its own text.
                                result = "未知";
                            }
                        }
                        Toast.makeText(SmsChangePwdActivity.this, String.format("请求发送随机密码发生未知问题,请稍候再试\n[%s]", result), Toast.LENGTH_SHORT).show();
                        cancelCountdown();
                    }
                })
                .build();
        ConnectManager.getInstance().request(SmsChangePwdActivity.this, connect);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once when the screen is created; a null result makes changePassword refuse to
        // submit.
        currentUser = DBInterface.instance().loadMy();

        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) actionBar.getLayoutParams();
        setContentView(container, actionBar);
        actionBar.setTitle("修改密码");
        actionBar.createMenu().addItem(1, R.drawable.ic_done);
        // Id -1 closes the screen and id 1, the done item added above, submits. Other ids only
        // reach the superclass.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                if (id == -1) {
                    finish();
                } else if (id == 1) {
                    changePassword();
                }
            }
        });

        LinearLayout contentContainer = new LinearLayout(this);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        container.addView(contentContainer);
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
        layoutParams2.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams2.height = LinearLayout.LayoutParams.MATCH_PARENT;
        contentContainer.setLayoutParams(layoutParams2);
        // Returning true consumes every touch that reaches the content background, so those
        // touches go no further up the view tree.
        contentContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        TextView smsLabelView = new TextView(this);
        smsLabelView.setText("短信验证码");
        smsLabelView.setTextColor(0xFF4D83B3);
        smsLabelView.setGravity(Gravity.LEFT);
        smsLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        contentContainer.addView(smsLabelView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 24, 16, 24, 0));

        // The code field and send button share a FrameLayout. sendSmsButton is created before the
        // block because the countdown methods use the field.
        FrameLayout frameLayout1 = new FrameLayout(this);
        sendSmsButton = new TextView(this);
        sendSmsButton.setText("发送短信");
        {
            smsCodeInput = new MaterialEditText(this);
            smsCodeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            smsCodeInput.setBaseColor(0xFF212121);
            smsCodeInput.setPrimaryColor(ThemeColors.textColor);
            smsCodeInput.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
            // The phone input type gives a numeric keypad, and the password transformation masks
            // the code as it is typed.
            smsCodeInput.setInputType(InputType.TYPE_CLASS_PHONE);
            smsCodeInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            smsCodeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            smsCodeInput.setMaxLines(1);
            smsCodeInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            smsCodeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            smsCodeInput.setHint("短信验证码");
            // Next moves focus to the new-password field and puts the caret at the end of any
            // existing text.
            smsCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    boolean processed = false;
                    if (i == EditorInfo.IME_ACTION_NEXT) {
                        newPasswordInput.requestFocus();
                        newPasswordInput.setSelection(newPasswordInput.length());
                        processed = true;
                    }
                    return processed;
                }
            });

            // The 80 dp right margin keeps the field clear of the 72 dp send button laid on top of
            // it at the right.
            frameLayout1.addView(smsCodeInput, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT, 0, 0, 80, 0));

            sendSmsButton.setGravity(Gravity.CENTER);
            sendSmsButton.setTextColor(getResources().getColor(R.color.md_grey_700));
            sendSmsButton.setBackgroundResource(R.drawable.sendsms_background);
            frameLayout1.addView(sendSmsButton, LayoutHelper.createFrame(72, 36, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0, 0, 0));

            contentContainer.addView(frameLayout1, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 24, 16, 20, 0));

            // A confirmation dialog sits in front of the request, so a stray tap doesn't send an
            // SMS; only the positive button calls requestSmsCode.
            sendSmsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(SmsChangePwdActivity.this)
                            .setTitle("短信验证码")
                            .setMessage("我们将向注册的手机号码发送一条包含短信验证码的短信")
                            .setNegativeButton(getString(R.string.cancle), null)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestSmsCode();
                                }
                            })
                            .create().show();
                }
            });
        }

        TextView newPasswordLabel = new TextView(this);
        newPasswordLabel.setText("新密码");
        newPasswordLabel.setTextColor(0xFF4D83B3);
        newPasswordLabel.setGravity(Gravity.LEFT);
        newPasswordLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        contentContainer.addView(newPasswordLabel, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 24, 24, 24, 0));

        {
            newPasswordInput = new MaterialEditText(this);
            newPasswordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            newPasswordInput.setBaseColor(0xFF212121);
            newPasswordInput.setPrimaryColor(ThemeColors.textColor);
            newPasswordInput.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
            // Text-password input; the transformation below also masks the characters on screen.
            newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            newPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            newPasswordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            newPasswordInput.setMaxLines(1);
            newPasswordInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            newPasswordInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            newPasswordInput.setHint("新密码(最少六个字符)");
            newPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    boolean processed = false;
                    if (i == EditorInfo.IME_ACTION_NEXT) {
                        confirmPasswordInput.requestFocus();
                        confirmPasswordInput.setSelection(confirmPasswordInput.length());
                        processed = true;
                    }
                    return processed;
                }
            });
            contentContainer.addView(newPasswordInput, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 24, 10, 24, 0));

            confirmPasswordInput = new MaterialEditText(this);
            confirmPasswordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            confirmPasswordInput.setBaseColor(0xFF212121);
            confirmPasswordInput.setPrimaryColor(ThemeColors.textColor);
            confirmPasswordInput.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
            confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            confirmPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            confirmPasswordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            confirmPasswordInput.setMaxLines(1);
            confirmPasswordInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // Done on the last field submits directly, the same as the action-bar done item.
            confirmPasswordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            confirmPasswordInput.setHint("确认新密码");
            contentContainer.addView(confirmPasswordInput, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 24, 10, 24, 0));
            confirmPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    boolean processed = false;
                    if (i == EditorInfo.IME_ACTION_DONE) {
                        changePassword();
                        processed = true;
                    }
                    return processed;
                }
            });
        }

        // Switches to changing the password with the old password; the click listener is set
        // further down.
        TextView changePasswordByOldPassword = new TextView(this);
        {
            changePasswordByOldPassword.setGravity(Gravity.CENTER);
            changePasswordByOldPassword.setTextColor(getResources().getColor(R.color.text_primary));
            changePasswordByOldPassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            changePasswordByOldPassword.setBackgroundResource(R.drawable.list_selector);
            changePasswordByOldPassword.setBackgroundResource(R.drawable.sendsms_background);
            changePasswordByOldPassword.setText("使用原密码改密");
            contentContainer.addView(changePasswordByOldPassword, LayoutHelper.createLinear(128, 36, Gravity.LEFT, 24, 16, 24, 10));
        }

        TextView warningTextView = new TextView(this);
        warningTextView.setText("注意:更改密码后,将会注销用户重新登录");
        warningTextView.setTextColor(0xFF757575);
        warningTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        warningTextView.setGravity(Gravity.LEFT);
        warningTextView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
        contentContainer.addView(warningTextView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 24, 16, 24, 10));

        // Starts ChangePasswordActivity and closes this screen, so Back does not return here.
        changePasswordByOldPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SmsChangePwdActivity.this, ChangePasswordActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        cancelCountdown();
        super.onDestroy();
    }
}
