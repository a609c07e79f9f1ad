/*
 * WebView client for the about page that reloads the bundled local page, through
 * AboutActivity.getAboutUrl, whenever a load fails.
 */
package com.ixvoza.view.settings;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * load local about page in case of any errors
 * 
 */
public final class AboutWebViewClient extends WebViewClient {
	
	// members

	final AboutActivity aboutActivity;
	
	public AboutWebViewClient(AboutActivity aboutActivity) {
		this.aboutActivity = aboutActivity;
	}
	
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		// Nothing is loaded when no local asset exists.
		String aboutUrl = aboutActivity.getAboutUrl();
		if (aboutUrl!=null)
	        view.loadUrl(aboutUrl);
	}
	
}
