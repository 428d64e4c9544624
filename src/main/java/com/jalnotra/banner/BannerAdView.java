/*
 * Fetches, shows and reports a single banner ad. The constructor fills an AdRequest, derives the
 * server endpoints from the address and starts AdFetchTask on a background thread. That task posts
 * the request, parses the reply into adInfo, preloads images and calls sendResult with code 0, 1
 * or 2, matching the cases handleMessage handles. Case 0 builds the child views in a fixed order:
 * ad content, then title, then logo. onMeasure and onLayout rely on that order. Impressions are
 * reported at most once, from whichever of handleMessage, AdReadyNotifier or onVisibilityChanged
 * first sees the view shown. Clicks go through handleClick.
 */
package com.jalnotra.banner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.BaseAdView;
import com.jalnotra.obj.AdInfo;
import com.jalnotra.obj.AdRequest;
import com.jalnotra.obj.AdStatus;
import com.jalnotra.utils.AdUtils;
import com.jalnotra.utils.HttpRequestTask;
import com.jalnotra.web.AdWebView;

import java.io.InputStream;

public class BannerAdView extends BaseAdView {

	private String appId = null;
	private String address = null;

	private AdRequest adRequest = null;

	private String primaryUrl = null;
	private String backupUrl = null;
	private String testUrl = null;

	private String responseBody = null;
	private String requestData = null;
	private String xmlContent = null;

	private Bitmap adBitmap = null;

	private ImageView adImageView = null;
	private TextView titleView = null;
	private TextView logoView = null;

	private int screenWidth = 0;
	private int screenHeight = 0;

	private int backgroundColor;
	private int textColor;

	private Thread fetchThread = null;
	private WebView adWebView = null;
	private String imagePath = null;
	private Thread reportThread = null;

	private String logo = null;

	/**
	 * Set after the first impression report so later visibility changes do not report again.
	 */
	private boolean displayed = false; // AD impression

	private boolean cancelled = false;

	public BannerAdView(Context context, String appid, String address,
			final int adId, final int bgColor, final int fontColor,
			final String logo, final int adSize, final boolean isTesting) {

		super(context);
		this.adWebView = null;
		this.appId = appid;
		this.address = address;

		// The returned IMEI is discarded here; it is read again when the request is filled.
		AdUtils.getImei(context);

		this.backgroundColor = bgColor;
		this.textColor = fontColor;
		this.adSize = adSize;

		// calcAdSize must run before the request is built because the size string reads adWidth
		// and adHeight.
		calcAdSize();

		DisplayMetrics dm = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;

		this.logo = logo;

		adRequest = new AdRequest();
		adRequest.setAppId(readAppId(getContext()));
		adRequest.setCircle(Integer.valueOf(0));
		adRequest.setKeywords(Integer.valueOf(0));
		// For example, adWidth 320 and adHeight 50 give "320x50".
		adRequest.setAdSize(this.adWidth + "x" + this.adHeight);
		adRequest.setRegion(Integer.valueOf(0));
		adRequest.setAdId(adId);
		// The signature is computed from the request as filled so far; IMEI, screen size and test
		// mode are set after it.
		adRequest.setSignature(this.buildSignature(this.adRequest));

		adRequest.setImei(AdUtils.getImei(getContext()));
		int[] dim = AdUtils.getScreenSize(getContext(), true);
		adRequest.setScreenSize(dim[0] + "x" + dim[1]);
		if (isTesting) {
			adRequest.setTestMode(Integer.valueOf(1));
		} else {
			adRequest.setTestMode(Integer.valueOf(0));
		}

		// All three endpoints share the configured address; AdFetchTask picks the test URL in test
		// mode, and backupUrl is given to each report request.
		this.primaryUrl = "http://" + this.address
				+ "/agent/nusoap/nusoap_agent1.php";
		this.backupUrl = "http://" + this.address
				+ "/agent/nusoap/nusoap_agent2.php";
		this.testUrl = "http://" + this.address
				+ "/nusoap/nusoap_agent1_test.php";

		// Network work runs off the UI thread; results return through sendResult and
		// handleMessage.
		this.fetchThread = new Thread(new AdFetchTask());
		this.fetchThread.start();
	}

