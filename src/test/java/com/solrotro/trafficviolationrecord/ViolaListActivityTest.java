/*
 * Robolectric tests that drive ViolaListActivity against the ViolationServer stub, with one server
 * started for the whole class. Before each test, ViolationHost.pointAt aims the app's hosts at
 * that server and clears the login state. Each test then logs a member in, adds violations on the
 * server and opens the activity through open(). It steers the activity with SmartRefreshLayout
 * pulls, the sort menu and the member/device buttons. Results are read from the adapter's count
 * and, through reflection, from the activity's violationBeanList, with waitFor running the main
 * looper until a reply has landed.
 */
package com.solrotro.trafficviolationrecord;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ddpaisdk.demo.R;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solrotro.trafficviolationrecord.bean.ViolationBean;
import com.solrotro.trafficviolationrecord.util.Utils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.ViolationServer;

import static com.solrotro.trafficviolationrecord.ViolationHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViolaListActivityTest {
    /**
     * Shared by both tests from startServer to stopServer, so records one test adds stay on the
     * server for the next; each test logs in with its own mobile to keep its list apart.
     */
    private static ViolationServer server;
    /**
     * Set by open(); a non-null value is what close() tears down after each test.
     */
    private ActivityController<ViolaListActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        // ViolationHost.start also sets java.vm.name to Dalvik before the server starts, so
        // Retrofit takes its Android platform.
        server = ViolationHost.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() throws Exception {
        ViolationHost.pointAt(server);
    }

    @After
    public void close() {
        if (controller != null) {
            // Runs the lifecycle back down in order; the first test calls this itself mid-test and
            // then nulls the field so it is not run twice.
            controller.pause().stop().destroy();
        }
    }

    private ViolaListActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its first load is
        // already asked for when this returns.
        controller = Robolectric.buildActivity(ViolaListActivity.class, intent).setup();
        return controller.get();
    }

    private static RecyclerView rows(ViolaListActivity a) {
        return (RecyclerView) a.findViewById(R.id.recycler_view);
    }

    /** Waits until the header or footer has closed again, as a user would before pulling. */
    private static void settled(SmartRefreshLayout refresh) throws Exception {
        waitFor(() -> refresh.getState() == RefreshState.None);
    }

    @SuppressWarnings("unchecked")
    private static List<ViolationBean> shown(ViolaListActivity a) throws Exception {
        // Read afresh on every call, so the caller sees the list the activity holds at that
        // moment, even if it was replaced.
        java.lang.reflect.Field f = ViolaListActivity.class.getDeclaredField("violationBeanList");
        f.setAccessible(true);
        return (List<ViolationBean>) f.get(a);
    }

    @Test
    public void memberListPagesRefreshesSortsAndShowsEmpty() throws Exception {
        String mid = ViolationHost.login(server, "13800000001").getMemberBean().getMid();
        for (int i = 0; i < 13; i++) {
            // i % 3 == 0 gives status 3 to i = 0, 3, 6, 9 and 12 (five records) and status 1 to
            // the other eight; plates end in i % 10, so i = 10..12 repeat the endings 0..2.
            server.addViolation(mid, "", i % 3 == 0 ? 3 : 1, "A1", "沪A1000" + (i % 10), "D1");
        }
        final ViolaListActivity a = open(new Intent());
        // The first page holds 10 of the 13 records.
        waitFor(() -> rows(a).getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.switch_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.empty_layout).getVisibility());
        // The newest record (TV13, the 13th added) is expected first.
        assertEquals("TV13", shown(a).get(0).getTvId());

        // pull-up: the last three
        SmartRefreshLayout refresh = (SmartRefreshLayout) a.findViewById(R.id.refreshLayout);
        settled(refresh);
        refresh.autoLoadMore();
        waitFor(() -> rows(a).getAdapter().getItemCount() == 13);
        // The second page adds the last 3, giving 13 with the oldest, TV1, at the end.
        assertEquals("TV1", shown(a).get(12).getTvId());

        // a refused pull-up is asked again by the next one: the same page, not the one after it
        settled(refresh);
        // Back to page 1 (10 rows), so the next pull-up asks for page 2 again.
        refresh.autoRefresh();
        waitFor(() -> shown(a).size() == 10);
        String token = Utils.memberToken.getToken();
        // A token the server does not know makes it refuse the pull-up with the expected toast.
        Utils.memberToken.setToken("stale");
        settled(refresh);
        refresh.autoLoadMore();
        waitFor(() -> "获取数据失败：请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        Utils.memberToken.setToken(token);
        settled(refresh);
        refresh.autoLoadMore();
        // 13 means page 2 was asked again after the refusal; had the page counter moved on to page
        // 3, the list would stay at 10.
        waitFor(() -> rows(a).getAdapter().getItemCount() == 13);

        // sort by status: the refused ones (3) after the pending ones (1)
        shadowOf(a).clickMenuItem(R.id.action_sort);
        // 8 pending records (status 1) fill places 0..7 and the 5 refused ones (status 3) places
        // 8..12.
        assertEquals(1, shown(a).get(0).getDisposeStatus());
        assertEquals(3, shown(a).get(12).getDisposeStatus());

        // pull-down: page 1 again, with the new record first (of another category: no type or place)
        rows(a).measure(0, 0);
        rows(a).layout(0, 0, 1080, 1920);
        // The 14th record (TV14) has status 2 and is moved to category 2 on the server before the
        // refresh.
        server.violation(server.addViolation(mid, "", 2, "A2", "沪B20000", "D2")).put("violateCategory", 2);
        settled(refresh);
        refresh.autoRefresh();
        // Page 1 again: 10 rows with the new TV14 first.
        waitFor(() -> shown(a).size() == 10 && "TV14".equals(shown(a).get(0).getTvId()));
        rows(a).measure(0, 0);
        rows(a).layout(0, 0, 1080, 1920);
        TextView status = (TextView) rows(a).getChildAt(0).findViewById(R.id.status_tv);
        assertEquals("审核通过", status.getText().toString());
        assertEquals("", ((TextView) rows(a).getChildAt(0).findViewById(R.id.type_tv)).getText().toString());
        assertEquals("", ((TextView) rows(a).getChildAt(0).findViewById(R.id.location_tv)).getText().toString());

        // Ends this activity early and clears the field, so the next open() for the second member
        // starts clean.
        close();
        controller = null;
        ViolationHost.login(server, "13800000002");
        final ViolaListActivity empty = open(new Intent());
        // 13800000002 has no records, so the empty layout shows and the adapter holds 0.
        waitFor(() -> empty.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(empty).getAdapter().getItemCount());
    }

    @Test
    public void deviceListAfterBindingAndSwitch() throws Exception {
        // The member owns 1 record; cam-1 holds 12 of another owner's records: 10 with status 1,
        // then 沪C33333, then 沪C44444 with status 4.
        String mid = ViolationHost.login(server, "13800000003").getMemberBean().getMid();
        server.addDevice("cam-1", "");
        server.addViolation(mid, "", 1, "A1", "沪A00001", "D1");
        for (int i = 0; i < 10; i++) {
            server.addViolation("someone-else", "cam-1", 1, "A3", "沪C1000" + i, "D3");
        }
        server.addViolation("someone-else", "cam-1", 1, "A3", "沪C33333", "D3");
        server.addViolation("someone-else", "cam-1", 4, "A4", "沪C44444", "D3");
        // bound by the QR scan (MainActivityTest)
        server.device("cam-1").put("mid", mid);
        Utils.member.setBindDeviceId("cam-1");

        // listType 1 opens the device list; the binding toast and switch layout are checked
        // straight after setup.
        final ViolaListActivity a = open(new Intent().putExtra("listType", 1));
        assertEquals("设备绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.switch_layout).getVisibility());
        waitFor(() -> shown(a).size() == 10);
        // The device's newest record, 沪C44444, comes first on page 1.
        assertEquals("沪C44444", shown(a).get(0).getViolateLicensePlate());
        // pull-up: the device's next page
        settled((SmartRefreshLayout) a.findViewById(R.id.refreshLayout));
        ((SmartRefreshLayout) a.findViewById(R.id.refreshLayout)).autoLoadMore();
        // Page 2 adds the remaining 2 (12 in all); the oldest, 沪C10000, ends the list.
        waitFor(() -> shown(a).size() == 12);
        assertEquals("沪C10000", shown(a).get(11).getViolateLicensePlate());

        settled((SmartRefreshLayout) a.findViewById(R.id.refreshLayout));
        a.findViewById(R.id.user_type_bt).performClick();
        // Switching to the member's own list shows only that member's one record.
        waitFor(() -> shown(a).size() == 1 && "沪A00001".equals(shown(a).get(0).getViolateLicensePlate()));

        // the device is bound to another member now: refused, nothing loaded
        server.device("cam-1").put("mid", "someone-else");
        settled((SmartRefreshLayout) a.findViewById(R.id.refreshLayout));
        a.findViewById(R.id.device_type_bt).performClick();
        waitFor(() -> "当前绑定的不是本号码，请重新扫描二维码".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, shown(a).size());

        // the refusal ends the refresh: the member's list loads again
        server.addViolation(mid, "", 1, "A5", "沪A00005", "D1");
        // settled would time out if the refusal had left the refresh running; the member reload
        // then shows the new record (2 rows).
        settled((SmartRefreshLayout) a.findViewById(R.id.refreshLayout));
        a.findViewById(R.id.user_type_bt).performClick();
        waitFor(() -> shown(a).size() == 2);
    }
}
