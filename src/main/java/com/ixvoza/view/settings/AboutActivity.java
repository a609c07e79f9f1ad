/*
 * Shows an about page in a WebView: the bundled about.html asset first, then a remote page if
 * AboutUrlLoader finds one. onCreate loads the local page and starts the loader, whose result
 * comes back as a Handler message on handleMessage: code 200 with a URL in the bundle, or 500 or
 * 501 without one. handleMessage then reloads the WebView. AboutWebViewClient calls getAboutUrl to
 * fall back to the local page on load errors. onDestroy drops pending messages and tears down the
 * WebView.
 */
package com.ixvoza.view.settings;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tm.core.OptInOutCore;
import com.ixvoza.view.IdResources;
import com.ixvoza.view.LayoutIds;
import com.ixvoza.view.StringIds;
import com.ixvoza.view.toolbar.ToolbarHelper;
import com.ixvoza.view.util.AppUtils;
import com.ixvoza.view.util.DialogUtils;
import com.ixvoza.view.util.TextViewValidate;
import com.ixvoza.view.util.ViewConstants;

import java.io.IOException;

/**
 * Shows the about page, loaded from a remote address when available,
 * else from the assets
 * 
 */
public class AboutActivity extends Activity implements Handler.Callback {
	
	private WebView webView;
	StringBuilder urlBuffer;
	Handler handler;
	
	/**
	 * Returns the asset URL only if opening about.html succeeds, and null when the asset is
	 * absent, so callers check before loading.
	 */
	final String getAboutUrl() {
		AssetManager assetManager = getApplicationContext().getAssets();
		String aboutUrl = null;
		try {
			assetManager.open("about.html").close();
			aboutUrl = "file:///android_asset/" + "about.html";
		} catch (IOException e) {
			// no local about page
		}		
		return aboutUrl;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		try {
			String aboutUrl = getAboutUrl();
			
			// Starts from the local URL. Code 200 replaces it with the bundle's value, while 500,
			// 501 and any other code keep it. If the bundle lacks the key, aboutUrl becomes null
			// and nothing is reloaded.
			switch (msg.what) {
				case 200 : {
					// get about url
					Bundle bundle = msg.getData();
					if (bundle!=null) {
						aboutUrl = (String)bundle.get("com.ixvoza.about.url");
					}
					urlBuffer = AboutUrlLoader.getBuffer();
					break;
				}
				case 500 :
				case 501 : {
					// keep the local about url
					urlBuffer = AboutUrlLoader.getBuffer();
					break;
				}
			}
			
			// The null check covers a message that arrives after onDestroy has cleared webView.
			if (aboutUrl!=null && webView!=null)
		        webView.loadUrl(aboutUrl);
		} catch (Exception e) {
			OptInOutCore.logError(e);
		}
		// Returning false lets the Handler also run its own handleMessage.
		return false;
	}

	public void onClickGoBack(View v) {
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_about);
		
		TextViewValidate txt_about = (TextViewValidate) findViewById(IdResources.txt_1);
		txt_about.setText("AppName " + AppUtils.getAppVersion(getApplicationContext()));
		
		webView = (WebView) findViewById(IdResources.web_0);
		webView.setWebViewClient(new AboutWebViewClient(this));
		webView.loadUrl(getAboutUrl());

		TextView descriptionView = (TextView) findViewById(IdResources.txt_0);
		if (descriptionView!=null) {
			String desc = (String) descriptionView.getText();
			desc = AppUtils.formatText(desc, this.getApplicationContext());
			descriptionView.setText(desc);
		}
		 
		// fetch the about page url in the background; the result arrives in handleMessage
		handler = new Handler(this);
		// The Handler is created on the main thread here, so the loader's messages run on that
		// thread, where the WebView may be touched.
		AboutUrlLoader aboutUrlLoader = new AboutUrlLoader(handler, getApplicationContext());
		aboutUrlLoader.execute();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Dropping the pending loader codes keeps handleMessage from acting on a destroyed
		// activity.
		if (handler!=null) {
			handler.removeMessages(200);
			handler.removeMessages(500);
			handler.removeMessages(501);
		}
		
		if (webView!=null) {
			webView.clearCache(true);
			webView.clearView();

			webView.freeMemory();
			
			// The WebView is detached from its container before destroy, and the field is nulled
			// so that later callbacks see null.
			RelativeLayout rltWebContainer = (RelativeLayout)findViewById(IdResources.rlt_0);
			rltWebContainer.removeView(webView);
			
			webView.destroy();
			webView = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ToolbarHelper toolbarHelper = new ToolbarHelper(this);
		toolbarHelper.setSelectedItem(ToolbarHelper.INFO);
		toolbarHelper.setTitle(StringIds.vodafone_settings_title);
	}
	
	/**
	 * Shows the Google Play services open-source license text in a custom dialog.
	 */
	public void openLegalNotices(View v) {
		 String legalNotices = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(this);
	       
	       LayoutInflater inflater = LayoutInflater.from(getBaseContext());
	       View mainLayout = inflater.inflate(LayoutIds.elem_google_play_services_notices, null);
	       TextViewValidate textViewNotices = (TextViewValidate)mainLayout.findViewById(IdResources.legal_notices_txt);
	       textViewNotices.setText(legalNotices);
	       DialogUtils.showCustomDialog(this, mainLayout, DialogUtils.getDialogStyle(), ViewConstants.DIALOG_CUSTOM);
	}
	
}
