/*
 * Shows a full-screen WebView for a URL passed in the starting intent and returns to the caller
 * once a page matching one of its completion patterns starts loading. The static strings are the
 * intent extra keys callers use to pick the URL, the MyInfo mode, external link handling and an
 * optional header with back and done buttons. myInfoType decides which URL patterns end the flow:
 * onPageStarted sends the matched URL back as RESULT_OK with a "url" extra and finishes. A
 * progress dialog is shown while the WebView is set up and hidden when a page finishes or the flow
 * completes.
 */
package com.torbetia.moneytransferr3app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.torbetia.moneytransferr3app.application.WUApplication;
import com.torbetia.moneytransferr3app.eu.R;
import com.torbetia.moneytransferr3app.trustly.TrustlyJavascriptInterface;
import com.torbetia.moneytransferr3app.util.Log;

import j.a.a.a.BaseWebViewClient;

public class LoadUrlActivity extends Activity {
    private WebView mWebView;
    private String mLoadURL;
    private boolean mOpenURLExternally;
    private boolean mIsHeader;
    private boolean mIsBackButton;
    private boolean mIsShowDone;
    private Dialog mProgressDialog;

    /**
     * Intent extra keys; callers set these when starting the activity and onCreate and
     * initializeHeader read them back.
     */
    public static String LOAD_URL = "loadurl";
    public static String MY_INFO_TYPE = "type";
    public static String OPEN_URL_EXTERNAL = "openURL";
    public static String SHOW_HEADER = "showHeader";
    public static String HEADER_TEXT = "headerText";
    public static String SHOW_BACK = "showBack";
    public static String SHOW_DONE = "showDone";
    public static String DONE_TEXT = "doneText";
    /**
     * True only when the MY_INFO_TYPE extra equals "MYINFO" ignoring case; it switches which URLs
     * count as completion.
     */
    private boolean myInfoType = false;