	/**
	 * Prefers the app ID passed to the constructor. Otherwise it reads the APP_ID meta-data from
	 * the manifest, returning null if the meta-data or package is missing.
	 */
	private String readAppId(Context context) {
		if (appId != null)
			return appId;

		String id = null;

		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			if (bundle != null) {
				id = bundle.getString("APP_ID");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return id;
	}

	public final AdRequest getAdRequest() {
		return adRequest;
	}

	/**
	 * Requires the view to be shown and no earlier report, so repeated calls from layout, attach
	 * and visibility events add at most one impression.
	 */
	final void reportImpression() {
		if (isShown() && !displayed) {
			if (adListener != null) {
				adListener.onDisplayed(this);
			}

			String url = buildUrl(adRequest, adInfo, 0, 1, 0);
			HttpRequestTask requestTask = new HttpRequestTask(url, backupUrl,
					true);

			reportThread = new Thread(requestTask);
			reportThread.start();

			// Set right after the report thread starts, not when the request succeeds, so a failed
			// report is not retried.
			displayed = true;

		}
	}

	/**
	 * Runs on fetchThread and writes its results into the outer view's fields. adInfo and any
	 * bitmap or image path are set before sendResult, so handleMessage finds them ready.
	 */
	public final class AdFetchTask implements Runnable {

		private BannerAdView owner = BannerAdView.this;

		@Override
		public final void run() {

			// If building the request data fails, responseBody stays null and the task ends with
			// code 2.
			owner.requestData = owner.buildRequestData(owner.adRequest);
			if (owner.requestData != null) {
				if (owner.adRequest.getTestMode().intValue() == 1) {
					owner.responseBody = AdUtils.postData(
							owner.testUrl, owner.requestData);
				} else {
					owner.responseBody = AdUtils.postData(
							owner.primaryUrl, owner.requestData);
				}
			}

			if (owner.responseBody != null) {
				// Line breaks are removed and "&amp;" escapes are rewritten before parseAdInfo
				// sees the text.
				owner.xmlContent = owner.responseBody.replaceAll("\\n", "");
				owner.xmlContent = owner.xmlContent.replaceAll("\\r", "");
				owner.xmlContent = owner.xmlContent
						.replace("&amp;", "#$amp;");

				// adStatus is created only when a reply arrived; the click and touch listeners
				// read its download mode.
				owner.adStatus = new AdStatus();

				if (owner.xmlContent != null) {
					owner.adInfo = owner.parseAdInfo(owner.xmlContent);
				} else {
					owner.adInfo = null;
				}

				if (owner.adInfo != null) {
					// Assets load on this background thread so handleMessage only attaches ready
					// bitmaps or paths.
					owner.loadAdAssets(owner.adInfo);

					owner.adStatus.setDisplayMode(1);
					owner.adStatus.setClickMode(1);

					owner.sendResult(0, "OK");
				} else if (owner.xmlContent != null) {
					owner.sendResult(1, "XMLCP IS NULL");
				}
			} else {
				owner.sendResult(2, "RESULT IS NULL");
			}

		}

	}

	@Override
	public final void handleMessage(final Message msg) {

		try {
			switch (msg.what) {
			case 0: {
				// Types 2 and 3 get a transparent background; the others use the configured
				// colour.
				if (2 == adInfo.getAdType().intValue() || 3 == adInfo.getAdType().intValue())
					setBackgroundColor(Color.TRANSPARENT);
				else
					setBackgroundColor(backgroundColor);

				// Initialize AdWebView
				adWebView = new WebView(getContext());
				adWebView.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

				adWebView.setScrollContainer(false);
				adWebView.setVerticalScrollBarEnabled(false);
				adWebView.setHorizontalScrollBarEnabled(false);
				adWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				adWebView.setFocusableInTouchMode(false);
				// Types 3 and 4 later replace this touch listener with AdTouchListener or
				// AdWebTouchListener.
				adWebView.setOnTouchListener(new WebViewTouchListener(this));

				adImageView = new ImageView(getContext());

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// From Honeycomb on, the web view is drawn in software rather than with a
					// hardware layer.
					adWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}

				adWebView.setBackgroundColor(Color.TRANSPARENT);
				// Type 0 adds no content view, so the title becomes child 0. Types 3 and 4 use the
				// web view; all other types use the image view.
				switch (adInfo.getAdType()) {
				case 0:
					break;
				case 3:
					addView(this.adWebView);
					this.adWebView.setOnTouchListener(new AdTouchListener(this));
					break;
				case 4:
					addView(this.adWebView);
					break;
				default:
					addView(adImageView);
					break;
				}

				this.titleView = new TextView(getContext());
				this.titleView.setMaxLines(2);
				this.titleView.setTextColor(this.textColor);
				this.titleView.setTextSize(16.0F);
				addView(titleView);

				this.logoView = new TextView(getContext());
				this.logoView.setTextColor(this.textColor);
				this.logoView.setText(logo);
				this.logoView.setTextSize(10.0F);
				addView(this.logoView);

				// HTML ads (type 4) get no view click listener; their taps are handled by the web
				// view's touch listener.
				if (4 != adInfo.getAdType().intValue())
					setOnClickListener(clickListener);

				if (adInfo.getAdText() == null) {
					if (adListener != null) {
						adListener.onReceivedAd(this);
					}
				} else {

					if (adListener != null) {
						adListener.onReceivedAd(this);
					}

					String title = adInfo.getAdText();

					// Text longer than 16 characters gets a line break after the 16th; for
					// example, 20 characters become 16, a newline, then 4, which fits the two-line
					// limit.
					if (title.length() > 16) {
						title = adInfo.getAdText().substring(0, 16) + "\n"
								+ adInfo.getAdText().substring(16, adInfo.getAdText().length());
					}
					
					this.titleView.setText(title);

					switch (adInfo.getAdType()) {
					case 1:
					case 2:
						if (adBitmap != null) {
							adImageView.setImageBitmap(adBitmap);
						}
						break;

					case 3:
						if (imagePath != null) {
							String html = AdWebView.IMAGE_HTML_TEMPLATE;
							html = html
									.replace(
											"image_path",
											imagePath.substring(
													imagePath.lastIndexOf("/") + 1,
													imagePath.length()))
									.replace("bitmap_width", "" + adWidth)
									.replace("bitmap_height", "" + adHeight);

							String baseURL = "file://"
									+ imagePath.substring(0,
											imagePath.lastIndexOf("/") + 1);

							adWebView.loadDataWithBaseURL(baseURL, html,
									"text/html", "UTF-8", "");
						}
						break;

					case 4:
						if (adWebView != null) {
							adWebView.loadData(adInfo.getHtml(),
									"text/html; charset=UTF-8", null);

							adWebView
									.setOnTouchListener(new AdWebTouchListener(
											this));
						}
						break;
					}

					// An impression is reported here only for ads with text; otherwise it waits
					// for attach or visibility events.
					reportImpression();
				}
				break;
			}

			case 1:
				if (msg.obj == null) {
					// An empty string stands in for a missing reason so toString cannot fail.
					msg.obj = "";
				}
				if (this.adListener != null) {
					this.adListener.onConnectFailed(this, msg.obj.toString());
				}
				break;

			case 2:
				if (msg.obj == null) {
					msg.obj = "";
				}

				if (adListener != null) {
					adListener.onConnectFailed(this, msg.obj.toString());
				}
				break;
			}
		} catch (Exception e) {
			// Any exception, for example from a null adInfo or ad type, is printed and the message
			// is dropped.
			e.printStackTrace();
		}
	}

