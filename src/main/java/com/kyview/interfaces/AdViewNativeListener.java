/*
 * Callback for a key's batch of native ads; the native manager fills the list with NativeAdInfo
 * items.
 */
package com.kyview.interfaces;

import java.util.ArrayList;

public interface AdViewNativeListener {

	void onAdRecieved(String key, ArrayList ads);

	void onAdFailed(String key);

	void onAdStatusChanged(String key, int status);
}
