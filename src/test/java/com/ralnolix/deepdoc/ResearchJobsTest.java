/*
 * Drives the research-patient, course, check-form, result, treatment-history and search-history
 * screens under Robolectric. Patients, courses and records are prepared through API calls, and the
 * screens are then worked through taps, typed text, picker dialogs and synthetic swipes. Every
 * screen goes through open, which records its activity controller so the after-test hook can tear
 * the screens down newest first. Most screens load asynchronously, so each step waits for
 * something visible before the next one. Rows are found by the text they show and then walked up
 * to their list child, and picker dialogs are worked through their tagged wheel and submit views.
 */
package com.ralnolix.deepdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnolix.base.bean.AddPatient;
import com.ralnolix.base.bean.DiseaseVOListBean;
import com.ralnolix.base.bean.RdCheckItemListBean;
import com.ralnolix.base.bean.RdCheckTypeListBean;
import com.ralnolix.base.bean.RdCommitTreatmentInfo;
import com.ralnolix.base.bean.RdParamListBean;
import com.ralnolix.base.bean.UserLoginData;
import com.ralnolix.common.util.SharedPreferencesUtil;
import com.ralnolix.deepdoc.activity.AddPatientActivity;
import com.ralnolix.deepdoc.activity.ChooseActivity;
import com.ralnolix.deepdoc.activity.ChoosePatientActivity;
import com.ralnolix.deepdoc.activity.HomeActivity;
import com.ralnolix.deepdoc.activity.MedicalInformationActivity;
import com.ralnolix.deepdoc.activity.MedicalRecordsActivity;
import com.ralnolix.deepdoc.activity.SearchPatientActivity;
import com.ralnolix.deepdoc.activity.StartCertificationActivity;
import com.ralnolix.deepdoc.activity.TreatmentHistoryActivity;
import com.ralnolix.deepdoc.activity.TreatmentResultActivity;
import com.ralnolix.deepdoc.adapter.SearchHistoryAdapter;
import com.ralnolix.stubserver.StubServer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.time.Period;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Research patients and courses, the treatment histories and the search history. */
public class ResearchJobsTest extends AppTest {