	/**
	 * Created when the view is constructed, so it exists before handleMessage installs it.
	 */
	private View.OnClickListener clickListener = new AdClickListener(this);

	@Override
	protected final void handleClick(final MotionEvent event, int type,
			int status, String clickUrl) {

		// A null or empty clickUrl falls back to the ad's own click URL.
		AdUtils.handleClickUrl(getContext(),
				((clickUrl == null) || (clickUrl.length() == 0)) ? adInfo
						.getClickUrl() : clickUrl);

		// Reports the click on a new thread with different flag arguments from the impression
		// report; backupUrl is passed along.
		String url = buildUrl(adRequest, adInfo, 1, 0, 1);

		HttpRequestTask requestTask = new HttpRequestTask(url, backupUrl, true);
		reportThread = new Thread(requestTask);
		reportThread.start();

		if (actionListener != null) {
			actionListener.onAdClicked(this);
		}
	}

	@Override
	protected final boolean verifyAd(final Object ad) {
		return false;
	}

	/*
	 * loadAdAssets: Load all the assets (pictures for banner etc.) from the
	 * URLs given in the XML.
	 */
	@Override
	protected final boolean loadAdAssets(Object ad) {

		AdInfo adInfo = (AdInfo) ad;

		// Types 1 and 2 decode a bitmap from the loaded stream (mode 0). Type 3 stores a local
		// file path (mode 1) for the web view page. Other types load nothing. The method always
		// returns false.
		switch (adInfo.getAdType()) {
		case 1:
		case 2:
			adBitmap = AdUtils.decodeBitmap((InputStream) AdUtils.loadResource(getContext(), adInfo.getResourceUrl(), 0));
			break;

		case 3:
			imagePath = (String) AdUtils.loadResource(getContext(), adInfo.getResourceUrl(),
					1);
		}

		return false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Posting defers the ready notice until after the current UI work, once the view is
		// attached.
		post(new AdReadyNotifier(this));
	}

