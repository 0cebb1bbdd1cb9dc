/*
 * Runs the life of one push connection on a worker thread. It gets a native handle from
 * PushProtocol.InitConn, fetches server info with ConnectingHelper.sendSis, opens the connection,
 * registers if PushPrefs shows no registration, and logs in. It then loops on
 * PushProtocol.RecvPush until stop() sets the volatile flag or a receive fails. Outcomes are
 * posted to the Handler as integer message codes; PushServiceHandler maps 7301, 7303, 7304 and
 * 7306 to PushService callbacks. The handle and the closing flag are static, so every instance and
 * that handler share them.
 */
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
	/**
	 * Filled once by the static block and read by position for log and tag texts.
	 */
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
		// XOR is its own inverse, so the same key sequence both encodes and restores a string;
		// interning makes equal results share one instance.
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

	/**
	 * Static initializers run in textual order, so the static block that fills STRINGS must stay
	 * above this field or the lookup hits a null array.
	 */
	private static final String TAG = STRINGS[17];
	private Context context;
	private Handler handler;
	/**
	 * Passed unchanged to ConnectingHelper.register when registration is attempted.
	 */
	private boolean registerNeeded;

	public ConnectionTask(Context context, Handler handler, boolean register) {
		this.context = context;
		this.handler = handler;
		this.registerNeeded = register;
	}

	/**
	 * Shared by all tasks; 0 is treated as "no open connection", and closeConnection stores
	 * whatever PushProtocol.Close returns here.
	 */
	public static AtomicLong connHandle = new AtomicLong(0L);
	/**
	 * Set to true while the native Close runs; PushServiceHandler clears it on message 7301's
	 * sibling code 7307.
	 */
	public static AtomicBoolean closing = new AtomicBoolean(false);
	/**
	 * Written by stop() from another thread and read by run() on the worker thread, hence
	 * volatile.
	 */
	private volatile boolean stopRequested = false;

	/**
	 * Does nothing but log when the handle is 0. Otherwise the handle is replaced by Close's
	 * return value, and 7301 is posted with that new handle. If Close throws, the exception is
	 * logged, closing is not reset here, the handle is left as it was, and 7301 is still posted.
	 */
	private void closeConnection() {
    Logger.debug(TAG, STRINGS[22] + connHandle.get());
		if (0L != connHandle.get()){
			try {
				closing.set(true);
				connHandle.set(PushProtocol.Close(connHandle.get()));
				Logger.debug(TAG, STRINGS[21] + connHandle.get());
				closing.set(false);
			}
			catch (Exception e) {
				Logger.exception();
			}

			ConnectingHelper.sendConnectionToHandler(Message.obtain(handler, 7301), connHandle.get());

	}
		else
		   Logger.debug();

  }

    /**
     * The flag is set before the native Stop so that run(), whether at its pre-open check or at
     * the loop head, sees the request once RecvPush returns.
     */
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
		} catch (UnsatisfiedLinkError e) {
			Logger.debug(TAG, STRINGS[16], e);
			return;}
		// sendSis may return null; openConnection is then called with null server info.
		SisInfo sisInfo = ConnectingHelper.sendSis(context);
		if (sisInfo != null)
			sisInfo.configure();
		// Checked after the server-info fetch, so a stop during that fetch closes the fresh handle
		// before any open attempt.
		if (stopRequested) {
			Logger.warn();
            closeConnection();
			return;
		}
		if (!ConnectingHelper.openConnection(this, context, connHandle.get(), sisInfo)){

			closeConnection();
			return;
		}
                //判断是否注册过
		if (!PushPrefs.isRegistered())
		{       // 如果没有 则注册
			// On registration failure, a register check type of 86400 also posts 1001 after 100
			// ms, which makes the handler stop the service and report DISCONNECTED. The connection
			// is closed in both cases.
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
				// 1031 makes the handler refresh the service state.
				handler.sendEmptyMessageDelayed(1031, 100L);
			}

		}
		// The sign picks the path: a negative result closes, a positive result is reported then
		// closed, and 0 goes on to receive.
		int loginResult = ConnectingHelper.login(context, connHandle.get());

		if (loginResult < 0) {
			closeConnection();
			return;
		}
		if (loginResult > 0) {
			// Captured before closeConnection swaps the shared handle for Close's result.
			long handle = connHandle.get();
			new StringBuilder(STRINGS[11]).append(loginResult);
            Logger.verbose();

			// For example, loginResult 5 gives what=7306, arg1=0, arg2=5; the handler passes arg2
			// to onLoginRefused.
			ConnectingHelper.sendConnectionToHandler(Message.obtain(handler, 7306, 0, loginResult), handle);

			closeConnection();
			return;
		}

		// If the handle is 0 here, the method skips to the final warning without calling
		// closeConnection.
		if (0L != connHandle.get()) {
			long handle = connHandle.get();
			Logger.verbose(TAG, STRINGS[8] + handle);

			ConnectingHelper.sendConnectionToHandler(
					Message.obtain(handler, 7304), handle);
			// One 8192-byte buffer is reused for every receive; each frame is copied out at its
			// exact length.
			byte[] buf = new byte[8192];

			while (!stopRequested) {
				Logger.debug(TAG, STRINGS[1]);
				// A positive status is the frame's byte count in buf. -994 loops again; any other
				// non-positive value ends the loop.
				int status = PushProtocol.RecvPush(connHandle.get(), buf, 86400);
				Logger.debug(TAG, STRINGS[19] + status + STRINGS[15]
						+ connHandle.get() + STRINGS[7] + PushGlobals.status);
				// The handle can become 0 while RecvPush blocks; then there is nothing left to
				// close, so the method returns directly.
				if (0L == connHandle.get()) {
					Logger.warn(TAG, STRINGS[3]);
					return;
				}

				if (status > 0) {
					// Relies on status not exceeding buf.length, otherwise arraycopy throws
					// IndexOutOfBoundsException.
					byte[] message = new byte[status];
					System.arraycopy(buf, 0, message, 0, status);

					PushMessage pushMessage = MessageParser.parse(message);

					// A frame the parser rejects is either passed to handleErrorMessage, when its
					// command reads 100, or only logged. Either way the loop goes on.
					if (null == pushMessage) {
						if (100 == PushUtils.getCommand(message)) {
							PushUtils.handleErrorMessage(context, STRINGS[0], STRINGS[14], message);
							continue;
						}
						Logger.error();
						continue;
					}

					Logger.debug(TAG, STRINGS[12] + pushMessage.getCommand());
					Logger.verbose(TAG, pushMessage.toString());

					int responseCode = pushMessage.responseCode;
					// A non-zero response code skips the frame before any dispatch by command.
					if (0 != responseCode) {
						Logger.warn(TAG, STRINGS[13] + responseCode
								+ STRINGS[5] + pushMessage.responseMessage);
						continue;
					}
						       // Dispatch by command: 3 goes to handleMessage, 10 is only logged,
						       // 19 is decoded as a value, 25 goes to handleReply, and anything
						       // else is logged.
						       int command=pushMessage.getCommand();
					if (command==3) {
						PushMessageHelper.handleMessage(context, handler, connHandle.get(), pushMessage);
						continue;
					}
					if (command ==10) {
						Logger.warn();
						continue;
					}
					if (command ==19) {
						// Assumes the parser always yields a ValueMessage for command 19; any
						// other type would throw ClassCastException.
						int valueCode = ((ValueMessage) pushMessage).getCode();

						// Value code 2 posts 7303 (onServerValue in the handler). Code 10 and
						// every other code are only logged.
						if (2 == valueCode) {
							Logger.debug();

								ConnectingHelper.sendConnectionToHandler(Message.obtain(handler, 7303), connHandle.get());
								continue;

						}
						else if (10 != valueCode) {
							new StringBuilder(STRINGS[10]).append(valueCode);
							Logger.warn();
							continue;
						}

						Logger.debug();
						continue;
					}
					if (command==25) {
						PushMessageHelper.handleReply(context, handler, connHandle.get(), pushMessage);
						continue;
					}
					new StringBuilder(STRINGS[18]).append(pushMessage.getCommand());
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

			// Reached after a stop or a failing receive; both then go through closeConnection.
			if (stopRequested)
				Logger.debug(TAG, STRINGS[2] + connHandle.get());
		closeConnection();
		return;
		}
		Logger.warn();
	}
}
