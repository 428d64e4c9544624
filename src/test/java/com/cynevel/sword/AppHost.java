package com.cynevel.sword;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnotra.utils.AdUtils;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/**
 * Unity's part, for the tests and the host example: the ad server stand-in on the app's AD_SERVER address,
 * the activity started as Unity starts it, and the main looper run while callbacks come.
 */
public final class AppHost {

	/**
	 * A relative path, resolved against the JVM's working directory, so a run started from another
	 * directory finds no inventory.
	 */
	public static final File SAMPLE_INVENTORY = new File("stubs/inventory");

	private AppHost() {
	}

	public static AdServer startServer(File inventory) throws IOException {
		// The server listens on the address the app itself reads through AdUtils.getAdServer, so
		// the SDK's requests reach it.
		return new AdServer(inventory, AdUtils.getAdServer(RuntimeEnvironment.getApplication()));
	}

	public static AdEntryActivity startActivity() {
		// The message list is static and outlives each test, so it is emptied first; tests that
		// compare the whole list would otherwise see earlier tests' messages.
		UnityPlayer.messages.clear();
		return Robolectric.buildActivity(AdEntryActivity.class).setup().get();
	}

	/** Runs the main looper, its clock going with the real one, until the condition holds (15 s at most). */
	public static boolean await(BooleanSupplier condition) {
		// 1500 steps of 10 ms give the 15 s; the condition is checked once more after the loop so
		// the last step's result counts.
		for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
			step();
		}
		return condition.getAsBoolean();
	}

	public static boolean awaitMessage(String method) {
		return await(() -> UnityPlayer.messages.contains(method));
	}

	/** A listener of the type that notes each call, as "method[arguments]". */
	public static <T> T recorder(Class<T> type, List<String> calls) {
		// Every method returns null, so only void methods can be recorded; a primitive return type
		// would throw NullPointerException. A call with no arguments gets null args and is noted
		// as "namenull".
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			calls.add(method.getName() + Arrays.toString(args));
			return null;
		}));
	}

	public static void step() {
		// The looper's clock moves 10 ms and due tasks run; the real sleep lets server and
		// download threads make progress meanwhile.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag set for the caller.
			Thread.currentThread().interrupt();
		}
	}
}
