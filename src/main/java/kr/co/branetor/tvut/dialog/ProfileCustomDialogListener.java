/*
 * Callback that ProfileCustomDialog invokes with the clicked view before dismissing itself.
 */
package kr.co.branetor.tvut.dialog;

import android.view.View;

public interface ProfileCustomDialogListener {
	public void onClick(View v);
}
