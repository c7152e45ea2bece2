/*
 * Tests ViolaDetailActivity as it opens from a row of ViolaListActivity, against a ViolationServer
 * that runs for the whole class. Before each test, a new member logs in, the video area's size is
 * set, and one violation is added for that member. openFromList lays out the list, replays the
 * intent of the row click into the detail screen, and waits for the data to load. One test checks
 * the fields, pictures, video playback and WeChat sharing; the other checks that cancelling an
 * edit restores the fields and that saving an edit updates the server record.
 */
package com.solrotro.trafficviolationrecord;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ddpaisdk.demo.R;
import com.solrotro.trafficviolationrecord.util.Utils;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

import stubs.ViolationServer;

import static com.solrotro.trafficviolationrecord.ViolationHost.pick;
import static com.solrotro.trafficviolationrecord.ViolationHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViolaDetailActivityTest {
    private static ViolationServer server;
    /**
     * Static, so each login number is new: "13900000001", then "13900000002".
     */
    private static int members;
    /**
     * Id of the violation added for the current member, used to read the record back.
     */
    private String tvId;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ViolationHost.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void loggedInWithOneViolation() throws Exception {
        ViolationHost.pointAt(server);
        String mid = ViolationHost.login(server, "1390000000" + (++members)).getMemberBean().getMid();
        // MainActivity sets the video area's size
        Utils.width = 1080;
        Utils.height = 607;
        // The added record carries the plate "沪A12345", which the assertions below expect.
        tvId = server.addViolation(mid, "", 1, "A1", "沪A12345", "D1");
    }

    /** The detail screen as the list's row opens it. */
    private ViolaDetailActivity openFromList() throws Exception {
        final ViolaListActivity list = Robolectric.buildActivity(ViolaListActivity.class).setup().get();
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // A spec of 0 is MeasureSpec UNSPECIFIED with size 0; the layout then creates the first
        // row.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        // The row's click starts the detail screen, and that same intent is used to build it.
        rows.getChildAt(0).findViewById(R.id.root).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        final ViolaDetailActivity detail = Robolectric.buildActivity(ViolaDetailActivity.class, intent).setup().get();
        // The detail data loads asynchronously; a filled type label shows that it has arrived.
        waitFor(() -> "闯红灯".equals(text(detail, R.id.type_tv)));
        return detail;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsFieldsPicturesVideoAndShares() throws Exception {
        final MediaPlayer[] created = new MediaPlayer[1];
        // Captures the MediaPlayer the screen creates, for checking later.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
        final ViolaDetailActivity d = openFromList();
        Map<String, Object> record = server.violation(tvId);
        // The time is shown exactly as the server stores it.
        assertEquals(record.get("violateTime"), text(d, R.id.time_et));
        assertEquals("沪A12345", text(d, R.id.number_tv));
        assertEquals("由东向西", text(d, R.id.direction_tv));
        assertEquals("蓝色", text(d, R.id.license_color_tv));
        assertEquals("小型汽车", text(d, R.id.car_type_tv));
        assertEquals(Utils.member.getmMobileNum(), text(d, R.id.phone_tv));
        // The description field shows "无", and the status shows "未处理" on a pill coloured
        // status_yellow.
        assertEquals("无", text(d, R.id.describe_et));
        assertEquals("未处理", text(d, R.id.status_tv));
        GradientDrawable pill = (GradientDrawable) d.findViewById(R.id.status_tv).getBackground();
        assertEquals(ContextCompat.getColor(d, R.color.status_yellow), pill.getColor().getDefaultColor());
        // Each of the three pictures and the video cover must end up as a bitmap that was not
        // created from image_holder.
        for (final int id : new int[]{R.id.violation_img_0, R.id.violation_img_1, R.id.violation_img_2, R.id.video_cover_iv}) {
            // the picture, no longer the placeholder
            waitFor(() -> ((ImageView) d.findViewById(id)).getDrawable() instanceof BitmapDrawable
                    && shadowOf(((ImageView) d.findViewById(id)).getDrawable()).getCreatedFromResId() != R.drawable.image_holder);
        }

        String videoUrl = (String) ((Map<?, ?>) record.get("violateVideo")).get("videoUrl");
        // Registers the URL with a duration of 3000 ms and no preparation delay, so playback can
        // start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoUrl), new ShadowMediaPlayer.MediaInfo(3000, 0));
        d.findViewById(R.id.video_play_ib).performClick();
        // Pressing play hides the cover, and the captured player must play the record's videoUrl.
        assertEquals(View.GONE, d.findViewById(R.id.video_cover_iv).getVisibility());
        waitFor(() -> created[0].isPlaying());
        assertEquals(DataSource.toDataSource(videoUrl), ((ShadowMediaPlayer) Shadow.extract(created[0])).getDataSource());

        // share: WeChat is not on this phone, then a WeChat that the served SDK accepts
        Utils.api = WXAPIFactory.createWXAPI(d, "WECHAT_APP_ID_PLACEHOLDER", true);
        shadowOf(d).clickMenuItem(R.id.action_share);
        // With no WeChat package installed, sharing only shows a toast.
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
        // Reads the signature the SDK expects, so that the installed package passes its check.
        java.lang.reflect.Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) sig.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        shadowOf(d).clickMenuItem(R.id.action_share);
        final Intent[] sent = new Intent[1];
        // The launch goes through the application, so the started intent is read from it.
        waitFor(() -> (sent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mm", sent[0].getComponent().getPackageName());
        // The shared content must include the record's videoUrl.
        assertTrue(String.valueOf(sent[0].getExtras()).contains(videoUrl));
    }

    @Test
    public void editUploadsAndCancelRestores() throws Exception {
        ViolaDetailActivity d = openFromList();
        // Edit mode shows the floating bar, with the plate minus its province: "沪A12345" becomes
        // "A12345".
        shadowOf(d).clickMenuItem(R.id.action_edit);
        assertEquals(View.VISIBLE, d.findViewById(R.id.float_layout).getVisibility());
        assertEquals("A12345", text(d, R.id.number_et));
        ((EditText) d.findViewById(R.id.number_et)).setText("B999");
        // Cancel drops the typed "B999", hides the edit widgets and brings back the original
        // labels.
        d.findViewById(R.id.left_text).performClick();
        assertEquals(View.GONE, d.findViewById(R.id.float_layout).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.number_et).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.activity_viola_detail_radioGroup).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.license_color_tv).getVisibility());
        assertEquals("沪A12345", text(d, R.id.number_tv));
        assertEquals("蓝色", text(d, R.id.license_color_tv));

        shadowOf(d).clickMenuItem(R.id.action_edit);
        d.findViewById(R.id.type_tv).performClick();
        // Type entry 2 is "压实线", car-type entry 1 is stored as "大型汽车", the yellow radio button
        // gives "黄色", and province entry 0 is "京".
        pick(2);
        assertEquals("压实线", text(d, R.id.type_tv));
        d.findViewById(R.id.car_type_tv).performClick();
        pick(1);
        d.findViewById(R.id.activity_viola_detail_radioButton_yellow).performClick();
        d.findViewById(R.id.province_bt).performClick();
        pick(0);
        assertEquals("京", text(d, R.id.province_bt));
        ((EditText) d.findViewById(R.id.number_et)).setText("B54321");
        ((EditText) d.findViewById(R.id.describe_et)).setText("实线变道");
        // Saving is asynchronous; it finishes the screen and shows the success toast.
        d.findViewById(R.id.right_text).performClick();
        final ViolaDetailActivity detail = d;
        waitFor(detail::isFinishing);
        assertEquals("信息修改成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> record = server.violation(tvId);
        assertEquals("京B54321", record.get("violateLicensePlate"));
        assertEquals("压实线", record.get("violateTypeValue"));
        assertEquals("大型汽车", record.get("violateVehicleTypeValue"));
        assertEquals("黄色", record.get("violateLicenseColorValue"));
        assertEquals("实线变道", record.get("violateDescribe"));
        // The list's static currentBean carries the new plate as well.
        assertEquals("京B54321", ViolaListActivity.currentBean.getViolateLicensePlate());
    }
}
