/*
 * Holds one ad's state and the request and answer plumbing its subclasses share. calcAdSize sets
 * the fixed pixel size for adSize. buildSignature and buildRequestData turn an AdRequest's
 * parameters into an MD5 signature and a form body, and parseAdInfo turns the server's answer into
 * an AdInfo. sendResult posts results through a main-looper handler to the abstract handleMessage,
 * so subclasses get them on the UI thread whatever thread sent them. A download click starts
 * DownloadService with the ad's link and then tells the action listener.
 */
package com.jalnotra;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.jalnotra.obj.AdInfo;
import com.jalnotra.obj.AdRequest;
import com.jalnotra.obj.AdStatus;
import com.kyview.DownloadService;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An ad view that asks the ad server for one ad of its size, shows it and reports what becomes of it.
 */
public abstract class BaseAdView extends RelativeLayout {

	/** adSize: the ad sizes asked for */
	public static final int SIZE_BANNER = 0;
	public static final int SIZE_INSTL = 1;
	public static final int SIZE_NATIVE = 2;

	/**
	 * Greedy with DOTALL, so the group runs from the first <ad> to the last </ad>; two ad blocks
	 * in one answer land in a single group.
	 */
	private static final Pattern AD = Pattern.compile("<ad>(.*)</ad>", Pattern.DOTALL);
	/**
	 * The backreference makes the closing tag match the opening name, and the lazy body stops at
	 * the first such close. A tag with attributes does not match. An element holding child
	 * elements is read whole as one value.
	 */
	private static final Pattern ELEMENT = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL);

	public interface AdListener {
		void onAdReady(BaseAdView view);

		void onDisplayed(BaseAdView view);

		void onReceivedAd(BaseAdView view);

		void onConnectFailed(BaseAdView view, String reason);
	}

	public interface ActionListener {
		void onAdClicked(BaseAdView view);
	}

	public AdInfo adInfo = null;
	public AdStatus adStatus = null;
	public AdListener adListener = null;
	public ActionListener actionListener = null;

	protected int adSize = SIZE_BANNER;
	protected int adWidth = 0;
	protected int adHeight = 0;

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread even when sendResult is
	 * called from a worker thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			BaseAdView.this.handleMessage(msg);
		}
	};

	public BaseAdView(Context context) {
		super(context);
	}

	/**
	 * Example: SIZE_INSTL gives 300x250 and SIZE_NATIVE gives 80x80. Any other value, including
	 * unknown ones, falls to the banner size 320x50.
	 */
	protected void calcAdSize() {
		switch (adSize) {
		case SIZE_INSTL:
			adWidth = 300;
			adHeight = 250;
			break;
		case SIZE_NATIVE:
			adWidth = 80;
			adHeight = 80;
			break;
		default:
			adWidth = 320;
			adHeight = 50;
			break;
		}
	}

	protected String buildSignature(AdRequest request) {
		Map<String, Object> params = request.getParams();
		// A missing parameter is concatenated as the text "null". Example: appid A, size B, adid 7
		// gives "A|B|7".
		String text = params.get("appid") + "|" + params.get("size") + "|" + params.get("adid");
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// The signum 1 reads the digest as a positive number, and %032x pads it with leading
			// zeros, so the result is always 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return null;
		}
	}

	/** The request as a form body; null when it can't be encoded. */
	protected String buildRequestData(AdRequest request) {
		StringBuilder data = new StringBuilder();
		try {
			// Pairs are written in the map's iteration order, which for AdRequest's LinkedHashMap
			// is the order the setters were first called.
			for (Map.Entry<String, Object> param : request.getParams().entrySet()) {
				// Parameters whose value is null are left out entirely rather than sent empty.
				if (param.getValue() != null) {
					// The "&" goes only before the second and later pairs, and only values are
					// URL-encoded, not keys. Example: appid=A, test=null, adid=7 gives
					// "appid=A&adid=7".
					data.append(data.length() == 0 ? "" : "&").append(param.getKey()).append('=')
							.append(URLEncoder.encode(param.getValue().toString(), "UTF-8"));
				}
			}
		} catch (Exception e) {
			return null;
		}
		return data.toString();
	}

	/** The ad of the answer, or null when it holds none. */
	protected AdInfo parseAdInfo(String xml) {
		Matcher ad = AD.matcher(xml);
		if (!ad.find()) {
			return null;
		}
		AdInfo info = new AdInfo();
		Matcher element = ELEMENT.matcher(ad.group(1));
		while (element.find()) {
			// Each element's text is stored under its tag name, and a repeated tag overwrites the
			// earlier value.
			info.setValue(element.group(1), element.group(2).replace("#$amp;", "&"));
		}
		return info;
	}

	/** The URL that reports a click or an impression of the ad. */
	public String buildUrl(AdRequest request, AdInfo info, int click, int display, int type) {
		// The report URL is joined with "&" to the whole request body and then the click, display
		// and type flags. A null body appears as the text "null".
		return info.getReportUrl() + "&" + buildRequestData(request) + "&click=" + click
				+ "&display=" + display + "&type=" + type;
	}

	protected void sendResult(int what, String reason) {
		// The reason travels as the message's obj, and what selects the case in handleMessage.
		handler.obtainMessage(what, reason).sendToTarget();
	}

	public abstract void handleMessage(Message msg);

	protected abstract void handleClick(MotionEvent event, int type, int status, String clickUrl);

	protected abstract boolean verifyAd(Object ad);

	protected abstract boolean loadAdAssets(Object ad);

	public void startDownload(Context context, AdInfo info, boolean notifyClick) {
		AdInfo ad = info != null ? info : adInfo;
		startDownloadFromUrl(context, ad, ad.getClickUrl(), notifyClick);
	}

	public void startDownloadFromUrl(Context context, AdInfo info, String url, boolean notifyClick) {
		// The URL goes to the service as the intent's data. The listener is told only when
		// notifyClick is set and a listener exists, and only after the service start returns.
		context.startService(new Intent(context, DownloadService.class).setData(Uri.parse(url)));
		if (notifyClick && actionListener != null) {
			actionListener.onAdClicked(this);
		}
	}
}
