// Stand-in for the Kakao SDK (not served): the answer of the Kakao "me" request (the signed-in user's profile).
package com.kakao.usermgmt.callback;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

public abstract class MeResponseCallback extends ApiResponseCallback<UserProfile> {
}
