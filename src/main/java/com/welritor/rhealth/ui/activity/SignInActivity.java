/*
 * Builds the sign-in form in code, checks the input and sends the hashed password to the server.
 * On a good reply it switches the app over to the signed-in account. The form button and the
 * keyboard's done key both call signIn. The reply arrives in an AckDelegate, which hides the
 * progress and shows any failure in errorView. Otherwise it stores the session, opens the user's
 * database and reloads sync state and devices before finishing.
 */
package com.welritor.rhealth.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.rengwuxian.materialedittext.MaterialEditText;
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
import com.welritor.rhealth.device.DeviceManager;
import com.welritor.rhealth.library.session.UserSession;
import com.welritor.rhealth.sync.HealthDataSync;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in with phone and password (Handle/Login). On success the session is stored, the account's
 * database opened and RESULT_OK returned; leaving without signing in returns RESULT_CANCELED.
 */
public class SignInActivity extends BaseActionBarActivity {

    private MaterialEditText phoneInput;
    private MaterialEditText passwordInput;
    private TextView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        container.setBackgroundColor(Color.WHITE);
        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar);
        setContentView(container, actionBar);
        actionBar.setTitle("登录");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // Id -1 finishes the screen; leaving without setResult gives the caller
                // RESULT_CANCELED.
                if (id == -1) {
                    finish();
                }
            }
        });

        phoneInput = createInput("手机号", InputType.TYPE_CLASS_PHONE);
        // Next moves the keyboard on to the password field.
        phoneInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        container.addView(phoneInput, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 24, 24, 0));

        passwordInput = createInput("密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the keyboard signs in like the button, and returning true consumes the
                // action. Any other action falls through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    signIn();
                    return true;
                }
                return false;
            }
        });
        container.addView(passwordInput, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 10, 24, 0));

        errorView = new TextView(this);
        errorView.setTextColor(0xFFE53935);
        errorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        container.addView(errorView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 10, 24, 0));

        Button signInButton = new Button(this);
        signInButton.setText("登录");
        signInButton.setTextColor(Color.WHITE);
        signInButton.setBackgroundColor(getResources().getColor(R.color.theme_primary));
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        container.addView(signInButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, Gravity.CENTER, 24, 16, 24, 0));
    }

    /**
     * Shared look for both fields: one line, no floating label, and the hint as placeholder.
     */
    private MaterialEditText createInput(String hint, int inputType) {
        MaterialEditText input = new MaterialEditText(this);
        input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        input.setBaseColor(0xFF212121);
        input.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
        input.setInputType(inputType);
        input.setMaxLines(1);
        input.setHint(hint);
        return input;
    }

    /**
     * The password goes to the server as hashPassword made it, the form the session keeps.
     */
    private void signIn() {
        // Only the phone is trimmed; spaces in the password count as part of it.
        String phone = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        // Nothing is sent until both fields have text.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            errorView.setText("请输入手机号和密码");
            return;
        }
        // Clears the message of an earlier attempt before a new one starts.
        errorView.setText("");
        // Final so the callback can hand the same hash to the session.
        final String passwordHash = UserSession.hashPassword(password);
        Map<String, String> params = new HashMap<>();
        params.put("PHONE", phone);
        params.put("PWD", passwordHash);
        // Calls the Handle service's Login action with the phone and hash as parameters PHONE and
        // PWD.
        FacadeProtocol protocol = new FacadeProtocol(ApiUrls.getBaseUrl(), "Handle", "Login", params);
        needShowProgress("正在登录...");
        RMConnect connect = new RMConnect.Builder(SignInActivity.class).withProtocol(protocol).withParser(new JSONNodeParser()).withDelegate(new Connect.AckDelegate() {
            @Override
            public void onResult(Message result, Message error) {
                // Hidden first, so every outcome below removes the progress.
                needHideProgress();
                // A non-null error means the request itself failed, so a network hint is shown.
                if (error != null) {
                    errorView.setText("登录失败，请检查网络连接");
                    return;
                }
                // A reply carrying msg is a refusal from the server, and its text is shown as it
                // came.
                if (result.msg != null) {
                    errorView.setText(result.msg);
                    return;
                }
                // The session is stored first because the next line reads the new user id from it;
                // signIn also drops the cached token and account id.
                UserSession.getInstance().signIn((JsonNode) ((ResponseProtocol) result.protocol).getResponse(), passwordHash);
                // Each user id gets its own database, opened before the data that depends on it is
                // reloaded.
                DBInterface.instance().initDBHelpForUser(SignInActivity.this, UserSession.getInstance().getUserId());
                // The watermarks and devices cached from the previous database would be wrong for
                // this one.
                HealthDataSync.getInstance().reloadSyncEntities();
                // Devices are read again for the newly opened account.
                DeviceManager.getInstance().loadDevices();
                // RESULT_OK tells the caller the sign-in succeeded.
                setResult(RESULT_OK);
                finish();
            }
        }).build();
        // Sends the request; the delegate above runs when it completes.
        ConnectManager.getInstance().request(this, connect);
    }
}
