package cn.jpush.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.PushGlobals;
import cn.jpush.android.PushPrefs;
import cn.jpush.android.helpers.ConnectingHelper;
import cn.jpush.android.helpers.PushMessageHelper;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.PushUtils;
import cn.jpush.protocol.common.message.MessageParser;
import cn.jpush.protocol.common.message.PushMessage;
import cn.jpush.protocol.common.message.ValueMessage;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class ConnectionTask implements Runnable {
	private static final String[] STRINGS;

	static {
		STRINGS = new String[] {
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode("") };
	}

	// Strings are stored XOR-encoded with a rolling five-value key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 110;
					break;
				case 1:
					key = 70;
					break;
				case 2:
					key = 88;
					break;
				case 3:
					key = 46;
					break;
				default:
					key = 11;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars).intern();
	}

	private static final String TAG = STRINGS[17];
	private Context context;
	private Handler handler;
	private boolean registerNeeded;

	public ConnectionTask(Context context, Handler handler, boolean register) {
		this.context = context;
		this.handler = handler;
		this.registerNeeded = register;
	}

	public static AtomicLong connHandle = new AtomicLong(0L);
	public static AtomicBoolean closing = new AtomicBoolean(false);
	private volatile boolean stopRequested = false;

	private void closeConnection() {
    Logger.debug(TAG, STRINGS[22] + connHandle.get());
		if (0L != connHandle.get()){
			try {
				closing.set(true);
				connHandle.set(PushProtocol.Close(connHandle.get()));
				Logger.debug(TAG, STRINGS[21] + connHandle.get());
				closing.set(false);
			}
			catch (Exception localException) {
				Logger.exception();
			}

			ConnectingHelper.sendConnectionToHandler(Message.obtain(handler, 7301), connHandle.get());

	}
		else
		   Logger.debug();

  }

    public final void stop()
    {

		Logger.debug(TAG, STRINGS[20] + connHandle.get());

		stopRequested = true;
                //关闭长连接
		PushProtocol.Stop(connHandle.get());
	}

	public final boolean isStopRequested() {
		return stopRequested;
	}

	@Override
	public final void run()
	{
		Logger.info(TAG, STRINGS[6] + Thread.currentThread().getId());
		try {
			        //初始化连接,获取连接handle
			        connHandle.set(PushProtocol.InitConn());
				new StringBuilder(STRINGS[4]).append(connHandle.get());
				Logger.debug();
		} catch (UnsatisfiedLinkError localUnsatisfiedLinkError) {
			Logger.debug(TAG, STRINGS[16], localUnsatisfiedLinkError);
			return;}
		SisInfo localSisInfo = ConnectingHelper.sendSis(context);
		if (localSisInfo != null)
			localSisInfo.configure();
		if (stopRequested) {
			Logger.warn();
            closeConnection();
			return;
		}
		if (!ConnectingHelper.openConnection(this, context, connHandle.get(), localSisInfo)){

			closeConnection();
			return;
		}
                //判断是否注册过
		if (!PushPrefs.isRegistered())
		{       // 如果没有 则注册
			if (!ConnectingHelper.register(context, connHandle.get(), registerNeeded)){
				int registerCheckType = PushPrefs.getRegisterCheckType();
				Logger.verbose();

				if (86400 == registerCheckType) {
					handler.sendEmptyMessageDelayed(1001, 100L);
				}
					closeConnection();
					return;
			}
			if (ConnectingHelper.isServiceStopedByRegister()) {
				ConnectingHelper.restoreRtcWhenRegisterSucceed();
				handler.sendEmptyMessageDelayed(1031, 100L);
			}

		}
		int loginResult = ConnectingHelper.login(context, connHandle.get());

		if (loginResult < 0) {
			closeConnection();
			return;
		}
		if (loginResult > 0) {
			long handle = connHandle.get();
			new StringBuilder(STRINGS[11]).append(loginResult);
            Logger.verbose();

			ConnectingHelper.sendConnectionToHandler(Message.obtain(handler, 7306, 0, loginResult), handle);

			closeConnection();
			return;
		}

		if (0L != connHandle.get()) {
			long handle = connHandle.get();
			Logger.verbose(TAG, STRINGS[8] + handle);

			ConnectingHelper.sendConnectionToHandler(
					Message.obtain(handler, 7304), handle);
			byte[] buf = new byte[8192];

			while (!stopRequested) {
				Logger.debug(TAG, STRINGS[1]);
				int status = PushProtocol.RecvPush(connHandle.get(), buf, 86400);
				Logger.debug(TAG, STRINGS[19] + status + STRINGS[15]
						+ connHandle.get() + STRINGS[7] + PushGlobals.status);
				if (0L == connHandle.get()) {
					Logger.warn(TAG, STRINGS[3]);
					return;
				}

				if (status > 0) {
					Context localContext = context;
					byte[] arrayOfByte = new byte[status];
					System.arraycopy(buf, 0, arrayOfByte, 0, status);

					PushMessage localPushMessage = MessageParser.parse(arrayOfByte);

					if (null == localPushMessage) {
						if (100 == PushUtils.getCommand(arrayOfByte)) {
							PushUtils.handleErrorMessage(localContext, STRINGS[0], STRINGS[14], arrayOfByte);
							continue;
						}
						Logger.error();
						continue;
					}

					Logger.debug(TAG, STRINGS[12] + localPushMessage.getCommand());
					Logger.verbose(TAG, localPushMessage.toString());

					int iResponse = localPushMessage.responseCode;
					if (0 != iResponse) {
						Logger.warn(TAG, STRINGS[13] + iResponse
								+ STRINGS[5] + localPushMessage.responseMessage);
						continue;
					}
						       int paserMes=localPushMessage.getCommand();
					if (paserMes==3) {
						PushMessageHelper.handleMessage(localContext, handler, connHandle.get(), localPushMessage);
						continue;
					}
					if (paserMes ==10) {
						Logger.warn();
						continue;
					}
					if (paserMes ==19) {
						long communication = connHandle.get();
						int status2 = ((ValueMessage) localPushMessage).getCode();

						if (2 == status2) {
							Logger.debug();

								ConnectingHelper.sendConnectionToHandler(Message.obtain(handler, 7303), communication);
								continue;

						}
						else if (10 != status2) {
							new StringBuilder(STRINGS[10]).append(status2);
							Logger.warn();
							continue;
						}

						Logger.debug();
						continue;
					}
					if (paserMes==25) {
						PushMessageHelper.handleReply(localContext, handler, connHandle.get(), localPushMessage);
						continue;
					}
					new StringBuilder(STRINGS[18]).append(localPushMessage.getCommand());
					Logger.warn();
					continue;
				}

				if (-994 == status) {
					Logger.debug();
				} else {
					Logger.debug(TAG, STRINGS[9] + status);
					break;
				}
			}

			if (stopRequested)
				Logger.debug(TAG, STRINGS[2] + connHandle.get());
		closeConnection();
		return;
		}
		Logger.warn();
	}
}
