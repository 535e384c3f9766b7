package com.talsara.slink.sse;

import com.talsara.slink.sse.vo.SSEDataBody;

/**
 * Callback set for SSE reading; each method covers one reading outcome.
 */
public interface OnEventListener
{
	/** event callback, 이벤트를 읽을때마다 호출된다. */
	void onEvent(SSEDataBody body);
	/** 빈 event callback, 이벤트를 읽을때마다 호출된다. */
	void onEmptyEvent();
	/** 읽을 event없으면 호출된다. */
	void onDone();
	/** 일정 시간 이상 이벤트를 수신하지 않았으면 호출된다. */
	void onTimeCheck();
	/** 읽는 중 에러가 발생하면 호출된다. */
	void onError(Exception ex);

}
