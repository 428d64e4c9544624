/*
 * Static helpers for the ad views: manifest and device queries, screen metrics, a rounded color
 * drawable, and plain HttpURLConnection I/O. open applies the timeouts used by postData and
 * loadResource. copy and read both close the streams they are handed, so callers must not reuse
 * them.
 */
package com.jalnotra.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.kyview.AdviewWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class AdUtils {

	private AdUtils() {
	}

	/** Whether the app's manifest declares the component (flags: PackageManager.GET_ACTIVITIES or GET_SERVICES). */
	public static boolean hasComponent(Context context, String name, int flags) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
			// Only flags exactly equal to GET_SERVICES read services. Any other value, combined
			// flags included, reads activities.
			ComponentInfo[] components = flags == PackageManager.GET_SERVICES ? info.services : info.activities;
			// The array is null when that kind was not requested or the manifest declares none.
			if (components != null) {
				for (ComponentInfo component : components) {
					// Compares with the component's fully qualified class name.
					if (name.equals(component.name)) {
						return true;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A lookup failure is printed and gives false.
			e.printStackTrace();
		}
		return false;
	}

	public static String getImei(Context context) {
		// Returns the ANDROID_ID secure setting.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The ad server's host:port, the manifest's AD_SERVER meta-data. */
	public static String getAdServer(Context context) {
		try {
			Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// Null when the manifest has no meta-data or no AD_SERVER key.
			return bundle == null ? null : bundle.getString("AD_SERVER");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** Width and height in pixels; portrait: the shorter side first. */
	public static int[] getScreenSize(Context context, boolean portrait) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Example: landscape 1920x1080 with portrait set gives {1080, 1920}. Without portrait the
		// current orientation is kept.
		if (portrait && dm.widthPixels > dm.heightPixels) {
			return new int[] { dm.heightPixels, dm.widthPixels };
		}
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static double getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/** The height of the status bar. */
	public static int getTopMargin(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier gives 0 when the resource does not exist, and then the margin is 0.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static Drawable createColorDrawable(Context context, String color) {
		GradientDrawable drawable = new GradientDrawable();
		// parseColor throws IllegalArgumentException on text it can't read.
		drawable.setColor(Color.parseColor(color));
		// A 4dp radius: at density 2.0 the corners are 8 pixels.
		drawable.setCornerRadius((float) (4 * getDensity(context)));
		return drawable;
	}

	public static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Both timeouts are in milliseconds: 10 s to connect, 20 s per read.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(20000);
		return connection;
	}

	/** Posts the form data; the answer's body, or null when the server can't be had. */
	public static String postData(String url, String data) {
		try {
			HttpURLConnection connection = open(url);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(data.getBytes("UTF-8"));
			out.close();
			// Any status other than 200 gives null, and the body is not read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return read(connection.getInputStream());
		} catch (IOException e) {
			LogUtils.logInfo("post to " + url + " failed: " + e);
			return null;
		}
	}

	/** type 0: the resource's stream; type 1: the path of its copy in the cache. Null when it can't be had. */
	public static Object loadResource(Context context, String url, int type) {
		try {
			HttpURLConnection connection = open(url);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			if (type == 0) {
				// The caller owns this open stream and must read and close it.
				return connection.getInputStream();
			}
			// The file is named after the URL's last path segment, so two URLs ending in the same
			// name share and overwrite one cache file.
			File file = new File(context.getCacheDir(), new File(Uri.parse(url).getLastPathSegment()).getName());
			copy(connection.getInputStream(), new FileOutputStream(file));
			return file.getAbsolutePath();
		} catch (IOException e) {
			LogUtils.logInfo("load of " + url + " failed: " + e);
			return null;
		}
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// read returns -1 at the end and 0 only for an empty buffer, so the loop runs until the
		// stream is exhausted.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		// Both streams are closed here only after a full copy. An exception during the loop leaves
		// them open.
		in.close();
		out.close();
	}

	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		copy(in, text);
		// The bytes are decoded as UTF-8 only after the whole stream is read.
		return text.toString("UTF-8");
	}

	public static Bitmap decodeBitmap(InputStream in) {
		// decodeStream returns null when the data is not an image it can decode.
		return BitmapFactory.decodeStream(in);
	}

	/** Opens the URL in the SDK's web view activity. */
	public static void handleClickUrl(Context context, String url) {
		// FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the activity.
		context.startActivity(new Intent(context, AdviewWebView.class).setData(Uri.parse(url))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
