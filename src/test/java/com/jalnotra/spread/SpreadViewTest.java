/*
 * Builds SpreadView's splash layouts directly, with no server. bind hands it an AdInfo, an
 * AdRequest and a touch listener, and createAdView fills a parent RelativeLayout with views found
 * afterwards by fixed ids. The tests check the texts and touch listener of one layout, the views
 * of a second, the width written into the request, and that the corner image widens with screen
 * density.
 */
package com.jalnotra.spread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.obj.AdInfo;
import com.jalnotra.obj.AdRequest;
import com.jalnotra.utils.AdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpreadViewTest {

	@Test
	public void splashLayoutsHoldTheAdsViews() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdInfo ad = new AdInfo();
		ad.setValue("title", "Sword of Dawn");
		ad.setValue("subtitle", "Season two");
		ad.setValue("adtext", "Forge your legend");
		ad.setValue("buttontype", "2");
		ad.setValue("adlink", "http://www.example.com/sword");
		AdRequest size = new AdRequest();
		// This is a distinct listener instance, so assertSame proves it is this bound one that the
		// views carry.
		View.OnTouchListener touch = (v, event) -> true;
		SpreadView spread = new SpreadView(activity);
		spread.bind(ad, size, touch);
		RelativeLayout parent = new RelativeLayout(activity);

		spread.createAdView(parent, activity, -1, 300, 400, 1, true, 2, null, null, url -> { }, null);
		List<String> texts = new ArrayList<String>();
		collectTexts(parent.findViewById(20001), texts);
		// collectTexts walks the views depth first, so the title, subtitle and ad text come first,
		// then the fixed button label.
		assertEquals(List.of("Sword of Dawn", "Season two", "Forge your legend", "免费下载"), texts);
		assertSame(touch, shadowOf((View) parent.findViewById(20005)).getOnTouchListener());
		// createAdView writes the width from AdUtils.getScreenSize into the request's params.
		assertEquals(AdUtils.getScreenSize(activity, true)[0], size.getParams().get("width"));

		// The second layout goes into the same parent with other arguments and two corner images.
		// It puts the touch listener on 70001 and four children in 70003.
		spread.createAdView(parent, activity, 1, 300, 400, 3, true, 0, "/assets/icon_web.png",
				"/assets/icon_web.png", url -> { }, null);
		assertSame(touch, shadowOf((View) parent.findViewById(70001)).getOnTouchListener());
		assertEquals(4, ((ViewGroup) parent.findViewById(70003)).getChildCount());
		assertTrue(parent.findViewById(70004) != null && parent.findViewById(70009) != null);
	}

	@Test
	public void cornerImagesGrowWithDensity() {
		int last = 0;
		// The qualifiers rise in density, and each new activity takes the one just set. The last
		// child of 70003, the corner image, must be strictly wider than at the previous density.
		for (String dpi : new String[] { "mdpi", "xhdpi", "400dpi", "xxhdpi", "xxxhdpi" }) {
			RuntimeEnvironment.setQualifiers(dpi);
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			SpreadView spread = new SpreadView(activity);
			spread.bind(new AdInfo(), new AdRequest(), (v, event) -> true);
			RelativeLayout parent = new RelativeLayout(activity);
			spread.createAdView(parent, activity, 1, 300, 400, 3, true, 0, null, "/assets/icon_web.png", url -> { }, null);
			ViewGroup adArea = parent.findViewById(70003);
			int width = adArea.getChildAt(adArea.getChildCount() - 1).getLayoutParams().width;
			assertTrue(dpi + ": " + width, width > last);
			last = width;
		}
	}

	/**
	 * A Button is a TextView, so its label is collected and it is not descended into. Children are
	 * visited in index order.
	 */
	private static void collectTexts(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
