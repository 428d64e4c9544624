/*
 * Builds the view tree for a full-screen splash ad inside a caller-supplied RelativeLayout and
 * returns that layout. bind must run first, because createAdView and buildLayout read the bound
 * ad, size object and touch listener from fields. orientation picks where the content area, title
 * bar and logo row go. imgType picks what fills the content area: buildLayout's text-and-button
 * card for 2, an AdWebView for 4, and an ImageView for any other value. A tip layer and optional
 * corner images are then added on top. addImage finds the content container again through its
 * fixed id 70003.
 */
package com.jalnotra.spread;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.obj.AdInfo;
import com.jalnotra.obj.AdRequest;
import com.jalnotra.utils.AdUtils;
import com.jalnotra.web.AdWebView;
import com.jalnotra.web.listener.AdClickListener;
import com.jalnotra.web.listener.AdStateListener;

/**
 * 开屏广告布局的构建类
 */
public final class SpreadView extends RelativeLayout {

	/**
	 * The display density is read once here and kept in the field, which addImage later uses to
	 * scale corner images.
	 */
	public SpreadView(Context context) {
		super(context);
		density = AdUtils.getDensity(getContext());
	}

	/**
	 * These views are created again on each createAdView call, so they always refer to the most
	 * recently built tree.
	 */
	private ImageView adImage = null;
	private ImageView logoView = null;
	private ImageView thumbView = null;
	private TextView titleView = null;
	private TextView tipView = null;
	/**
	 * The 2.0 default never reaches use, because the constructor overwrites it.
	 */
	private double density = 2.0;

	/**
	 * ad, adSize and touchListener are set only through bind; they stay null until then.
	 */
	private AdInfo ad = null;
	private AdRequest adSize = null;

	private OnTouchListener touchListener = null;

