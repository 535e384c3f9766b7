// Stand-in for the Kakao SDK (not served): the Kakao user API for the one stand-in account; answers on the main thread.
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

public class UserManagement {
    private static final long USER_ID = 1000001L;
    private static final String NICKNAME = "카카오 사용자";

    private static final UserManagement instance = new UserManagement();

    public static UserManagement getInstance() {
        return instance;
    }

    public void requestLogout(final LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        post(new Runnable() {
            public void run() {
                callback.onCompleteLogout();
            }
        });
    }

    public void requestUnlink(final UnLinkResponseCallback callback) {
        final boolean opened = Session.getCurrentSession().isOpened();
        Session.getCurrentSession().close();
        post(new Runnable() {
            public void run() {
                if (opened)
                    callback.onSuccess(USER_ID);
                else
                    callback.onSessionClosed(new ErrorResult("session is closed"));
            }
        });
    }

    /**
     * Unlike the Kakao SDK, which asks Kakao's servers, this answers on the main looper with the
     * fixed id and nickname, or with onSessionClosed if the session was closed at call time.
     */
    public void requestMe(final MeResponseCallback callback) {
        final boolean opened = Session.getCurrentSession().isOpened();
        post(new Runnable() {
            public void run() {
                if (opened)
                    callback.onSuccess(new UserProfile(USER_ID, NICKNAME));
                else
                    callback.onSessionClosed(new ErrorResult("session is closed"));
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
