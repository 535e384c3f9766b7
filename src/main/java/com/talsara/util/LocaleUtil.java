/*
 * Switches the app's locale and re-applies localized strings to views already on screen. setLocale
 * updates the default locale and the activity's resource configuration. It then walks the window's
 * view tree, reloading each tagged TextView's text and hint from the string resource whose name is
 * its tag.
 */
package com.talsara.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

public class LocaleUtil {

	public static void setLocale(Activity activity, String character) 
	{
			Locale locale = new Locale(character);
			Locale.setDefault(locale);
			
			Configuration config = new Configuration();
			config.locale = locale;
			
			activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
			
			ViewGroup vg = (ViewGroup) activity.getWindow().getDecorView().getRootView();
			try 
			{
				setRefreshViewGroup(activity, vg);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
	}
	
	public static void setLocaleAsync(final Activity activity, final String character, Handler handler) 
	{
		// Runs setLocale on the handler's thread, which must be the thread that owns the
		// activity's views.
		handler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				setLocale(activity, character);
			}
		});
	}

	private static void setRefreshViewGroup(Context context, ViewGroup vg) throws Exception 
	{
		for (int i = 0; i < vg.getChildCount(); ++i) {
			View view = vg.getChildAt(i);
			if (view instanceof TextView) 
			{
				if (view.getTag() != null) 
				{
					TextView tv = (TextView) view;
					if (tv.getText() != null && tv.getText().toString().length() > 0) 
					{
						// The tag must be a String resource name. A non-String tag or an unknown
						// name (getIdentifier returns 0) throws, and setLocale's catch ends the
						// walk there.
						tv.setText(getResourceId(context, view.getTag()));
					}
					if (tv.getHint() != null && tv.getHint().toString().length() > 0) 
					{
						tv.setHint(getResourceId(context, view.getTag()));
					}
				}
			} 
			else if (view instanceof ViewGroup) 
			{
				setRefreshViewGroup(context, (ViewGroup) view);
			}
		}
	}

	private static int getResourceId(Context context, Object tag) {
		return context.getResources().getIdentifier((String) tag, "string", context.getPackageName());
	}

}
