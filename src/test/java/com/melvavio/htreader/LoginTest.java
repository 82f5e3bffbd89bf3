/*
 * Signs up a new number through the SMS code path of the login screen against a local server. It
 * then checks that the server created the user, that the app holds the same key, and that the
 * chosen student role was kept.
 */
package com.melvavio.htreader;

import android.app.Dialog;
import android.widget.EditText;

import com.melvavio.htreader.activity.LoginActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void settle() {
        Screens.settle();
    }

    /**
     * One server is started for the whole class; the test reads the sent SMS code and the user
     * record from it.
     */
    static LocalServer server;

    @BeforeClass
    public static void startServer() {
        server = LocalServer.start();
    }

    @Test
    public void newNumberSignsUpBySmsCodeWithTheChosenRole() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String phone = "13800001111";
        login.findViewById(R.id.bycode).performClick();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.getcode).performClick();
        // The code only exists once the server has sent it, so the test waits before typing it
        // into et_pwd.
        assertTrue(Screens.waitFor(() -> server.smsCode(phone) != null));

        ((EditText) login.findViewById(R.id.et_pwd)).setText(server.smsCode(phone));
        login.findViewById(R.id.bt_login).performClick();
        // The wait needs both a dialog and its stu entry, so an earlier dialog that happens to be
        // the latest does not count.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.stu) != null));
        Dialog roles = ShadowDialog.getLatestDialog();
        roles.findViewById(R.id.stu).performClick();
        roles.findViewById(R.id.confirm).performClick();

        assertTrue(Screens.waitFor(login::isFinishing));
        Map<String, Object> user = server.users().get(phone);
        assertNotNull(user);
        // The key in the server's user row must equal MyApp.API_KEY.
        assertEquals(user.get("apikey"), MyApp.API_KEY);
        assertEquals("student", MyApp.USER_TYPE);
        assertTrue(!MyApp.isTeacher());
    }
}
