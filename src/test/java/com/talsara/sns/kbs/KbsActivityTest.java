package com.talsara.sns.kbs;

import static kr.co.branetor.tvut.StartSupport.fresh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talsara.sns.LoginDBManager;

import kr.co.branetor.sso.tvut.KbsSSOScriptInterface;
import kr.co.branetor.sso.tvut.KbsSsoManager;
import kr.co.branetor.tvut.LoginInfoActivity;
import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.StartSupport;
import kr.co.branetor.tvut.util.TVUTState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J6: the KBS SSO page; its kbsapplogon calls store the KBS logon (then login info) or show the error. */
@RunWith(RobolectricTestRunner.class)
public class KbsActivityTest {

    @Test
    public void ssoPageLogonStoresAccount() throws Exception {
        Application app = fresh();
        KbsActivity kbs = Robolectric.buildActivity(KbsActivity.class).setup().get();
        WebView web = (WebView) ((ViewGroup) kbs.findViewById(android.R.id.content)).getChildAt(0);
        String svccode = app.getString(R.string.kbs_sso_svccode);
        assertEquals(TVUTState.URL_KBS_SSO_LOGIN + svccode, shadowOf(web).getLastLoadedUrl());
        KbsSSOScriptInterface page = (KbsSSOScriptInterface) shadowOf(web).getJavascriptInterface("kbsapplogon");

        String wrong = StartSupport.post(TVUTState.URL_KBS_SSO_LOGIN + svccode, null,
                "svccode=" + svccode + "&user_id=kbsviewer&password=wrong");
        String message = wrong.replaceAll("(?s).*\"value\":\"([^\"]*)\".*", "$1");
        page.ssoCallback("{\"value\":\"" + message + "\"}");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(error).getMessage().toString());

        page.ssoLogonok(StartSupport.kbsLogon("kbsviewer", "kbs1234"));
        Intent next = shadowOf(kbs).getNextStartedActivity();
        assertEquals(LoginInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("kbsviewer", KbsSsoManager.getSingleInstance(app).getKbsLogon().getUser_id());
        assertNotNull(KbsSsoManager.getSingleInstance(app).getKbsLogon().getEncstr());
        LoginDBManager.SNSUser user = new LoginDBManager(app).getUserDataList().get(0);
        assertEquals(1, user.getAccountType());
        assertEquals("kbsviewer", user.getUserID());
    }
}