	/**
	 * 创建开屏广告布局
	 */
	public final ViewGroup createAdView(RelativeLayout parentLayout,
			final Context context, final int orientation, final int adWidth,
			final int adHeight, final int tipType, final boolean showLogo,
			final int imgType, final String rightImgUrl,
			final String leftImgUrl, final AdClickListener onAdClickedListener,
			final AdStateListener adStateListener) {
		// The code below uses screens[0] as the horizontal extent and screens[1] as the vertical
		// one; most sizes and margins are fractions of screens[0].
		int[] screens = AdUtils.getScreenSize(context, true);
		// Clearing the parent first means a second call rebuilds from scratch instead of stacking
		// a duplicate tree.
		parentLayout.removeAllViews();
		context.getSharedPreferences("sp_spread_info", Context.MODE_PRIVATE);
		this.adImage = new ImageView(context);
		AdWebView adWebView = new AdWebView(context, onAdClickedListener,
				adStateListener, true);
		WebView webView = adWebView.getWebView();
		this.logoView = new ImageView(context);
		this.titleView = new TextView(context);
		this.tipView = new TextView(context);
		ImageView webIcon = new ImageView(context);
		RelativeLayout tipLayout = new RelativeLayout(context);
		RelativeLayout mRelativeLayout = new RelativeLayout(context);
		RelativeLayout logoLayout = new RelativeLayout(context);
		LinearLayout titleLayout = new LinearLayout(context);
		webIcon.setImageDrawable(new BitmapDrawable(
				getClass().getResourceAsStream("/assets/icon_web.png")));
		// Padding is one forty-eighth of the width on each side, for example 1080 / 48 = 22 px.
		webIcon.setPadding(screens[0] / 48, screens[0] / 48, screens[0] / 48,
				screens[0] / 48);
		adImage.setScaleType(ScaleType.MATRIX);
		titleLayout.setBackgroundColor(Color.parseColor("#86a9a9a9"));
		// INVISIBLE, unlike GONE, keeps the title bar's space in the layout, so rules that place
		// it still take effect.
		titleLayout.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams mRelViewLayoutParams_Match_Match = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams mRelViewLayoutParams_Mach_Wrap = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams mRelViewLayoutParams_Wrap_Wrap = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams imgRlLayoutParams = new RelativeLayout.LayoutParams(
				adWidth, adHeight);

		final int topMargin = AdUtils.getTopMargin(context);
		// The tip view sits in the top-right corner of the tip layer.
		mRelViewLayoutParams_Wrap_Wrap
				.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mRelViewLayoutParams_Wrap_Wrap
				.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mRelViewLayoutParams_Wrap_Wrap.topMargin = topMargin;
		tipView.setPadding(screens[0] / 48, screens[0] / 48, screens[0] / 48,
				screens[0] / 48);
		mRelViewLayoutParams_Wrap_Wrap.rightMargin = screens[0] / 48;
		mRelViewLayoutParams_Wrap_Wrap.topMargin = screens[0] / 48;

		// The logo row is a quarter of the width, for example 1080 / 4 = 270 px. It is 0 when the
		// logo is off or the position is -3, which shows no logo row.
		int logoHeight = showLogo && orientation != -3 ? screens[0] / 4 : 0;

		RelativeLayout.LayoutParams mainLayoutParams;
		RelativeLayout.LayoutParams logoLayoutParams;
		RelativeLayout.LayoutParams titleLayoutParams;
		// The content area's height leaves room for the logo row and for AdUtils.getTopMargin. For
		// example, 1920 - 270 - 60 = 1590 px when the top margin is 60. For imgType 2 the content
		// area fills the parent and the title bar gets zero height.
		switch (imgType) {
		case 2:
			titleLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 0);
			logoLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, logoHeight);
			mainLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			break;
		case 4:
			titleLayoutParams = new RelativeLayout.LayoutParams(
					adWidth, screens[0] / 4);
			logoLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, logoHeight);
			mainLayoutParams = new RelativeLayout.LayoutParams(screens[0],
					screens[1] - logoHeight - topMargin);
			break;
		default:
			titleLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, screens[0] / 4);
			logoLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, logoHeight);
			mainLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					screens[1] - logoHeight - topMargin);
			break;
		}

		// Both children are MATCH_PARENT in a horizontal LinearLayout, so the negative leftover
		// space is split by weight. That gives the title about five sixths of the row and the icon
		// about one sixth, the opposite of the 1:5 weights.
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		layoutParams1.leftMargin = screens[0] / 24;
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 5);

		titleLayout.addView(this.titleView, layoutParams1);
		titleLayout.addView(webIcon, layoutParams2);
		// These fixed ids matter. addImage looks up 70003, and the ALIGN_BOTTOM and BELOW rules
		// below refer to 70001, so changing them breaks the corner images and title placement.
		mRelativeLayout.setId(70003);
		logoLayout.setId(70004);
		titleLayout.setId(70006);
		adWebView.setId(20007);
		webView.setId(70007);
		adImage.setId(70001);
		logoView.setId(70002);
		titleView.setId(70005);
		tipView.setId(70008);
		tipLayout.setId(70009);
		parentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setMaxLines(2);
		logoView.setScaleType(ScaleType.CENTER_CROP);
		parentLayout.setLayoutParams(mRelViewLayoutParams_Match_Match);
		logoLayout.setGravity(Gravity.CENTER);
		tipView.setGravity(Gravity.CENTER);
		// This local reading shadows the field. Density 3.0 or more gives 17sp, below 2.0 gives
		// 12sp, and anything in between, such as 2.625, gives 14sp.
		double density = AdUtils.getDensity(getContext());
		if (density >= 3.0) {
			tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		} else if (density < 2.0) {
			tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		} else {
			tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
		tipView.setTextColor(Color.WHITE);

		// 按广告位置摆放广告区、标题栏和logo区
		switch (orientation) {
		// Position -3: content at the top and the title bar at the parent's bottom edge, with no
		// logo row added.
		case -3:
			mainLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			switch (imgType) {
			case 2:
				// The card is 5/6 of the width tall, for example 1080 * 5 / 6 = 900 px, and is
				// centered vertically in the container.
				RelativeLayout.LayoutParams config = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, screens[0] * 5 / 6);
				config.addRule(RelativeLayout.CENTER_VERTICAL);
				mRelativeLayout.addView(buildLayout(), config);
				break;
			case 4:
				// The same mainLayoutParams instance is later passed for the container too, so the
				// CENTER_HORIZONTAL rule added next applies to both the web view and the
				// container.
				mRelativeLayout.addView(adWebView, mainLayoutParams);
				mainLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			default:
				// This overload takes a child index, not a width. MATCH_PARENT is -1, which
				// appends the image at the end.
				mRelativeLayout.addView(adImage,
						LayoutParams.MATCH_PARENT);
				break;
			}
			parentLayout
					.addView(mRelativeLayout, mainLayoutParams);
			// Only plain-image content gets the title bar; the card and the web view carry no
			// title bar.
			if (imgType != 2 && imgType != 4) {
				parentLayout.addView(titleLayout,
						titleLayoutParams);
			}
			break;
		// Positions -1 and -2: the title bar sits above the logo row when the logo is shown,
		// otherwise at the bottom edge. The logo row is always added, at zero height when showLogo
		// is false.
		case -2:
		case -1:
			mainLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			logoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			if (showLogo) {
				titleLayoutParams.addRule(
						RelativeLayout.ABOVE, logoLayout.getId());
			} else {
				titleLayoutParams
						.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			switch (imgType) {
			case 2:
				RelativeLayout.LayoutParams config = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, screens[0] * 5 / 6);
				config.addRule(RelativeLayout.CENTER_VERTICAL);
				mRelativeLayout.addView(buildLayout(), config);
				break;
			case 4:
				mRelativeLayout.addView(adWebView, mainLayoutParams);
				mainLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			default:
				mRelativeLayout.addView(adImage);
				break;
			}
			logoLayout.addView(logoView);
			parentLayout
					.addView(mRelativeLayout, mainLayoutParams);
			if (imgType != 2 && imgType != 4) {
				parentLayout.addView(titleLayout,
						titleLayoutParams);
			}
			parentLayout.addView(logoLayout,
					logoLayoutParams);
			break;
		// Position 1: the image sits at the container's top, and the title bar is placed in the
		// same container with its bottom aligned to the image (70001), so it overlays the image.
		case 1:
			mainLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			logoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			switch (imgType) {
			case 2:
				RelativeLayout.LayoutParams config = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, screens[0] * 5 / 6);
				config.addRule(RelativeLayout.CENTER_VERTICAL);
				mRelativeLayout.addView(buildLayout(), config);
				break;
			case 4:
				mRelativeLayout.addView(adWebView, mainLayoutParams);
				mainLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			default:
				titleLayoutParams.addRule(
						RelativeLayout.ALIGN_BOTTOM, 70001);
				imgRlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				mRelativeLayout.addView(adImage,
						imgRlLayoutParams);
				mRelativeLayout.addView(titleLayout,
						titleLayoutParams);
				break;
			}
			logoLayout.addView(logoView);
			parentLayout
					.addView(mRelativeLayout, mainLayoutParams);
			parentLayout.addView(logoLayout,
					logoLayoutParams);
			break;
		// Position 2 matches position 1, except the image is centered in the container.
		case 2:
			mainLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			logoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			switch (imgType) {
			case 2:
				RelativeLayout.LayoutParams config = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, screens[0] * 5 / 6);
				config.addRule(RelativeLayout.CENTER_VERTICAL);
				mRelativeLayout.addView(buildLayout(), config);
				break;
			case 4:
				mRelativeLayout.addView(adWebView, mainLayoutParams);
				mainLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			default:
				titleLayoutParams.addRule(
						RelativeLayout.ALIGN_BOTTOM, 70001);
				imgRlLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				mRelativeLayout.addView(adImage,
						imgRlLayoutParams);
				mRelativeLayout.addView(titleLayout,
						titleLayoutParams);
				break;
			}
			logoLayout.addView(logoView);
			parentLayout
					.addView(mRelativeLayout, mainLayoutParams);
			parentLayout.addView(logoLayout,
					logoLayoutParams);
			break;
		// Position 3 anchors the content to the bottom, above the logo row when it is shown. The
		// logo row is only attached when showLogo is true, so the ABOVE rule then refers to a real
		// sibling.
		case 3:
			if (showLogo) {
				mainLayoutParams.addRule(RelativeLayout.ABOVE,
						logoLayout.getId());
			} else {
				mainLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			logoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			switch (imgType) {
			case 2:
				RelativeLayout.LayoutParams config = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, screens[0] * 5 / 6);
				config.addRule(RelativeLayout.CENTER_VERTICAL);
				mRelativeLayout.addView(buildLayout(), config);
				break;
			case 4:
				mRelativeLayout.addView(adWebView, mainLayoutParams);
				mainLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			default:
				titleLayoutParams.addRule(
						RelativeLayout.ALIGN_BOTTOM, 70001);
				imgRlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				mRelativeLayout.addView(adImage,
						imgRlLayoutParams);
				mRelativeLayout.addView(titleLayout,
						titleLayoutParams);
				break;
			}
			logoLayout.addView(logoView);
			parentLayout
					.addView(mRelativeLayout, mainLayoutParams);
			if (showLogo) {
				parentLayout.addView(logoLayout,
						logoLayoutParams);
			}
			break;
		case 4:
			// Position 4 stacks the container and the logo row in a vertical LinearLayout centered
			// in the parent, with the title bar placed below the image.
			LinearLayout fulllayout = new LinearLayout(context);
			RelativeLayout.LayoutParams mRelViewLayoutParams_Match_Wrap_Center = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mRelViewLayoutParams_Match_Wrap_Center
					.addRule(RelativeLayout.CENTER_IN_PARENT);
			switch (imgType) {
			case 2:
				RelativeLayout.LayoutParams config = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, screens[0] * 5 / 6);
				config.addRule(RelativeLayout.CENTER_VERTICAL);
				mRelativeLayout.addView(buildLayout(), config);
				break;
			case 4:
				mRelativeLayout.addView(adWebView, mainLayoutParams);
				mRelativeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				break;
			default:
				titleLayoutParams.addRule(
						RelativeLayout.BELOW, 70001);
				mRelativeLayout.addView(adImage,
						imgRlLayoutParams);
				mRelativeLayout.addView(titleLayout,
						titleLayoutParams);
				break;
			}
			logoLayout.addView(logoView);
			// Orientation is set before the children are added, so they get the vertical defaults:
			// full width and wrap-content height. logoLayoutParams and logoHeight are therefore
			// not applied here.
			fulllayout.setOrientation(LinearLayout.VERTICAL);
			fulllayout.addView(mRelativeLayout);
			fulllayout.addView(logoLayout);
			parentLayout.addView(fulllayout,
					mRelViewLayoutParams_Match_Wrap_Center);
			break;
		default:
			// Any other position adds just the logo row at the bottom and no ad content, so
			// addImage later finds no container and adds nothing.
			logoLayout.addView(logoView);
			logoLayoutParams
					.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			parentLayout.addView(logoLayout,
					logoLayoutParams);
			break;
		}

		// The tip layer is added after the content, so it draws above it. tipTypes 1 and 2 add the
		// layer with the tip text hidden, 3 adds the layer emptied of its text, and any other
		// value adds no layer.
		tipLayout.addView(tipView, mRelViewLayoutParams_Wrap_Wrap);
		switch (tipType) {
		case 1:
			parentLayout.addView(tipLayout,
					mRelViewLayoutParams_Mach_Wrap);
			tipView.setVisibility(View.GONE);
			break;
		case 2:
			parentLayout.addView(tipLayout,
					mRelViewLayoutParams_Mach_Wrap);
			tipView.setVisibility(View.GONE);
			break;
		case 3:
			tipLayout.removeAllViews();
			parentLayout.addView(tipLayout,
					mRelViewLayoutParams_Mach_Wrap);
			break;
		default:
			break;
		}

		// The corner images run after the content is attached, because addImage needs to find
		// container 70003 inside parentLayout.
		if (!TextUtils.isEmpty(leftImgUrl)) {
			addImage(parentLayout, 0, imgType, leftImgUrl);
		}
		if (!TextUtils.isEmpty(rightImgUrl)) {
			addImage(parentLayout, 1, imgType, rightImgUrl);
		}

		// The touch listener goes on the title bar and image only when a bound ad has a non-empty
		// link. If bind was never called, ad is null and no listener is attached here.
		if (ad != null && ad.getLink() != null && ad.getLink().length() > 0) {
			if (titleLayout != null) {
				titleLayout.setOnTouchListener(touchListener);
			}
			if (adImage != null) {
				adImage.setOnTouchListener(touchListener);
			}
		}
		return parentLayout;
	}

	// 在广告容器底部左侧(lr为0)或右侧添加图片，尺寸按屏幕密度缩放
	private void addImage(final ViewGroup sp, final int lr, final int type,
			final String url) {
		BitmapDrawable bitmapDrawable = null;
		try {
			if (url.startsWith("/assets")) {
				bitmapDrawable = new BitmapDrawable(getClass()
						.getResourceAsStream(url));
			} else {
				bitmapDrawable = new BitmapDrawable(url);
			}

			ImageView imageView = new ImageView(getContext());
			imageView.setBackgroundDrawable(bitmapDrawable);
			RelativeLayout.LayoutParams layoutParams = null;

			// The bitmap is scaled by density: below 2.0 gives 0.5x, exactly 2.0 gives 1x, exactly
			// 3.0 gives 2.5x, and above 3.0 gives 3.5x. Any other value, such as 2.625, gives
			// 1.5x, so a 40x20 bitmap becomes 60x30.
			if (density < 2.0) {
				layoutParams = new RelativeLayout.LayoutParams(
						(int) (bitmapDrawable.getBitmap().getWidth() * 0.5),
						(int) (bitmapDrawable.getBitmap().getHeight() * 0.5));
			} else if (density == 2.0) {
				layoutParams = new RelativeLayout.LayoutParams(bitmapDrawable
						.getBitmap().getWidth(), bitmapDrawable.getBitmap()
						.getHeight());
			} else if (density == 3.0) {
				layoutParams = new RelativeLayout.LayoutParams(
						(int) (bitmapDrawable.getBitmap().getWidth() * 2.5),
						(int) (bitmapDrawable.getBitmap().getHeight() * 2.5));
			} else if (density > 3.0) {
				layoutParams = new RelativeLayout.LayoutParams(
						(int) (bitmapDrawable.getBitmap().getWidth() * 3.5),
						(int) (bitmapDrawable.getBitmap().getHeight() * 3.5));
			} else {
				layoutParams = new RelativeLayout.LayoutParams(
						(int) (bitmapDrawable.getBitmap().getWidth() * 1.5),
						(int) (bitmapDrawable.getBitmap().getHeight() * 1.5));
			}

			// findViewById searches the whole tree under sp, so the container is found whether it
			// sits directly in parentLayout or inside the position-4 LinearLayout.
			RelativeLayout mRelativeLayout = (RelativeLayout) sp
					.findViewById(70003);

			if (mRelativeLayout != null) {
				// For the card, child 0 of the container is the card added by createAdView; other
				// types align the image's bottom to the ad image's id instead.
				if (type == 2) {
					layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,
							mRelativeLayout.getChildAt(0).getId());
				} else {
					layoutParams
							.addRule(RelativeLayout.ALIGN_BOTTOM, 70001);
				}
				if (lr == 0) {
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} else {
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				mRelativeLayout.addView(imageView, layoutParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * bind must have run first, because this dereferences ad and adSize. Builds a card of width
	 * screens[0] and height 5/6 of it: a top band with the thumbnail and title column, and a
	 * bottom area with body text and a button.
	 */
	private LinearLayout buildLayout() {
		int[] screens = AdUtils.getScreenSize(getContext(), true);
		LinearLayout bigLayout = new LinearLayout(getContext());
		RelativeLayout topLayout = new RelativeLayout(getContext());
		LinearLayout topRow = new LinearLayout(getContext());

		RelativeLayout bottomLayout = new RelativeLayout(getContext());

		TextView text = new TextView(getContext());
		Button button = new Button(getContext());
		thumbView = new ImageView(getContext());
		TextView titleView = new TextView(getContext());
		TextView subtitleView = new TextView(getContext());

		// Only densities up to 1.5 and exactly 2.0, exactly 3.0, or 4.0 and up set sizes. Values
		// such as 1.75, 2.625 or 3.5 keep TextView's default text sizes.
		double density = AdUtils.getDensity(getContext());
		if (density <= 1.5) {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		} else if (density == 2.0) {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		} else if (density == 3.0) {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
			subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		} else if (density >= 4.0) {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		}

		titleView.setMaxLines(1);
		subtitleView.setMaxLines(1);
		titleView.setEllipsize(TruncateAt.END);
		subtitleView.setEllipsize(TruncateAt.END);
		text.setGravity(Gravity.CENTER_VERTICAL);

		titleView.setTextColor(Color.WHITE);
		subtitleView.setTextColor(Color.WHITE);
		button.setTextColor(Color.WHITE);
		text.setTextColor(Color.parseColor("#3e3d3d"));

		// For a width of 1080: the card is 900 tall, the thumbnail is 135 square, the top band is
		// 1080 * 140 / 600 = 252, and the bottom area is 972 wide.
		LinearLayout.LayoutParams bigLayoutParams = new LinearLayout.LayoutParams(
				screens[0], screens[0] * 5 / 6);
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
				screens[0] / 8, screens[0] / 8);
		LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, screens[0] * 140 / 600);
		LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(
				screens[0] / 10 * 9, LayoutParams.MATCH_PARENT);
		bottomLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		// Text height is the card height minus the top band and two fixed fractions. For width
		// 1080, that is 900 - 252 - 90 - 72 = 486 px.
		RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, screens[0] * 5 / 6 - screens[0]
						* 140 / 600 - screens[0] / 12 - screens[0] / 15);
		RelativeLayout.LayoutParams topRowLayoutParams = new RelativeLayout.LayoutParams(
				screens[0] / 10 * 9, LayoutParams.MATCH_PARENT);
		topRowLayoutParams
				.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The button is 2/5 wide by 1/9 tall, for example 432 x 120 px, and is centered at the
		// bottom with a 72 px margin.
		RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
				screens[0] / 5 * 2, screens[0] / 9);
		buttonLayoutParams
				.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonLayoutParams
				.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonLayoutParams.bottomMargin = screens[0] / 15;

		bigLayout.setId(20001);
		button.setId(20005);
		button.setOnTouchListener(touchListener);

		bigLayout.setOrientation(LinearLayout.VERTICAL);
		topRow.setOrientation(LinearLayout.HORIZONTAL);

		topRow.setGravity(Gravity.CENTER_VERTICAL);

		thumbView.setId(70010);

		LinearLayout titleColumn = new LinearLayout(getContext());
		// The title column is two thirds of the width minus a twentieth, for example 720 - 54 =
		// 666 px, with a 30 px gap after the thumbnail.
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
				screens[0] / 3 * 2 - screens[0] / 20,
				LayoutParams.MATCH_PARENT);
		layoutParams2.leftMargin = screens[0] / 36;
		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleColumn.setOrientation(LinearLayout.VERTICAL);
		titleColumn.setGravity(Gravity.CENTER_VERTICAL);
		titleColumn.addView(titleView, layoutParams3);

		// The subtitle view is attached only when the ad has a non-empty subtitle, so a missing
		// subtitle leaves the title alone in the column.
		if (ad.getSubTitle() != null && ad.getSubTitle().length() > 0) {
			titleColumn.addView(subtitleView, layoutParams4);
		}

		topRow.addView(thumbView, layoutParams1);
		topRow.addView(titleColumn, layoutParams2);

		topLayout.addView(topRow, topRowLayoutParams);
		bottomLayout.addView(text, textLayoutParams);
		bottomLayout.addView(button, buttonLayoutParams);

		bigLayout.addView(topLayout, topLayoutParams);
		bigLayout.addView(bottomLayout, bottomLayoutParams);

		bigLayout
				.setLayoutParams(bigLayoutParams);
		topLayout.setBackgroundDrawable(new BitmapDrawable(getClass()
				.getResourceAsStream("/assets/mixed_bg.jpg")));

		titleView.setText(ad.getAdTitle());
		if (ad.getSubTitle() != null && ad.getSubTitle().length() > 0) {
			subtitleView.setText(ad.getSubTitle());
		}
		text.setText(ad.getAdText());

		// buttonType 2 shows the download label; 1 and every other value show the view label.
		switch (ad.getButtonType()) {
		case 1:
			button.setText("免费查看");
			break;
		case 2:
			button.setText("免费下载");
			break;
		default:
			button.setText("免费查看");
			break;
		}
		button.setBackgroundDrawable(AdUtils.createColorDrawable(getContext(),
				"#2c91a6"));

		// Writes the card's pixel size back into the bound AdRequest, so whoever passed it to bind
		// can read the final size.
		adSize.setWidth(bigLayoutParams.width);
		adSize.setHeight(bigLayoutParams.height);
		// Unlike createAdView, the card and its button get the listener whether or not the ad has
		// a link.
		bigLayout.setOnTouchListener(touchListener);
		bigLayout.setBackgroundColor(Color.parseColor("#ebe8e5"));

		return bigLayout;
	}

	/**
	 * Stores the ad, the size object and the touch listener that createAdView and buildLayout
	 * read. Calling it again before the next createAdView replaces them.
	 */
	public final void bind(final AdInfo ad, final AdRequest size,
			OnTouchListener listener) {
		this.ad = ad;
		this.adSize = size;
		this.touchListener = listener;
	}

}
