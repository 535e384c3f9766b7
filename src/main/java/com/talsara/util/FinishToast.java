package com.talsara.util;

import android.content.Context;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Requires back to be pressed twice within 2 seconds. One instance holds one toast and one Timer.
 */
public class FinishToast {
	private Context ctx;
	private Toast finishToast;
	private Boolean isFinish = false;
	private Timer timer;
	
	/**
	 * FinishToast Constructor
	 * @param ctx - 문구를 띄우려고 하는 Context
	 */
	public FinishToast(Context ctx) {
		this.ctx = ctx;
		timer = new Timer();
		
		finishToast = makeToast(this.ctx, "'뒤로가기' 버튼을 한번 더 누르세요", Toast.LENGTH_LONG);
	}
	/**
	 * FinishToast Constructor
	 * @param ctx - 문구를 띄우려고 하는 Context
	 * @param str - 문구
	 */
	public FinishToast(Context ctx, String str) {
		this.ctx = ctx;
		timer = new Timer();
		
		finishToast = makeToast(this.ctx, str, Toast.LENGTH_LONG);
	}
	
	/**
	 * 2초 안에 Back 버튼을 두번 눌렀는지 검사
	 * 두번 눌렀다면 true return. 그렇지 않다면 문구 출력하고 false 리턴
	 * @return
	 */
	public boolean checkFinish() {
		if(isFinish==false) {
			finishToast.show();
			isFinish = true;
			
			// The Timer thread resets isFinish after 2000 ms. A second call before then returns
			// true.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					finishToast.cancel();
					isFinish = false;
				}
			}, 2000);
			
			return false;
		}
		else {
			// Hides the hint before the caller finishes.
			finishToast.cancel();
			return true;
		}
	}
	
	
	private Toast makeToast(Context context, String msg, int duration) {
		return Toast.makeText(context, msg, duration);
	}
}
