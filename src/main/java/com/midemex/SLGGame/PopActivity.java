package com.midemex.SLGGame;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at popUrl, set by NDKPlatform type 4 (notices, maintenance and update pages).
 */
public class PopActivity extends Activity {
	public static String popUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// Without a client, links and redirects would open an outside browser. This keeps them in
		// this view.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(popUrl);
	}
}
