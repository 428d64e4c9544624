package com.jalnotra.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.jalnotra.web.listener.AdClickListener;
import com.jalnotra.web.listener.AdStateListener;

/**
 * A view holding an ad's web page: a tapped link goes to the click listener, the page's load to the state listener.
 */
public class AdWebView extends FrameLayout {

	/** An ad image in a page: image_path, bitmap_width and bitmap_height are put in. */
	public static final String IMAGE_HTML_TEMPLATE = "<html><head><meta charset='utf-8'>"
			+ "<style type='text/css'>* { padding: 0px; margin: 0px; }</style></head><body>"
			+ "<img src=\"image_path\" width=\"bitmap_width\" height=\"bitmap_height\"></body></html>";

	private final WebView webView;

	public AdWebView(Context context, final AdClickListener clickListener,
			final AdStateListener stateListener, boolean javaScriptEnabled) {
		super(context);
		webView = new WebView(context);
		// JavaScript stays off unless asked for.
		webView.getSettings().setJavaScriptEnabled(javaScriptEnabled);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// Every navigation the page starts goes to the click listener, and returning true
				// keeps the page where it is. This overload is only called from API 24 on.
				clickListener.onAdClicked(request.getUrl().toString());
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// WebView can call this after an error too, so onAdFailed may be followed by
				// onAdLoaded.
				stateListener.onAdLoaded(url);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Called for any resource of the page, not only the main document.
				stateListener.onAdFailed(request.getUrl().toString(), String.valueOf(error.getDescription()));
			}
		});
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public WebView getWebView() {
		return webView;
	}

	/**
	 * Values kept in the app's shared preferences files.
	 */
	public static final class PrefsHelper {

		private PrefsHelper() {
		}

		public static SharedPreferences getPreferences(Context context, String name) {
			// Private to the app.
			return context.getSharedPreferences(name, Context.MODE_PRIVATE);
		}

		/** The object stored under the key, or null. */
		public static Object getValue(Context context, String name, String key) {
			// getAll reads a value of any type without a cast.
			return getPreferences(context, name).getAll().get(key);
		}

		public static void removeValue(Context context, String name, String key) {
			// commit writes synchronously on the calling thread.
			getPreferences(context, name).edit().remove(key).commit();
		}

		/** Takes the amount off the long stored under the key (0 when none is). */
		public static void updateLong(Context context, String name, String key, long amount) {
			SharedPreferences preferences = getPreferences(context, name);
			// Stored 10 with amount 3 gives 7; an amount of -3 gives 13.
			preferences.edit().putLong(key, preferences.getLong(key, 0) - amount).commit();
		}
	}
}
