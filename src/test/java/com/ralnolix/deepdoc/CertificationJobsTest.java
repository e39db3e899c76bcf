/*
 * Robolectric journeys through the Mine tab, the doctor certification form with its hospital,
 * department and title choosers, and the reviewer's approve-or-reject screen, all against
 * AppTest's server. Each test uses its own mobile number and so starts from its own fresh account
 * on the shared server. Helpers such as submitted, decide and reviewer set up state directly
 * through the API, while the screens are driven by clicks, local broadcasts and hand-delivered
 * activity results. Location is faked in two layers: the LocationManager shadow delivers a fixed
 * fix, and the CityGeocoder shadow turns any fix into the city a test last named.
 */
package com.ralnolix.deepdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.ralnolix.base.bean.Department;
import com.ralnolix.base.bean.HospitalList;
import com.ralnolix.base.bean.JobTitle;
import com.ralnolix.base.bean.UserLoginData;
import com.ralnolix.common.util.MD5Utils;
import com.ralnolix.common.util.SharedPreferencesUtil;
import com.ralnolix.deepdoc.activity.AboutActivity;
import com.ralnolix.deepdoc.activity.AccountInfoActivity;
import com.ralnolix.deepdoc.activity.CertificationInformationActivity;
import com.ralnolix.deepdoc.activity.CertifiedDoctorActivity;
import com.ralnolix.deepdoc.activity.CertifiedDoctorListActivity;
import com.ralnolix.deepdoc.activity.ChooseHospitalActivity;
import com.ralnolix.deepdoc.activity.DepartmentListActivity;
import com.ralnolix.deepdoc.activity.FeedbackActivity;
import com.ralnolix.deepdoc.activity.HomeActivity;
import com.ralnolix.deepdoc.activity.JobTitleListActivity;
import com.ralnolix.deepdoc.activity.MessageActivity;
import com.ralnolix.deepdoc.activity.MessageDetailActivity;
import com.ralnolix.deepdoc.activity.PhotoViewActivity;
import com.ralnolix.deepdoc.activity.SearchHospitalActivity;
import com.ralnolix.deepdoc.activity.StartCertificationActivity;
import com.ralnolix.deepdoc.activity.TreatmentHistoryActivity;
import com.ralnolix.deepdoc.fragment.MineFragment;
import com.ralnolix.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/** The Mine tab, doctor certification and its review. */
@Config(shadows = CertificationJobsTest.CityGeocoder.class)
public class CertificationJobsTest extends AppTest {

