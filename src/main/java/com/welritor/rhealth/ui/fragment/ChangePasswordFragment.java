/*
 * Builds a form of three password fields in code, checks the entries locally and sends a
 * change-password request to the server, then signs the user out on success. No button here starts
 * the submission. Instead the fragment listens on NotificationCenter2 for submitChangePassword and
 * runs submitPasswordChange only when the notification's tag matches pendingRequestTag. The fields
 * are created in onCreateView and read in onResume and submitPasswordChange, so those must run
 * after the view exists. The observer added in onCreate is removed in onDestroy, which ties
 * registration to the fragment's lifetime.
 */
package com.welritor.rhealth.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.JSONNodeParser;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.network.request.RMConnect;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.config.ApiUrls;
import com.welritor.rhealth.device.NotificationCenter2;
import com.welritor.rhealth.library.session.SessionToken;
import com.welritor.rhealth.library.session.ThemeColors;
import com.welritor.rhealth.library.session.UserSession;
import com.welritor.rhealth.ui.activity.SignInActivity;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordFragment extends Fragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * The three input fields are assigned in onCreateView and read later by the editor listeners,
     * onResume and submitPasswordChange; they are null until the view has been created.
     */
    private MaterialEditText oldPasswordField;
    private MaterialEditText newPasswordField;
    private MaterialEditText confirmPasswordField;

    /**
     * A submitChangePassword notification must carry this tag as its first argument to trigger a
     * submit. The check uses ==, so it matches by object identity, and a null tag matches only a
     * null argument.
     */
    private Integer pendingRequestTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because registration happens here rather than in onCreateView, the fragment keeps
        // receiving submit requests while its view is torn down and rebuilt, until onDestroy
        // removes it.
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.submitChangePassword);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Returning true consumes every touch that reaches the layout itself, so taps on empty
        // areas of the form are not passed on to views beneath the fragment.
        linearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        TextView hintView = new TextView(getActivity());
        hintView.setText("原密码");
        hintView.setTextColor(0xff4d83b3);
        hintView.setGravity(Gravity.LEFT);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        linearLayout.addView(hintView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 24, 24, 0));

        oldPasswordField = new MaterialEditText(getActivity());
        oldPasswordField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        oldPasswordField.setBaseColor(0xff212121);
        oldPasswordField.setPrimaryColor(ThemeColors.textColor);
        oldPasswordField.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
        oldPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        oldPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        oldPasswordField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        oldPasswordField.setMaxLines(1);
        oldPasswordField.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        oldPasswordField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        oldPasswordField.setHint("原密码");

        // Pressing Next moves focus to the new-password field and puts the caret after any text
        // already there, so further typing appends. Any other action returns false and falls
        // through to default handling.
        oldPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    newPasswordField.requestFocus();
                    newPasswordField.setSelection(newPasswordField.length());
                    return true;
                }
                return false;
            }
        });

        linearLayout.addView(oldPasswordField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 24, 24, 0));

        TextView loginHintView = new TextView(getActivity());
        loginHintView.setText("新密码");
        loginHintView.setTextColor(0xff4d83b3);
        loginHintView.setGravity(Gravity.LEFT);
        loginHintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        linearLayout.addView(loginHintView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 24, 24, 0));

        newPasswordField = new MaterialEditText(getActivity());
        newPasswordField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        newPasswordField.setBaseColor(0xff212121);
        newPasswordField.setPrimaryColor(ThemeColors.textColor);
        newPasswordField.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
        newPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPasswordField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        newPasswordField.setMaxLines(1);
        newPasswordField.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        newPasswordField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        newPasswordField.setHint("新密码(最少六个字符)");

        // This is the same chaining one step on: Next moves focus to the confirmation field with
        // the caret at its end.
        newPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    confirmPasswordField.requestFocus();
                    confirmPasswordField.setSelection(confirmPasswordField.length());
                    return true;
                }
                return false;
            }
        });

        linearLayout.addView(newPasswordField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 10, 24, 0));


        confirmPasswordField = new MaterialEditText(getActivity());
        confirmPasswordField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        confirmPasswordField.setBaseColor(0xff212121);
        confirmPasswordField.setPrimaryColor(ThemeColors.textColor);
        confirmPasswordField.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
        confirmPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPasswordField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        confirmPasswordField.setMaxLines(1);
        confirmPasswordField.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The last field asks for Done and has no editor listener, so Done on the keyboard does
        // not call submitPasswordChange; submission comes only through the notification.
        confirmPasswordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        confirmPasswordField.setHint("确认新密码");

        linearLayout.addView(confirmPasswordField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 10, 24, 0));

        TextView noticeView = new TextView(getActivity());
        noticeView.setText("注意:更改密码后,将会注销用户重新登录");
        noticeView.setTextColor(0xff757575);
        noticeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        noticeView.setGravity(Gravity.LEFT);
        noticeView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
        linearLayout.addView(noticeView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 24, 28, 24, 10));
        return linearLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the observer added in onCreate, so didReceivedNotification is no longer
        // called on a destroyed fragment.
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.submitChangePassword);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment returns to the foreground, focus goes to the first field and the
        // keyboard opens, so input always starts at the old password.
        oldPasswordField.requestFocus();
        AndroidUtilities.showKeyboard(oldPasswordField);
    }

    /**
     * Validation runs in a fixed order and stops at the first failure with a toast: each field
     * must be non-empty, the new password must be at least 6 characters, new and confirmation must
     * be equal, and then the old password is checked against the session. For example, old "abc",
     * new "12345" and confirm "12345" stop at the length check because 5 < 6, before equality is
     * tested. A request is built and sent only when every check passes.
     */
    private void submitPasswordChange() {
        String oldPassword = oldPasswordField.getText().toString();
        if (TextUtils.isEmpty(oldPassword)) {
            Toast.makeText(getActivity(), "请输入原密码", Toast.LENGTH_SHORT).show();
            return;
        }
        String newPassword = newPasswordField.getText().toString();
        if (TextUtils.isEmpty(newPassword)) {
            Toast.makeText(getActivity(), "请输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        String confirmNewPassword = confirmPasswordField.getText().toString();
        if (TextUtils.isEmpty(confirmNewPassword)) {
            Toast.makeText(getActivity(), "请输入确认新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (newPassword.length() < 6) {
            Toast.makeText(getActivity(), "新密码最少六个字符", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.equals(newPassword, confirmNewPassword)) {
            Toast.makeText(getActivity(), "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }

        // The old password is checked locally by hashing it with UserSession.hashPassword and
        // comparing it with the password the session stores, so a wrong old password never
        // produces a request.
        if (!TextUtils.equals(UserSession.getInstance().getPassword(), UserSession.hashPassword(oldPassword))) {
            Toast.makeText(getActivity(), "原密码不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        // Both passwords are sent in hashed form, the same form the local check compares against.
        // The phone, ORGGUID and user name are taken from the session.
        Map<String, String> params = new HashMap<>();
        params.put("PHONE", UserSession.getInstance().getPhone());
        params.put("ORGGUID", UserSession.getInstance().getOrgGuid());
        params.put("OLDPWD", UserSession.hashPassword(oldPassword));
        params.put("NEWPWD", UserSession.hashPassword(newPassword));
        params.put("USERNAME", UserSession.getInstance().getUserName());
        FacadeProtocol protocol = new FacadeProtocol(ApiUrls.getBaseUrl(), "Handle", "Changepwd", params);
        // The session token is attached to the protocol before the protocol is wrapped in the
        // connect object.
        protocol.withToken(SessionToken.getInstance().getToken());

        RMConnect connect = new RMConnect.Builder(SignInActivity.class).withProtocol(
                protocol).withParser(new JSONNodeParser()).withDelegate(new Connect.AckDelegate() {
            @Override
            public void onResult(Message message, Message error) {
                // A transport error or a non-null msg in the reply counts as failure; success
                // means no error and a reply whose msg is null.
                if (error != null || message.msg != null) {
                    Toast.makeText(getActivity(), "密码修改失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "修改密码成功，请重新登录", Toast.LENGTH_SHORT).show();
                    {//清除登录信息
                        // On success the stored login is cleared and the hosting activity is
                        // finished, which matches the notice that a password change logs the user
                        // out.
                        UserSession.clearLoginInfo();
                    }
                    getActivity().finish();
                }
            }
        }).build();
        // The request goes through the shared ConnectManager with the current activity, and the
        // outcome arrives later in onResult.
        ConnectManager.getInstance().request(getActivity(), connect);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Both the notification id and the tag must match; a different id, or the same id with a
        // different first argument, is ignored.
        if (id == NotificationCenter2.submitChangePassword) {
            if (args[0] == pendingRequestTag) {
                submitPasswordChange();
            }
        }
    }
}
