/*
 * Opens another app by package name, or its store page when it is not installed. launchApplication
 * pulls the package out of a semicolon-separated string. checkInstallApp looks it up among the
 * installed applications. Then either intentApplication starts its launch intent or gotoAppStore
 * opens a market link.
 */
package com.talsara.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.List;

public class OtherAppLaunchManager {
	
	private final static String TAG_MARKET_LINK = "market://details?id=";
	private final static String TAG_PACKAGE = "package=";
	
	public static boolean launchApplication(Context context, String myPackageName) throws Exception {
		boolean isSuccess = false;
		String expectedPackage = null;
		// Strings starting with http, in any letter case, are skipped and give false.
		if ( myPackageName.toLowerCase().startsWith("http") == false ) 
		{
			String[] tokens = myPackageName.split(";");
			if ( tokens != null && tokens.length > 0 ) 
			{
				for ( String token : tokens ) 
				{
					if ( token.contains(TAG_PACKAGE) ) 
					{
						// Takes everything after the first eight characters, so the token must
						// begin with package=. Example: "x;package=com.example.app;end" gives
						// com.example.app. With no such token the package stays null, and both
						// branches return false.
						expectedPackage = token.substring(TAG_PACKAGE.length());
						break;
					}
				}
			}
			
			if ( checkInstallApp(context, expectedPackage) ) 
			{
				isSuccess = intentApplication(context, expectedPackage);
			}
			else 
			{
				isSuccess = gotoAppStore(context, expectedPackage);
			}
		}
		
		return isSuccess;
	}

	public static boolean checkInstallApp(Context context, String packageName) {
		boolean isInstalled = false;
		if ( packageName != null ) 
		{
			final PackageManager pm = context.getPackageManager();
			List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
			for ( ApplicationInfo packageInfo : packages ) 
			{
				if ( packageName.equals(packageInfo.packageName) )
				{
					isInstalled = true;
					break;
				}
			}
		}
		
		return isInstalled;
	}
	
	public static boolean intentApplication(Context context, String packageName) {
		boolean isSuccess = false;
		if ( packageName != null ) 
		{
			final PackageManager pm = context.getPackageManager();
			Intent intent = pm.getLaunchIntentForPackage(packageName);
			// The launch intent is null when the package has no launcher entry, which gives false.
			if ( intent != null ) 
			{
				context.startActivity(new Intent(intent));
				isSuccess = true;
			}
		}
		
		return isSuccess;
	}
	
	public static boolean gotoAppStore(Context context, String packageName) throws Exception {
		boolean isSuccess = false;
		if ( packageName != null ) 
		{
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(TAG_MARKET_LINK + packageName));
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				context.startActivity(intent);
				isSuccess = true;
			}
			catch(Exception e) {
				// Any failure to start the intent, such as no app handling market links, becomes
				// this generic exception.
				throw new Exception("Not found Google PlayStore.");
			}
		}
		
		return isSuccess;
	}
}
