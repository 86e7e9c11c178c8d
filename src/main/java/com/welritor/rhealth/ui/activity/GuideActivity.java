/*
 * Shows an onboarding flow whose first page is built in code by GuidePageView and whose later
 * pages come from createPageItems, with the page switching left to GuideBaseActivity. When the
 * guide ends, SignInActivity is started for a result. A successful sign-in shows page 0 again with
 * the "SyncUserInfo" flag set. On that page, onShow either offers a "下一步" (next) button or shows a
 * syncing label and starts startSync. The sync outcome then goes to routeAfterSync, which opens
 * the user-info screen or, after a two-second delay, the main screen, and finishes this activity.
 */
package com.welritor.rhealth.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.SlideView;
import com.welritor.rhealth.AppApplication;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.library.session.ThemeColors;
import com.welritor.rhealth.library.session.UserSession;
import com.welritor.rhealth.library.ui.activity.GuideBaseActivity;
import com.welritor.rhealth.metrics.Navigator;
import com.welritor.rhealth.sync.HealthDataSync;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class GuideActivity extends GuideBaseActivity {

    /**
     * Read once when the activity is constructed. A value of 1 makes createPageItems return a
     * single page, and any other value returns three.
     */
    private final int guideMode=AppApplication.getAppType();

    /**
     * Holds the Bundle passed to it through setParams or restoreStateParams, and forwards it to
     * the next page when advancing. Its two flags decide which bottom control is visible and
     * whether a sync starts when the page is shown.
     */
    public class GuidePageView extends SlideView {

        private Bundle params;
        /**
         * Re-entry guard for onNextPressed, set only for the length of the showNextPage call.
         */
        private boolean advancing = false;
        private TextView nextButton;
        private TextView syncingText;
        /**
         * Set in onShow to true when UserSession reports the user info as not yet synced, which is
         * when the next button is shown. It is saved under the key "hasNextPress".
         */
        private boolean nextPressed = false;
        /**
         * Copied from the "SyncUserInfo" entry of the page params. onShow starts a sync only when
         * this is true and the next button is hidden.
         */
        private boolean needSyncUserInfo = false;

        public GuidePageView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);

            FrameLayout framelayout = new FrameLayout(context);
            framelayout.setBackgroundColor(0xfff9f9f9);
            addView(framelayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1.0f));

            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER);
            framelayout.addView(image, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

            image.setImageResource(R.drawable.intro_pager);

            LinearLayout textLayout = new LinearLayout(context);
            textLayout.setOrientation(LinearLayout.VERTICAL);
            textLayout.setGravity(Gravity.CENTER);
            textLayout.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16));
            addView(textLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1.0f));

            // The logo is added above the three intro lines only when
            // AppApplication.showCompanyLogo() is true; otherwise the text block starts directly
            // with the first line.
            if(AppApplication.showCompanyLogo()) {
                ImageView logo=new ImageView(context);
                logo.setScaleType(ImageView.ScaleType.CENTER);
                logo.setImageResource(R.drawable.company_logo);
                LinearLayout.LayoutParams params = LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48);
                textLayout.addView(logo, params);
            }

            TextView textView1 = new TextView(context);
            textView1.setText(R.string.intro_text_1);
            textView1.setTextColor(0xff212121);
            AndroidUtilities.setTextSize(textView1, 20);
            textView1.setSingleLine(true);//仅显示一行
            textView1.setGravity(Gravity.CENTER);//居中
            textView1.setEllipsize(TextUtils.TruncateAt.END);
            textLayout.addView(textView1, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

            TextView textView2 = new TextView(context);
            textView2.setText(R.string.intro_text_2);
            textView2.setTextColor(0xff212121);
            AndroidUtilities.setTextSize(textView2, 24);
            textView2.setSingleLine(true);//仅显示一行
            textView2.setGravity(Gravity.CENTER);//居中
            textView2.setEllipsize(TextUtils.TruncateAt.END);
            textLayout.addView(textView2, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

            TextView textView3 = new TextView(context);
            textView3.setText(R.string.intro_text_3);
            textView3.setTextColor(0xff212121);
            AndroidUtilities.setTextSize(textView3, 16);
            textView3.setSingleLine(true);//仅显示一行
            textView3.setGravity(Gravity.CENTER);//居中
            textView3.setEllipsize(TextUtils.TruncateAt.END);
            textLayout.addView(textView3, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

            LinearLayout buttonLayout = new LinearLayout(context);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            buttonLayout.setBackgroundColor(ThemeColors.primaryColor);
            addView(buttonLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

            nextButton = new TextView(context);
            nextButton.setText("下一步");
            nextButton.setGravity(Gravity.CENTER);
            nextButton.setTextColor(0xffffffff);
            AndroidUtilities.setTextSize(nextButton, 16);
            nextButton.setBackgroundResource(R.drawable.list_selector);
            nextButton.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
            nextButton.setSingleLine(true);//仅显示一行
            nextButton.setEllipsize(TextUtils.TruncateAt.END);
            buttonLayout.addView(nextButton, LayoutHelper.createLinear(0, 48, 1.0f));
            // Taps pass through RxViewAction.clickNoDouble before they reach onNextPressed.
            RxViewAction.clickNoDouble(nextButton).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    onNextPressed();
                }
            });
            // Hidden at build time, like syncingText below; onShow makes exactly one of the two
            // visible in the shared bottom bar.
            nextButton.setVisibility(View.GONE);


            syncingText = new TextView(context);
            syncingText.setText("正在同步信息...");
            syncingText.setGravity(Gravity.CENTER);
            syncingText.setTextColor(0xffffffff);
            AndroidUtilities.setTextSize(syncingText, 16);
            syncingText.setSingleLine(true);//仅显示一行
            syncingText.setEllipsize(TextUtils.TruncateAt.END);
            syncingText.setBackgroundResource(R.drawable.list_selector);
            syncingText.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
            buttonLayout.addView(syncingText, LayoutHelper.createLinear(0, 48, 1.0f));
            syncingText.setVisibility(View.GONE);

        }

        @Override
        public String getHeaderName() {
            return "";
        }

        @Override
        public void onBackPressed() {
            // Dropping params means a later onNextPressed forwards null to the next page until
            // setParams or restoreStateParams supplies a new Bundle.
            params = null;
        }

        @Override
        public void onNextPressed() {
            // The flag is set before and cleared after the synchronous showNextPage call. It only
            // blocks a second onNextPressed that arrives while that call is still running.
            if (!advancing) {
                advancing = true;
                showNextPage(true, params, false);
                advancing = false;
            }
        }

        @Override
        public void onShow() {
            super.onShow();
            // Worked case: if hasSyncedUserInfo() is false, nextPressed becomes true and the next
            // button shows with no sync. If it is true and the page came from getFirstPageParams
            // or a successful sign-in, needSyncUserInfo is true, so the syncing label shows and
            // startSync runs.
            nextPressed = !UserSession.hasSyncedUserInfo();
            if (nextPressed) {
                nextButton.setVisibility(View.VISIBLE);
                syncingText.setVisibility(View.GONE);
            } else {
                nextButton.setVisibility(View.GONE);
                syncingText.setVisibility(View.VISIBLE);
            }
            //需要同步数据时，现在开始同步
            if (!nextPressed && needSyncUserInfo) {
                startSync();
            }
        }

        @Override
        public void restoreStateParams(Bundle bundle) {
            // The params are restored first, and setParams sets needSyncUserInfo from them. The
            // boolean read two lines below then overwrites it, so the separately saved value is
            // the one kept.
            params = bundle.getBundle("guide_page_params");
            if (params != null) {
                setParams(params);
            }
            nextPressed = bundle.getBoolean("hasNextPress", false);
            needSyncUserInfo = bundle.getBoolean("needSyncUserInfo", false);
        }

        @Override
        public void saveStateParams(Bundle bundle) {
            if (params != null) {
                bundle.putBundle("guide_page_params", params);
            }
            bundle.putBoolean("hasNextPress", nextPressed);
            bundle.putBoolean("needSyncUserInfo", needSyncUserInfo);
        }

        @Override
        public void setParams(Bundle params) {
            if (params != null) {
                this.params = params;
                // A missing key gives false. A null Bundle is ignored, so the previous params and
                // flag stay as they were.
                needSyncUserInfo = params.getBoolean("SyncUserInfo", false);
            }
        }
    }

    /**
     * The sync result is not inspected: success and failure both lead to the same routeAfterSync
     * decision.
     */
    private void startSync() {
        HealthDataSync.getInstance().syncFamilyUsers(this, new HealthDataSync.SyncCallback() {
            @Override
            public void onSuccess() {
                routeAfterSync();
            }

            @Override
            public void onFailure() {
                routeAfterSync();
            }
        });
    }

    private void routeAfterSync() {
        // The decision rests only on whether the local database holds the user's own info after
        // the sync attempt. When it doesn't, the user-info screen opens at once.
        boolean noUserInfo = !DBInterface.instance().hasMyInfo();
        if (noUserInfo) {
            openUserInfo();
        } else {
            // The main screen opens after a 2000 ms delay, posted through
            // AndroidUtilities.runOnUIThread, while the syncing label stays on screen.
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    openMain();
                }
            }, 2000);
        }
    }

    private void openUserInfo() {
        Intent intent = new Intent(this, UserInfoActivity.class);
        // The "key_from_login" extra is set to true, and finish() then removes the guide from the
        // back stack.
        intent.putExtra("key_from_login", true);
        startActivity(intent);
        finish();
    }

    private void openMain() {
        Navigator.openMainActivity(this);
        finish();
    }

    /**
     * The first page always starts with "SyncUserInfo" set to true. That makes needSyncUserInfo
     * true through setParams, so onShow can start the sync.
     */
    @Override
    protected Bundle getFirstPageParams() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("SyncUserInfo", true);
        return bundle;
    }

    @Override
    protected void onPrepare() {
        // Resets UserSession's sync state before the pages are built. The hasSyncedUserInfo check
        // in onShow reads that same session state.
        UserSession.getInstance().resetSyncState();
    }

    @Override
    protected SlideView createFirstPage() {
        return new GuidePageView(this);
    }

    @Override
    protected List<GuideItem> createPageItems() {
        List<GuideItem> result = new ArrayList<>();
        // Each GuideItem takes an image, a title, a description and the back and forward button
        // labels. Only the last item's forward label differs, because it ends the guide.
        if(guideMode!=1) {
            result.add(new GuideItem(R.drawable.intro2, "体脂测量", "测量体重、脂肪、BMI等身体数据", "上一步", "下一步"));
            result.add(new GuideItem(R.drawable.intro1, "血压测量", "时刻关注血压状态和趋势变化", "上一步", "下一步"));
            result.add(new GuideItem(R.drawable.intro3, "血糖测量", "时刻关注血糖状态，掌握健康动态", "上一步", "开启示例智慧健康"));
        }else{
            result.add(new GuideItem(R.drawable.intro2, "体脂测量", "测量体重、脂肪、BMI等身体数据", "上一步", "开启样例健康秤"));
        }
        return result;
    }

    @Override
    protected void onGuideFinished() {
        Intent intent = new Intent(GuideActivity.this, SignInActivity.class);
        intent.putExtra("IsLead", true);
        // Request code 0 is the only code handled in onActivityResult. The "IsLead" extra is set
        // to true for SignInActivity.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            // RESULT_OK shows page 0 again with the same "SyncUserInfo" flag that
            // getFirstPageParams supplies. Any other result code closes the guide.
            if (resultCode == RESULT_OK) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("SyncUserInfo", true);
                showPage(0, true, bundle, false);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
