// Stand-in for the Kakao SDK (not served): the Kakao login button; a click signs the stand-in Kakao account in.
package com.kakao.usermgmt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.kakao.auth.Session;

public class LoginButton extends Button {

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens the session with no sign-in screen, unlike the SDK button.
                Session.getCurrentSession().open();
            }
        });
    }
}