	@Override
	protected void onLayout(final boolean changed, int left, int top,
			int right, int bottom) {
		
		// Layout of the ad view container.
		View adView = getChildAt(0);
		int oldW = adView.getMeasuredWidth();
		int oldH = adView.getMeasuredHeight();
		int newW = oldW;
		int newH = oldH;

		// Type 1 puts the image on the left and the title on the right, with the logo in the
		// bottom-right corner.
		if (adInfo.getAdType() == 1) { // Show Text and Picture

			adView.measure(this.screenWidth, this.screenHeight);
			adView.setVisibility(View.VISIBLE);

			adView = getChildAt(1);
			adView.measure(this.screenWidth, this.screenHeight);
			adView.setVisibility(View.VISIBLE);

			int textW = adView.getMeasuredWidth();
			int textH = adView.getMeasuredHeight();

			if (textW == 0) {
				textH = 0;
			}

			adView = getChildAt(2);

			adView.measure(this.screenWidth, this.screenHeight);
			adView.setVisibility(View.VISIBLE);

			int signW = adView.getMeasuredWidth();
			int signH = adView.getMeasuredHeight();

			if (signW == 0) {
				signH = 0;
			}

			// If neither image nor title has width, the whole banner is hidden.
			if (oldW + textW == 0) {
				setVisibility(View.INVISIBLE);
			} else {
				setVisibility(View.VISIBLE);
			}

			if (oldH > 0) {
				// The image is scaled to the height minus a 1px border on each side. With height
				// 50 and a 96x48 image: 48*96/48 = 96. Capped at the view width, then reduced by 2
				// to 94, it is laid at 1..95 and the title starts at 96.
				int adImageWidth = (getHeight() - 2) * oldW / oldH;

				if (adImageWidth > getWidth()) {
					adImageWidth = getWidth();
				}
				adView = getChildAt(0);

				adImageWidth -= 2;

				adView.layout(1, 1, adImageWidth + 1,
						getHeight() - 2 + 1);

				adView = getChildAt(1);

				adView.layout(adImageWidth + 2, 0, getWidth(), getHeight());
			} else {

				if (textH > 0) {
					adView = getChildAt(1);

					adView.layout(0, 0, getWidth(), getHeight());
				}
			}
			if ((signW > 0) && (signH > 0)) {
				adView = getChildAt(2);

				// The logo sits flush right, 1px above the bottom edge.
				adView.layout(getWidth() - signW, getHeight() - signH - 1,
						getWidth(), getHeight());
			}

		} else {
			if (adInfo.getAdType() == 3) {
				View signLabel = getChildAt(2);

				signLabel.measure(this.screenWidth, this.screenHeight);
				signLabel.setVisibility(View.VISIBLE);
				int signW = signLabel.getMeasuredWidth();
				int signH = signLabel.getMeasuredHeight();

				if (signW == 0)
					signH = 0;

				if ((signW > 0) && (signH > 0)) {
					// Keeps the logo inside the centred ad area; with width 480 and adWidth 320
					// the margin is 80, so its right edge is at 400.
					int marginW = (getWidth() - this.adWidth) / 2;
					
					signLabel
							.layout(getWidth() - marginW - signW, getHeight()
									- signH - 1, getWidth() - marginW,
									getHeight());
				}
			}
			if (adInfo.getAdType() == 4) {
				// HTML ads are sized by their declared content size; other types keep child 0's
				// previously measured size.
				newW = this.adInfo.getContentWidth();
				newH = this.adInfo.getContentHeight();
			}

			adView = getChildAt(0);
			adView.measure(this.screenWidth, this.screenHeight);
			adView.setVisibility(View.VISIBLE);
			if ((newW != 0) && (newH != 0)) {
				// Scales to full height and centres horizontally; for example, 320x50 content in a
				// 480x50 view gives width 320 and a left offset of 80.
				int adImageWidth = Math.min(newW * getHeight() / newH, getWidth());
				bottom = getHeight();

				adView.layout((getWidth() - adImageWidth) / 2, 0,
						adImageWidth + (getWidth() - adImageWidth) / 2, bottom);
			}
		}
	}

