package com.zenrenor.common;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * WeakReference Handler
 */
public class WeakRefHandler extends Handler {
	/**
	 * The target is only weakly held, so pending messages do not keep it alive.
	 */
	public WeakReference<IOnHandlerMessage> messageRef = null;

	public WeakRefHandler(IOnHandlerMessage iOnHandlerMessage) {
		messageRef = new WeakReference<IOnHandlerMessage>(iOnHandlerMessage);
	}
	
	/**
	 * Send Handler Message
	 * @param handler
	 * @param msgWhat
	 * @param arg1Int
	 * @param arg2Int
	 * @param data
	 * @param delay ms
	 * @return
	 */
	public static final boolean sendHandler(WeakRefHandler handler, int msgWhat, int arg1Int, int arg2Int, Object data, long delay) {
		// Earlier pending messages with the same what are removed first, so at most the newest of
		// that kind stays queued.
		boolean result = false;
		if (handler != null) {
			handler.removeMessages(msgWhat);
			final Message msg = Message.obtain(handler, msgWhat, arg1Int, arg2Int, data);
			handler.sendMessageDelayed(msg, delay);
			result = true;
		}
		return result;
	}

	/**
	 * Send Handler Message
	 * @param handler
	 * @param delay ms
	 * @param iMsgArray
	 * @return
	 */
	public static final boolean sendHandler(WeakRefHandler handler, long delay, Message... iMsgArray) {
		// This does not remove earlier messages. Null entries are skipped, and the result is true
		// even if every entry was null.
		boolean result = false;
		if (handler != null && iMsgArray != null && iMsgArray.length > 0) {
			for (int i = 0; i < iMsgArray.length; i++) {
				final Message msg = iMsgArray[i];
				if (msg != null) {
					handler.sendMessageDelayed(msg, delay);
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * Remove Handler Message
	 * @param handler
	 * @param msgWhat
	 * @return
	 */
	public static final boolean stopHandler(WeakRefHandler handler, int msgWhat) {
		boolean result = false;
		if (handler != null) {
			handler.removeMessages(msgWhat);
			result = true;
		}
		return result;
	}

	/**
	 * Remove Handler Message
	 * @param handler
	 * @param msgWhatArray
	 * @return
	 */
	public static final boolean stopHandler(WeakRefHandler handler, int... msgWhatArray) {
		boolean result = false;
		if (handler != null && msgWhatArray != null && msgWhatArray.length > 0) {
			for (int i = 0; i < msgWhatArray.length; i++) {
				final int whatVal = msgWhatArray[i];
				handler.removeMessages(whatVal);
			}
			result = true;
		}
		return result;
	}

	public void deInit() {
		if (messageRef != null) messageRef.clear();
		messageRef = null;
	}

	/**
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Messages arriving after deInit or after the target has been collected are dropped
		// silently.
		final IOnHandlerMessage messageObject = messageRef != null ? messageRef.get() : null;
		if (messageObject != null) {
			messageObject.handleMessage(msg);
		}
	}
}
