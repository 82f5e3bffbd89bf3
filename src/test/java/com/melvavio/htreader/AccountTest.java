package com.melvavio.htreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.melvavio.htreader.activity.CancellationActivity;
import com.melvavio.htreader.activity.ChangePasswordActivity;
import com.melvavio.htreader.activity.CommitIdeaActivity;
import com.melvavio.htreader.activity.HomeActivity;
import com.melvavio.htreader.activity.LogOffActivity;
import com.melvavio.htreader.activity.LoginActivity;
import com.melvavio.htreader.activity.NewWebViewActivity;
import com.melvavio.htreader.activity.PersonActivity;
import com.melvavio.htreader.activity.ProtocalActivity;
import com.melvavio.htreader.activity.RegisterActivity;
import com.melvavio.htreader.activity.ResultActivity;
import com.melvavio.htreader.activity.SetingActivity;
import com.melvavio.htreader.event.ChangeHeaderImageEvent;
import com.melvavio.htreader.utils.ClickUtil;
import com.melvavio.htreader.utils.EncryptUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    static LocalServer server;

    @BeforeClass
    public static void startServer() {
        server = LocalServer.start();
    }

    /** An account made by SMS sign-up whose password is then set through the server's reset. */
    static void accountWithPassword(String phone, String pwd) {
        Screens.signIn(phone, "student");
        Screens.post("/mobile_set_msg", "to", phone);
        Screens.post("/api_reset_password_v131", "telphone", phone, "code", server.smsCode(phone),
                "password", EncryptUtil.encrypt(pwd));
        MyApp.instance.logout();
    }

    static boolean passwordWorks(String phone, String pwd) {
        return Screens.post("/api_login_check_by_password_v131", "telphone", phone,
                "password", EncryptUtil.encrypt(pwd)).get("error").getAsInt() == 0;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordLoginSignsIn() {
        String phone = "13800010001";
        accountWithPassword(phone, "abc12345");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, "abc12345");
        login.findViewById(R.id.bt_login).performClick();

        assertTrue(Screens.waitFor(login::isFinishing));
        assertEquals(server.users().get(phone).get("apikey"), MyApp.API_KEY);
        assertEquals(phone, MyApp.USER_NAME);
    }

    @Test
    public void passwordLoginRefusals() {
        String phone = "13800010002";
        accountWithPassword(phone, "abc12345");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, phone);
        login.findViewById(R.id.bt_login).performClick();
        assertTrue(toast(login.getString(R.string.not_pwd)));

        type(login, R.id.et_pwd, "abc99999");
        login.findViewById(R.id.bt_login).performClick();
        assertTrue(Screens.waitFor(() -> toast("密码错误")));
        assertFalse(login.isFinishing());
        assertEquals("", MyApp.API_KEY);
    }

    @Test
    public void registerMakesAnAccountWithThePassword() {
        MyApp.instance.logout();
        String phone = "13800010003";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity reg = next(login, RegisterActivity.class);
        type(reg, R.id.tv_phone, phone);
        reg.findViewById(R.id.getcode).performClick();
        assertTrue(Screens.waitFor(() -> server.smsCode(phone) != null));
        type(reg, R.id.code, server.smsCode(phone));
        type(reg, R.id.pwd, "reg12345");
        type(reg, R.id.pwd2, "reg12345");
        reg.findViewById(R.id.done).performClick();

        assertTrue(Screens.waitFor(reg::isFinishing));
        assertNotNull(server.users().get(phone));
        assertTrue(passwordWorks(phone, "reg12345"));
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() {
        String phone = "13800010004";
        accountWithPassword(phone, "old12345");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget).performClick();
        ChangePasswordActivity change = next(login, ChangePasswordActivity.class);
        type(change, R.id.tv_phone, phone);
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", 0L);
        change.findViewById(R.id.getcode).performClick();
        assertTrue(Screens.waitFor(() -> server.smsCode(phone) != null));
        type(change, R.id.code, server.smsCode(phone));
        type(change, R.id.pwd, "new12345");
        type(change, R.id.pwd2, "new12345");
        change.findViewById(R.id.done).performClick();

        assertTrue(Screens.waitFor(change::isFinishing));
        assertTrue(passwordWorks(phone, "new12345"));
        assertFalse(passwordWorks(phone, "old12345"));
    }

    @Test
    public void resetPasswordRules() {
        String phone = "13800010005";
        accountWithPassword(phone, "old12345");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.tv_phone, phone);
        type(change, R.id.code, "0000");
        type(change, R.id.pwd, "12345678");
        type(change, R.id.pwd2, "12345678");
        change.findViewById(R.id.done).performClick();
        assertTrue(toast("请输入8-20位数字+字母密码"));

        type(change, R.id.pwd, "new12345");
        change.findViewById(R.id.done).performClick();
        assertTrue(toast("两次密码必须相同！"));

        type(change, R.id.pwd2, "new12345");
        change.findViewById(R.id.done).performClick();
        assertTrue(Screens.waitFor(() -> toast("验证码错误")));
        assertFalse(change.isFinishing());
        assertTrue(passwordWorks(phone, "old12345"));
    }

    @Test
    public void profileEditIsSaved() throws Exception {
        String phone = "13800010006";
        Screens.signIn(phone, "student");
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        assertEquals(phone, ((TextView) person.findViewById(R.id.tv_phone)).getText().toString());
        type(person, R.id.editText, "小明");
        type(person, R.id.stu_no, "2024001");
        person.findViewById(R.id.rb_fowle).performClick();
        File photo = new File(person.getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EventBus.getDefault().post(new ChangeHeaderImageEvent(photo.getPath()));
        person.findViewById(R.id.bt_sure).performClick();

        assertTrue(Screens.waitFor(person::isFinishing));
        Map<String, Object> user = server.users().get(phone);
        assertEquals("小明", user.get("nickname"));
        assertEquals("2024001", user.get("sno"));
        assertEquals(1, ((Number) user.get("sex")).intValue());
        assertNotNull(server.files().get((String) user.get("headImg")));
        assertEquals("小明", MyApp.NICK_NAME);
        assertEquals("1", MyApp.USER_SEX);
    }

    @Test
    public void logOffNeedsThePasswordAndASecondPress() {
        String phone = "13800010007";
        accountWithPassword(phone, "off12345");
        Screens.signIn(phone, "student");
        SetingActivity settings = Robolectric.buildActivity(SetingActivity.class).setup().get();
        settings.findViewById(R.id.cancellation).performClick();
        CancellationActivity cancellation = next(settings, CancellationActivity.class);
        cancellation.findViewById(R.id.cancel).performClick();
        LogOffActivity logOff = next(cancellation, LogOffActivity.class);
        assertEquals(phone, ((TextView) logOff.findViewById(R.id.et_user_off)).getText().toString());

        type(logOff, R.id.et_pwd_off, "bad12345");
        logOff.findViewById(R.id.bt_login_off).performClick();
        assertTrue(Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "密码错误".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));

        type(logOff, R.id.et_pwd_off, "off12345");
        logOff.findViewById(R.id.bt_login_off).performClick();
        assertTrue(Screens.waitFor(() -> "温馨提示".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertNotNull(server.users().get(phone));

        logOff.findViewById(R.id.bt_login_off).performClick();
        assertTrue(Screens.waitFor(() -> server.users().get(phone) == null));
        Screens.waitFor(logOff::isFinishing);
        assertEquals(ResultActivity.class.getName(), shadowOf(logOff).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", MyApp.API_KEY);
        assertFalse(passwordWorks(phone, "off12345"));
    }

    @Test
    public void feedbackIsSent() {
        Map<String, Object> teacher = server.users().get(Screens.signIn("13800010008", "teacher").username);
        CommitIdeaActivity idea = Robolectric.buildActivity(CommitIdeaActivity.class).setup().get();
        type(idea, R.id.edit_info, "   ");
        idea.findViewById(R.id.bt_commit).performClick();
        assertTrue(toast("内容为空！"));

        type(idea, R.id.edit_info, "希望增加夜间模式");
        idea.findViewById(R.id.bt_commit).performClick();
        assertTrue(Screens.waitFor(idea::isFinishing));
        assertTrue(server.table("feedback").stream().anyMatch(f -> "希望增加夜间模式".equals(f.get("content"))
                && f.get("userId").equals(teacher.get("pkid"))));
    }

    @Test
    public void settingsShowVersionAndOfferANewerOne() {
        Screens.signIn("13800010009", "student");
        SetingActivity settings = Robolectric.buildActivity(SetingActivity.class).setup().get();
        assertEquals("V " + MyApp.instance.getApkVersionName(), ((TextView) settings.findViewById(R.id.tv_version)).getText());
        settings.findViewById(R.id.relativeLayout_version).performClick();
        assertTrue(Screens.waitFor(() -> toast("当前是最新版本")));

        Map<String, Object> v = new java.util.HashMap<>(server.table("versions").get(0));
        v.put("versionCode", MyApp.instance.getApkVersionCode() + 1);
        v.put("updateInfo", "新增夜间模式");
        server.table("versions").add(v);
        try {
            settings.findViewById(R.id.relativeLayout_version).performClick();
            assertTrue(Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("新增夜间模式")));
        } finally {
            server.table("versions").remove(v);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> !dialog.isShowing());
        Intent view = shadowOf(MyApp.instance).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.url() + "/h5/download", view.getDataString());
    }

    @Test
    public void logoutAfterConfirmation() {
        Screens.signIn("13800010010", "student");
        SetingActivity settings = Robolectric.buildActivity(SetingActivity.class).setup().get();
        settings.findViewById(R.id.exit).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要退出当前用户吗", shadowOf(confirm).getTitle());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(Screens.waitFor(() -> "".equals(MyApp.API_KEY)));
        assertNull(MyApp.instance.getUserInfo());
        assertTrue(settings.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreementOpensInTheWebPage() {
        Screens.signIn("13800010011", "student");
        SetingActivity settings = Robolectric.buildActivity(SetingActivity.class).setup().get();
        settings.findViewById(R.id.protocal).performClick();
        ProtocalActivity protocal = next(settings, ProtocalActivity.class);
        protocal.findViewById(R.id.protocal).performClick();
        NewWebViewActivity web = next(protocal, NewWebViewActivity.class);

        assertTrue(Screens.texts(web.findViewById(R.id.title_view), new ArrayList<>()).contains("用户协议"));
        assertEquals(server.url() + "/h5/register/agreement",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