    /** The device's geocoding service: every place lies in the city named here. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Static so a test can change the answer between fixes. It is read when the app geocodes,
         * so it must be set before locate() delivers the fix.
         */
        static String city;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // The coordinates and max are ignored. The single Address carries only a locality, so
            // the app can learn nothing from a fix except this city name.
            Address address = new Address(Locale.CHINA);
            address.setLocality(city);
            return Collections.singletonList(address);
        }
    }

    @Test
    public void mineTabShowsProfileAndStateAndOpensEachEntry() throws Exception {
        login("13700000101");
        HomeActivity home = start(HomeActivity.class);
        // A fresh, uncertified account shows the 未认证 label, the placeholder name, and no
        // certified-doctor entry or message badge.
        View mine = mine(home, "未认证");
        assertEquals("暂无昵称", text(mine, R.id.name));
        assertEquals(View.GONE, mine.findViewById(R.id.certified_doctor).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.message_count).getVisibility());
        // This array runs parallel to screens below: clicking entries[k] must start screens[k].
        // Both history rows open TreatmentHistoryActivity.
        int[] entries = {R.id.message_layout, R.id.clinical_history, R.id.research_history, R.id.certification_information,
                R.id.person_info, R.id.feedback, R.id.about_lc};
        Class<?>[] screens = {MessageActivity.class, TreatmentHistoryActivity.class, TreatmentHistoryActivity.class,
                StartCertificationActivity.class, AccountInfoActivity.class, FeedbackActivity.class, AboutActivity.class};
        for (int k = 0; k < entries.length; k++) {
            mine.findViewById(entries[k]).performClick();
            nextStarted(home, screens[k]);
        }

        // Nickname and photo are changed only on the server. The tab shows them only after the
        // refresh broadcast below, and the name check has to poll because the refreshed profile
        // arrives asynchronously.
        api().updateNickName("小王").blockingFirst();
        api().updateProfilePhoto("me.jpg").blockingFirst();
        // Expected stored URL: the server base, then deepdoc/profilePhoto/, then the uploaded file
        // name me.jpg.
        String photo = server.url() + "deepdoc/profilePhoto/me.jpg";
        broadcast("com.ralnolix.deepdoc.refresh_profilePhoto");
        await(() -> "小王".equals(text(mine, R.id.name)));
        assertEquals(photo, SharedPreferencesUtil.getString(home, "profilePhoto", ""));
        mine.findViewById(R.id.user_head_image).performClick();
        assertEquals(photo, nextStarted(home, PhotoViewActivity.class).getStringExtra("photo"));

        // Replacing the stored login with the seeded reviewer and broadcasting a refresh must turn
        // the label to 已认证 and reveal the certified-doctor entry that was hidden for the new
        // account.
        reviewer();
        broadcast("com.ralnolix.deepdoc.refresh_mineInfo");
        await(() -> "已认证".equals(text(mine, R.id.certification_info)) && mine.findViewById(R.id.certified_doctor).isShown());
        assertEquals("审核员", text(mine, R.id.name));
        mine.findViewById(R.id.certification_information).performClick();
        // The certification screen receives the current login as a parcelable extra, so its mobile
        // identifies whose data it shows.
        assertEquals(StubServer.REVIEWER_MOBILE, nextStarted(home, CertificationInformationActivity.class)
                .<UserLoginData>getParcelableExtra("userLoginData").getMobile());
        mine.findViewById(R.id.certified_doctor).performClick();
        nextStarted(home, CertifiedDoctorListActivity.class);
    }

    @Test
    public void firstCertificationSendsTheFormAndTheWorkPhoto() throws Exception {
        UserLoginData me = login("13700000201");
        StartCertificationActivity form = start(StartCertificationActivity.class);
        // The title label reads 無-free 无 once the form has loaded, and the fields are filled only
        // after that.
        await(() -> "无".equals(text(form, R.id.job_title)));
        ((TextView) form.findViewById(R.id.name)).setText("张医生");
        click(form, R.id.text_sex);
        // Row 1 of the sex picker is 女. The server later stores it as sex 0, while row 0 is stored
        // as 1 (see the failed-info-load test).
        pick(1);
        assertEquals("女", text(form, R.id.text_sex));
        ChooseHospitalActivity chooser = chooser(form, "北京市");
        RecyclerView hospitals = chooser.findViewById(R.id.hospital_list);
        // The first page of Beijing hospitals holds 15 rows; the paging test shows that a second
        // page brings the total to 18.
        await(() -> hospitals.getAdapter().getItemCount() == 15);
        tap(hospitals, 1);
        // Tapping a hospital closes the chooser without an activity result. The form learns the
        // choice asynchronously, so its label is polled.
        assertTrue(chooser.isFinishing());
        await(() -> "北京市西城区人民医院".equals(text(form, R.id.hospital)));
        // The form starts the department list with the chosen hospital's departments, which it
        // fetches after the choice; departments() retries until the 5 of the new hospital are
        // there.
        DepartmentListActivity depts = start(DepartmentListActivity.class, departments(form, 5));
        tap(depts.findViewById(R.id.recycler_view), 2);
        assertEquals("急诊科", text(form, R.id.department));
        click(form, R.id.job_title);
        // Robolectric does not launch started activities, so the recorded intent is started by
        // hand to get a live list screen.
        JobTitleListActivity titles = start(JobTitleListActivity.class, nextStarted(form, JobTitleListActivity.class));
        tap(titles.findViewById(R.id.recycler_view), 2);
        assertEquals("主治医师", text(form, R.id.job_title));

        pickPhoto(form);
        click(form, R.id.complete);
        awaitToast("信息提交成功，请等待认证。");
        // After a successful submit, the form sends the user home with jumpToMineFragment set to
        // true.
        assertTrue(nextStarted(form, HomeActivity.class).getBooleanExtra("jumpToMineFragment", false));
        UserLoginData after = api().getDoctorInfo("1").blockingFirst().getData();
        // Expected values: state 0 after sending, name as typed, sex 0 for the 女 picked above, the
        // hospital and department tapped, and title 3 for the 主治医师 row tapped at position 2.
        assertEquals("0 张医生 0 北京市西城区人民医院 急诊科 3", after.getState() + " " + after.getName() + " " + after.getSex() + " "
                + after.getHospitalName() + " " + after.getDeptName() + " " + after.getTitle());
        // The work photo is stored under the account's id. The GET below returning 200 shows that
        // the upload really reached the server.
        assertTrue(after.getPhote().startsWith(server.url() + "deepdoc/aiaddts/aiaddts_doctor_photo_" + me.getId()));
        assertEquals(200, ((HttpURLConnection) new URL(after.getPhote()).openConnection()).getResponseCode());
    }

    @Test
    public void reCertificationMarksTheRejectedFieldsAndSendsAReview() throws Exception {
        UserLoginData me = submitted("13700000202", "孙医声");
        String oldPhoto = api().getDoctorInfo("1").blockingFirst().getData().getPhote();
        // The rejection reason lists the rejected fields, here the name and the work photo. The
        // decision logs the reviewer in, so the doctor logs in again afterwards.
        decide(me, "name,phote");
        login("13700000202");
        StartCertificationActivity form = start(StartCertificationActivity.class);
        await(() -> "孙医声".equals(text(form, R.id.name)));
        int[] tips = {R.id.name_tip, R.id.sex_tip, R.id.hospital_tip, R.id.dept_tip, R.id.title_tip, R.id.phote_tip};
        StringBuilder shown = new StringBuilder();
        // Each tip becomes 1 when visible and 0 otherwise, in the order of tips. So 100001 means
        // only the name tip and the photo tip show, matching the rejected name,phote.
        for (int tip : tips) shown.append(form.findViewById(tip).getVisibility() == View.VISIBLE ? 1 : 0);
        assertEquals("100001", shown.toString());
        // The unrejected fields keep the values seeded by submitted: sex 1 shows 男, hospitalId 17
        // the first central hospital, deptId 1702 neurosurgery and title 1 主任医师.
        assertEquals("男 北京市第一中心医院 神经外科 主任医师", text(form, R.id.text_sex) + " " + text(form, R.id.hospital) + " "
                + text(form, R.id.department) + " " + text(form, R.id.job_title));

        ((TextView) form.findViewById(R.id.name)).setText("孙医生");
        click(form, R.id.complete);
        awaitToast("信息提交成功，请等待认证。");
        UserLoginData after = api().getDoctorInfo("1").blockingFirst().getData();
        assertEquals("0 孙医生 北京市第一中心医院", after.getState() + " " + after.getName() + " " + after.getHospitalName());
        // Only the name is edited and no photo is picked, yet the stored photo afterwards has a
        // different aiaddts_doctor_photo_ name than before.
        assertTrue(after.getPhote().contains("aiaddts_doctor_photo_") && !after.getPhote().equals(oldPhoto));
        // Sending again clears the reject message to an empty string.
        assertEquals("", api().getAuthInfoWithAuditResults().blockingFirst().getData().getRejectMsg());
    }

    @Test
    public void hospitalFinderPagesSwitchesCityRelocatesAndSearches() throws Exception {
        login("13700000203");
        StartCertificationActivity form = start(StartCertificationActivity.class);
        ChooseHospitalActivity chooser = chooser(form, "北京市");
        RecyclerView hospitals = chooser.findViewById(R.id.hospital_list);
        com.scwang.smartrefresh.layout.SmartRefreshLayout refresh = chooser.findViewById(R.id.refresh_layout);
        await(() -> hospitals.getAdapter().getItemCount() == 15);
        assertEquals("北京市", text(chooser, R.id.current_city));
        refresh.autoLoadMore();
        // 15 rows plus the second page's 3 gives 18. A further autoLoadMore does not enter the
        // loading state, so the list is treated as complete.
        await(() -> hospitals.getAdapter().getItemCount() == 18 && !refresh.isLoading());
        refresh.autoLoadMore();
        assertFalse(refresh.isLoading());

        click(chooser, R.id.current_city);
        RecyclerView cities = chooser.findViewById(R.id.city_list);
        // The city panel lists 9 rows. Tapping row 6 leaves the panel open; row 7 is 上海市, which
        // closes it and reloads the list with Shanghai's 4 hospitals.
        assertEquals(9, cities.getAdapter().getItemCount());
        tap(cities, 6);
        assertTrue(chooser.findViewById(R.id.city_layout).isShown());
        tap(cities, 7);
        assertEquals("上海市", text(chooser, R.id.current_city));
        assertFalse(chooser.findViewById(R.id.city_layout).isShown());
        await(() -> hospitals.getAdapter().getItemCount() == 4);

        click(chooser, R.id.current_city);
        click(chooser, R.id.location_layout);
        // Tapping relocate shows 定位中 until a fix arrives. The next fix geocodes to Hangzhou, whose
        // list holds 3 hospitals.
        assertEquals("定位中", text(chooser, R.id.current_city));
        CityGeocoder.city = "杭州市";
        locate();
        await(() -> hospitals.getAdapter().getItemCount() == 3);
        assertEquals("杭州市", text(chooser, R.id.current_city));

        click(chooser, R.id.search_hospital);
        Intent searchIntent = nextStarted(chooser, SearchHospitalActivity.class);
        // The chooser passes its current city's code to the search screen as the code extra.
        assertEquals("330100", searchIntent.getStringExtra("code"));
        SearchHospitalActivity search = start(SearchHospitalActivity.class, searchIntent);
        RecyclerView found = search.findViewById(R.id.hospital_list);
        ((TextView) search.findViewById(R.id.search_edit)).setText("医院");
        // The search reruns as the text changes: 医院 finds 3 rows, 医院西 finds none, and 西溪 finds 1.
        await(() -> found.getAdapter().getItemCount() == 3);
        ((TextView) search.findViewById(R.id.search_edit)).append("西");
        await(() -> found.getAdapter().getItemCount() == 0);
        ((TextView) search.findViewById(R.id.search_edit)).setText("西溪");
        await(() -> found.getAdapter().getItemCount() == 1);
        tap(found, 0);
        // Robolectric does not route results between activities, so the search screen's result is
        // handed to the chooser, which then closes and fills in the form.
        shadowOf(chooser).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertTrue(chooser.isFinishing());
        assertEquals("杭州市西溪医院", text(form, R.id.hospital));
    }

    @Test
    public void certificationInfoShowsTheProfileItsPhotoAndLeadsToReCertification() throws Exception {
        submitted("13700000301", "李医生");
        HomeActivity home = start(HomeActivity.class);
        View mine = mine(home, "认证中");
        mine.findViewById(R.id.certification_information).performClick();
        CertificationInformationActivity info = start(CertificationInformationActivity.class, nextStarted(home, CertificationInformationActivity.class));
        // The mobile is masked in the middle: 13700000301 is shown as 137****0301. The other
        // fields are submitted's seeded values with the in-review status.
        assertEquals("李医生 男 137****0301 北京市第一中心医院 神经外科 主任医师 认证中", text(info, R.id.name) + " " + text(info, R.id.sex) + " "
                + text(info, R.id.mobile_phone_num) + " " + text(info, R.id.hospital) + " " + text(info, R.id.department) + " "
                + text(info, R.id.job_title) + " " + text(info, R.id.certificate_status));
        click(info, R.id.work_certificate_layout);
        PhotoViewActivity photo = start(PhotoViewActivity.class, nextStarted(info, PhotoViewActivity.class));
        // The work photo is loaded asynchronously from the server URL, so the test waits until the
        // image view holds a bitmap.
        await(() -> ((ImageView) photo.findViewById(R.id.img)).getDrawable() instanceof BitmapDrawable);
        click(info, R.id.right_text);
        nextStarted(info, StartCertificationActivity.class);
    }

    @Test
    public void reviewerApprovesOneDoctorAndRejectsAnotherWhoFindsAMessage() throws Exception {
        UserLoginData a = submitted("13700000401", "赵医生");
        UserLoginData b = submitted("13700000402", "钱医生");
        reviewer();
        CertifiedDoctorActivity approve = review(a);
        assertEquals("男 北京市第一中心医院 神经外科 主任医师", text(approve, R.id.sex) + " " + text(approve, R.id.hospital) + " "
                + text(approve, R.id.department) + " " + text(approve, R.id.job_title));
        // The dialog question shows which action the button takes. Approving toasts and closes the
        // review screen.
        confirm(approve, "确认通过认证申请吗？");
        awaitToast("认证已通过");
        assertTrue(approve.isFinishing());

        CertifiedDoctorActivity reject = review(b);
        RecyclerView reasons = reject.findViewById(R.id.doctor_info_list);
        // Tapping a reason row toggles it. One selected reason turns the button into 认证驳回, and
        // tapping the same row again turns it back to 认证通过.
        tap(reasons, 1);
        assertEquals("认证驳回", text(reject, R.id.complete));
        tap(reasons, 1);
        assertEquals("认证通过", text(reject, R.id.complete));
        // Rows 5 and 0 are selected before rejecting, and the reject message read back later is
        // phote,name.
        tap(reasons, 5);
        tap(reasons, 0);
        confirm(reject, "确认驳回认证申请吗？");
        awaitToast("已驳回认证");

        CertifiedDoctorActivity again = review(a);
        confirm(again, "确认通过认证申请吗？");
        // After the approval the doctor is no longer waiting, so the server refuses a second
        // decision and the screen stays open.
        awaitToast("该医生不在待认证状态");
        assertFalse(again.isFinishing());

        login("13700000401");
        // An approved doctor reads state 1, against 0 while waiting.
        assertEquals(1, api().getDoctorInfo("1").blockingFirst().getData().getState());
        login("13700000402");
        assertEquals("phote,name", api().getAuthInfoWithAuditResults().blockingFirst().getData().getRejectMsg());
        HomeActivity home = start(HomeActivity.class);
        View mine = mine(home, "已驳回");
        // The rejection produces one unread message, shown as the badge count.
        await(() -> "1".equals(text(mine, R.id.message_count)));
        mine.findViewById(R.id.message_layout).performClick();
        MessageActivity messages = start(MessageActivity.class, nextStarted(home, MessageActivity.class));
        RecyclerView list = messages.findViewById(R.id.message_list);
        // The message list fills through delayed main-thread work, which later() lets come due
        // before polling.
        later();
        await(() -> list.getAdapter().getItemCount() == 1);
        tap(list, 0);
        MessageDetailActivity detail = start(MessageDetailActivity.class, nextStarted(messages, MessageDetailActivity.class));
        await(() -> "认证未通过".equals(text(detail, R.id.message_title)));
        // The message ends with the rejected fields spelled out in the order of the reject
        // message.
        assertTrue(text(detail, R.id.content).endsWith("工作证件、姓名"));
        click(detail, R.id.re_certification);
        nextStarted(detail, StartCertificationActivity.class);
    }

    @Test
    public void certificationFormChecksEachFieldAndTheChooserNeedsLocation() throws Exception {
        login("13700000501");
        SharedPreferencesUtil.putString(context(), "token", "expired");
        StartCertificationActivity form = start(StartCertificationActivity.class);
        // Each pass clicks submit, expects the toast for the first field still missing, then fills
        // exactly that field, so the next pass meets the next check. The photo is never supplied,
        // so the last pass ends on the photo toast.
        String[] toasts = {"请填写姓名", "请选择性别", "请选择所在医院", "请选择所在科室", "请选择职称", "请上传工作证件"};
        for (int k = 0; k < toasts.length; k++) {
            click(form, R.id.complete);
            assertEquals(toasts[k], org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            if (k == 0) ((TextView) form.findViewById(R.id.name)).setText("周医生");
            if (k == 1) { click(form, R.id.text_sex); pick(0); }
            // Hospital, department and title are filled through the broadcasts the choosers send,
            // with the parcelables built from JSON or a constructor.
            if (k == 2) send("hospital_name_action", "hospital_info", new Gson().fromJson("{id:3,name:'北京市朝阳区人民医院'}", HospitalList.HospitalListBean.class));
            if (k == 3) send("department_name_action", "department_info", new Gson().fromJson("{id:301,deptName:'神经内科'}", Department.class));
            if (k == 4) send("job_title_name_action", "job_title_info", new JobTitle(4, "住院医师"));
        }

        click(form, R.id.hospital);
        ChooseHospitalActivity chooser = start(ChooseHospitalActivity.class, nextStarted(form, ChooseHospitalActivity.class));
        int request = shadowOf(chooser).getLastRequestedPermission().requestCode;
        String[] asked = shadowOf(chooser).getLastRequestedPermission().requestedPermissions;
        // Denying both requested location permissions makes the chooser show a dialog. Its
        // negative button closes the chooser.
        chooser.onRequestPermissionsResult(request, asked, new int[]{-1, -1});
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_negative).performClick();
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void aFailedPhotoUploadSendsNothing() throws Exception {
        login("13700000502");
        StartCertificationActivity form = start(StartCertificationActivity.class);
        await(() -> "无".equals(text(form, R.id.job_title)));
        ((TextView) form.findViewById(R.id.name)).setText("吴医生");
        click(form, R.id.text_sex);
        pick(0);
        send("hospital_name_action", "hospital_info", new Gson().fromJson("{id:3,name:'北京市朝阳区人民医院'}", HospitalList.HospitalListBean.class));
        send("department_name_action", "department_info", new Gson().fromJson("{id:301,deptName:'神经内科'}", Department.class));
        pickPhoto(form);
        // Port 1 on localhost is unreachable, so the photo upload fails.
        com.ralnolix.deepdoc.utils.OssUploadConfig.endpoint = "http://127.0.0.1:1/";
        click(form, R.id.complete);
        awaitToast("图片上传服务器失败");
        // The state stays 2, not the 0 a sent form yields, so nothing was sent after the failed
        // upload.
        assertEquals(2, api().getDoctorInfo("1").blockingFirst().getData().getState());
    }

    @Test
    public void aFailedInfoLoadStillLetsTheFormBeSentWithItsPlaces() throws Exception {
        login("13700000503");
        // The next authInfo request fails with HTTP status 200; the second run below fails it with
        // 500. The form must still submit in both cases.
        server.failNext("mobile/doctorAuth/v3/authInfo", 200);
        StartCertificationActivity form = start(StartCertificationActivity.class);
        ((TextView) form.findViewById(R.id.name)).setText("冯医生");
        click(form, R.id.text_sex);
        pick(0);
        send("hospital_name_action", "hospital_info", new Gson().fromJson("{id:3,name:'北京市朝阳区人民医院'}", HospitalList.HospitalListBean.class));
        send("department_name_action", "department_info", new Gson().fromJson("{id:301,deptName:'神经内科'}", Department.class));
        send("job_title_name_action", "job_title_info", new JobTitle(4, "住院医师"));
        pickPhoto(form);
        // the form takes a person a moment: by then the info request has been answered
        long filled = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > filled);
        click(form, R.id.complete);
        awaitToast("信息提交成功，请等待认证。");

        login("13700000503");
        server.failNext("mobile/doctorAuth/v3/authInfo", 500);
        // Clearing toasts means awaitToast below can match only a toast from this second sending,
        // not the first one's identical text.
        org.robolectric.shadows.ShadowToast.reset();
        StartCertificationActivity again = start(StartCertificationActivity.class);
        await(() -> "冯医生".equals(text(again, R.id.name)));
        click(again, R.id.complete);
        awaitToast("信息提交成功，请等待认证。");
        UserLoginData after = api().getDoctorInfo("1").blockingFirst().getData();
        // pick(0) stored sex 1, and JobTitle 4 stored title 4, alongside the hospital and
        // department sent by broadcast.
        assertEquals("0 冯医生 1 北京市朝阳区人民医院 神经内科 4", after.getState() + " " + after.getName() + " " + after.getSex() + " "
                + after.getHospitalName() + " " + after.getDeptName() + " " + after.getTitle());
    }

    @Test
    public void hospitalChooserPagesOnAfterAFailedPageAndKeepsItsRowsWhenANewCityFails() throws Exception {
        login("13700000204");
        StartCertificationActivity form = start(StartCertificationActivity.class);
        ChooseHospitalActivity chooser = chooser(form, "北京市");
        RecyclerView hospitals = chooser.findViewById(R.id.hospital_list);
        com.scwang.smartrefresh.layout.SmartRefreshLayout refresh = chooser.findViewById(R.id.refresh_layout);
        await(() -> hospitals.getAdapter().getItemCount() == 15);
        server.failNext(HOSPITALS, 500);
        refresh.autoLoadMore();
        // The failed page ends loading without adding rows, and the retry then brings the 3 rows
        // of the second page, for 18 in all.
        await(() -> !refresh.isLoading());
        refresh.autoLoadMore();
        await(() -> hospitals.getAdapter().getItemCount() == 18 && !refresh.isLoading());

        click(chooser, R.id.current_city);
        // The switch to Shanghai fails with a 服务器繁忙 toast, and the Beijing rows stay. Row 16 then
        // lies on the second Beijing page.
        server.failNext(HOSPITALS, 200);
        tap(chooser.findViewById(R.id.city_list), 7);
        awaitToast("服务器繁忙");
        tap(hospitals, 16);
        assertTrue(chooser.isFinishing());
        await(() -> "北京市第一中心医院".equals(text(form, R.id.hospital)));
    }

    @Test
    public void chooserLocatesOnceAllowedInTheSettingsAndPagesAgainAfterRelocating() throws Exception {
        login("13700000206");
        StartCertificationActivity form = start(StartCertificationActivity.class);
        click(form, R.id.hospital);
        ChooseHospitalActivity chooser = start(ChooseHospitalActivity.class, nextStarted(form, ChooseHospitalActivity.class));
        int request = shadowOf(chooser).getLastRequestedPermission().requestCode;
        chooser.onRequestPermissionsResult(request, shadowOf(chooser).getLastRequestedPermission().requestedPermissions, new int[]{-1, -1});
        idle();
        // After a denial, the positive button of the dialog opens this app's system settings page.
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(chooser).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        shadowOf(context().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(chooser, R.id.location_layout);
        CityGeocoder.city = "上海市";
        locate();
        RecyclerView hospitals = chooser.findViewById(R.id.hospital_list);
        await(() -> hospitals.getAdapter().getItemCount() == 4);
        assertEquals("上海市", text(chooser, R.id.current_city));
        click(chooser, R.id.location_layout);
        CityGeocoder.city = "北京市";
        locate();
        // Relocating back to Beijing reloads the first 15 rows, and the load-more reaching 18
        // shows that paging started again from page 1.
        await(() -> hospitals.getAdapter().getItemCount() == 15);
        com.scwang.smartrefresh.layout.SmartRefreshLayout refresh = chooser.findViewById(R.id.refresh_layout);
        refresh.autoLoadMore();
        await(() -> hospitals.getAdapter().getItemCount() == 18);
    }

    @Test
    public void hospitalSearchPagesOnAfterAFailedPageAndForANewQuery() {
        // No login is needed here: the search screen is opened directly with a city code.
        SearchHospitalActivity search = start(SearchHospitalActivity.class,
                new Intent(context(), SearchHospitalActivity.class).putExtra("code", "110100"));
        RecyclerView found = search.findViewById(R.id.hospital_list);
        com.scwang.smartrefresh.layout.SmartRefreshLayout refresh = search.findViewById(R.id.refresh_layout);
        TextView edit = search.findViewById(R.id.search_edit);
        edit.setText("医院");
        await(() -> found.getAdapter().getItemCount() == 15);
        server.failNext(HOSPITALS, 500);
        refresh.autoLoadMore();
        await(() -> !refresh.isLoading());
        refresh.autoLoadMore();
        await(() -> found.getAdapter().getItemCount() == 18 && !refresh.isLoading());
        edit.setText("人民医院");
        // A new query starts again from the first page; 人民医院 fills 15 rows and one load-more adds
        // the 16th.
        await(() -> found.getAdapter().getItemCount() == 15);
        refresh.autoLoadMore();
        await(() -> found.getAdapter().getItemCount() == 16);
    }

    @Test
    public void aReviewWhoseDoctorFailsToLoadShowsTheAnswerAndSendsNothing() throws Exception {
        UserLoginData doctor = submitted("13700000403", "冯医生");
        reviewer();
        // The review screen's request for this doctor's data fails with status 200. The screen
        // toasts, and its button then neither sends a decision nor closes the screen.
        server.failNext("mobile/doctorAuth/v3/authInfo/code/" + doctor.getUserCode(), 200);
        CertifiedDoctorActivity screen = start(CertifiedDoctorActivity.class,
                new Intent(context(), CertifiedDoctorActivity.class).putExtra("userCode", doctor.getUserCode()));
        awaitToast("服务器繁忙");
        click(screen, R.id.complete);
        assertFalse(screen.isFinishing());
    }

    // ---- helpers ----

    private static final String HOSPITALS = "mobile/hospital/v3/hospitalList/code/name";

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the delayed work of the main thread (an automatic refresh) come due. */
    static void later() {
        // idleFor advances the main looper's clock by 1 s, so messages posted with a delay up to
        // then run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private static void broadcast(String action) {
        LocalBroadcastManager.getInstance(context()).sendBroadcast(new Intent(action));
        idle();
    }

    private static void send(String action, String key, android.os.Parcelable value) {
        // The action, extra key and parcelable type must match what the form's receivers expect,
        // just as the choosers send them.
        LocalBroadcastManager.getInstance(context()).sendBroadcast(new Intent(action).putExtra(key, value));
        idle();
    }

    /** Opens the Mine tab of the home screen and waits for the certification label. */
    private static View mine(HomeActivity home, String state) {
        click(home, R.id.mine_layout);
        // MineFragment is looked up among the fragments the home screen has added. The label is
        // then polled because it is set when the profile reply arrives.
        View view = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MineFragment).findFirst().get().getView();
        await(() -> state.equals(text(view, R.id.certification_info)));
        return view;
    }

    /** Logs the seeded reviewer in by password, stored as the login screen does. */
    static void reviewer() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", StubServer.REVIEWER_MOBILE);
        // The password is hashed with MD5Utils before it is sent. The resulting login then
        // replaces whatever account was stored.
        params.put("password", MD5Utils.toMD5("123456"));
        params.put("devise", "");
        params.put("deviseType", "1");
        com.ralnolix.deepdoc.utils.UserDataUtils.setUserDataToSp(context(), api().loginByPassword(params).blockingFirst().getData(), true);
    }

    /** A new doctor who has sent a first certification (state 0) with a stored work photo. */
    static UserLoginData submitted(String mobile, String name) throws Exception {
        // Fixed seed values: sex 1, hospitalId 17, deptId 1702 and title 1. The screen tests
        // expect exactly the names these IDs produce.
        UserLoginData me = login(mobile);
        HashMap<String, String> info = new HashMap<>();
        info.put("userCode", String.valueOf(me.getUserCode()));
        info.put("name", name);
        info.put("mobile", mobile);
        info.put("sex", "1");
        info.put("hospitalId", "17");
        info.put("deptId", "1702");
        info.put("title", "1");
        api().modifyDoctorInfo(info).blockingFirst();
        // The picture bytes are PUT straight to the server's storage path, and uploadWorkPhoto
        // then records that file name for the doctor.
        HttpURLConnection put = (HttpURLConnection) new URL(server.url() + "deepdoc/aiaddts/work" + mobile + ".jpg").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(Files.readAllBytes(picture().toPath()));
        }
        assertEquals(200, put.getResponseCode());
        api().uploadWorkPhoto("work" + mobile + ".jpg").blockingFirst();
        return me;
    }

    /** The reviewer decides on a doctor through the API (reason "" approves). */
    private static void decide(UserLoginData doctor, String reason) {
        // The reviewer's login replaces the stored one, so the caller must log the doctor in again
        // before acting as the doctor.
        reviewer();
        HashMap<String, String> auth = new HashMap<>();
        auth.put("userCode", String.valueOf(doctor.getUserCode()));
        auth.put("reason", reason);
        api().auth(auth).blockingFirst();
    }

    /** Opens a doctor's review screen as the waiting list does, once the doctor's data shows. */
    private static CertifiedDoctorActivity review(UserLoginData doctor) {
        Intent intent = new Intent(context(), CertifiedDoctorActivity.class).putExtra("userCode", doctor.getUserCode());
        CertifiedDoctorActivity screen = start(CertifiedDoctorActivity.class, intent);
        // The doctor's data loads asynchronously, so the screen is returned only once the name
        // field is no longer empty.
        await(() -> text(screen, R.id.name).length() > 0);
        return screen;
    }

    private static void confirm(Activity screen, String question) {
        click(screen, R.id.complete);
        // The dialog's decor view gives access to both its title and its positive button, and the
        // title is checked before confirming.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(question, text(dialog, R.id.widget_dialog_title));
        dialog.findViewById(R.id.widget_dialog_positive).performClick();
    }

    /** Picks a row in the latest picker dialog and confirms. */
    private static void pick(int row) {
        View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((ListView) decor.findViewWithTag("wheel0")).performItemClick(null, row, row);
        decor.findViewWithTag("submit").performClick();
        idle();
    }

    /** Opens the hospital chooser from the form with location allowed, and the device finds itself in city. */
    private static ChooseHospitalActivity chooser(Activity form, String city) {
        // Permissions are granted and GPS is enabled before the chooser opens, so it can start
        // locating at once. The fix is delivered only after the city is set.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        shadowOf(context().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(form, R.id.hospital);
        ChooseHospitalActivity chooser = start(ChooseHospitalActivity.class, nextStarted(form, ChooseHospitalActivity.class));
        CityGeocoder.city = city;
        locate();
        return chooser;
    }

    private static void locate() {
        // The coordinates do not matter, because CityGeocoder ignores them and answers with
        // CityGeocoder.city. The fix is time-stamped with the current time.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.3);
        here.setLongitude(120.2);
        here.setTime(System.currentTimeMillis());
        shadowOf(context().getSystemService(LocationManager.class)).simulateLocation(here);
        idle();
    }

    /** Taps 科室 (again, as a person would) until the list holds the new hospital's departments. */
    private static Intent departments(Activity form, int count) {
        // The one-element array lets the lambda hand the intent out. Each poll clicks again
        // because the department list in the intent can still belong to the previous hospital.
        Intent[] next = new Intent[1];
        await(() -> {
            click(form, R.id.department);
            next[0] = nextStarted(form, DepartmentListActivity.class);
            return next[0].getParcelableArrayListExtra("departmentList").size() == count;
        });
        return next[0];
    }

    static View tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Measuring and laying out at a fixed 1080×1920 size makes the RecyclerView bind the
        // scrolled-to row, so its view holder exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (list.getAdapter().getItemViewType(position) == BaseQuickAdapter.EMPTY_VIEW ? ((ViewGroup) row).getChildAt(0) : row).performClick();
        idle();
        return row;
    }

    private static File picture() throws Exception {
        // A solid 800×600 JPEG at quality 90. The nanoTime in the file name keeps each call's file
        // separate.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(40, 120, 200));
        File file = new File(context().getCacheDir(), "work" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Taps the photo box with the permissions granted and returns a picture from the picker. */
    private static void pickPhoto(Activity activity) throws Exception {
        File file = picture();
        // The storage and camera permissions are granted so that tapping the photo box opens the
        // picker, whose start is then answered by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        click(activity, R.id.upload);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        // The compressed path is set to the same file and marked compressed, so whichever path the
        // form reads, it finds the picture.
        media.setCompressPath(file.getPath());
        media.setCompressed(true);
        List<LocalMedia> picked = new ArrayList<>(Collections.singletonList(media));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        idle();
    }
}
