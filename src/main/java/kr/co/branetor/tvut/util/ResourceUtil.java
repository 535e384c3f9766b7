/*
 * Looks up a drawable by resource id through the context's Resources.
 */
package kr.co.branetor.tvut.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceUtil {

	public static Drawable getDrawable(Context context, int id) {
		return context.getResources().getDrawable(id);
	}
}
