/*
 * Robolectric tests of the three make screens (AI修图, AI生图, AI拍照) and of CameraActivity against the
 * test server. Each test opens MakeimageActivity with a text extra that selects the fragment
 * placed in R.id.frameLayout. It then drives that fragment through sample tabs, gallery picks,
 * camera results, VIP dialogs, job polling and error replies. Finally it checks the started
 * intents, toasts, dialogs and the objects the server stored. next waits for and consumes started
 * intents, and cdnOfResult links a result to its stored key, upload log and server object.
 * threadOf watches the fragment's background threads, so the tests can show that leaving a screen
 * stops them.
 */
package com.dramevio.facecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dramevio.facecamera.api.ApiService;
import com.dramevio.facecamera.api.ApiRetrofit;
import com.dramevio.facecamera.entity.Myimageentity;
import com.dramevio.facecamera.utils.SharedUtil;
import com.dramevio.facecamera.view.sonview.home.AimakesuccessActivity;
import com.dramevio.facecamera.view.sonview.home.CameraActivity;
import com.dramevio.facecamera.view.sonview.home.MakeimageActivity;
import com.dramevio.facecamera.view.sonview.make.DimensiondrawFrangment;
import com.dramevio.facecamera.view.sonview.make.ImagehandleFrangment;
import com.dramevio.facecamera.view.sonview.make.ImgetoimageFrangment;
import com.dramevio.facecamera.view.sonview.my.MemberActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MakeTest extends AppTestBase {
    /**
     * Class names that next compares with the component of a started intent.
     */
    private static final String RESULT = AimakesuccessActivity.class.getName(), CAMERA = CameraActivity.class.getName();
    /**
     * The styles that a random AI拍照 result title must come from.
     */
    private static final List<String> STYLES = Arrays.asList("American_style", "Chinese_style", "Cute_style", "Gorgeous_style",
            "Horrible_style", "Avatar_style", "Fighting_style", "Machine_style", "Cyberfuture_style", "JOJO_style", "Bunny_style", "CatEar_style");

    private static ActivityController<MakeimageActivity> screen(String text) {
        // The text extra alone picks the screen's fragment; setup runs create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakeimageActivity.class).putExtra("text", text);
        return Robolectric.buildActivity(MakeimageActivity.class, intent).setup();
    }

    private static FragmentActivity open(String text) {
        return screen(text).get();
    }

    private static Fragment fragment(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /** Whether a thread that the screen's fragment started (a wait or a polling loop) still runs. */
    private static boolean threadOf(Class<?> fragment) {
        // Matches threads whose class is nested in the fragment class, meaning its name is the
        // fragment's name plus "$". Threads of any other class never match.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().startsWith(fragment.getName() + "$"));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // One idle pass, so work posted by the click runs before the caller checks anything.
        waitFor(() -> true);
    }

    private static Intent next(Activity a, String cls) {
        Intent[] got = new Intent[1];
        // The one-element array lets the lambda keep the intent it consumed; the wait ends at the
        // first start.
        waitFor(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
        // Implicit intents, such as the gallery or capture request, have no component, so their
        // action is compared instead.
        assertEquals(cls, got[0].getComponent() == null ? got[0].getAction() : got[0].getComponent().getClassName());
        return got[0];
    }

    private List<String> catalogue(String title) throws Exception {
        List<String> urls = new ArrayList<>();
        try (InputStreamReader r = new InputStreamReader(getClass().getResourceAsStream("/standin/catalogue.json"), StandardCharsets.UTF_8)) {
            // Collects the URLs of the "免费试用" entries with that title, replacing the {oss}
            // placeholder with the server's ossUrl.
            for (JsonElement e : new JsonParser().parse(r).getAsJsonObject().getAsJsonObject("images").getAsJsonArray("免费试用"))
                if (e.getAsJsonObject().get("title").getAsString().equals(title))
                    urls.add(e.getAsJsonObject().get("url").getAsString().replace("{oss}", server.ossUrl));
        }
        return urls;
    }

    private static void writeJpeg(OutputStream out) throws Exception {
        // Writes an all-black 1600x1200 JPEG, wider than the 1000 pixels the uploads are later
        // checked against.
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", out);
    }

    private String cdnOfResult(Intent result) {
        String cdn = result.getStringExtra("imageurl");
        // The app stores the result URL under the key named by the maketype extra.
        assertEquals(cdn, SharedUtil.getString(result.getStringExtra("maketype")));
        assertNotNull(server.object(cdn));
        // The handle log entry can arrive after the result screen starts, so the test waits for
        // it.
        waitFor(() -> server.handleLogs.stream().anyMatch(l -> cdn.equals(l.get("imgUrl"))));
        return cdn;
    }

    @Test // sample tab of each screen: after the 3 s wait one of the stand-in's images for that sample
    public void sampleTabs() throws Exception {
        // Each row holds a screen text and the sample title whose images the result must come
        // from.
        String[][] screens = {{"AI修图", "玫瑰—高清修复"}, {"AI生图", "帅气男孩—以图生图"}, {"AI拍照", "甜美女神—AI拍照"}};
        List<FragmentActivity> open = new ArrayList<>();
        long start = System.nanoTime();
        for (String[] s : screens) {
            FragmentActivity a = open(s[0]);
            // AI拍照 opens the camera at start; consuming that intent lets next find the result
            // start later.
            if (s[0].equals("AI拍照")) next(a, CAMERA);
            // textbt2 is the sample tab; make then starts the sample job.
            click(a, R.id.textbt2);
            click(a, R.id.make);
            open.add(a);
        }
        // All three screens were started before any wait, so their 3 s waits overlap, and the
        // elapsed time must still reach 3 s.
        for (int i = 0; i < screens.length; i++) {
            Intent result = next(open.get(i), RESULT);
            assertTrue(screens[i][1], catalogue(screens[i][1]).contains(result.getStringExtra("imageurl")));
        }
        assertTrue(System.nanoTime() - start >= 3_000_000_000L);
    }

    /** Taps 添加图片 and answers the gallery with that picture. */
    private static void pick(FragmentActivity a, Uri picture) {
        // Granted first, so the tap goes straight to the gallery request that next waits for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(a, R.id.addiamge);
        // Answers the consumed gallery intent with RESULT_OK and the picture's URI.
        shadowOf(a).receiveResult(next(a, Intent.ACTION_GET_CONTENT), Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** A new 1600x1200 JPEG in the media store. */
    private static Uri jpeg(FragmentActivity a) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "pick.jpg");
        // The insert creates a new row, whose DATA column names the file path the app will read;
        // that file is then written with real JPEG bytes.
        Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor row = a.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File jpg = new File(row.getString(0));
        // Parent folders may not exist yet in the Robolectric file system.
        jpg.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(jpg)) {
            writeJpeg(out);
        }
        return uri;
    }

    private void upload(String screen, String phone) throws Exception {
        FragmentActivity a = open(screen);
        click(a, R.id.make);
        // With no picture chosen yet, make only shows a prompt.
        assertEquals("请上传想要处理的图片", ShadowToast.getTextOfLatestToast());
        login(phone);
        // pictures the app finds no file for: another app's provider, a Downloads id that is not a number
        ShadowBitmapFactory.setAllowInvalidImageData(false); // no file decodes to no bitmap, as on a device
        // Registers a documents provider with the downloads authority, so the second URI counts as
        // a downloads document whose id "msf:24" is not a number.
        ResolveInfo downloads = new ResolveInfo();
        downloads.providerInfo = new ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
        for (Uri unreadable : new Uri[]{Uri.parse("content://com.example.gallery/images/7"),
                DocumentsContract.buildDocumentUri(downloads.providerInfo.authority, "msf:24")}) {
            pick(a, unreadable);
            assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
            // The add button still shows, so neither picture was accepted.
            assertEquals(View.VISIBLE, a.findViewById(R.id.addiamge).getVisibility());
        }
        pick(a, jpeg(a));
        waitFor(() -> a.findViewById(R.id.selectedimage).getVisibility() == View.VISIBLE);

        click(a, R.id.make);
        // The user is logged in but not a member, so make offers VIP instead of running.
        assertTrue(dialogTexts().contains("VIP随意上传生成大片"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();
        SharedUtil.putBoolean("ismember", true);
        click(a, R.id.make);
        BufferedImage stored = ImageIO.read(new ByteArrayInputStream(server.object(cdnOfResult(next(a, RESULT)))));
        // Shrunk to width 1000 with the aspect ratio kept: 1200 * 1000 / 1600 = 750.
        assertEquals("1000x750", stored.getWidth() + "x" + stored.getHeight());
    }

    @Test // AI修图: no picture; gallery pick shrunk, uploaded; non-member VIP; member make -> polling -> result
    public void uploadAiRepair() throws Exception {
        upload("AI修图", "13900000401");
    }

    @Test // AI生图: the same job on its own screen
    public void uploadAiImageToImage() throws Exception {
        upload("AI生图", "13900000402");
    }

    @Test // AI拍照: camera at start; member: random style -> polling -> result; non-member VIP; cancel closes
    public void aiPhoto() throws Exception {
        // A catalogue image already on the server, passed in as the camera's upload path.
        String url = catalogue("帅气男生—AI拍照").get(0);
        login("13900000403");
        SharedUtil.putBoolean("ismember", true);
        FragmentActivity a = open("AI拍照");
        Intent camera = next(a, CAMERA);
        // Result code 2 with a path extra is what CameraActivity returns after an upload, as
        // camera() checks.
        shadowOf(a).receiveResult(camera, 2, new Intent().putExtra("path", url));
        Intent result = next(a, RESULT);
        assertTrue(STYLES.contains(result.getStringExtra("title")));
        // The stored result equals the source image byte for byte.
        assertTrue(Arrays.equals(server.object(url), server.object(cdnOfResult(result))));

        SharedUtil.putBoolean("ismember", false);
        FragmentActivity b = open("AI拍照");
        shadowOf(b).receiveResult(next(b, CAMERA), 2, new Intent().putExtra("path", url));
        waitFor(() -> true);
        // A non-member gets the VIP dialog after the photo, and the screen stays open.
        assertTrue(dialogTexts().contains("VIP随意拍照生成精美画作"));
        assertFalse(b.isFinishing());

        FragmentActivity c = open("AI拍照");
        // Cancelling the camera closes the AI拍照 screen.
        shadowOf(c).receiveResult(next(c, CAMERA), Activity.RESULT_CANCELED, null);
        assertTrue(c.isFinishing());
    }

    @Test // CameraActivity: capture shrunk, uploaded, result 2 with its URL; cancel finishes
    public void camera() throws Exception {
        CameraActivity a = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Intent capture = next(a, MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture intent names the output file; its last path segment is written into the
        // external cache dir, as a camera would.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(a.getExternalCacheDir(), output.getLastPathSegment()))) {
            writeJpeg(out);
        }
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor(a::isFinishing);
        // The same result code that the make tests pass to onActivityResult.
        assertEquals(2, shadowOf(a).getResultCode());
        byte[] stored = server.object(shadowOf(a).getResultIntent().getStringExtra("path"));
        // Shrunk from 1600 to 1000 pixels wide before upload.
        assertEquals(1000, ImageIO.read(new ByteArrayInputStream(stored)).getWidth());

        CameraActivity b = Robolectric.buildActivity(CameraActivity.class).setup().get();
        shadowOf(b).receiveResult(next(b, MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_CANCELED, null);
        assertTrue(b.isFinishing());
    }

    @Test // back/close: non-members get showdiogvip (残忍离开 leaves, 立即开通 -> MemberActivity); members leave
    public void backAndClose() {
        FragmentActivity a = open("AI修图");
        click(a, R.id.imgclose);
        // When a non-member closes the screen, it shows the VIP offer instead of leaving.
        assertTrue(dialogTexts().contains("VIP权益特惠"));
        assertFalse(a.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertTrue(a.isFinishing());

        FragmentActivity b = open("AI生图");
        // The back key takes the same path as the close button.
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> true);
        assertTrue(dialogTexts().contains("VIP权益特惠"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        // The positive button (立即开通) opens MemberActivity and keeps the make screen open.
        next(b, MemberActivity.class.getName());
        assertFalse(b.isFinishing());

        // Members skip the dialog, so close and back both finish the screen at once.
        SharedUtil.putBoolean("ismember", true);
        FragmentActivity c = open("AI修图");
        click(c, R.id.imgclose);
        assertTrue(c.isFinishing());
        FragmentActivity d = open("AI生图");
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(d.isFinishing());
    }

    @Test // -2 shows the server message; -1 (a job still running) retries and succeeds; "exception" -> Ai制作失败
    public void errorBranches() {
        String url = server.ossUrl + "/catalogue/free-nansheng2.png";
        SharedUtil.putBoolean("ismember", true);
        // A token the server does not know yields code -2, and the server's message shows as a
        // toast.
        SharedUtil.putString("userID", "unknown-token");
        FragmentActivity a = open("AI拍照");
        next(a, CAMERA);
        DimensiondrawFrangment f = (DimensiondrawFrangment) a.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // Calls the fragment's result handler directly, with the camera's result code 2 and an
        // image path.
        f.onActivityResult(1, 2, new Intent().putExtra("path", url));
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));

        String token = login("13900000404");
        ApiService api = ApiRetrofit.getInstance().getApiService();
        // Submits the same image and style directly, so the app's own submit finds a job still
        // running and gets -1.
        String running = api.getimagewx2ecy(token, "imgacg", url, "Cute_style", "2").toBlocking().first().getInfo().getOpenUid();
        f.onActivityResult(1, 2, new Intent().putExtra("path", url));
        waitFor(() -> dialogTexts().contains("AI制作中"));
        assertNull(SharedUtil.getString("aihuihuaid")); // the -1 branch: no job of this submit was stored
        // One poll by hand; the second poll must then report the running job finished, which lets
        // the app's retry succeed.
        api.getimagesm(token, running).toBlocking().first();
        assertEquals("finished", api.getimagesm(token, running).toBlocking().first().getInfo().getStatus());
        // The result belongs to the app's own retried job, not to the job submitted by hand.
        assertNotEquals(running, next(a, RESULT).getStringExtra("maketype"));

        // Cleared so the wait below cannot match an earlier toast.
        ShadowToast.reset();
        // An unknown job id drives the failure branch, which toasts Ai制作失败.
        f.getimage("no-such-job");
        waitFor(() -> "Ai制作失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test // a sample the server has no images for: the loading dialog closes
    public void sampleWithoutImagesClosesTheDialog() {
        for (String screen : new String[]{"AI修图", "AI生图", "AI拍照"}) {
            Fragment f = fragment(open(screen));
            // Each fragment type has its own makefree. A sample title the server does not have
            // yields an empty list.
            if (f instanceof ImagehandleFrangment) ((ImagehandleFrangment) f).makefree("无此示例");
            else if (f instanceof ImgetoimageFrangment) ((ImgetoimageFrangment) f).makefree("无此示例");
            else ((DimensiondrawFrangment) f).makefree("无此示例");
            Dialog loading = ShadowDialog.getLatestDialog();
            // The loading dialog shows at once and must close when the empty reply arrives.
            assertTrue(loading.isShowing());
            waitFor(() -> !loading.isShowing());
        }
    }

    @Test // the retry after -1 fails: the loading dialog closes with 制作失败
    public void failedRetryClosesTheDialog() {
        String url = server.ossUrl + "/catalogue/free-nansheng2.png", token = login("13900000405");
        SharedUtil.putBoolean("ismember", true);
        // A job with this image and style is already running, so the app's submit gets -1 and
        // retries.
        ApiRetrofit.getInstance().getApiService().getimagewx2ecy(token, "imgacg", url, "Cute_style", "2").toBlocking().first();
        FragmentActivity a = open("AI拍照");
        fragment(a).onActivityResult(1, 2, new Intent().putExtra("path", url));
        waitFor(() -> dialogTexts().contains("AI制作中"));
        // From here on the server fails requests, so the retry fails.
        server.down = true;
        waitFor(() -> "制作失败".equals(ShadowToast.getTextOfLatestToast()));
        // No dialog remains showing.
        assertEquals("", dialogTexts());
    }

    @Test // leaving a screen: its polling stops, its sample wait opens nothing, an upload that ends later touches nothing
    public void leavingAScreenStopsItsWork() throws Exception {
        String url = server.ossUrl + "/catalogue/free-nansheng2.png";
        String[][] screens = {{"AI修图", "imgmax"}, {"AI生图", "img"}, {"AI拍照", "imgacg"}};
        SharedUtil.putBoolean("ismember", true);
        for (int i = 0; i < screens.length; i++) {
            // Distinct users 13900000410 to 13900000412, so each screen's job log belongs to its
            // own user.
            String token = login("1390000041" + i);
            ActivityController<MakeimageActivity> c = screen(screens[i][0]);
            Fragment f = fragment(c.get());
            // Cleared so the wait below sees only this screen's job id.
            SharedUtil.putString("aihuihuaid", null);
            // Each fragment type starts a job in its own way; AI拍照 does it through the camera
            // result.
            if (f instanceof ImagehandleFrangment) ((ImagehandleFrangment) f).make(url, false);
            else if (f instanceof ImgetoimageFrangment) ((ImgetoimageFrangment) f).make("xxxx", url, "0.50");
            else f.onActivityResult(1, 2, new Intent().putExtra("path", url));
            waitFor(() -> SharedUtil.getString("aihuihuaid") != null); // the job is queued: polling runs
            String job = SharedUtil.getString("aihuihuaid");
            c.pause().stop().destroy();
            // Destroying the screen must end the fragment's polling thread.
            waitFor(() -> !threadOf(f.getClass()));
            // getImgLog lists this user's finished jobs of the screen's type.
            for (Myimageentity.InfoBean done : ApiRetrofit.getInstance().getApiService().getImgLog(token, screens[i][1]).toBlocking().first().getInfo())
                assertNotEquals(job, done.getOpenUid()); // never polled to its end
        }
        for (String[] s : screens) {
            ActivityController<MakeimageActivity> c = screen(s[0]);
            click(c.get(), R.id.textbt2);
            click(c.get(), R.id.make);
            waitFor(() -> threadOf(fragment(c.get()).getClass())); // the samples came: the 3 s wait runs
            // Destroyed while that wait runs; the check at the end requires its thread to end.
            c.pause().stop().destroy();
        }
        ActivityController<MakeimageActivity> c = screen("AI修图");
        // The screen is destroyed while its upload is still pending.
        synchronized (server) { // the stand-in stores the upload only once this block is left
            pick(c.get(), jpeg(c.get()));
            c.pause().stop().destroy();
        }
        // No thread of any make fragment may outlive its screen.
        waitFor(() -> !threadOf(ImagehandleFrangment.class) && !threadOf(ImgetoimageFrangment.class) && !threadOf(DimensiondrawFrangment.class));
        // One last idle pass, so callbacks posted by the ended threads run before the test ends.
        waitFor(() -> true);
    }

    @Test // the API client sends a raw body holding "50%": its request log no longer stops it
    public void rawBodyWithPercentIsSent() {
        // A JSON body that holds a percent sign.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), "{\"text\":\"50% 写实\"}");
        // Code -2 in the reply shows the request reached the server instead of failing in the
        // client.
        assertEquals(-2, ApiRetrofit.getInstance().getApiService().getimagewx2(body).toBlocking().first().getCode());
    }
}