	@Override
	protected void onMeasure(int width, int height) {

		// Measures the ad content and title first so the width below can be derived from their
		// sizes.
		getChildAt(0).measure(
				this.screenWidth,
				this.screenHeight);

		int measuredWidth;
		int heightSpecMode = MeasureSpec.getMode(height);
		int specHeightSize = MeasureSpec.getSize(height);
		int specHeight;

		if (heightSpecMode == MeasureSpec.EXACTLY) {
			specHeight = specHeightSize;
		} else {
			// Without an exact height, the ad height from calcAdSize is used.
			specHeight = this.adHeight;
		}

		View adView = getChildAt(0);

		adView.measure(this.screenWidth, this.screenHeight);
		View titleLabel = getChildAt(1);

		titleLabel.measure(this.screenWidth, this.screenHeight);
		
		int widthSpecMode = MeasureSpec.getMode(width);
		int specWidthSize = MeasureSpec.getSize(width);
		
		if (widthSpecMode != MeasureSpec.EXACTLY) {

			// For example, a 100px image and 200px title with no padding give 302, capped at the
			// screen width and, under AT_MOST, at the parent's limit.
			width = adView.getMeasuredWidth() + titleLabel.getMeasuredWidth()
					+ getPaddingLeft() + getPaddingRight() + 2;

			if (width > this.screenWidth) {
				width = this.screenWidth;
			}

			if (widthSpecMode == MeasureSpec.AT_MOST) {
				measuredWidth = Math.min(width, specWidthSize);
			} else {
				measuredWidth = width;
			}
		} else {
			measuredWidth = specWidthSize;
		}

		setMeasuredDimension(measuredWidth, specHeight);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		// A view that becomes shown later still gets its single impression.
		reportImpression();
	}
}
