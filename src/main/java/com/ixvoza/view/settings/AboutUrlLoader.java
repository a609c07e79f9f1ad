/*
 * Background task that downloads a URL-safe Base64 JSON config from the current network name plus
 * a path. It picks the first URL entry that matches the device OS version and language, then
 * messages the handler: 200 with the URL in the bundle, 501 when decoding or parsing fails or
 * nothing matches, and 500 when nothing was downloaded. The constructor may override the static
 * path from ErrorReporter config. doInBackground then calls downloadBytes and findAboutUrl in
 * turn.
 */
package com.ixvoza.view.settings;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.tm.core.OptInOutCore;
import com.tm.monitoring.ErrorReporter;
import com.ixvoza.view.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Async Task for JSON request
 * 
 */
public final class AboutUrlLoader extends AsyncTask {
	
	// members
	
	private Handler handler;
	/**
	 * Static, so a path configured by one instance also holds for later instances.
	 */
	private static String aboutPath = "/mobile_clients/misc/ke_netperform_v01/about.txt";
	private static StringBuilder buffer;
	private Context context;

	public AboutUrlLoader(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
		
		// The configured path is trimmed and gets a leading slash if it lacks one; for example
		// "x/about.txt" becomes "/x/about.txt". A missing or blank value keeps the current path.
		String urlPath = ErrorReporter.getInstance().getConfigValue("app.vf_np_pm.about.page.path");
		if (urlPath!=null) {
			urlPath = urlPath.trim();
		}
		
		// transform to url
		if (urlPath!=null && urlPath.length()>0) {
			if (!urlPath.startsWith("/")) {
				urlPath = "/" + urlPath; 
			}
			aboutPath = urlPath;
		}
	}
	
