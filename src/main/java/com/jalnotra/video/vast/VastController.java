/*
 * Construction starts a thread running VastParseTask. onVastParsed reports the ad received and
 * downloads each model's media file in turn through VideoDownloader with a VideoCacheCallback, and
 * onVideosCached marks the ad ready. play shows a full-screen dialog with a SurfaceView and plays
 * the models one after another from index 0, tracking events on separate threads. Listener
 * callbacks, apart from play's immediate failure, are posted to a main-looper handler. Players
 * live in the static VastPlayer registry, which the posted stop and release runnables work on.
 */
package com.jalnotra.video.vast;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalnotra.utils.HttpRequestTask;
import com.jalnotra.utils.LogUtils;
import com.jalnotra.video.download.VideoDownloader;
import com.jalnotra.video.vast.model.VASTModel;
import com.kyview.interfaces.AdViewVideoListener;

import java.io.IOException;
import java.util.List;

/**
 * One video ad: parses the VAST document of its URL, caches the media files, and plays them full screen.
 */
public final class VastController {

	Context context;
	List<VASTModel> videoModels = null;
	int resolvedCount = 0;
	/**
	 * Set by play and by stopPlayers. While it is true the download loop stops and play refuses.
	 */
	boolean released = false;

	private final String key;
	private final AdViewVideoListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean ready = false;
	private boolean completed = false;
	private Dialog dialog = null;
	private SurfaceHolder surfaceHolder = null;
	private MediaPlayer current = null;

	public VastController(Context context, String key, String vastUrl, AdViewVideoListener listener) {
		this.context = context;
		this.key = key;
		this.listener = listener;
		// Parsing runs off the calling thread, so this constructor returns before any result.
		new Thread(new VastParseTask(this, vastUrl)).start();
	}

	void onError(int code) {
		LogUtils.logInfo("video ad " + key + " failed: VAST error " + code);
		// Posted, so onAdFailed reaches the listener on the main thread whichever thread hit the
		// error.
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onAdFailed(key);
			}
		});
	}

	/** Parsed: the ad is received, and its media files are cached. */
	static void onVastParsed(final VastController c) {
		c.handler.post(new Runnable() {
			@Override
			public void run() {
				c.listener.onAdRecieved(c.key);
			}
		});
		VideoDownloader downloader = new VideoDownloader(c.context);
		VideoCacheCallback callback = new VideoCacheCallback(c);
		// Downloads run one after another on the thread that called this method. released is
		// checked before each one, so a release stops the remaining downloads. The index lets the
		// callback match each result to its model.
		for (int i = 0; i < c.videoModels.size() && !c.released; i++) {
			downloader.download(i, c.videoModels.get(i).getMediaFileUrl(), callback);
		}
	}

	/** All media files cached: the ad is ready to play. */
	static void onVideosCached(final VastController c) {
		c.ready = true;
		c.handler.post(new Runnable() {
			@Override
			public void run() {
				c.listener.onAdReady(c.key);
			}
		});
	}

	/** After a failed download: the players stop and, with release, are let go. */
	static void stopPlayers(VastController c, boolean release) {
		// released takes the argument, so a call with false also clears an earlier release.
		c.released = release;
		c.handler.post(new StopRunnable(c));
		if (release) {
			c.handler.post(new ReleaseRunnable(c));
		}
	}

	/** Plays the cached ad full screen, once; not ready: onAdFailed. */
	public void play(Context context) {
		// This failure is reported directly on the caller's thread, not posted.
		if (!ready || released) {
			listener.onAdFailed(key);
			return;
		}
		// Marking the controller released before playing makes any second play call fail, so each
		// ad plays once.
		released = true;
		dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		SurfaceView surface = new SurfaceView(context);
		surface.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// The surface may appear before or after the current player is prepared. The
				// holder is kept, attached here if a player exists, and attached again in
				// onPrepared.
				surfaceHolder = holder;
				if (current != null) {
					current.setDisplay(holder);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				surfaceHolder = null;
			}
		});
		dialog.setContentView(surface);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// completed is true only when the last model finished, so closing early or an
				// error reports an unfinished play.
				current = null;
				handler.post(new StopRunnable(VastController.this));
				handler.post(new ReleaseRunnable(VastController.this));
				listener.onAdPlayEnd(key, completed);
				listener.onAdClose(key);
			}
		});
		dialog.show();
		// Starts the chain: each completion starts the next index.
		playIndex(0);
	}

	private void playIndex(final int index) {
		final VASTModel model = videoModels.get(index);
		current = VastPlayer.create(index);
		try {
			// Plays the local copy from getPickedMediaFileURL, not the remote media URL. On
			// failure, error 405 is reported and dismissing the dialog runs the normal close path.
			current.setDataSource(model.getPickedMediaFileURL());
		} catch (IOException e) {
			onError(405);
			dialog.dismiss();
			return;
		}
		current.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				if (surfaceHolder != null) {
					player.setDisplay(surfaceHolder);
				}
				player.start();
				// onAdPlayStart fires for the first file only, while impression and start are
				// tracked for every file.
				if (index == 0) {
					listener.onAdPlayStart(key);
				}
				track(model.getTrackingUrls("impression"));
				track(model.getTrackingUrls("start"));
			}
		});
		current.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				track(model.getTrackingUrls("complete"));
				// Releasing the finished player is posted, so it runs after this callback returns
				// rather than inside it.
				handler.post(new ReleaseIndexRunnable(VastController.this, index));
				if (index + 1 < videoModels.size()) {
					playIndex(index + 1);
				} else {
					completed = true;
					dialog.dismiss();
				}
			}
		});
		// Asynchronous: onPrepared fires later, and only there does playback start.
		current.prepareAsync();
	}

	private static void track(List<String> urls) {
		for (String url : urls) {
			// One thread per URL, with no backup URL and no retry; a failure is only logged.
			new Thread(new HttpRequestTask(url, null, false)).start();
		}
	}

	/**
	 * The media players of the ad being played, by the index of their media file.
	 */
	public static final class VastPlayer {

		/**
		 * Static, so shared by every controller in the process. The key is the media file index,
		 * so another controller's player at the same index replaces the entry.
		 */
		private static final SparseArray<MediaPlayer> players = new SparseArray<MediaPlayer>();

		static MediaPlayer create(int index) {
			MediaPlayer player = new MediaPlayer();
			players.put(index, player);
			return player;
		}

		public static void stop() {
			for (int i = 0; i < players.size(); i++) {
				// Only players that are currently playing are stopped.
				if (players.valueAt(i).isPlaying()) {
					players.valueAt(i).stop();
				}
			}
		}

		public static void release() {
			for (int i = 0; i < players.size(); i++) {
				players.valueAt(i).release();
			}
			// Cleared after the release, so the next create starts from an empty registry.
			players.clear();
		}

		public static void releaseIndex(int index) {
			MediaPlayer player = players.get(index);
			if (player != null) {
				player.release();
				// An index with no player is left alone.
				players.remove(index);
			}
		}
	}
}