    /**
     * Controllers of the screens this test started, in opening order; closeLast takes from the
     * end, so teardown runs newest first.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        // Destroying unregisters the screens' local receivers, which would otherwise outlive the test.
        while (!opened.isEmpty()) closeLast();
    }

    @Test
    public void researchDiseaseAsksForCertificationThenListsPagesAndSearchesPatients() throws Exception {
        // The mobile is kept in a variable because the same account is logged in and then
        // certified.
        String mobile = "13710000029";
        login(mobile);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = open(HomeActivity.class, new Intent(context(), HomeActivity.class));
        RecyclerView research = home.findViewById(R.id.research_recycler_view);
        await(() -> text(research, "脑膜炎") != null);
        itemOf(text(research, "脑膜炎")).performClick();
        // An uncertified doctor who taps a research disease gets the certification dialog instead
        // of the patient list.
        assertNotNull(text(dialog(), "科研版诊疗服务需要您认证医生身份，认证后为您提供更多服务。"));
        press("去认证");
        nextStarted(home, StartCertificationActivity.class);

        // After certification, tapping the same disease opens the patient list.
        certify(mobile);
        // The ID numbers differ only in their last four digits (1001 to 1015), so each of the
        // fifteen patients is distinct.
        for (int n = 1; n <= 15; n++) addPatient(1, "张三" + n, "11010119900307" + (1000 + n));
        // This sixteenth patient gets an ongoing course, so its row shows the 进行中 status while
        // rows of patients without a course hide it.
        courseFor(addPatient(1, "李四", "440301198501011236"));
        itemOf(text(research, "脑膜炎")).performClick();
        ChoosePatientActivity list = open(ChoosePatientActivity.class, nextStarted(home, ChoosePatientActivity.class));
        RecyclerView rows = list.findViewById(R.id.patient_list);
        SmartRefreshLayout refresh = list.findViewById(R.id.refresh_layout);
        // Sixteen patients with a page size of 15 give 15 rows until load-more.
        await(() -> rows.getAdapter().getItemCount() == 15);
        View li = itemOf(text(rows, "李四"));
        assertEquals("进行中", ((TextView) li.findViewById(R.id.status)).getText().toString());
        // The address text is built from the province and city codes that addPatient sends.
        assertEquals("广东省深圳市", ((TextView) li.findViewById(R.id.address)).getText().toString());
        assertEquals(View.GONE, itemOf(text(rows, "张三15")).findViewById(R.id.status).getVisibility());
        refresh.autoLoadMore();
        await(() -> rows.getAdapter().getItemCount() == 16);

        click(list, R.id.search_layout);
        Intent search = nextStarted(list, SearchPatientActivity.class);
        // The search screen is told it was opened from the patient chooser, which decides where
        // the search term goes.
        assertEquals(ChoosePatientActivity.CHOOSE_PATIENT, search.getIntExtra("fromType", -1));
        enter(open(SearchPatientActivity.class, search), "李四");
        // The search runs on the patient list: it narrows to the one match and shows the term in
        // its name field.
        await(() -> rows.getAdapter().getItemCount() == 1 && text(rows, "李四") != null);
        assertEquals("李四", ((TextView) list.findViewById(R.id.patient_name)).getText().toString());
        // Clearing the search restores the full first page.
        click(list, R.id.delete);
        await(() -> rows.getAdapter().getItemCount() == 15);
        refresh.autoRefresh();
        await(() -> rows.getAdapter().getItemCount() == 15 && !refresh.isRefreshing());
        // A pull-to-refresh after clearing keeps 15 rows, and the name field stays empty.
        assertEquals("", ((TextView) list.findViewById(R.id.patient_name)).getText().toString());
    }

    @Test
    public void addedPatientGetsAgeAndSexFromTheIdCardAndGoesOnToStartACourse() throws Exception {
        // certify also leaves the doctor logged in, so the screens below run as a certified
        // doctor.
        certify("13710000030");
        ChoosePatientActivity list = patients(1);
        RecyclerView rows = list.findViewById(R.id.patient_list);
        click(list, R.id.right_text);
        AddPatientActivity add = open(AddPatientActivity.class, nextStarted(list, AddPatientActivity.class));
        ((TextView) add.findViewById(R.id.name)).setText("王小明");
        ((TextView) add.findViewById(R.id.id_card)).setText("110101200501151234");
        ((TextView) add.findViewById(R.id.mobile)).setText("13911112222");
        // The third province row and its third city row are picked; the text shows the province
        // and city the picker resolved.
        address(add, 2, 2);
        assertEquals("广东省珠海市", ((TextView) add.findViewById(R.id.text_address)).getText().toString());
        click(add, R.id.complete);
        // The next screen starts only after the server answers the add, so this waits for a
        // started activity before reading it.
        await(() -> shadowOf(add).peekNextStartedActivity() != null);

        AddPatient patient = nextStarted(add, ChooseActivity.class).getParcelableExtra("patientInfo");
        assertEquals("王小明", patient.getName());
        // The expected age is worked out from the birth date that goes with this ID number, as
        // whole years up to today, so the assertion holds on any day.
        assertEquals(Period.between(LocalDate.of(2005, 1, 15), LocalDate.now()).getYears(), patient.getAge());
        assertEquals("1", patient.getSex());
        // The add screen finishes once it has handed the patient to the choose screen.
        assertTrue(add.isFinishing());
        // The patient list, still open behind, picks up the new patient without being refreshed by
        // the test.
        await(() -> text(rows, "王小明") != null);
        assertEquals("广东省珠海市", ((TextView) itemOf(text(rows, "王小明")).findViewById(R.id.address)).getText().toString());
    }

    @Test
    public void addPatientNamesEachEmptyFieldAndShowsTheServersRefusal() throws Exception {
        certify("13710000031");
        Intent intent = new Intent(context(), AddPatientActivity.class).putExtra("diseaseVOListBean", disease(1));
        AddPatientActivity add = open(AddPatientActivity.class, intent);
        // Each pair is the toast expected for an empty field and the value then typed into it. The
        // ID "1234" gets past the empty check but is malformed.
        String[][] fields = {{"请输入姓名", "王小明"}, {"请输入身份证号", "1234"}, {"请输入手机号码", "13911112222"}};
        int[] ids = {R.id.name, R.id.id_card, R.id.mobile};
        // Every pass presses complete with one more field filled, so the checks run in order:
        // name, ID, mobile.
        for (int k = 0; k < ids.length; k++) {
            click(add, R.id.complete);
            awaitToast(fields[k][0]);
            ((TextView) add.findViewById(ids[k])).setText(fields[k][1]);
        }
        click(add, R.id.complete);
        // With the three text fields filled, the residence is the next thing required.
        awaitToast("请输入居住地");
        address(add, 0, 0);
        click(add, R.id.complete);
        // The ID format is checked only after every field is present.
        awaitToast("身份证号码格式不正确");
        // No screen was started, so none of the failed checks sent the patient on.
        assertNull(shadowOf(add).peekNextStartedActivity());
    }

    @Test
    public void startingACourseSendsItsDatesAndOnsetThenTheFirstVisitGivesAResult() throws Exception {
        certify("13710000032");
        addPatient(1, "周七", "440301198501011236");
        ChoosePatientActivity list = patients(1);
        RecyclerView rows = list.findViewById(R.id.patient_list);
        // Tapping the row's item area of a patient without a course leads to the choose screen.
        itemOf(text(rows, "周七")).findViewById(R.id.item).performClick();
        ChooseActivity choose = open(ChooseActivity.class, nextStarted(list, ChooseActivity.class));
        // The onset-way field shows only once the screen has loaded what it needs, so the pickers
        // are touched after that.
        await(() -> choose.findViewById(R.id.way_of_onset_layout).getVisibility() == View.VISIBLE);
        LocalDate onset = LocalDate.now().minusDays(3);
        click(choose, R.id.start_time);
        pickDate(onset);
        LocalDate visit = LocalDate.now().minusDays(1);
        click(choose, R.id.text_time);
        pickDate(visit);
        click(choose, R.id.text_way);
        // Row 1 of the onset-way wheel is 亚急性起病.
        pick(1);
        assertEquals(onset.toString(), ((TextView) choose.findViewById(R.id.start_time)).getText().toString());
        assertEquals("亚急性起病", ((TextView) choose.findViewById(R.id.text_way)).getText().toString());
        // The next screen starts only after the course is created on the server, hence the wait.
        click(choose, R.id.next);
        await(() -> shadowOf(choose).peekNextStartedActivity() != null);

        Intent form = nextStarted(choose, MedicalInformationActivity.class);
        RdCommitTreatmentInfo info = (RdCommitTreatmentInfo) form.getSerializableExtra("commitTreatmentInfo");
        assertEquals("周七", info.getName());
        assertEquals(onset.toString(), info.getOnsetDate());
        // The wheel's row index 1 is sent as onset style "2".
        assertEquals("2", info.getOnsetStyle());
        // The list behind now shows the patient with an ongoing course.
        await(() -> text(rows, "周七") != null && text(rows, "进行中") != null);
        View row = itemOf(text(rows, "周七"));
        // The row shows the days since onset: onset three days before today gives 3天.
        assertEquals("3天", ((TextView) row.findViewById(R.id.start_time_tv)).getText().toString());
        assertEquals("亚急性起病", ((TextView) row.findViewById(R.id.start_way_tv)).getText().toString());

        // Ticking the top fever option on this first visit gives a result screen of type 1, whose
        // headline counts one filled item, and the visit date chosen above.
        Intent result = submit(form(form), "≥38.5℃");
        assertEquals(1, result.getIntExtra("type", -1));
        assertResult(result, "脑膜炎：依据不足，建议完善检查（共填写 1 项，主要依据：症状体征）", "诊疗日期：" + visit);
    }

    @Test
    public void chooseScreenAsksForEachMissingAttribute() throws Exception {
        certify("13710000033");
        AddPatient patient = new AddPatient();
        // Only the id is set on the patient passed in, and the screen is started directly with the
        // disease and the patient.
        patient.setId(addPatient(1, "周七", "440301198501011236"));
        Intent intent = new Intent(context(), ChooseActivity.class).putExtra("diseaseVOListBean", disease(1))
                .putExtra("patientInfo", patient);
        ChooseActivity choose = open(ChooseActivity.class, intent);
        await(() -> choose.findViewById(R.id.way_of_onset_layout).getVisibility() == View.VISIBLE);
        // Picking the visit date before any onset date is refused with the onset-date toast.
        click(choose, R.id.text_time);
        awaitToast("请选择发病日期");
        // Next checks the onset date first, then the visit date, then the onset way, each only
        // once the one before is set.
        click(choose, R.id.next);
        awaitToast("请选择发病日期");
        click(choose, R.id.start_time);
        pickDate(LocalDate.now());
        click(choose, R.id.next);
        awaitToast("请选择就诊日期");
        click(choose, R.id.text_time);
        pickDate(LocalDate.now());
        click(choose, R.id.next);
        awaitToast("请选择起病方式");
        // None of the failed checks started the form screen.
        assertNull(shadowOf(choose).peekNextStartedActivity());
    }

    @Test
    public void nextVisitFillsTheFormFromTheLastVisitOrFromTheCoursesDraft() throws Exception {
        certify("13710000034");
        // The patient already has a course, so tapping its row skips the choose screen and opens
        // the form for that course.
        int course = courseFor(addPatient(1, "吴八", "440301198501011236"));
        ChoosePatientActivity list = patients(1);
        View item = itemOf(text(list.findViewById(R.id.patient_list), "吴八")).findViewById(R.id.item);
        item.performClick();
        Intent visit = nextStarted(list, MedicalInformationActivity.class);
        assertEquals(course, visit.getIntExtra("longTreatmentId", -1));
        // The flag asks the form to fill itself from the course's last visit.
        assertTrue(visit.getBooleanExtra("getLastTreatmentInfo", false));
        // With no visit saved yet, the form starts blank.
        MedicalInformationActivity blank = form(visit);
        assertFalse(ticked(blank, "≥38.5℃"));
        submit(blank, "≥38.5℃");

        item.performClick();
        // The second opening is filled from the visit submitted just before.
        MedicalInformationActivity last = form(nextStarted(list, MedicalInformationActivity.class));
        assertTrue(ticked(last, "≥38.5℃"));
        // Ticking the lower fever range clears the higher one, as the third opening shows.
        tick(last, "37.3~38.5℃");
        // Leaving the form saves the course's draft.
        ActivityController<?> leaving = opened.remove(opened.size() - 1);
        // The controller is taken off the list by hand, so that closeScreens does not pause and
        // destroy this screen a second time.
        leaving.pause();
        // The draft is a file in the app's files directory named after the course id; the test
        // waits for it to appear before going on.
        File draft = new File(context().getFilesDir(), "deepdoc/Research-" + course + ".txt");
        await(draft::exists);
        leaving.stop().destroy();
        // The saved draft also sets a shared-preferences flag.
        assertTrue(SharedPreferencesUtil.getBoolean(context(), "hasMedicalInfoCache", false));

        item.performClick();
        // The third opening shows the draft's ticks, not the last submitted visit's.
        MedicalInformationActivity resumed = form(nextStarted(list, MedicalInformationActivity.class));
        assertTrue(ticked(resumed, "37.3~38.5℃"));
        assertFalse(ticked(resumed, "≥38.5℃"));
    }

    @Test
    public void endingACourseAfterConfirmMarksThePatientDone() throws Exception {
        certify("13710000035");
        ChoosePatientActivity list = patients(1);
        RecyclerView rows = list.findViewById(R.id.patient_list);
        // A touch that starts and ends at the button's centre is a tap, and it reaches the end
        // button the swipe revealed.
        touch(swipedOpenInAReusedRow(list).findViewById(R.id.end), 0.5f, 0.5f);
        assertNotNull(text(dialog(), "确定要结束本次疗程？"));
        press("确定");
        awaitToast("疗程已结束");
        // The ended course's status reads 已完成.
        await(() -> "已完成".contentEquals(((TextView) itemOf(text(rows, "郑九")).findViewById(R.id.status)).getText()));
    }

    @Test
    public void deletingACourseAfterConfirmLeavesThePatientNotStarted() throws Exception {
        certify("13710000036");
        ChoosePatientActivity list = patients(1);
        RecyclerView rows = list.findViewById(R.id.patient_list);
        View row = swipedOpenInAReusedRow(list);
        touch(row.findViewById(R.id.delete), 0.5f, 0.5f);
        assertNotNull(text(dialog(), "确定要删除本次疗程？"));
        // Cancel closes the dialog and leaves the course running.
        press("取消");
        assertEquals("进行中", ((TextView) row.findViewById(R.id.status)).getText().toString());
        touch(row.findViewById(R.id.delete), 0.5f, 0.5f);
        press("确定");
        awaitToast("疗程已删除");
        // Once the course is deleted, the patient has none, so the status view is hidden again.
        await(() -> itemOf(text(rows, "郑九")).findViewById(R.id.status).getVisibility() == View.GONE);
    }

    @Test
    public void endingOrDeletingAGoneCourseShowsTheServersMessageAndKeepsTheRow() throws Exception {
        certify("13710000037");
        int course = courseFor(addPatient(1, "郑九", "440301198501011236"));
        ChoosePatientActivity list = patients(1);
        View row = itemOf(text(list.findViewById(R.id.patient_list), "郑九"));
        // The course is deleted on the server behind the open list, so the row still shows it as
        // ongoing.
        api().deleteTreatment(course).blockingFirst();
        // The end and delete buttons are clicked directly, without a swipe, and each gets the
        // server's course-missing message while the row keeps its status.
        for (int id : new int[]{R.id.end, R.id.delete}) {
            // Toasts are cleared each round so the second awaitToast cannot match the first.
            ShadowToast.reset();
            row.findViewById(id).performClick();
            press("确定");
            awaitToast("疗程不存在");
            assertEquals("进行中", ((TextView) row.findViewById(R.id.status)).getText().toString());
        }
    }

    @Test
    public void aFailedNextPageOfPatientsLoadsOnRetryAndANewSearchPagesAgain() throws Exception {
        certify("13710000038");
        // Sixteen patients named 张三1 to 张三16 fill one page of 15 with one row left for page two.
        for (int n = 1; n <= 16; n++) addPatient(1, "张三" + n, "11010119900307" + (1000 + n));
        ChoosePatientActivity list = patients(1);
        RecyclerView rows = list.findViewById(R.id.patient_list);
        SmartRefreshLayout refresh = list.findViewById(R.id.refresh_layout);
        // Only the next request to the patient page fails, with status 500, which the screen
        // reports as a network failure.
        server.failNext("mobile/patient/v3/patients/1", 500);
        refresh.autoLoadMore();
        awaitToast("网络连接失败，请检查网络后重试");
        // The retry still asks for page two and brings the count to 16.
        refresh.autoLoadMore();
        await(() -> rows.getAdapter().getItemCount() == 16 && !refresh.isLoading());
        click(list, R.id.search_layout);
        // The term matches all sixteen names, and the new search starts again from page one: 15
        // rows, then 16 after load-more.
        enter(open(SearchPatientActivity.class, nextStarted(list, SearchPatientActivity.class)), "张三");
        await(() -> rows.getAdapter().getItemCount() == 15);
        refresh.autoLoadMore();
        await(() -> rows.getAdapter().getItemCount() == 16);
    }

    @Test
    public void searchHistoryAddsTermsRemovesOneClearsAllAndIsKeptBetweenVisits() {
        // Collects the patient_name of every local broadcast the search screen sends, in order.
        List<String> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                sent.add(i.getStringExtra("patient_name"));
            }
        }, new IntentFilter("com.ralnolix.deepdoc.searchPatient"));
        // fromType 3 makes the search screen broadcast the term; the same intent is reused for
        // every visit.
        Intent intent = new Intent(context(), SearchPatientActivity.class).putExtra("fromType", 3);
        SearchPatientActivity search = open(SearchPatientActivity.class, intent);
        enter(search, "张三");
        // Entering a term finishes the search screen.
        assertTrue(search.isFinishing());
        closeScreens();
        enter(open(SearchPatientActivity.class, intent), "李四");
        closeScreens();
        // The history is stored as a JSON array, newest first.
        assertEquals("[\"李四\",\"张三\"]", SharedPreferencesUtil.getString(context(), "search_history", ""));

        search = open(SearchPatientActivity.class, intent);
        assertEquals(Arrays.asList("李四", "张三"), history(search));
        RecyclerView rows = search.findViewById(R.id.search_history_list);
        // Tapping the delete icon of one entry removes only that entry.
        itemOf(text(rows, "张三")).findViewById(R.id.search_history_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("李四"), history(search));
        // Tapping a history entry sends its term again.
        itemOf(text(rows, "李四")).performClick();
        closeScreens();
        search = open(SearchPatientActivity.class, intent);
        enter(search, "李四");
        // Entering a term already in the history leaves a single entry for it.
        assertEquals(Arrays.asList("李四"), history(search));
        // Four broadcasts: two typed terms, one tapped entry, and one typed repeat.
        assertEquals(Arrays.asList("张三", "李四", "李四", "李四"), sent);
        closeScreens();

        search = open(SearchPatientActivity.class, intent);
        // Clearing all empties the list at once, and the stored value becomes an empty JSON array.
        click(search, R.id.delete_all_history);
        assertEquals(0, history(search).size());
        closeScreens();
        assertEquals("[]", SharedPreferencesUtil.getString(context(), "search_history", ""));
    }

    @Test
    public void clinicalRecordsPageAndFilterByDiseaseDateAndName() throws Exception {
        UserLoginData me = login("13710000040");
        // Fifteen records of disease 18 and one of disease 17 make sixteen, one more than a page.
        for (int n = 1; n <= 15; n++) guestRecord(me, "18", "王五" + n, new ArrayList<>());
        guestRecord(me, "17", "赵六", new ArrayList<>());
        TreatmentHistoryActivity history = history(TreatmentHistoryActivity.CLINICAL_HISTORY);
        RecyclerView rows = history.findViewById(R.id.patient_list);
        await(() -> rows.getAdapter().getItemCount() == 15);
        View zhao = itemOf(text(rows, "赵六"));
        // The info line joins the sex and the age sent in guestRecord, with two spaces between.
        assertEquals("男  45岁", ((TextView) zhao.findViewById(R.id.history_info)).getText().toString());
        assertEquals("眩晕", ((TextView) zhao.findViewById(R.id.history_disease)).getText().toString());
        ((SmartRefreshLayout) history.findViewById(R.id.refresh_layout)).autoLoadMore();
        await(() -> rows.getAdapter().getItemCount() == 16);

        click(history, R.id.filter);
        assertEquals(View.VISIBLE, history.findViewById(R.id.filter_layout).getVisibility());
        click(history, R.id.disease_species);
        // Row 2 of the disease filter leaves only the disease-17 record; row 0 brings back every
        // disease.
        pick(2);
        await(() -> rows.getAdapter().getItemCount() == 1 && text(rows, "赵六") != null);
        click(history, R.id.disease_species);
        pick(0);
        await(() -> rows.getAdapter().getItemCount() == 15);
        click(history, R.id.end_date);
        // Every record is dated today, so an end date of yesterday matches none and the empty
        // layout shows.
        pickDate(LocalDate.now().minusDays(1));
        await(() -> history.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        click(history, R.id.end_date);
        pickDate(LocalDate.now());
        await(() -> rows.getVisibility() == View.VISIBLE);
        assertEquals(LocalDate.now().toString(), ((TextView) history.findViewById(R.id.end_date)).getText().toString());

        // fromType 1 is what the clinical history passes to the search screen.
        search(history, 1, "赵六");
        await(() -> rows.getAdapter().getItemCount() == 1 && text(rows, "赵六") != null);
        assertEquals(View.VISIBLE, history.findViewById(R.id.delete_edit).getVisibility());
        // Clearing the search brings back the first page of 15.
        click(history, R.id.delete_edit);
        await(() -> rows.getAdapter().getItemCount() == 15);
    }

    @Test
    public void aFailedNextPageOfRecordsLoadsOnRetry() throws Exception {
        UserLoginData me = login("13710000044");
        for (int n = 1; n <= 16; n++) guestRecord(me, "18", "王五" + n, new ArrayList<>());
        TreatmentHistoryActivity history = history(TreatmentHistoryActivity.CLINICAL_HISTORY);
        RecyclerView rows = history.findViewById(R.id.patient_list);
        SmartRefreshLayout refresh = history.findViewById(R.id.refresh_layout);
        await(() -> rows.getAdapter().getItemCount() == 15);
        // Only the next records-list request fails, and the screen reports it as a network
        // failure.
        server.failNext("mobile/record/v4/list", 500);
        refresh.autoLoadMore();
        awaitToast("网络连接失败，请检查网络后重试");
        // Loading must stop before the retry, or the second load-more would be ignored.
        await(() -> !refresh.isLoading());
        refresh.autoLoadMore();
        await(() -> rows.getAdapter().getItemCount() == 16);
    }

    @Test
    public void clinicalRecordReopensReadOnlyAndShowsItsResult() throws Exception {
        UserLoginData me = login("13710000041");
        // The record already has the top fever option ticked, so the reopened form shows it.
        guestRecord(me, "18", "王五", fever());
        TreatmentHistoryActivity history = history(TreatmentHistoryActivity.CLINICAL_HISTORY);
        RecyclerView rows = history.findViewById(R.id.patient_list);
        await(() -> text(rows, "王五") != null);
        itemOf(text(rows, "王五")).performClick();
        Intent record = nextStarted(history, MedicalInformationActivity.class);
        MedicalInformationActivity form = form(record);
        // A saved record opens read-only: the complete button reads 查看结果.
        assertEquals("查看结果", ((TextView) form.findViewById(R.id.complete)).getText().toString());
        assertTrue(ticked(form, "≥38.5℃"));
        tick(form, "体温<37.3℃");
        // Ticking is ignored on a read-only form.
        assertFalse(ticked(form, "体温<37.3℃"));
        click(form, R.id.complete);
        Intent result = nextStarted(form, TreatmentResultActivity.class);
        // A clinical record gives a result screen of type 0.
        assertEquals(0, result.getIntExtra("type", -1));
        // The result is looked up by the id in the record's patientId extra.
        assertEquals(record.getIntExtra("patientId", -2), result.getIntExtra("medicalOrderId", -1));
        assertResult(result, "脑膜炎：依据不足，建议完善检查（共填写 1 项，主要依据：症状体征）");
    }

    @Test
    public void researchHistoryListsTreatedPatientsByDiseaseAndName() throws Exception {
        login("13710000042");
        courseFor(addPatient(1, "钱一", "110101199003071001"));
        courseFor(addPatient(9, "孙二", "440301198501011236"));
        // This third patient has no course, so the research history lists only the first two.
        addPatient(1, "李三", "440301198501011252");
        TreatmentHistoryActivity history = history(TreatmentHistoryActivity.RESEARCH_HISTORY);
        RecyclerView rows = history.findViewById(R.id.patient_list);
        await(() -> rows.getAdapter().getItemCount() == 2);
        // The research history hides the time filter.
        assertEquals(View.GONE, history.findViewById(R.id.time_filter_layout).getVisibility());
        View sun = itemOf(text(rows, "孙二"));
        assertEquals("眩晕", ((TextView) sun.findViewById(R.id.history_disease)).getText().toString());
        // The age is computed from the birth date that goes with this ID number, as whole years up
        // to today.
        assertEquals("男  " + Period.between(LocalDate.of(1985, 1, 1), LocalDate.now()).getYears() + "岁",
                ((TextView) sun.findViewById(R.id.history_info)).getText().toString());

        click(history, R.id.disease_species);
        // Row 2 of the disease filter leaves only the second patient.
        pick(2);
        await(() -> rows.getAdapter().getItemCount() == 1 && text(rows, "孙二") != null);
        click(history, R.id.disease_species);
        pick(0);
        await(() -> rows.getAdapter().getItemCount() == 2);
        // fromType 2 is what the research history passes to the search screen.
        search(history, 2, "钱一");
        await(() -> rows.getAdapter().getItemCount() == 1 && text(rows, "钱一") != null);
    }

    @Test
    public void researchPatientsRecordsShowCoursesAndVisitsAndAVisitOpensReadOnlyWithItsResult() throws Exception {
        login("13710000043");
        int patient = addPatient(1, "钱一", "110101199003071001");
        int first = courseFor(patient);
        // The visit is saved under the first course before that course is finished; the returned
        // order id is what the visit row later opens.
        int order = api().saveCheckInfo(first, fever()).blockingFirst().getData().getMedicalOrderId();
        api().finishTreatment(first).blockingFirst();
        // A second, ongoing course gives the patient two course groups.
        courseFor(patient);
        TreatmentHistoryActivity history = history(TreatmentHistoryActivity.RESEARCH_HISTORY);
        RecyclerView rows = history.findViewById(R.id.patient_list);
        await(() -> text(rows, "钱一") != null);
        itemOf(text(rows, "钱一")).performClick();
        Intent open = nextStarted(history, MedicalRecordsActivity.class);
        assertEquals(patient, open.getIntExtra("patientId", -1));
        // The history opens the records for the patient and the disease its course belongs to.
        assertEquals(1, open.getIntExtra("diseaseId", -1));

        MedicalRecordsActivity records = open(MedicalRecordsActivity.class, open);
        ExpandableListView list = records.findViewById(R.id.expandable_list);
        await(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        // The loop is drained so the group views are laid out before their texts are searched.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(text(list, "进行中"));
        assertNotNull(text(list, "已结束"));
        // Group 1 is the finished first course; its single visit is listed as the first visit with
        // the course's treatment date.
        list.expandGroup(1);
        shadowOf(Looper.getMainLooper()).idle();
        String headline = "脑膜炎：依据不足，建议完善检查（共填写 1 项，主要依据：症状体征）";
        assertNotNull(text(list, "第1次就诊  2025-01-12"));
        itemOf(text(list, headline)).performClick();
        Intent visit = nextStarted(records, MedicalInformationActivity.class);
        // The visit row passes the order id, under the longTreatmentId extra.
        assertEquals(order, visit.getIntExtra("longTreatmentId", -1));
        MedicalInformationActivity form = form(visit);
        assertTrue(ticked(form, "≥38.5℃"));
        click(form, R.id.complete);
        Intent result = nextStarted(form, TreatmentResultActivity.class);
        // A research visit's result screen has type 1 and looks up the same order id.
        assertEquals(1, result.getIntExtra("type", -1));
        assertEquals(order, result.getIntExtra("medicalOrderId", -1));
        assertResult(result, headline);
    }

    // ---- helpers ----

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume. The controller is kept so it
        // can be torn down later, and the loop is drained so the first posted work runs.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private void closeLast() {
        // Takes the newest controller off the list and ends its lifecycle in pause, stop, destroy
        // order.
        opened.remove(opened.size() - 1).pause().stop().destroy();
    }

    /**
     * 郑九's course is ongoing and 钱十, added later, is not started. Searching 郑九 shows him in the row view that
     * showed 钱十; a leftward swipe on it opens his 结束/删除 menu. Returns that row.
     */
    private View swipedOpenInAReusedRow(ChoosePatientActivity list) {
        // Both patients are added through the API after the list screen opened, so the list is
        // refreshed to see them.
        courseFor(addPatient(1, "郑九", "440301198501011236"));
        addPatient(1, "钱十", "440301198501011252");
        RecyclerView rows = list.findViewById(R.id.patient_list);
        ((SmartRefreshLayout) list.findViewById(R.id.refresh_layout)).autoRefresh();
        await(() -> rows.getAdapter().getItemCount() == 2 && text(rows, "钱十") != null);
        View notStarted = itemOf(text(rows, "钱十"));
        click(list, R.id.search_layout);
        enter(open(SearchPatientActivity.class, nextStarted(list, SearchPatientActivity.class)), "郑九");
        await(() -> rows.getAdapter().getItemCount() == 1 && text(rows, "郑九") != null);
        View row = itemOf(text(rows, "郑九"));
        // assertSame checks that the searched row is the very view that showed the not-started
        // patient, so the swipe acts on a reused view.
        assertSame(notStarted, row);
        // A drag from 90% to 10% of the row's width is a leftward swipe that opens the row's menu.
        touch(row, 0.9f, 0.1f);
        // No screen started, so the swipe was not taken as a tap on the row.
        assertNull(shadowOf(list).peekNextStartedActivity());
        return row;
    }

