// Stand-in for the Kakao SDK (not served): the answer of the Kakao unlink request (the unlinked user id).
package com.kakao.usermgmt.callback;

import com.kakao.auth.ApiResponseCallback;

public abstract class UnLinkResponseCallback extends ApiResponseCallback<Long> {
}
