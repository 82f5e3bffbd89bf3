/*
 * Robolectric tests of teacher certification against the local server, which is shared by the
 * class through a static field, with Screens.settle after each test. The first test fills and
 * submits the form, hitting each validation toast in turn, then checks the stored row and uploaded
 * file. It then flips the server's review status and reads the list rows and the home screen's
 * verified badge after each change. The second test checks that a photo taken from the gallery's
 * first cell comes back as a file path. The third checks that a stale API key on submission leaves
 * the form open with its dialog closed.
 */
package com.melvavio.htreader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvavio.htreader.activity.HomeActivity;
import com.melvavio.htreader.user.TeachVerifyActivity;
import com.melvavio.htreader.user.UserInfo;
import com.melvavio.htreader.user.VerifyListActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VerifyTest {

    @After
    public void settle() {
        Screens.settle();
    }

    static LocalServer server;

    @BeforeClass
    public static void startServer() {
        server = LocalServer.start();
    }

    static List<String> rows(Activity list) {
        RecyclerView rv = list.findViewById(R.id.rv);
        return Screens.texts(rv, new ArrayList<>());
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void teacherSubmitsCertificationAndSeesTheReview() throws Exception {
        // The returned user's pkid is what links server rows, such as the certification, to this
        // account.
        UserInfo t = Screens.signIn("13800020301", "teacher");
        ActivityController<VerifyListActivity> list = Robolectric.buildActivity(VerifyListActivity.class).setup().visible();
        // The create button turning visible marks the list as loaded with nothing pending, and the
        // empty view confirms there are no rows yet.
        assertTrue(Screens.waitFor(() -> shown(list.get(), R.id.create)));
        assertTrue(shown(list.get(), R.id.empty));
        list.get().findViewById(R.id.create).performClick();
        Intent open = shadowOf(list.get()).getNextStartedActivity();
        TeachVerifyActivity form = Robolectric.buildActivity(TeachVerifyActivity.class, open).setup().visible().get();

        // On a blank form, validation stops at the first missing field, the school name, and
        // nothing is sent.
        form.findViewById(R.id.submit).performClick();
        assertEquals("请输入学校名称", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.school)).setText("城南师范学院");
        ((EditText) form.findViewById(R.id.department)).setText("文学院");
        ((EditText) form.findViewById(R.id.province)).setText("江苏");
        // Screens.nextTap is called before every click here that follows an earlier tap.
        Screens.nextTap();
        form.findViewById(R.id.submit).performClick();
        // With the three text fields filled, the remaining check is the attachment.
        assertEquals("请添加附件", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.extra).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), pick.getComponent().getClassName());
        File card = new File(form.getCacheDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(card)) {
            // A real 30 by 20 PNG gives the upload a non-empty file whose byte length is compared
            // on the server below.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands back a path extra, the same answer GalleryActivity gives in the camera test below.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", card.getPath()));
        Screens.nextTap();
        form.findViewById(R.id.submit).performClick();

        // The form finishes only after upload and submission succeed, so waiting on isFinishing
        // waits for both.
        assertTrue(Screens.waitFor(form::isFinishing));
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        // userId is compared as text, so a number or a string stored by the server both match;
        // get() throws if nothing was sent for this user.
        Map<String, Object> sent = server.table("certifications").stream()
                .filter(v -> String.valueOf(v.get("userId")).equals("" + t.pkid)).findFirst().get();
        assertEquals("文学院", sent.get("faculty"));
        assertEquals("江苏", sent.get("province"));
        // certificateFile holds the server's URL, a slash and the stored name; dropping
        // url().length() + 1 characters leaves the name that keys server.files().
        String file = ((String) sent.get("certificateFile")).substring(server.url().length() + 1);
        // Equal byte counts show the attachment arrived whole.
        assertEquals(card.length(), server.files().get(file).length);

        // Pausing and resuming relies on the list loading again on resume.
        list.pause().resume();
        assertTrue(Screens.waitFor(() -> !rows(list.get()).isEmpty()));
        assertTrue(rows(list.get()).get(0).startsWith("审核中 | 认证时间："));
        assertFalse(shown(list.get(), R.id.create));

        // Status 2 with a remark should read as a failed review with the reason on the second row,
        // and creating a new request is allowed again. The remark is put on the row map itself, so
        // this relies on table() giving the server's live rows.
        server.setTeacherVerify(t.pkid, 2);
        sent.put("remark", "证件照片不清晰");
        list.pause().resume();
        assertTrue(Screens.waitFor(() -> rows(list.get()).get(0).startsWith("审核失败 | 认证时间：")));
        assertEquals("原因：证件照片不清晰", rows(list.get()).get(1));
        assertTrue(shown(list.get(), R.id.create));

        // A second submission goes straight to the API with the same file, and status 1 should
        // then read as approved.
        Screens.sessionPost("/api/xskt/v2/teacher/certification", "school", "城南师范学院", "certificate_file", sent.get("certificateFile"), "type", 1);
        server.setTeacherVerify(t.pkid, 1);
        list.pause().resume();
        assertTrue(Screens.waitFor(() -> rows(list.get()).get(0).startsWith("审核成功 | 认证时间：")));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        home.findViewById(R.id.rb_user).performClick();
        // status_verify exists only once the user tab is shown, hence the null check inside the
        // wait.
        assertTrue(Screens.waitFor(() -> home.findViewById(R.id.status_verify) != null
                && "教师 ✓".contentEquals(((TextView) home.findViewById(R.id.status_verify)).getText())));
    }

    @Test
    public void photoTakenForTheAttachmentComesBackAsItsPath() throws Exception {
        // A media provider serving this image is registered so the gallery has something to list.
        AccountTest.Photos.photo = new File(MyApp.instance.getCacheDir(), "IMG_1.png");
        AccountTest.writeImage(AccountTest.Photos.photo);
        Robolectric.setupContentProvider(AccountTest.Photos.class, "media");
        Screens.freshFileProvider();
        Screens.signIn("13800020302", "teacher");
        // Granted up front so the gallery reads images without a permission prompt.
        shadowOf(MyApp.instance).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        TeachVerifyActivity form = Robolectric.buildActivity(TeachVerifyActivity.class).setup().visible().get();
        form.findViewById(R.id.extra).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        assertTrue(Screens.waitFor(() -> grid.getChildCount() > 0));
        Screens.nextTap();
        // The first grid cell starts the camera rather than choosing a photo, as the next
        // assertions check.
        grid.getChildAt(0).performClick();

        ShadowActivity.IntentForResult camera = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app picks the output name; the test writes an image there as a camera would, then
        // returns no data intent, as capture apps may when EXTRA_OUTPUT is set.
        File photo = new File(new File(gallery.getFilesDir(), "capture"), shot.getLastPathSegment());
        AccountTest.writeImage(photo);
        shadowOf(gallery).receiveResult(camera.intent, Activity.RESULT_OK, null);

        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The answer uses the path extra, the same one the form receives in the first test.
        assertEquals(photo.getPath(), shadowOf(gallery).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void refusedAttachmentUploadShowsTheServerMessageAndKeepsTheForm() throws Exception {
        Screens.signIn("13800020303", "teacher");
        TeachVerifyActivity form = Robolectric.buildActivity(TeachVerifyActivity.class).setup().visible().get();
        ((EditText) form.findViewById(R.id.school)).setText("城南师范学院");
        ((EditText) form.findViewById(R.id.department)).setText("文学院");
        ((EditText) form.findViewById(R.id.province)).setText("江苏");
        form.findViewById(R.id.extra).performClick();
        File card = new File(form.getCacheDir(), "card.png");
        AccountTest.writeImage(card);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("path", card.getPath()));
        // The key turns stale only after the attachment is chosen, so the submission is refused
        // and the login message comes back.
        MyApp.API_KEY = "stale-key";
        Screens.nextTap();
        form.findViewById(R.id.submit).performClick();

        assertTrue(Screens.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast())));
        // The progress dialog must be closed again and the form kept open with its input.
        assertFalse(form.progressDialog.isShowing());
        assertFalse(form.isFinishing());
        // Ends the session this test opened.
        MyApp.instance.logout();
    }
}