    /** A finger put down on the view at one fraction of its width, moved to another and lifted, through the window. */
    private static void touch(View v, float from, float to) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The y coordinate stays fixed at the view's vertical centre, in window coordinates.
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Sends twelve events 10 ms apart: DOWN at k = 0, MOVE at k = 1 to 10, UP at k = 11.
        for (int k = 0; k <= 11; k++) {
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // x moves in ten equal steps, and k is capped at 10, so UP lands on the end point. For
            // a 400-px row swiped from 0.9 to 0.1, x starts at 360, is 200 at k = 5, and is 40 at
            // k = 10 and 11.
            float x = at[0] + v.getWidth() * (from + (to - from) * Math.min(k, 10) / 10);
            // The events go through the root view, so parent layouts such as the swipe row see and
            // can intercept them.
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, action, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ChoosePatientActivity patients(int diseaseId) {
        Intent i = new Intent(context(), ChoosePatientActivity.class).putExtra("diseaseVOListBean", disease(diseaseId));
        ChoosePatientActivity list = open(ChoosePatientActivity.class, i);
        // The list is ready once its first refresh has stopped.
        await(() -> !((SmartRefreshLayout) list.findViewById(R.id.refresh_layout)).isRefreshing());
        return list;
    }

    /** Opens the check form and waits until its items show. */
    private MedicalInformationActivity form(Intent intent) {
        MedicalInformationActivity form = open(MedicalInformationActivity.class, intent);
        // The form counts as loaded when the top fever option's text appears anywhere in its
        // window.
        await(() -> text(form.getWindow().getDecorView(), "≥38.5℃") != null);
        return form;
    }

    /** Ticks the option, presses 完成 and returns the result screen's intent; the form is closed. */
    private Intent submit(MedicalInformationActivity form, String option) {
        tick(form, option);
        click(form, R.id.complete);
        // The result screen starts only after the server answers the submit.
        await(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent result = nextStarted(form, TreatmentResultActivity.class);
        // The form is closed right away, which relies on it being the last screen opened.
        closeLast();
        return result;
    }

    private void assertResult(Intent intent, String... shown) {
        TreatmentResultActivity result = open(TreatmentResultActivity.class, intent);
        // Each expected string is waited for in turn in the result screen's window.
        for (String s : shown) await(() -> text(result.getWindow().getDecorView(), s) != null);
    }

    private static void tick(Activity form, String option) {
        itemOf(text(form.getWindow().getDecorView(), option)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A ticked choice shows white text on blue. */
    private static boolean ticked(Activity form, String option) {
        // 0xFFFFFFFF is opaque white; the option must be on screen, since a missing text would
        // throw here.
        return text(form.getWindow().getDecorView(), option).getCurrentTextColor() == 0xFFFFFFFF;
    }

    /** Opens the residence picker (once province.json is read) and picks province and city rows. */
    private static void address(AddPatientActivity add, int province, int city) {
        // The tap is repeated inside the wait, because the picker opens only once its data is
        // loaded, and earlier taps do nothing.
        await(() -> {
            add.findViewById(R.id.text_address).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        pick(province, city);
    }

    private static View dialog() {
        // Always works on the most recently shown dialog.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void press(String label) {
        text(dialog(), label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the given row in each picker column, then 确定. */
    private static void pick(int... rows) {
        // Column w is the view tagged "wheel" plus w, so the first value picks in column 0, the
        // next in column 1, and so on.
        for (int w = 0; w < rows.length; w++) {
            ((ListView) dialog().findViewWithTag("wheel" + w)).performItemClick(null, rows[w], rows[w]);
        }
        dialog().findViewWithTag("submit").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickDate(LocalDate day) {
        ((DatePicker) dialog().findViewWithTag("wheel0")).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // The submit view confirms the date, and draining the loop lets the screen react to it.
        dialog().findViewWithTag("submit").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> history(SearchPatientActivity search) {
        // The adapter data is copied, so the returned list does not change when the screen edits
        // its history later.
        return new ArrayList<>(((SearchHistoryAdapter) ((RecyclerView) search.findViewById(R.id.search_history_list)).getAdapter()).getData());
    }

    /** Opens a history list and waits for its disease filter, which the screen loads on its own. */
    private TreatmentHistoryActivity history(int fromType) throws Exception {
        TreatmentHistoryActivity history = open(TreatmentHistoryActivity.class,
                new Intent(context(), TreatmentHistoryActivity.class).putExtra("from_type", fromType));
        // The screen's disease list is read by reflection. The filter rows are picked by index, so
        // the test waits until the list holds more than one entry.
        java.lang.reflect.Field diseases = TreatmentHistoryActivity.class.getDeclaredField("DISEASE_LIST");
        diseases.setAccessible(true);
        List<?> names = (List<?>) diseases.get(history);
        // The list object is read once and polled afterwards, so this wait sees only entries added
        // to that same list.
        await(() -> names.size() > 1);
        return history;
    }

    /** Searches the history list by name through the search screen, which answers with its result. */
    private void search(TreatmentHistoryActivity history, int fromType, String name) {
        click(history, R.id.search_edit);
        Intent intent = nextStarted(history, SearchPatientActivity.class);
        assertEquals(fromType, intent.getIntExtra("fromType", -1));
        SearchPatientActivity search = open(SearchPatientActivity.class, intent);
        enter(search, name);
        // The result is delivered to the history screen by hand: the search screen's result intent
        // is passed back against the intent that started it.
        shadowOf(history).receiveResult(intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // The history's search field shows the term it received.
        assertEquals(name, ((TextView) history.findViewById(R.id.search_edit)).getText().toString());
    }

    /** A clinical (guest) record of a 45-year-old man, sent through the API. */
    private static void guestRecord(UserLoginData me, String diseaseId, String name, List<RdCheckTypeListBean> checks) {
        RdCommitTreatmentInfo info = new RdCommitTreatmentInfo();
        info.setName(name);
        info.setAge("45");
        info.setSex("男");
        info.setDiseaseId(diseaseId);
        info.setTreatmentDate(LocalDate.now().toString());
        // The record belongs to the logged-in doctor through the user code.
        info.setUserCode(String.valueOf(me.getUserCode()));
        // An empty list saves a record with no checks; fever() gives one with a single ticked
        // option.
        info.setRdCheckTypeList(checks);
        api().saveGuestCheckInfo(info).blockingFirst();
    }

    /** 症状体征 → 发热 → ≥38.5℃, by the ids of the stand-in server's meningitis catalogue. */
    private static List<RdCheckTypeListBean> fever() {
        RdParamListBean param = new RdParamListBean();
        param.setParamId("1003");
        param.setCode("P1003");
        // The parameter's value is its own code, which is how this option is sent as chosen.
        param.setSpecFlag("R");
        param.setValue("P1003");
        RdCheckItemListBean item = new RdCheckItemListBean();
        item.setCheckitemId("1004");
        item.setCode("I1004");
        item.setName("发热");
        item.setRdParamList(Arrays.asList(param));
        RdCheckTypeListBean type = new RdCheckTypeListBean();
        type.setChecktypeId("1");
        type.setCode("NMY_SYMPTOM");
        type.setName("症状体征");
        // Required is set to 1 on the check type.
        type.setRequired(1);
        type.setRdCheckItemList(Arrays.asList(item));
        return Arrays.asList(type);
    }

    /** The doctor sends a work photo and the reviewer approves it; then the doctor signs in again (state 1). */
    private static UserLoginData certify(String mobile) throws Exception {
        int userCode = login(mobile).getUserCode();
        api().uploadWorkPhoto("card.jpg").blockingFirst();
        login(StubServer.REVIEWER_MOBILE);
        HashMap<String, String> auth = new HashMap<>();
        auth.put("userCode", String.valueOf(userCode));
        // An empty reason approves the certification, whereas the message test passes "name" to
        // reject it.
        auth.put("reason", "");
        api().auth(auth).blockingFirst();
        // Logging in again returns the doctor's data as it is after approval.
        return login(mobile);
    }

    private static DiseaseVOListBean disease(int id) {
        // Looks in the second section of the home data for the disease with the given id; null if
        // none matches.
        for (DiseaseVOListBean d : api().getHomeData().blockingFirst().getData().get(1).getDiseaseVOList()) {
            if (d.getId() == id) return d;
        }
        return null;
    }

    /** Adds a patient living in Shenzhen through the API; returns its id. */
    private static int addPatient(int diseaseId, String name, String idCard) {
        HashMap<String, String> p = new HashMap<>();
        p.put("name", name);
        // Every patient gets the same mobile number, so only the name and ID tell them apart.
        p.put("mobile", "13800000000");
        p.put("idCardNumber", idCard);
        p.put("provinceCode", "440000");
        p.put("cityCode", "440300");
        return api().addPatient(String.valueOf(diseaseId), p).blockingFirst().getData().getId();
    }

    /** Starts a course for the patient through the API; returns its id. */
    private static int courseFor(int patientId) {
        HashMap<String, String> c = new HashMap<>();
        // The course is always created under disease 1, whatever disease the patient was added
        // with, and always with the same onset and treatment dates.
        c.put("diseaseId", "1");
        c.put("patientId", String.valueOf(patientId));
        c.put("onsetDate", "2025-01-10");
        c.put("onsetStyle", "1");
        c.put("treatmentDate", "2025-01-12");
        return api().createTreatment(c).blockingFirst().getData().getId();
    }

    /** Types the term into the search screen and presses Enter. */
    private static void enter(SearchPatientActivity search, String term) {
        EditText edit = search.findViewById(R.id.search_edit);
        edit.setText(term);
        // Only a key-down Enter is sent; the search screen acts on it, and the loop is then
        // drained.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first TextView under root showing exactly s, or null. */
    private static TextView text(View root, String s) {
        // contentEquals compares with the CharSequence the view holds, so only an exact match
        // counts, and the search goes depth first in child order.
        if (root instanceof TextView && s.contentEquals(((TextView) root).getText())) return (TextView) root;
        // Child views are checked in order, and the first match found deep in a child wins over
        // later siblings.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = text(((ViewGroup) root).getChildAt(i), s);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The row (list child) holding the view. */
    private static View itemOf(View v) {
        while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        // Climbs the parents until the next one is a RecyclerView or an AdapterView such as
        // ExpandableListView, and returns that list child.
        return v;
    }
}