	/**
	 * Returns null when the key is missing, the array is empty or no entry matches. The first
	 * matching entry wins, so array order sets priority.
	 */
	private String findAboutUrl(JSONObject jsonObject) {
		String aboutUrl = null;
		if (jsonObject.has("vf.netperform.about.urls")) {
			try {
				JSONArray jsonArray = jsonObject.getJSONArray("vf.netperform.about.urls");

				// extract URLs
				int count = jsonArray.length();
				String[] urlArray = new String[count];
				for (int i=0;i<count;i++) {
					urlArray[i] = jsonArray.getString(i);
				}
			
				if (count==0) {
					return aboutUrl;
				}
				
				// get os version
				int[] versionParts = AppUtils.getOsVersionParts(context);
				int major = versionParts[0];					// main version index
				int minor = versionParts[1];					// sub version index

				String mobileLocale = null;
				if (context!=null) {
					mobileLocale = context.getResources().getConfiguration().locale.getLanguage();
				}
				
				try {
					// each entry: minMain;maxMain;minSub;maxSub;language;url
					for (String entry : urlArray) {
						String[] fields = entry.split(";");
						
						// Entries with fewer than six fields are skipped, and extra fields are
						// ignored. Because split drops trailing empty strings, an entry ending in
						// an empty URL field has only five fields and is skipped.
						if (fields!=null && fields.length>0 && fields.length>=6) {
							String extractedUrl = null;
							Integer minOSMain = null;
							Integer maxOSMain = null;
							Integer minOSSub = null;
							Integer maxOSSub = null;
							String languageCode = null;

							// min os version parts; an invalid value means no bound
							try {
								// An empty or non-numeric bound leaves the bound null, which the
								// match test treats as no bound.
								if (fields[0].length()>0) {
									minOSMain = Integer.valueOf(fields[0]);
								}
							} catch (Exception e) {
							}

							try {
								if (fields[1].length()>0) {
									maxOSMain = Integer.valueOf(fields[1]);
								}
							} catch (Exception e) {
							}

							try {
								if (fields[2].length()>0) {
									minOSSub = Integer.valueOf(fields[2]);
								}
							} catch (Exception e) {
							}

							try {
								if (fields[3].length()>0) {
									maxOSSub = Integer.valueOf(fields[3]);
								}
							} catch (Exception e) {
							}

							// language code
							try {
								// An empty language field becomes null and then matches any
								// locale. A null device locale also matches any entry.
								languageCode = fields[4].trim();
								if (languageCode.length()==0)
									languageCode = null;
							} catch (Exception e) {
							}

							// extract url
							try {
								extractedUrl = fields[5];
								// Building a URL checks only the syntax; a malformed value makes
								// the entry unusable.
								new URL(extractedUrl);
							} catch (Exception e) {
								extractedUrl = null;
							}

							// construct url
							if (extractedUrl!=null && (minOSMain==null || major>=minOSMain) && (maxOSMain==null || major<=maxOSMain) && 
									(minOSSub==null || minor>=minOSSub) && (maxOSSub==null || minor<= maxOSSub) &&
									(languageCode==null || mobileLocale==null || mobileLocale.equalsIgnoreCase(languageCode))
									) {
								// Example: OS 4.4 with entry "4;;1;;en;" plus a valid URL matches
								// on an English device, since 4>=4 with no max main and 4>=1 with
								// no max sub.
								aboutUrl = extractedUrl;
								return aboutUrl;
							}
						}
					}
				} catch (Exception e) {
					// no matching url
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return aboutUrl;
	}	
	
	public static StringBuilder getBuffer() {
		return buffer;
	}
	
	/**
	 * Basic method to execute an HTTP-GET request with Java
	 *  
	 * @param url
	 * @return the downloaded bytes, empty on failure
	 */
	private static byte[] downloadBytes(String url) {				
		// Collects the response body. After any exception, whatever was read so far is returned,
		// which may be empty.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each time out after 10 seconds and end up in the catch.
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			
			con.setRequestMethod("GET");
			con.connect();
	 
	         InputStream ins = con.getInputStream();

	         byte[] temp = new byte[1024];
	         int read = ins.read(temp);
	         while (read>0) {
	         	buffer.write(temp, 0, read);
	         	read = ins.read(temp);	// -1=end of stream
	         }

	         ins.close();
	         buffer.flush();
		} catch (Exception e) {			
			e.printStackTrace();
		} finally {
			// Also after a failed read, timeout or error response; this releases the stream too.
			if (con != null) {
				con.disconnect();
			}
		}
 
		return buffer.toByteArray();
	}

	/**
	 * Issues a request - downloads JSON content
	 * 
	 * @return true when a request was issued, else null
	 */
	@Override
	protected final Object doInBackground(Object... params) {
		// With no network name this returns null and sends no message, so the activity keeps the
		// local page.
		Boolean bResult = null;
		String networkIso = OptInOutCore.getCurrentNetworkName();
		if (networkIso!=null && networkIso.length()!=0) {
			// The request URL is the network name followed by aboutPath. If that is not a valid
			// URL, downloadBytes returns no bytes and code 500 follows.
			String urlPath = networkIso + aboutPath;
			
			// JSON request
			byte[] bytes = downloadBytes(urlPath);
			if (bytes.length==0) {
				// nothing downloaded
				handler.sendEmptyMessage(500);
			} else {
				try {
					// base64
					bytes = Base64.decode(bytes, Base64.URL_SAFE);

					// string building
					String jsonConfig = new String(bytes, "UTF-8");
					JSONObject jsonObject = new JSONObject(jsonConfig);

					String aboutUrl = findAboutUrl(jsonObject);
					if (aboutUrl!=null) {
						// send url
						Bundle bundle = new Bundle();
						bundle.putString("com.ixvoza.about.url", aboutUrl);
						Message msg = new Message();
						msg.what = 200;
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else {
						// local file
						handler.sendEmptyMessage(501);
					}
				} catch (Exception e) {
					e.printStackTrace();
					
					// local file
					handler.sendEmptyMessage(501);
				}
			}
			// True means exactly one message was sent to the handler.
			bResult = true;
		}
		return bResult;
	}
	
}
