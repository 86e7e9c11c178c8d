/*
 * Finishes the intro flow and sends the user either to profile setup or to the main screen.
 * Completing the intro, or returning from sign-in with RESULT_OK, calls startGuide. startGuide
 * syncs family users with a progress indicator shown, and then checkUserInfo runs whether the sync
 * succeeded or failed. If no own profile exists locally, UserInfoActivity opens; otherwise the
 * main activity opens after a two-second delay. Each path ends by finishing this activity.
 */
package com.welritor.rhealth.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welritor.android.AndroidUtilities;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.library.ui.activity.IntroBaseActivity;
import com.welritor.rhealth.metrics.Navigator;
import com.welritor.rhealth.sync.HealthDataSync;

public class IntroActivity extends IntroBaseActivity {
    // Preferences file and key that mark the intro as completed (value "1").
    public static final String INTRO_PREFS_NAME = "intro";
    public static final String INTRO_COMPLETED_KEY = "intro_completed";

    /**
     * The next button is hidden in both cases, so once syncing starts it never comes back; only
     * the progress bar toggles.
     */
    private void setProgressVisible(boolean visible) {
        nextButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void checkUserInfo() {
        // Decided from the local database after the sync attempt, so a failed sync still proceeds
        // with whatever profile data is stored.
        boolean shouldOpenUserInfo = !DBInterface.instance().hasMyInfo();
        if (shouldOpenUserInfo) {
            openUserInfo();
        } else {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    enterMain();
                }
            }, 2000);

        }
    }

    private void openUserInfo() {
        Intent intent = new Intent(this, UserInfoActivity.class);
        // Flags the profile screen as opened right after login.
        intent.putExtra("key_from_login", true);
        startActivity(intent);
        finish();
    }

    private void enterMain() {
        Navigator.openMainActivity(IntroActivity.this);
        finish();

    }

    private void startGuide() {
        setProgressVisible(true);
        HealthDataSync.getInstance().syncFamilyUsers(this, new HealthDataSync.SyncCallback() {
            @Override
            public void onSuccess() {
                setProgressVisible(false);
                checkUserInfo();
            }

            @Override
            public void onFailure() {
                setProgressVisible(false);
                checkUserInfo();
            }
        });
    }

    @Override
    protected void onIntroComplete() {
        startGuide();
    }

    @Override
    protected void onNextClicked() {
        Intent intent = new Intent(this, SignInActivity.class);
        intent.putExtra("IsLead", true);
        // Request code 0 is the one onActivityResult checks.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                startGuide();
            } else {
                // Leaving sign-in without RESULT_OK closes the intro as well.
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
