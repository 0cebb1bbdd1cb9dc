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

	public PushServiceHandler(PushService paramPushService)
	{
		this.serviceRef = new WeakReference(paramPushService);
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		new StringBuilder(STRINGS[2]).append(msg.toString());
		Logger.verbose();

		PushService pushInterface = serviceRef.get();

		if (null == pushInterface) {
			Logger.warn();
			return;
		}

		Context context = pushInterface.getApplicationContext();
		int message=msg.what;
		switch (message) {
			case 1001: {
				Logger.debug();
				pushInterface.stopSelf();
				PushUtils.updateServiceState(pushInterface.getApplicationContext());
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
				pushInterface.stopSelf();
				break;
			}
			case 1004: {
				PushService.access$3100(pushInterface, true);
				break;
			}
			case 1005: {
				PushService.access$3100(pushInterface, false);
				break;
			}
			case 1007: {
				sendEmptyMessageDelayed(1010,200L);
				break;
			}
			case 1006: {
				removeMessages(1011);
				removeMessages(1010);
				sendEmptyMessageDelayed(1011,3000L);
				break;
			}
			case 1022: {
				PushService.access$3400(pushInterface);
				break;
			}
			case 1031: {
				PushUtils.updateServiceState(pushInterface.getApplicationContext());
				break;
			}
			case 1010: {
				PushService.access$3000(pushInterface,
						pushInterface.state);
				break;
			}
			case 1011: {
				pushInterface.checkConnection();
				break;
			}
			case 7301: {
				PushService.access$3300(pushInterface,
						msg.getData().getLong(STRINGS[1]));
				break;
			}
			case 7304: {
				PushService.access$2800(pushInterface,
						msg.getData().getLong(STRINGS[1]));
				break;
			}
			case 7306: {
				PushService.access$2900(pushInterface,
						msg.getData().getLong(STRINGS[1]),
						msg.arg2);
				break;
			}
			case 7303: {
				PushService.access$3500(pushInterface,
						msg.getData().getLong(STRINGS[1]));
				break;
			}
			case 7307: {
				ConnectionTask.closing.set(false);
				break;
			}
			case 7404: {
				if (pushInterface.requestManager == null) {
					Logger.warn();
					return;
				}
				pushInterface.requestManager.onResponse((Long) msg.obj);
				break;
			}

			case 7403: {
				if (pushInterface.requestManager == null) {
					Logger.warn();
					return;
				}
				pushInterface.requestManager.onTimeout((Long) msg.obj);
				break;
			}
			case 1009: {
   				if (pushInterface.requestManager == null) {
					Logger.warn();
				} else {
					pushInterface.requestManager.send(ConnectionTask.connHandle.get(),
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
