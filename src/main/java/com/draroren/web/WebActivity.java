/*
 * One full-screen WebView built in onCreate and destroyed in onDestroy; PushDialogActivityTest
 * reaches it as the first child of the content view.
 */
package com.draroren.web;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the "URL" extra in a WebView; links open in the same view.
 */
public class WebActivity extends Activity {
	private WebView m_webView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_webView = new WebView(this);
		m_webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link clicks inside this view instead of handing them to
		// another app.
		m_webView.setWebViewClient(new WebViewClient());
		setContentView(m_webView);

		m_webView.loadUrl(getIntent().getStringExtra("URL"));
	}

	@Override
	protected void onDestroy() {
		m_webView.destroy();
		m_webView = null;
		super.onDestroy();
	}
}
