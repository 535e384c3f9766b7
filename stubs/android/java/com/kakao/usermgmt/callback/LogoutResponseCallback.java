// Stand-in for the Kakao SDK (not served): told when the Kakao logout is done.
package com.kakao.usermgmt.callback;

public abstract class LogoutResponseCallback {
    public abstract void onCompleteLogout();
}
