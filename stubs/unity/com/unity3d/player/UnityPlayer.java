// Stand-in for Unity's UnityPlayer: UnitySendMessage prints one line a message and keeps the callback names,
// for the host example and the tests to read.
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

	public static final List<String> messages = new CopyOnWriteArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage " + gameObject + "." + method + "(\"" + message + "\")");
		messages.add(method);
	}
}
