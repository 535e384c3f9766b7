/*
 * Sets a view's background from a drawable resource, choosing the setter by SDK level.
 */
package kr.co.branetor.tvut.dialog;

import android.content.Context;
import android.os.Build;
import android.view.View;

import kr.co.branetor.tvut.util.ResourceUtil;

public class AlertDialogUtil {
	public static void setBackgroundDrawable(View view, Context context, int id){
		// View.setBackground exists only from JELLY_BEAN (API 16), so older devices take the
		// setBackgroundDrawable path.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setBackground(view, context, id);
		} else {
			view.setBackground(ResourceUtil.getDrawable(context, id));
		}
	}
	
    private static void setBackground(View view, Context context, int id){
    	view.setBackgroundDrawable(ResourceUtil.getDrawable(context, id));
    }
}
