/*
 * Routes integer-coded messages to a PushService held only weakly, so queued messages don't keep a
 * destroyed service alive; once it is gone, every message is dropped after a warning. Connection
 * codes from ConnectionTask map to PushService static callbacks. Request codes go to the service's
 * requestManager. Some codes schedule further codes on this same handler, which lets repeated
 * triggers coalesce.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.helpers.ConnectingHelper;
import cn.jpush.android.helpers.ServiceRestartHelper;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.PushUtils;
import cn.jpush.protocol.common.message.PushMessage;

import java.lang.ref.WeakReference;

final class PushServiceHandler extends Handler {
	private static final String[] STRINGS;
	private final WeakReference<PushService> serviceRef;

	static {
		STRINGS = new String[] { decode(""), decode(""), decode("") };
	}

	// Strings are stored XOR-encoded with a rolling five-value key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 69;
					break;
				case 1:
					key = 82;
					break;
				case 2:
					key = 52;
					break;
				case 3:
					key = 50;
					break;
				default:
					key = 84;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars).intern();
	}

	public PushServiceHandler(PushService service)
	{
		this.serviceRef = new WeakReference<>(service);
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		new StringBuilder(STRINGS[2]).append(msg.toString());
		Logger.verbose();

		// Null once the service has been garbage-collected.
		PushService service = serviceRef.get();

		if (null == service) {
			Logger.warn();
			return;
		}

		Context context = service.getApplicationContext();
		switch (msg.what) {
			case 1001: {
				Logger.debug();
				service.stopSelf();
				PushUtils.updateServiceState(service.getApplicationContext());
				ConnectingHelper.sendConnectionChanged(context,
						ConnectionState.DISCONNECTED);
				break;
			}




			case 1002: {
				ServiceRestartHelper.restart(context, true,
						PushService.restartMode, PushService.restartInterval,
						PushService.restartTarget);
				break;
			}
			case 1003: {
				service.stopSelf();
				break;
			}
			case 1004: {
				PushService.setConnectionEnabled(service, true);
				break;
			}
			case 1005: {
				PushService.setConnectionEnabled(service, false);
				break;
			}
			case 1007: {
				// Defers the state report (1010) by 200 ms.
				sendEmptyMessageDelayed(1010,200L);
				break;
			}
			case 1006: {
				// Debounces connection checks. Each 1006 cancels any pending check or state report
				// and schedules a new check 3 s later. For example, 1006 at t=0 s and again at t=2
				// s gives one checkConnection at t=5 s.
				removeMessages(1011);
				removeMessages(1010);
				sendEmptyMessageDelayed(1011,3000L);
				break;
			}
			case 1022: {
				PushService.restartServices(service);
				break;
			}
			case 1031: {
				PushUtils.updateServiceState(service.getApplicationContext());
				break;
			}
			case 1010: {
				PushService.onConnectionStateChanged(service,
						service.state);
				break;
			}
			case 1011: {
				service.checkConnection();
				break;
			}
			case 7301: {
				// All four connection callbacks read the handle under the same data key;
				// Bundle.getLong yields 0 if the key is absent.
				PushService.onConnectionClosed(service,
						msg.getData().getLong(STRINGS[1]));
				break;
			}
			case 7304: {
				PushService.onLoggedIn(service,
						msg.getData().getLong(STRINGS[1]));
				break;
			}
			case 7306: {
				PushService.onLoginRefused(service,
						msg.getData().getLong(STRINGS[1]),
						msg.arg2);
				break;
			}
			case 7303: {
				PushService.onServerValue(service,
						msg.getData().getLong(STRINGS[1]));
				break;
			}
			case 7307: {
				// Clears the flag that closeConnection sets around the native Close.
				ConnectionTask.closing.set(false);
				break;
			}
			case 7404: {
				// Without a request manager, 7404 and 7403 are dropped; 1009 is dropped the same
				// way, via break instead of return.
				if (service.requestManager == null) {
					Logger.warn();
					return;
				}
				// msg.obj must be a Long; anything else throws ClassCastException, and null throws
				// NullPointerException on unboxing.
				service.requestManager.onResponse((Long) msg.obj);
				break;
			}

			case 7403: {
				if (service.requestManager == null) {
					Logger.warn();
					return;
				}
				service.requestManager.onTimeout((Long) msg.obj);
				break;
			}
			case 1009: {
   				if (service.requestManager == null) {
					Logger.warn();
				} else {
					// Uses the shared handle as it is when the message is handled, not when it was
					// posted.
					service.requestManager.send(ConnectionTask.connHandle.get(),
							(PushMessage) msg.obj);
				}
				break;
			}
			default: {
				new StringBuilder(STRINGS[0]).append(msg.what);
				Logger.verbose();
				break;
			}
		}
	}
}
