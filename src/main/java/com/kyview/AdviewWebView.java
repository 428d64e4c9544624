package com.kyview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of a tapped ad: the URL is the intent's data.
 */
public class AdviewWebView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain client keeps the ad's links inside this activity's web view.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		// The tapped ad's URL comes as the intent's data.
		webView.loadUrl(getIntent().getDataString());
	}
}
