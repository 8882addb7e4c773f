package com.zenrenor.common;

import android.os.Message;

/**
 * 라이브러리 내부 interface - 사용자가 구현할 필요 없음
 * 
 */
public interface IOnHandlerMessage {
	/**
	 * Library 내부에서 사용되는 핸들러 메시지

	 * @param msg 메시지
	 */
	public void handleMessage(Message msg);
}
