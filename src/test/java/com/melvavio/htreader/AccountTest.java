/*
 * Robolectric tests of the account screens run against a local server. They cover password
 * sign-in, registration, password reset, profile edits, the avatar from camera and crop, account
 * removal, feedback, the version check, logout and the agreement page. Each test opens a screen,
 * types into fields, taps, and then checks the server's tables and MyApp's static fields. A screen
 * started by another is followed by reading the intent it started and building the next activity
 * from it. Each test uses its own phone number, because the server is shared.
 */
package com.melvavio.htreader;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import com.melvavio.htreader.utils.EncryptUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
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

    @After
    public void settle() {
        Screens.settle();
    }

    /**
     * Started once when the class loads and shared by every test, which is why each test uses a
     * different phone.
     */
    static final LocalServer server = LocalServer.start();

    /** An account made by SMS sign-up whose password is then set through the server's reset; signed out. */
    static void accountWithPassword(String phone, String pwd) {
        // Signs in to create the account, then asks for an SMS code so the server holds one for
        // the phone. The reset sends that code with the hashed password. Logging out at the end
        // leaves the test starting signed out.
        Screens.signIn(phone, "student");
        Screens.post("/mobile_set_msg", "to", phone);
        Screens.post("/api_reset_password_v131", "telphone", phone, "code", server.smsCode(phone),
                "password", EncryptUtil.encrypt(pwd));
        MyApp.instance.logout();
    }

    static boolean passwordWorks(String phone, String pwd) {
        // Calls the server directly, bypassing the screens, and is true only when the response's
        // error field is 0.
        return Screens.post("/api_login_check_by_password_v131", "telphone", phone,
                "password", EncryptUtil.encrypt(pwd)).get("error").getAsInt() == 0;
    }

    static <T extends Activity> T open(Class<T> type) {
        // setup() drives the activity through create, start and resume so its views exist and
        // respond to taps.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The screen the activity started, opened with the intent it was given. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Building from the started intent passes its extras on to the new screen.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    static Intent started(Activity from, Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so each started intent can be read
        // only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Types the texts into the fields: id, text, id, text, ... */
    static void fill(Activity a, Object... idText) {
        // Even positions hold view ids and odd positions hold texts; an odd count throws on the
        // last id.
        for (int i = 0; i < idText.length; i += 2) {
            ((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
        }
    }

    /** A tap a while after the last one, so the screens' double-tap guards let it through. */
    static void tap(View v) {
        Screens.nextTap();
        v.performClick();
        // Idling the main looper runs posted work before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    static boolean toast(String text) {
        // Only the latest toast counts, so an earlier toast with the same text does not satisfy
        // it.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static boolean alertSays(String message) {
        // A substring match on the message; false when no dialog has been shown.
        return alert() != null && shadowOf(alert()).getMessage().toString().contains(message);
    }

    /** Adds a newer app version on the server while the action runs. */
    static void withNewerVersion(String info, Runnable action) {
        // Copies the first version row so the other fields stay valid. A versionCode one above the
        // installed build makes the app see an update.
        Map<String, Object> v = new HashMap<>(server.table("versions").get(0));
        v.put("versionCode", MyApp.instance.getApkVersionCode() + 1);
        v.put("androidVersion", "9.9");
        v.put("updateInfo", info);
        server.table("versions").add(v);
        try {
            action.run();
        } finally {
            // Removed even when the action fails, so later tests see only the original versions.
            server.table("versions").remove(v);
        }
    }

    static void assertOpensUpdatePage() {
        // The update button's view intent is read from the application's shadow.
        Intent view = shadowOf(MyApp.instance).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.url() + "/h5/download", view.getDataString());
    }

    @Test
    public void passwordLoginSignsIn() {
        String phone = "13800010001";
        accountWithPassword(phone, "abc12345");
        LoginActivity login = open(LoginActivity.class);
        fill(login, R.id.et_phone, phone, R.id.et_pwd, "abc12345");
        tap(login, R.id.bt_login);

        // Success shows as the login screen closing with MyApp holding the key the server stores
        // for this user.
        assertTrue(Screens.waitFor(login::isFinishing));
        assertEquals(server.users().get(phone).get("apikey"), MyApp.API_KEY);
        assertEquals(phone, MyApp.USER_NAME);
    }

    @Test
    public void passwordLoginRefusals() {
        String phone = "13800010002";
        accountWithPassword(phone, "abc12345");
        LoginActivity login = open(LoginActivity.class);
        // With only the phone filled, the first tap must stop at the missing-password toast.
        fill(login, R.id.et_phone, phone);
        tap(login, R.id.bt_login);
        assertTrue(toast(login.getString(R.string.not_pwd)));

        // A wrong password reaches the server and is refused; the screen stays open and no key is
        // stored.
        fill(login, R.id.et_pwd, "abc99999");
        tap(login, R.id.bt_login);
        assertTrue(Screens.waitFor(() -> toast("密码错误")));
        assertFalse(login.isFinishing());
        assertEquals("", MyApp.API_KEY);
    }

    @Test
    public void registerMakesAnAccountWithThePassword() {
        // Logs out first so no signed-in user from an earlier test carries over.
        MyApp.instance.logout();
        String phone = "13800010003";
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.tv_register);
        RegisterActivity reg = next(login, RegisterActivity.class);
        fill(reg, R.id.tv_phone, phone);
        tap(reg, R.id.getcode);
        // Waits until the server has issued a code, then types that code in as a user would from
        // the SMS.
        assertTrue(Screens.waitFor(() -> server.smsCode(phone) != null));
        fill(reg, R.id.code, server.smsCode(phone), R.id.pwd, "reg12345", R.id.pwd2, "reg12345");
        tap(reg, R.id.done);

        assertTrue(Screens.waitFor(reg::isFinishing));
        assertNotNull(server.users().get(phone));
        // The new account is checked by signing in on the server with the chosen password.
        assertTrue(passwordWorks(phone, "reg12345"));
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() {
        String phone = "13800010004";
        accountWithPassword(phone, "old12345");
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.tv_forget);
        ChangePasswordActivity change = next(login, ChangePasswordActivity.class);
        fill(change, R.id.tv_phone, phone);
        tap(change, R.id.getcode);
        assertTrue(Screens.waitFor(() -> server.smsCode(phone) != null));
        fill(change, R.id.code, server.smsCode(phone), R.id.pwd, "new12345", R.id.pwd2, "new12345");
        tap(change, R.id.done);

        assertTrue(Screens.waitFor(change::isFinishing));
        assertTrue(passwordWorks(phone, "new12345"));
        // The old password must stop working once the reset succeeds.
        assertFalse(passwordWorks(phone, "old12345"));
    }

    @Test
    public void resetPasswordRules() {
        String phone = "13800010005";
        accountWithPassword(phone, "old12345");
        ChangePasswordActivity change = open(ChangePasswordActivity.class);
        // The checks are met in order. An all-digit password fails the format rule first; then a
        // mismatched repeat; then matching passwords reach the server, where the code is refused
        // and the old password still works.
        fill(change, R.id.tv_phone, phone, R.id.code, "0000", R.id.pwd, "12345678", R.id.pwd2, "12345678");
        tap(change, R.id.done);
        assertTrue(toast("请输入8-20位数字+字母密码"));

        fill(change, R.id.pwd, "new12345");
        tap(change, R.id.done);
        assertTrue(toast("两次密码必须相同！"));

        fill(change, R.id.pwd2, "new12345");
        tap(change, R.id.done);
        assertTrue(Screens.waitFor(() -> toast("验证码错误")));
        assertFalse(change.isFinishing());
        assertTrue(passwordWorks(phone, "old12345"));
    }

    @Test
    public void profileEditIsSaved() {
        String phone = "13800010006";
        Screens.signIn(phone, "student");
        PersonActivity person = open(PersonActivity.class);
        assertEquals(phone, text(person, R.id.tv_phone));
        fill(person, R.id.editText, "小明", R.id.stu_no, "2024001");
        // This radio button is saved as sex 1: a number on the server and the string "1" in MyApp.
        tap(person, R.id.rb_fowle);
        tap(person, R.id.bt_sure);

        assertTrue(Screens.waitFor(person::isFinishing));
        Map<String, Object> user = server.users().get(phone);
        assertEquals("小明", user.get("nickname"));
        assertEquals("2024001", user.get("sno"));
        assertEquals(1, ((Number) user.get("sex")).intValue());
        assertEquals("小明", MyApp.NICK_NAME);
        assertEquals("1", MyApp.USER_SEX);
    }

    /**
     * Writes a blank 40 x 40 PNG, creating the parent folders. It stands in for the gallery photo
     * and for what the camera and crop would write.
     */
    static void writeImage(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The device's media store, holding one photo, for the gallery's query. */
    public static class Photos extends ContentProvider {
        static File photo;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String sort) {
            // Built from the caller's own projection, so any column list works.
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                String c = columns[i];
                row[i] = c.equals("_data") ? photo.getPath() : c.equals("mime_type") ? "image/png"
                        : c.endsWith("display_name") ? photo.getName() : c.equals("_size") ? photo.length() : 40;
            }
            cursor.addRow(row);
            return cursor;
        }

        /**
         * Returning true marks the provider as loaded; the write methods below do nothing.
         */
        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void photoTakenAndCroppedBecomesTheAvatar() throws Exception {
        Photos.photo = new File(MyApp.instance.getCacheDir(), "IMG_1.png");
        writeImage(Photos.photo);
        // Registered under the media authority, so the gallery's MediaStore queries reach Photos.
        Robolectric.setupContentProvider(Photos.class, "media");
        Screens.freshFileProvider();
        String phone = "13800010012";
        Screens.signIn(phone, "teacher");
        // Granted up front so the gallery lists photos without a permission prompt.
        shadowOf(MyApp.instance).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        PersonActivity person = open(PersonActivity.class);
        tap(person, R.id.avator);
        GalleryActivity gallery = next(person, GalleryActivity.class);
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        assertTrue(Screens.waitFor(() -> grid.getChildCount() > 0));
        // Tapping the first cell must start a camera request, which is checked next.
        tap(grid.getChildAt(0));

        ShadowActivity.IntentForResult camera = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the camera's part: writes an image into the capture folder under the name at the
        // end of the output uri, then returns RESULT_OK.
        writeImage(new File(new File(gallery.getFilesDir(), "capture"), shot.getLastPathSegment()));
        shadowOf(gallery).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // The crop request must take the shot as its data. Its output is written the same way, and
        // the crop result closes the gallery.
        ShadowActivity.IntentForResult crop = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(shot, crop.intent.getData());
        writeImage(new File(new File(gallery.getFilesDir(), "capture"), crop.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getLastPathSegment()));
        shadowOf(gallery).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertTrue(gallery.isFinishing());

        // Saving uploads the avatar: the server's headImg must name a stored file, and MyApp must
        // hold the same name.
        tap(person, R.id.bt_sure);
        assertTrue(Screens.waitFor(person::isFinishing));
        String head = (String) server.users().get(phone).get("headImg");
        assertNotNull(server.files().get(head));
        assertEquals(head, MyApp.USER_HEADER_IMAGE);
    }

    @Test
    public void logOffNeedsThePasswordAndASecondPress() {
        String phone = "13800010007";
        accountWithPassword(phone, "off12345");
        // Signs in again, because accountWithPassword leaves the user signed out.
        Screens.signIn(phone, "student");
        SetingActivity settings = open(SetingActivity.class);
        tap(settings, R.id.cancellation);
        CancellationActivity cancellation = next(settings, CancellationActivity.class);
        tap(cancellation, R.id.cancel);
        LogOffActivity logOff = next(cancellation, LogOffActivity.class);
        assertEquals(phone, text(logOff, R.id.et_user_off));

        // A wrong password produces an alert with the refusal message.
        fill(logOff, R.id.et_pwd_off, "bad12345");
        tap(logOff, R.id.bt_login_off);
        assertTrue(Screens.waitFor(() -> alertSays("密码错误")));

        // The right password only raises the confirmation alert; the account still exists.
        fill(logOff, R.id.et_pwd_off, "off12345");
        tap(logOff, R.id.bt_login_off);
        assertTrue(Screens.waitFor(() -> "温馨提示".equals(shadowOf(alert()).getTitle())));
        assertNotNull(server.users().get(phone));

        // The second press removes the account: the server row is gone, the screen finishes and
        // starts the result screen, the key is cleared, and the password no longer signs in.
        tap(logOff, R.id.bt_login_off);
        assertTrue(Screens.waitFor(() -> server.users().get(phone) == null && logOff.isFinishing()));
        started(logOff, ResultActivity.class);
        assertEquals("", MyApp.API_KEY);
        assertFalse(passwordWorks(phone, "off12345"));
    }

    @Test
    public void feedbackIsSent() {
        // The pkid of the signed-in user is the id the feedback row must carry.
        Object teacher = server.users().get(Screens.signIn("13800010008", "teacher").username).get("pkid");
        CommitIdeaActivity idea = open(CommitIdeaActivity.class);
        // Whitespace alone counts as empty, so nothing is sent.
        fill(idea, R.id.edit_info, "   ");
        tap(idea, R.id.bt_commit);
        assertTrue(toast("内容为空！"));

        fill(idea, R.id.edit_info, "希望增加夜间模式");
        tap(idea, R.id.bt_commit);
        assertTrue(Screens.waitFor(idea::isFinishing));
        assertTrue(server.table("feedback").stream().anyMatch(f -> "希望增加夜间模式".equals(f.get("content"))
                && f.get("userId").equals(teacher)));
    }

    @Test
    public void settingsShowVersionAndOfferANewerOne() {
        Screens.signIn("13800010009", "student");
        SetingActivity settings = open(SetingActivity.class);
        assertEquals("V " + MyApp.instance.getApkVersionName(), text(settings, R.id.tv_version));
        tap(settings, R.id.relativeLayout_version);
        // With only the original versions on the server, the check reports that the app is
        // current.
        assertTrue(Screens.waitFor(() -> toast("当前是最新版本")));

        // The newer row exists only during this tap; the dialog stays open after it is removed, so
        // its button is checked afterwards.
        withNewerVersion("新增夜间模式", () -> {
            tap(settings, R.id.relativeLayout_version);
            assertTrue(Screens.waitFor(() -> alertSays("新增夜间模式")));
        });
        assertEquals("更新", alert().getButton(DialogInterface.BUTTON_POSITIVE).getText());
        tap(alert().getButton(DialogInterface.BUTTON_POSITIVE));
        assertOpensUpdatePage();
    }

    @Test
    public void logoutAfterConfirmation() {
        Screens.signIn("13800010010", "student");
        SetingActivity settings = open(SetingActivity.class);
        tap(settings, R.id.exit);
        assertEquals("您确定要退出当前用户吗", shadowOf(alert()).getTitle());
        // Confirming clears the key and user info, closes settings and starts the home screen.
        tap(alert().getButton(DialogInterface.BUTTON_POSITIVE));

        assertEquals("", MyApp.API_KEY);
        assertNull(MyApp.instance.getUserInfo());
        assertTrue(settings.isFinishing());
        started(settings, HomeActivity.class);
    }

    @Test
    public void agreementOpensInTheWebPage() {
        Screens.signIn("13800010011", "student");
        SetingActivity settings = open(SetingActivity.class);
        tap(settings, R.id.protocal);
        ProtocalActivity protocal = next(settings, ProtocalActivity.class);
        tap(protocal, R.id.protocal);
        NewWebViewActivity web = next(protocal, NewWebViewActivity.class);

        assertTrue(Screens.texts(web.findViewById(R.id.title_view), new ArrayList<>()).contains("用户协议"));
        // The web view must load the agreement page from the local server.
        assertEquals(server.url() + "/h5/register/agreement",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
