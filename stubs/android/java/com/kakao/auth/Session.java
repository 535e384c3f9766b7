// Stand-in for the Kakao SDK (not served): the Kakao session, kept in memory; LoginButton opens it, logout and unlink close it.
package com.kakao.auth;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static final Session currentSession = new Session();

    private final List<ISessionCallback> callbacks = new ArrayList<ISessionCallback>();
    private boolean opened;

    public static Session getCurrentSession() {
        return currentSession;
    }

    public void addCallback(ISessionCallback callback) {
        if (!callbacks.contains(callback))
            callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    // no token outlives the open session here, so there is never one to open implicitly
    public boolean checkAndImplicitOpen() {
        return opened;
    }

    public boolean isOpenable() {
        return false;
    }

    public boolean isOpened() {
        return opened;
    }

    // the stand-in starts no Kakao login activity, so no result is ever its own
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void open() {
        opened = true;
        for (ISessionCallback callback : new ArrayList<ISessionCallback>(callbacks))
            callback.onSessionOpened();
    }

    public void close() {
        opened = false;
    }
}
