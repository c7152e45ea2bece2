/*
 * Drives UploadViolationActivity against a ViolationServer that runs once for the whole class,
 * with a new member logged in before each test. The first test builds the screen from a VideoBean,
 * answers the frame picker's request with three files, and fills each drop-down through pick. It
 * then uploads and reads the stored record back from the server, including the uploaded file
 * bytes. The second test empties the member token and checks that the refused upload leaves the
 * screen open. Both tests wait for the shared dictionary data before touching the drop-downs.
 */
package com.solrotro.trafficviolationrecord;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ddpaisdk.demo.R;
import com.solrotro.trafficviolationrecord.bean.LocationBean;
import com.solrotro.trafficviolationrecord.bean.VideoBean;
import com.solrotro.trafficviolationrecord.bean.ViolationForm;
import com.solrotro.trafficviolationrecord.util.CommonAction;
import com.solrotro.trafficviolationrecord.util.Utils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.ViolationServer;

import static com.solrotro.trafficviolationrecord.ViolationHost.file;
import static com.solrotro.trafficviolationrecord.ViolationHost.get;
import static com.solrotro.trafficviolationrecord.ViolationHost.pick;
import static com.solrotro.trafficviolationrecord.ViolationHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadViolationActivityTest {
    /**
     * Shared by every test in the class: started once before the first test and stopped after the
     * last.
     */
    private static ViolationServer server;
    /**
     * Static, so each test logs in with a new number even though the server keeps its accounts for
     * the whole class: the first login is "13700000001", the next "13700000002".
     */
    private static int members;
    /**
     * The logged-in member's id, which the stored record must carry.
     */
    private String mid;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ViolationHost.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void loggedIn() throws Exception {
        // Repoints the app before every test, since Robolectric gives each test a fresh
        // application and its settings; the login on the next line already goes through the
        // server.
        ViolationHost.pointAt(server);
        mid = ViolationHost.login(server, "1370000000" + (++members)).getMemberBean().getMid();
    }

    /**
     * Reads the view's text as a String; the cast fails if the id is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void reportsTheClipWithThreeFramesAndReturnsOk() throws Exception {
        VideoBean bean = new VideoBean();
        bean.setFileName("EVT_0001.mp4");
        // ViolationHost.file is given each file's own name as its second argument, and the byte
        // comparisons at the end expect exactly those bytes back from the server.
        bean.setVideoPath(file("EVT_0001.mp4", "EVT_0001.mp4").getPath());
        bean.setImagePath(file("EVT_0001.jpg", "EVT_0001.jpg").getPath());
        // Compared at the end, through Utils.ms2Date, with the record's violateTime.
        bean.setTime(1714552200000L);
        LocationBean location = new LocationBean();
        location.setAddress("上海市黄浦区人民大道200号");
        bean.setLocation(location);
        final UploadViolationActivity a = Robolectric.buildActivity(UploadViolationActivity.class,
                new Intent().putExtra("data", bean)).setup().get();
        // The location label is the "地点：" prefix followed by the bean's address.
        assertEquals("地点：上海市黄浦区人民大道200号", text(a, R.id.location_tv));
        // The dictionary data arrives asynchronously, so the form is not driven until it is
        // present.
        waitFor(() -> CommonAction.commonDicData != null);

        // the frames: SelectFrameActivity gets the form, its ✓ hands back three pictures
        a.findViewById(R.id.violation_img_1).performClick();
        // Clicking the first picture slot must start SelectFrameActivity, and its intent carries
        // the form.
        Intent select = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectFrameActivity.class.getName(), select.getComponent().getClassName());
        ViolationForm form = (ViolationForm) select.getSerializableExtra("data");
        assertEquals(bean.getVideoPath(), form.getLocalVideoPath());
        // The clip's single image fills all three frame slots until frames are chosen.
        assertEquals(Arrays.asList(bean.getImagePath(), bean.getImagePath(), bean.getImagePath()), form.getLocalImagesPath());
        ArrayList<String> frames = new ArrayList<>(Arrays.asList(file("f0.jpg", "f0.jpg").getPath(), file("f1.jpg", "f1.jpg").getPath(),
                file("f2.jpg", "f2.jpg").getPath()));
        // Hands the result back as the ✓ does, under the "imgs" key, with three distinct files.
        shadowOf(a).receiveResult(select, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imgs", frames));

        a.findViewById(R.id.upload_bt).performClick();
        // Uploading with nothing chosen is refused with the incomplete-form toast.
        assertEquals("信息没有填写完整", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.type_tv).performClick();
        // Each opener click is followed by pick with an index; entry 0 of the type list reads
        // "闯红灯".
        pick(0);
        assertEquals("闯红灯", text(a, R.id.type_tv));
        a.findViewById(R.id.direction_tv).performClick();
        pick(2);
        a.findViewById(R.id.license_color_tv).performClick();
        pick(1);
        a.findViewById(R.id.car_type_tv).performClick();
        pick(0);
        a.findViewById(R.id.province_bt).performClick();
        // Province entry 5 supplies the plate prefix: with "B12345" typed, the stored plate is
        // "豫B12345".
        pick(5);
        ((EditText) a.findViewById(R.id.number_et)).setText("B12345");
        ((EditText) a.findViewById(R.id.describe_et)).setText("闯红灯直行");
        a.findViewById(R.id.upload_bt).performClick();
        // The upload runs asynchronously, and success finishes the screen with RESULT_OK.
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // The new report is stored as "TV1"; since "TV2" is absent, this upload created only one
        // record.
        Map<String, Object> record = server.violation("TV1");
        assertEquals(mid, record.get("mid"));
        assertEquals(null, server.violation("TV2"));
        assertEquals("豫B12345", record.get("violateLicensePlate"));
        assertEquals("闯红灯", record.get("violateTypeValue"));
        // Direction entry 2 is stored as "由南向北", licence-colour entry 1 as "黄色", and car-type
        // entry 0 as "小型汽车".
        assertEquals("由南向北", record.get("violateDrivingDirectionValue"));
        assertEquals("黄色", record.get("violateLicenseColorValue"));
        assertEquals("小型汽车", record.get("violateVehicleTypeValue"));
        assertEquals("闯红灯直行", record.get("violateDescribe"));
        assertEquals(Utils.ms2Date(bean.getTime()), record.get("violateTime"));
        Map<?, ?> video = (Map<?, ?>) record.get("violateVideo");
        // Fetches each stored URL from the server and compares the bytes, so the video and its
        // thumbnail arrived intact.
        assertArrayEquals("EVT_0001.mp4".getBytes("UTF-8"), get((String) video.get("videoUrl")));
        assertArrayEquals("EVT_0001.jpg".getBytes("UTF-8"), get((String) video.get("videoThumb")));
        List<?> images = (List<?>) record.get("violateImageList");
        // The frames keep their order: image i of the record holds the bytes of f<i>.jpg.
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(("f" + i + ".jpg").getBytes("UTF-8"), get((String) ((Map<?, ?>) images.get(i)).get("imgOriginal")));
        }
    }

    @Test
    public void refusedUploadStaysOnTheForm() throws Exception {
        // This bean has no location and no time set, unlike the first test's bean.
        VideoBean bean = new VideoBean();
        bean.setFileName("EVT_0002.mp4");
        bean.setVideoPath(file("EVT_0002.mp4", "EVT_0002.mp4").getPath());
        bean.setImagePath(file("EVT_0002.jpg", "EVT_0002.jpg").getPath());
        final UploadViolationActivity a = Robolectric.buildActivity(UploadViolationActivity.class,
                new Intent().putExtra("data", bean)).setup().get();
        waitFor(() -> CommonAction.commonDicData != null);
        // Chooses the first entry of each of the four drop-downs.
        for (int id : new int[]{R.id.type_tv, R.id.direction_tv, R.id.license_color_tv, R.id.car_type_tv}) {
            a.findViewById(id).performClick();
            pick(0);
        }
        ((EditText) a.findViewById(R.id.number_et)).setText("A12345");
        // Replacing the token with an empty one makes the upload fail with the toast "401请重新登录".
        Utils.memberToken = new com.solrotro.trafficviolationrecord.bean.MemberTokenBean();
        a.findViewById(R.id.upload_bt).performClick();
        // The refusal arrives asynchronously, so the test waits for the toast text before checking
        // that the screen is still open.
        waitFor(() -> "401请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }
}
