/*
 * Starts each push service component, but at most once per window of maxDeltaSeconds measured
 * against the start time stored in PushPrefs. When a start is due, the current time in seconds is
 * saved first, and then one explicit Intent per component from PushUtils.getPushServiceComponents
 * is sent through the service. A SecurityException ends the run and is only logged.
 */
package cn.jpush.android.service;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import cn.jpush.android.PushPrefs;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.PushUtils;

import java.util.List;

final class ServiceRestarter implements	Runnable {
	private static final String[] STRINGS;
	final PushService service;
	/**
	 * Compared against the absolute gap, in seconds, between now and the last recorded start.
	 */
	final long maxDeltaSeconds;

	static {
		STRINGS = new String[] {
				decode(""), decode(""), decode(""), decode(""), decode("") };
	}

	// Strings are stored XOR-encoded with a rolling five-value key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 64;
					break;
				case 1:
					key = 30;
					break;
				case 2:
					key = 67;
					break;
				case 3:
					key = 78;
					break;
				default:
					key = 127;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars).intern();
	}

	ServiceRestarter(PushService service, long maxDeltaSeconds) {
		this.service = service;
		this.maxDeltaSeconds = maxDeltaSeconds;
	}

	@Override
	public final void run() {
		try {
			long lastStarted = PushPrefs.getLastServiceStartTime();
			long currTime = System.currentTimeMillis() / 1000L;
			new StringBuilder(STRINGS[0]).append(currTime).append(STRINGS[2]).append(lastStarted);
			Logger.debug();

			// -1 means no start was recorded. Because the gap is taken with abs, a clock set
			// backwards also counts. With a stored start of 1000 and a window of 60: now=1030
			// skips, now=940 skips, and now=1100 starts.
			if ((-1L != lastStarted)
					&& (Math.abs(currTime - lastStarted) <= this.maxDeltaSeconds)) {
				new StringBuilder(STRINGS[1]).append(currTime - lastStarted);
				Logger.verbose();
				return;
			}

			List<ComponentName> components = PushUtils.getPushServiceComponents(service.getApplicationContext());

			// Stored before any intent is sent, so a run within the window skips even if the list
			// is empty or startService later throws.
			PushPrefs.setLastServiceStartTime(currTime);

			// A null list yields zero iterations.
			int componentsNum = components != null ? components.size() : 0;
			for (int i = 0; i < componentsNum; i++) {
				Intent serviceIntent = new Intent();
				serviceIntent.setComponent(components.get(i));

				// FLAG_INCLUDE_STOPPED_PACKAGES exists from API 12; it lets the intent reach
				// components of packages in the stopped state. setFlags replaces flags, but a
				// fresh Intent has none.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
					serviceIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

				service.startService(serviceIntent);
			}
		} catch (SecurityException e) {
			Logger.warn(STRINGS[4], STRINGS[3]);
			e.printStackTrace();
		}
	}
}
