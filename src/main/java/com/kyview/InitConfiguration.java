/*
 * Holds the run, update and banner-close modes passed to the managers' init methods; only the
 * Builder creates one, and the managers read isTesting and isBannerClosable to set test requests
 * and a close button.
 */
package com.kyview;

import android.content.Context;

/**
 * SDK set-up shared by the ad managers' init.
 */
public final class InitConfiguration {

	public enum RunMode {
		NORMAL, TEST
	}

	public enum UpdateMode {
		DEFAULT, EVERYTIME
	}

	public enum BannerSwitcher {
		DEFAULT, CANCLOSED
	}

	private RunMode runMode = RunMode.NORMAL;
	private UpdateMode updateMode = UpdateMode.DEFAULT;
	private BannerSwitcher bannerSwitcher = BannerSwitcher.DEFAULT;

	private InitConfiguration() {
	}

	/**
	 * True only for RunMode.TEST; the banner and video managers send it as their test flag.
	 */
	public boolean isTesting() {
		return runMode == RunMode.TEST;
	}

	public boolean isBannerClosable() {
		return bannerSwitcher == BannerSwitcher.CANCLOSED;
	}

	public static final class Builder {

		private final InitConfiguration configuration = new InitConfiguration();

		public Builder(Context context) {
		}

		public Builder setRunMode(RunMode runMode) {
			configuration.runMode = runMode;
			return this;
		}

		public Builder setUpdateMode(UpdateMode updateMode) {
			configuration.updateMode = updateMode;
			return this;
		}

		public Builder setBannerCloseble(BannerSwitcher bannerSwitcher) {
			configuration.bannerSwitcher = bannerSwitcher;
			return this;
		}

		/**
		 * Returns the same instance on every call, so setters used after build still change it.
		 */
		public InitConfiguration build() {
			return configuration;
		}
	}
}
