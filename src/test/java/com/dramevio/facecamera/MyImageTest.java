/*
 * Exercises the my-works list screen, one kind of AI image job at a time, against the test server.
 * make() creates a job through the app's own API client, polls until the job is finished and, if
 * asked, stores the result picture under the job id in SharedUtil; that stored entry decides
 * whether the list shows the work. open() starts the screen with a type and a title and waits for
 * the loading view to hide. list() forces a fixed layout so rows exist to click. Tests cover
 * filtering, network errors, details, deletion, empty states, the camera permission gate and pull
 * to refresh.
 */
package com.dramevio.facecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dramevio.facecamera.api.ApiRetrofit;
import com.dramevio.facecamera.api.ApiService;
import com.dramevio.facecamera.entity.Aiimageentity;
import com.dramevio.facecamera.utils.SharedUtil;
import com.dramevio.facecamera.view.sonview.home.HaibaodetailsActivity;
import com.dramevio.facecamera.view.sonview.home.MakeimageActivity;
import com.dramevio.facecamera.view.sonview.home.MyImageActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MyImageTest extends AppTestBase {
    /** Makes a finished job through the app's API; stored: keep its picture locally as the make screens do. */
    private String make(String apiType, String text, boolean stored) {
        ApiService api = ApiRetrofit.getInstance().getApiService();
        // The job is made with the token saved as userID, so it belongs to the logged-in user; the
        // source image is a file on the server's ossUrl.
        String token = SharedUtil.getString("userID"), img = server.ossUrl + "/catalogue/home1.png";
        // Each kind has its own endpoint and argument order, and imgmax takes no text;
        // toBlocking().first() waits for the single reply and takes the openUid that names the
        // job.
        String uid = ("imgmax".equals(apiType) ? api.getimagewx2imageh(token, apiType, img, "1", "2")
                : "imgacg".equals(apiType) ? api.getimagewx2ecy(token, apiType, img, text, "2")
                : api.getimagewx2image(token, apiType, text, img, "0.50", "2")).toBlocking().first().getInfo().getOpenUid();
        Aiimageentity r;
        // Blocking polls repeat with no pause until the status reads "finished".
        do r = api.getimagesm(token, uid).toBlocking().first(); while (!"finished".equals(r.getInfo().getStatus()));
        // Stores the cdn URL under the job uid, the same value later sent as imageurl.
        if (stored) SharedUtil.putString(uid, r.getInfo().getData().getCdn());
        return uid;
    }

    private MyImageActivity open(String type, String text) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyImageActivity.class).putExtra("type", type).putExtra("text", text);
        MyImageActivity a = Robolectric.buildActivity(MyImageActivity.class, i).setup().get();
        // bufferid is the loading view; it hides once the list request has answered, whether it
        // succeeded or failed.
        waitFor(() -> a.findViewById(R.id.bufferid).getVisibility() == View.GONE);
        return a;
    }

    private static RecyclerView list(MyImageActivity a) {
        RecyclerView rl = a.findViewById(R.id.rl);
        // An exact 1080x1920 measure and layout make the RecyclerView bind and attach rows, so
        // getChildAt has views to return.
        rl.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rl.layout(0, 0, 1080, 1920);
        return rl;
    }

    private static String noDate(MyImageActivity a) {
        TextView t = a.findViewById(R.id.tv_no_date);
        // Returns "" while the no-data view is hidden, so an empty result means the list has
        // content.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    // Only the user's finished works of that kind with a locally stored picture are listed.
    @Test
    public void listShowsStoredWorksOfThatKind() {
        login("13800000501");
        // Of these three jobs, only the first is imgmax with a stored picture, hence one row.
        make("imgmax", null, true);
        make("imgmax", null, false);
        make("imgacg", "漫画风", true);
        MyImageActivity a = open("imgmax", "AI修图");
        RecyclerView rl = list(a);
        assertEquals(1, rl.getAdapter().getItemCount());
        // The row shows the title passed to the screen, not the job text.
        assertEquals("AI修图", ((TextView) rl.getChildAt(0).findViewById(R.id.mytitle)).getText().toString());
        assertEquals("", noDate(a));
    }

    // A failed request shows the network-error state.
    @Test
    public void failedRequestShowsNetworkError() {
        login("13800000507");
        // Every request fails from here on, so the list load fails too.
        server.down = true;
        MyImageActivity a = open("imgmax", "AI修图");
        assertEquals("网络故障，请检查网络", noDate(a));
        assertEquals(View.GONE, a.findViewById(R.id.rl).getVisibility());
    }

    // A tap opens the big picture with its title, or with the title stored locally under it.
    @Test
    public void tapOpensDetails() {
        login("13800000502");
        // A local title stored under the job text "4k,8k" replaces that text in the details.
        SharedUtil.putString("4k,8k", "Ai生图");
        String plain = make("img", "星空", true), titled = make("img", "4k,8k", true);
        MyImageActivity a = open("img", "AI生图");
        RecyclerView rl = list(a);
        // The first row is the job made second, so the newer work is listed first.
        rl.getChildAt(0).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(HaibaodetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(SharedUtil.getString(titled), i.getStringExtra("imageurl"));
        assertEquals("Ai生图", i.getStringExtra("titlems"));
        // The details screen shows the replaced title.
        assertTrue(texts(Robolectric.buildActivity(HaibaodetailsActivity.class, i).setup().get()).contains("Ai生图"));
        rl.getChildAt(1).performClick();
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(SharedUtil.getString(plain), i.getStringExtra("imageurl"));
        assertEquals("星空", i.getStringExtra("titlems"));
    }

    // Delete asks first; confirming forgets the local picture and the reload shows the empty state.
    @Test
    public void deleteAsksThenForgetsAndReloads() {
        login("13800000503");
        String uid = make("imgacg", "漫画风", true);
        MyImageActivity a = open("imgacg", "AI拍照");
        list(a).getChildAt(0).findViewById(R.id.mydelete).performClick();
        assertTrue(dialogTexts().contains("确定删除这张作品吗？"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !noDate(a).isEmpty());
        // Deleting removes the stored picture, so the reloaded list drops the work.
        assertNull(SharedUtil.getString(uid));
        assertEquals("当前暂无拍照作品，点击前往拍照吧", noDate(a));
        assertEquals(View.GONE, a.findViewById(R.id.rl).getVisibility());
    }

    // Each kind's empty text; a tap on it opens the make screen for that kind.
    @Test
    public void emptyStatesOpenMakeScreen() {
        login("13800000504");
        // Each row holds the type, the screen title and the expected empty text.
        String[][] kinds = {{"imgmax", "AI修图", "当前暂无AI修图记录，点击前往修图吧"}, {"imgacg", "AI拍照", "当前暂无拍照作品，点击前往拍照吧"},
                {"img", "AI生图", "当前暂无AI生图作品，点击前往制作吧"}};
        for (String[] k : kinds) {
            MyImageActivity a = open(k[0], k[1]);
            assertEquals(k[2], noDate(a));
            assertTrue(texts(a).contains(k[1]));
            assertEquals(View.VISIBLE, a.findViewById(R.id.image_no_visitor).getVisibility());
            // A tap on the empty text opens MakeimageActivity with the title and closes the list.
            a.findViewById(R.id.tv_no_date).performClick();
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(MakeimageActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(k[1], i.getStringExtra("text"));
            assertTrue(a.isFinishing());
        }
    }

    // The AI拍照 button asks for the camera permission first; other kinds go straight on.
    @Test
    public void photoButtonNeedsCameraPermission() {
        login("13800000505");
        MyImageActivity a = open("imgacg", "AI拍照");
        // tv_no_dates is the make button; for AI拍照 it shows an explanation first and starts
        // nothing yet.
        a.findViewById(R.id.tv_no_dates).performClick();
        assertTrue(dialogTexts().contains("拍照制作需要使用相机权限"));
        assertNull(shadowOf(a).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The permission request follows the dialog's button, so the test polls for it.
        waitFor(() -> shadowOf(a).getLastRequestedPermission() != null);
        assertEquals(112, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric doesn't answer permission requests, so the grant is set and the callback is
        // called by hand with the same code, 112.
        a.onRequestPermissionsResult(112, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("AI拍照", shadowOf(a).getNextStartedActivity().getStringExtra("text"));
        a.findViewById(R.id.tv_no_dates).performClick();
        // With the permission held, a second tap goes on to MakeimageActivity.
        assertEquals(MakeimageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        MyImageActivity b = open("imgmax", "AI修图");
        // Camera is denied, yet the imgmax screen starts at once; only the photo kind checks the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        b.findViewById(R.id.tv_no_dates).performClick();
        assertEquals("AI修图", shadowOf(b).getNextStartedActivity().getStringExtra("text"));
    }

    // Pull to refresh reloads and shows a work finished meanwhile.
    @Test
    public void pullToRefreshShowsNewWork() {
        login("13800000507");
        MyImageActivity a = open("img", "AI生图");
        assertEquals("当前暂无AI生图作品，点击前往制作吧", noDate(a));
        // Made after the screen loaded empty, so only a reload can show it.
        make("img", "星空", true);
        ((SmartRefreshLayout) a.findViewById(R.id.refreshLayout)).autoRefresh(0);
        waitFor(() -> a.<RecyclerView>findViewById(R.id.rl).getAdapter().getItemCount() == 1);
        assertEquals("", noDate(a));
        assertEquals("星空", ((TextView) list(a).getChildAt(0).findViewById(R.id.mytitle)).getText().toString());
    }
}
