/*
 * Builds the GET URL for each SSO token endpoint and sends it through NetworkManager, leaving the
 * response to the given listener. Every method reads the service code from the kbs_sso_svccode
 * string resource. Automatic login also encrypts the stored encstr with a key derived from that
 * code. makeOnTimeGetUrlForWeb only returns a URL for a web page to open and sends nothing itself.
 */
package kr.co.branetor.sso.tvut;

import android.content.Context;

import kr.co.branetor.sso.data.KbsLogon;
import kr.co.branetor.sso.data.KbsOneTimeCode;
import kr.co.branetor.sso.data.KbsUser;
import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.network.NetworkManager;
import kr.co.branetor.tvut.util.Log;
import kr.calsania.and.common.AESUtil;

public class KbsSsoNetworkManager {
	
	public static void requestAutoLogin(Context ctx, KbsLogon kbsLogon, NetworkManager.DefaultStringListener listener){
		
		String svccode = ctx.getString(R.string.kbs_sso_svccode); 		//KBS SSO 회원부서
		
		//AES 키로 쓰기 위해 svccode를 16자까지 "0"으로 채운다.
		String aesKey = svccode;
		int svccodeLen = svccode.length();
		while(svccodeLen < 16){
			aesKey += "0";
			svccodeLen++;
		}
		
		Log.e("TEST", "[requestAutoLogin] serviceCode: " + svccode);
		String url = null;
		try {
			//AES 암호화
			String encrypt = AESUtil.encrypt(kbsLogon.getEncstr(), aesKey); 
			url = "https://sso.broadcaster.example/api/token/autologon.php?svccode=" + svccode + "&user_id="+ kbsLogon.getUser_id() + "&token_id=" + kbsLogon.getToken_id() +"&login_encstr=" + encrypt;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		NetworkManager.getInstance(ctx).requestGet(url, listener);
	}

	public static void requestCheckToken(Context ctx, KbsLogon kbsLogon, NetworkManager.DefaultStringListener listener){
		String svccode = ctx.getString(R.string.kbs_sso_svccode); 		//KBS SSO 회원부서
		String url = "https://sso.broadcaster.example/api/token/check.php?svccode=" + svccode + "&token_id=" + kbsLogon.getToken_id();
		
		NetworkManager.getInstance(ctx).requestGet(url, listener);
	}

	public static void requestLogout(Context ctx, KbsLogon kbsLogon, NetworkManager.DefaultStringListener listener){
		String svccode = ctx.getString(R.string.kbs_sso_svccode); 		//KBS SSO 회원부서
		String url = "https://sso.broadcaster.example/api/token/logout.php?svccode=" + svccode + "&token_id=" + kbsLogon.getToken_id();
		
		NetworkManager.getInstance(ctx).requestGet(url, listener);
	}

	/**
	 * Kbs SSO - me (User 정보확인)
	 * @param ctx
	 * @param kbsLogon
	 * @param listener
	 */
	public static void requestMe(Context ctx, KbsLogon kbsLogon, NetworkManager.DefaultStringListener listener){
		String svccode = ctx.getString(R.string.kbs_sso_svccode); 		//KBS SSO 회원부서
		// This is the only endpoint here that also sends kbsvalue from the stored login; check,
		// logout and refresh send just svccode and token_id.
		String url = "https://sso.broadcaster.example/api/token/me.php?svccode=" + svccode + "&token_id=" + kbsLogon.getToken_id() + "&kbsvalue=" + kbsLogon.getKbsvalue();
		
		NetworkManager.getInstance(ctx).requestGet(url, listener);
	}
	
	/**
	 * Both object overloads only pull out token_id and delegate to the String version, so all
	 * three send the same request.
	 */
	public static void requestOneTimeGet(Context ctx, KbsLogon kbsLogon, NetworkManager.DefaultStringListener listener){
		requestOneTimeGet(ctx, kbsLogon.getToken_id(), listener);
	}
	
	public static void requestOneTimeGet(Context ctx, KbsUser kbsUser, NetworkManager.DefaultStringListener listener){
		requestOneTimeGet(ctx, kbsUser.getToken_id(), listener);
	}
	
	public static void requestOneTimeGet(Context ctx, String token_id, NetworkManager.DefaultStringListener listener){
		String svccode = ctx.getString(R.string.kbs_sso_svccode); 		//KBS SSO 회원부서
		// Uses gentype=app, unlike makeOnTimeGetUrlForWeb, which sends gentype=web plus a
		// from_url.
		String url = "https://sso.broadcaster.example/api/token/onetime_get.php?svccode=" + svccode + "&token_id=" + token_id + "&gentype=app";
		NetworkManager.getInstance(ctx).requestGet(url, listener);
	}
	
	public static void requestOneTimeCheck(Context ctx, KbsOneTimeCode kbsOneTimeCode, NetworkManager.DefaultStringListener listener){
		String svccode = ctx.getString(R.string.kbs_sso_svccode); 		//KBS SSO 회원부서
		String url = "https://sso.broadcaster.example/api/token/onetime_check.php?svccode=" + svccode + "&onetime_id=" + kbsOneTimeCode.getOnetime_id() + "&gentype=app";
		
		NetworkManager.getInstance(ctx).requestGet(url, listener);
	}
	
	public static void requestRefresh(Context ctx, KbsLogon kbsLogon, NetworkManager.DefaultStringListener listener){
		String svccode = ctx.getString(R.string.kbs_sso_svccode); 		//KBS SSO 회원부서
		String url = "https://sso.broadcaster.example/api/token/refresh.php?svccode=" + svccode + "&token_id=" + kbsLogon.getToken_id();
		
		NetworkManager.getInstance(ctx).requestGet(url, listener);
	}
	
	
	/**
	 * 웹을 위한 onetime_check URL 생성 (gentype=web)
	 * 
	 * @param ctx
	 * @param kbsOneTimeCode
	 * @param url from_url 값
	 * @return
	 */
	public static String makeOnTimeGetUrlForWeb(Context ctx, KbsOneTimeCode kbsOneTimeCode, String url){
		String svccode = ctx.getString(R.string.kbs_sso_svccode); 		//KBS SSO 회원부서
		// The url parameter is overwritten with the finished URL, and its incoming value goes last
		// as from_url. The EMPTY_FROM_URL error covers a web request sent without it.
		url = "https://sso.broadcaster.example/api/token/onetime_check.php?" +
				"svccode=" 	+ 	svccode + 
				"&gentype=web" +
				"&onetime_id=" + kbsOneTimeCode.getOnetime_id() +
				"&from_url=" + 	url;
		return url;
	}
}