    @Override
    public void onBackPressed() {
        // Back navigation is only allowed inside Trustly pages
        if (mWebView == null) {
            // mWebView stays null only when onCreate returned early for an empty URL, so plain
            // back handling applies then.
            super.onBackPressed();
        } else if (mWebView.canGoBack()) {
            // When the WebView exists, back never closes the activity; it only steps back in
            // history, and only on a page whose URL contains "trustly".
            if(mWebView.getUrl().contains("trustly"))
                mWebView.goBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(WUApplication.getInstance(this).getThemeStyle());
        setContentView(R.layout.activity_load_url);
        if (getIntent().hasExtra(LOAD_URL)) {
            mLoadURL = getIntent().getStringExtra(LOAD_URL);
            mOpenURLExternally = getIntent().getBooleanExtra(OPEN_URL_EXTERNAL, false);
            // An empty URL ends onCreate before the WebView and header are set up, leaving a blank
            // layout.
            if (TextUtils.isEmpty(mLoadURL)) {
                Log.i("Empty url to load");
                return;
            }

        }
        //verify if the type of WebView is of MyInfo type
        if (getIntent().hasExtra(MY_INFO_TYPE) && getIntent().getStringExtra(MY_INFO_TYPE).equalsIgnoreCase("MYINFO")) {
            myInfoType = true;
        } else {
            myInfoType = false;
        }
        // The WebView must be initialised before loadUrl, since initializeWebView assigns mWebView
        // and installs the client that watches for completion URLs.
        initializeWebView();
        mWebView.loadUrl(mLoadURL);
        if (getIntent().hasExtra(SHOW_HEADER)) {
            mIsHeader = getIntent().getBooleanExtra(SHOW_HEADER, false);
            if (mIsHeader) {
                initializeHeader();
            }
        } else{
            mIsHeader = false;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void initializeWebView() {
        showProgressDialog();

        mWebView = (WebView) findViewById(R.id.webViewExternal);
        WebSettings ws = mWebView.getSettings();
        // JavaScript is on so page scripts can reach the TrustlyJavascriptInterface bridge added
        // below under the name "TrustlyAndroid".
        ws.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // These two settings exist from API 16 onward, hence the version check.
            ws.setAllowUniversalAccessFromFileURLs(false);
            ws.setAllowFileAccessFromFileURLs(false);
        }
        ws.setDomStorageEnabled(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // Remote WebView debugging is turned on only on API 19 and later and only under
            // non-production settings.
            if(WUApplication.getInstance(this).isNonProdSettings()) {
                WebView.setWebContentsDebuggingEnabled(true);

            }
        }
        mWebView.addJavascriptInterface(new TrustlyJavascriptInterface(this), "TrustlyAndroid");
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setWebViewClient(new BaseWebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("---LOADURL-Page finished -> " + url);

                hideProgressDialog();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i("---LOADURL-Page started -> " + url);
                // For example, in MyInfo mode a URL containing "complete-profile" ends the flow,
                // while outside MyInfo mode a URL containing "securehandler" does; either way the
                // URL is returned before the page renders.
                boolean isMyInfo = myInfoType && (url.contains("preview-profile-data?code")||
                        url.contains("complete-profile"));
                boolean isPhotoId = !myInfoType && (url.contains("securehandler") || url.contains("docupload-handler.html"));
                if (isMyInfo|| isPhotoId) {
                    Intent intent = new Intent();
                    intent.putExtra("url", url);
                    setResult(Activity.RESULT_OK, intent);
                    // The dialog is hidden before finish because hideProgressDialog does nothing
                    // once isFinishing is true.
                    hideProgressDialog();
                    finish();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The platform calls this overload on API 24 and later; the base client gets the
                // first chance to claim the URL.
                if (super.shouldOverrideUrlLoading(view, request))
                    return true;
                // With OPEN_URL_EXTERNAL set, every navigation not claimed by the base client
                // leaves the WebView and goes to whatever app handles ACTION_VIEW.
                if (mOpenURLExternally) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                    startActivity(intent);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, request.getUrl().toString());
                }
            }
        });


    }

    public void showProgressDialog() {
        // Built lazily once and reused; it cannot be cancelled, so the user cannot dismiss it
        // while the page loads.
        if (mProgressDialog == null)
        {
            mProgressDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            mProgressDialog.setContentView(R.layout.custom_spinner);
            mProgressDialog.setCancelable(false);
        }

        if (!mProgressDialog.isShowing())
        {
            mProgressDialog.show();
        }
    }

    private void hideProgressDialog()
    {
        // Guarded on isFinishing and isShowing so late page callbacks after finish, or repeated
        // onPageFinished calls, do not dismiss twice.
        if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }
    }

    private void initializeHeader() {
        findViewById(R.id.header).setVisibility(View.VISIBLE);
        // Back and done buttons stay hidden unless their extras are true; the header text appears
        // only when HEADER_TEXT is present.
        mIsBackButton = getIntent().getBooleanExtra(SHOW_BACK, false);
        mIsShowDone = getIntent().getBooleanExtra(SHOW_DONE, false);
        if (getIntent().hasExtra(HEADER_TEXT)) {
            findViewById(R.id.header_text).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.header_text)).setText(getIntent().getStringExtra(HEADER_TEXT));
        }
        if (mIsBackButton) {
            View back = findViewById(R.id.header_back);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back returns RESULT_CANCELED with no data.
                    setResult(Activity.RESULT_CANCELED);
                    finish();

                }
            });
        }
        if (mIsShowDone) {
            TextView doneView = (TextView) findViewById(R.id.header_done_text);
            doneView.setVisibility(View.VISIBLE);
            if (getIntent().hasExtra(DONE_TEXT)) {
                doneView.setText(getIntent().getStringExtra(DONE_TEXT));
            }
            doneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Done returns RESULT_OK without the "url" extra, unlike a completion detected
                    // in onPageStarted.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        }


    }


}
