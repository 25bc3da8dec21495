package com.torbetia.moneytransferr3app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torbetia.moneytransferr3app.application.WUApplication;
import com.torbetia.moneytransferr3app.eu.R;
import com.torbetia.moneytransferr3app.util.Log;

/*
 Loads the e-greeting page ("jwturl") under the header "title". When the page navigates to a URL
 carrying the query parameter "urlparam", finishes with RESULT_OK and that value as "urlparam".
 */
public class EGreetingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(WUApplication.getInstance(this).getThemeStyle());
        setContentView(R.layout.activity_load_url);
        if (getIntent().getBooleanExtra("showHeader", false)) {
            findViewById(R.id.header).setVisibility(View.VISIBLE);
            TextView headerText = (TextView) findViewById(R.id.header_text);
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(getIntent().getStringExtra("title"));
            View back = findViewById(R.id.header_back);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        WebView webView = (WebView) findViewById(R.id.webViewExternal);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i("EGreeting page started -> " + url);
                String urlParam = Uri.parse(url).getQueryParameter("urlparam");
                if (urlParam != null) {
                    setResult(Activity.RESULT_OK, new Intent().putExtra("urlparam", urlParam));
                    finish();
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra("jwturl"));
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
