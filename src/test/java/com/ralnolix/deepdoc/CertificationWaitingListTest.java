/*
 * Drives the reviewer's list of doctors awaiting certification through a failed first load, a
 * retry, paging to the end, and a failed refresh. The client first points at an unreachable
 * address, so the list shows its empty view; the base URL is then restored and that empty view is
 * tapped to load again. Sixteen doctors are submitted, and the list holds 15 after the first load
 * and 16 after one load-more. Tapping a row starts the next screen with that doctor's userCode,
 * and a refresh answered with a 500 leaves the loaded rows tappable.
 */
package com.ralnolix.deepdoc;

import static com.ralnolix.deepdoc.CertificationJobsTest.later;
import static com.ralnolix.deepdoc.CertificationJobsTest.reviewer;
import static com.ralnolix.deepdoc.CertificationJobsTest.submitted;
import static com.ralnolix.deepdoc.CertificationJobsTest.tap;
import static com.ralnolix.deepdoc.CertificationJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.deepdoc.activity.CertifiedDoctorActivity;
import com.ralnolix.deepdoc.activity.CertifiedDoctorListActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;

/** The review waiting list, on a server of its own so that it holds only the doctors made here. */
public class CertificationWaitingListTest extends AppTest {

    @Test
    public void reviewerPagesThroughTheDoctorsAwaitingCertificationAfterAFailedLoad() throws Exception {
        reviewer();
        // Nothing listens on port 1 of the loopback address, so this screen's first request cannot
        // reach a server.
        RetrofitClient.baseUrl = "http://127.0.0.1:1/";
        CertifiedDoctorListActivity first = start(CertifiedDoctorListActivity.class);
        RecyclerView failed = first.findViewById(R.id.doctor_list);
        later();
        awaitToast("网络连接失败，请检查网络后重试");
        // Position 0 must be the adapter's empty view before the tap below, which targets exactly
        // that view.
        await(() -> failed.getAdapter().getItemViewType(0) == BaseQuickAdapter.EMPTY_VIEW);
        // The real URL is restored before the tap, so the reload it triggers reaches the test
        // server, which has no doctors yet.
        RetrofitClient.baseUrl = server.url();
        tap(failed, 0);
        await(() -> first.findViewById(R.id.empty_layout).isShown());

        int[] codes = new int[16];
        // The phones run from "137000007"+10 to "137000007"+25, which is 13700000710 to
        // 13700000725, all 11 digits. codes[k] keeps submission order, so codes[k] belongs to row
        // k.
        for (int k = 0; k < 16; k++) codes[k] = submitted("137000007" + (10 + k), "医生" + k).getUserCode();
        reviewer();
        CertifiedDoctorListActivity screen = start(CertifiedDoctorListActivity.class);
        RecyclerView list = screen.findViewById(R.id.doctor_list);
        SmartRefreshLayout refresh = screen.findViewById(R.id.refresh_layout);
        later();
        // Waiting for the refresh to stop as well ensures the first page has settled before the
        // empty layout is checked.
        await(() -> list.getAdapter().getItemCount() == 15 && !refresh.isRefreshing());
        assertFalse(screen.findViewById(R.id.empty_layout).isShown());
        refresh.autoLoadMore();
        await(() -> list.getAdapter().getItemCount() == 16 && !refresh.isLoading());
        // All 16 doctors are loaded, so another load-more must not start loading.
        refresh.autoLoadMore();
        assertFalse(refresh.isLoading());

        // Row 15 is the sixteenth doctor, the only one on the second page.
        View row = tap(list, 15);
        assertEquals("医生15 主任医师 北京市第一中心医院 神经外科", text(row, R.id.name) + " " + text(row, R.id.job_title) + " "
                + text(row, R.id.hospital) + " " + text(row, R.id.department));
        // The -1 default makes a missing extra fail the comparison.
        assertEquals(codes[15], shadowOf(screen).getNextStartedActivity().getIntExtra("userCode", -1));

        // The refresh fails, yet row 0 still opens doctor 0, so the rows already loaded stay in
        // place.
        server.failNext("mobile/doctorAuth/v3/listUnAuthDoctor", 500);
        refresh.autoRefresh();
        await(() -> !refresh.isRefreshing());
        tap(list, 0);
        assertEquals(codes[0], shadowOf(screen).getNextStartedActivity().getIntExtra("userCode", -1));
    }
}
