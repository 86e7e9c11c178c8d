/*
 * Shows a web page inside an action-bar screen, with a thin horizontal progress bar above it.
 * ProgressChromeClient drives the bar from the page's load progress, hiding it at 100 and showing
 * it again for any lower value. The address comes from a system property or a built-in default,
 * and a query flag is chosen by the large_layout resource.
 */
package com.welritor.rhealth.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.R;

public class HealthKnowledgeActivity extends BaseActionBarActivity {

    private ProgressBar progressBar;

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower value makes it visible again, so a later
            // navigation shows progress once more.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        setContentView(container, actionBar);
        container.addView(actionBar);
        container.setBackgroundColor(0xfff0f0f0);
        actionBar.setTitle("健康知识");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                if (id == -1) {
                    finish();
                }
            }
        });

        // Uses the horizontal style so setProgress shows a determinate bar. Its height is 3 in the
        // layout params below.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar));
        container.addView(progressBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 3));

        WebView webView = new WebView(this);
        container.addView(webView, -1, -1);
        webView.setWebChromeClient(new ProgressChromeClient());

        boolean isLargeLayout = getResources().getBoolean(R.bool.large_layout);
        // The base address is the system property "rhealth.doc.url" when set, or the default
        // otherwise. "p" is "1" when the large_layout resource is true and "0" when it is false.
        webView.loadUrl(System.getProperty("rhealth.doc.url", "http://health.example/") + "doc/v1/user?p=" + (isLargeLayout ? "1" : "0"));
        // Returning true consumes every long press on the page, so the WebView's default
        // long-press handling never runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }
}
