/*
 * Robolectric tests of the clinical flow. The start screen checks the patient fields and dates,
 * then passes an RdCommitTreatmentInfo to the check form, which is filled tab by tab through its
 * RecyclerViews and then submitted. The result screen and its PDF viewer are read afterwards.
 * Pausing the check form sets the SharedPreferences flag "hasMedicalInfoCache", which marks a
 * draft that the home screen can resume, close or replace. The helpers find rows by item or param
 * name in the adapter data, scroll them into view, and idle the main looper after each click so
 * that posted UI work runs before the assertions. Some setups create treatments directly through
 * the app's API client.
 */
package com.ralnolix.deepdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralnolix.base.bean.ItemListBean;
import com.ralnolix.base.bean.ParamListBean;
import com.ralnolix.base.bean.RdCommitTreatmentInfo;
import com.ralnolix.base.bean.TreatmentResultShow;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.common.util.SharedPreferencesUtil;
import com.ralnolix.deepdoc.activity.HomeActivity;
import com.ralnolix.deepdoc.activity.MedicalInformationActivity;
import com.ralnolix.deepdoc.activity.PDFViewPagerActivity;
import com.ralnolix.deepdoc.activity.StartMedicalTreatmentActivity;
import com.ralnolix.deepdoc.activity.TreatmentResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Start a clinical treatment, fill the check form, read the diagnosis, resume or drop a draft. */
public class ClinicalJobsTest extends AppTest {

    @Test
    public void startsAClinicalTreatmentFromAHomeDisease() throws Exception {
        login("13700000250");
        HomeActivity home = home();
        ((RecyclerView) home.findViewById(R.id.clinical_recycler_view)).getChildAt(3).performClick();
        StartMedicalTreatmentActivity form = start(StartMedicalTreatmentActivity.class, nextStarted(home, StartMedicalTreatmentActivity.class));
        await(() -> form.findViewById(R.id.way_of_onset_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, form.findViewById(R.id.start_layout).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.visit_doctor_layout).getVisibility());

        ((EditText) form.findViewById(R.id.name)).setText("张三");
        ((EditText) form.findViewById(R.id.age)).setText("42");
        click(form, R.id.text_sex);
        // Wheel row 1 shows 女 here; the same index picks the second onset style below.
        pick(1);
        click(form, R.id.start_time);
        pickDate(2024, 3, 2);
        click(form, R.id.text_time);
        pickDate(2024, 3, 5);
        click(form, R.id.text_way);
        pick(1);
        // pickDate takes a month counted from 1, so (2024, 3, 2) reads back as 2024-03-02.
        assertEquals("女|2024-03-02|2024-03-05|亚急性起病", text(form, R.id.text_sex) + "|" + text(form, R.id.start_time)
                + "|" + text(form, R.id.text_time) + "|" + text(form, R.id.text_way));
        click(form, R.id.next);

        Intent next = nextStarted(form, MedicalInformationActivity.class);
        RdCommitTreatmentInfo info = (RdCommitTreatmentInfo) next.getSerializableExtra("commitTreatmentInfo");
        // A treatment started this way carries longTreatmentId -1. The default 0 makes an absent
        // extra fail.
        assertEquals(-1, next.getIntExtra("longTreatmentId", 0));
        // The onset style is stored as 2 for wheel row 1, one above the row index.
        assertEquals("张三|42|女|43|2024-03-02|2|2024-03-05", info.getName() + "|" + info.getAge() + "|" + info.getSex()
                + "|" + info.getDiseaseId() + "|" + info.getOnsetDate() + "|" + info.getOnsetStyle() + "|" + info.getTreatmentDate());
    }

    @Test
    public void theStartScreenChecksEachFieldAndKeepsOnsetBeforeTheVisit() throws Exception {
        login("13700000251");
        // The form is started with explicit disease extras instead of from the home list.
        Intent intent = new Intent(context(), StartMedicalTreatmentActivity.class).putExtra("diseaseCode", "XY2").putExtra("diseaseId", "17");
        StartMedicalTreatmentActivity form = start(StartMedicalTreatmentActivity.class, intent);
        await(() -> form.findViewById(R.id.start_layout).getVisibility() == View.VISIBLE);
        // The checks run in a fixed order: name, age, age range, sex, onset date, visit date,
        // onset style. Each call fills only enough for the next message to appear.
        next(form, "请输入患者姓名");
        ((EditText) form.findViewById(R.id.name)).setText("王五");
        next(form, "请输入患者年龄");
        EditText age = form.findViewById(R.id.age);
        age.setText("0");
        // Both 0 and 181 are rejected and 180 passes, so 180 is the highest accepted age.
        next(form, "请输入合理的年龄");
        age.setText("181");
        next(form, "请输入合理的年龄");
        age.setText("180");
        next(form, "请选择患者性别");
        click(form, R.id.text_sex);
        pick(0);
        next(form, "请选择发病日期");
        // Until an onset date exists, the visit date cannot be chosen and only a toast appears.
        click(form, R.id.text_time);
        assertEquals("请选择发病日期", ShadowToast.getTextOfLatestToast());
        click(form, R.id.start_time);
        pickDate(2024, 3, 2);
        next(form, "请选择就诊日期");
        click(form, R.id.text_time);
        pickDate(2024, 3, 1);
        // A visit date before the onset (03-01 against 03-02) ends up equal to the onset date.
        assertEquals("2024-03-02", text(form, R.id.text_time));
        click(form, R.id.start_time);
        pickDate(2024, 4, 1);
        // Likewise, an onset date after the visit (04-01) leaves the onset at 03-02.
        assertEquals("2024-03-02", text(form, R.id.start_time));
        next(form, "请选择起病方式");
    }

    @Test
    public void fillsTheCheckFormAndSubmitsIt() throws Exception {
        login("13700000260");
        MedicalInformationActivity form = form("17");
        assertEquals("眩晕特点|体格检查|辅助检查", texts((ViewGroup) ((ViewGroup) form.findViewById(R.id.tab_layout)).getChildAt(0)));
        RecyclerView tab0 = rows(form, 0);
        // Tapping 发作性 and then 持续性 leaves only 持续性 in the summary below. 诱发因素 opens its three
        // params, of which the summary keeps 头位变化 and 站立.
        tap(tab0, "发作性", "持续性", "诱发因素", "无明显诱因", "头位变化", "站立");
        List<?> shown = ((BaseQuickAdapter<?, ?>) tab0.getAdapter()).getData();
        int open = shown.size();
        // Tapping the open group again removes its three param rows from the adapter data. The
        // ticked params still reach the summary.
        tap(tab0, "诱发因素");
        assertEquals(open - 3, shown.size());
        RecyclerView tab1 = rows(form, 1);
        // In the 眼震 group the last choice, 无, is the one recorded. 血压 opens the two pressure
        // fields typed below, which the summary renders with mmHg.
        tap(tab1, "眼震", "有", "水平", "无", "Dix-Hallpike试验", "阳性", "血压");
        type(tab1, "收缩压", "150");
        type(tab1, "舒张压", "95");
        RecyclerView tab2 = rows(form, 2);
        tap(tab2, "纯音测听异常", "头颅MRI");
        type(tab2, "检查结果", "未见异常");
        assertEquals("完成", text(form, R.id.complete));
        click(form, R.id.complete);

        await(form::isFinishing);
        Intent result = nextStarted(form, TreatmentResultActivity.class);
        assertEquals(0, result.getIntExtra("type", -1));
        // A successful submit clears the draft flag.
        assertFalse(draft());
        StringBuilder sent = new StringBuilder();
        // The diagnosis is fetched back through the API, and the item list of its second result is
        // read.
        for (TreatmentResultShow.ItemListBean tab : api().getClinicalResult(
                result.getIntExtra("medicalOrderId", -1)).blockingFirst().getData().get(0).getResults().get(1).getItemList()) {
            // Each suggest begins with a three-character "<p>", so the slice from 3 to the first
            // "</p>" is that paragraph's inner text.
            sent.append(tab.getSuggest(), 3, tab.getSuggest().indexOf("</p>")).append('\n');
        }
        assertEquals("已填写 3 项：发作形式（持续性）；诱发因素（头位变化、站立）\n"
                + "已填写 4 项：眼震（无）；Dix-Hallpike试验（阳性）；血压（收缩压 150mmHg、舒张压 95mmHg）\n"
                + "已填写 2 项：纯音测听异常；头颅MRI（检查结果 未见异常）\n", sent.toString());
    }

    @Test
    public void theFormNamesTheFirstMissingItemOrParamAndJumpsToIt() throws Exception {
        login("13700000261");
        MedicalInformationActivity head = form("43");
        ViewPager pager = head.findViewById(R.id.view_Pager);
        // The pager is moved to tab 2 first, to show that a missing item on tab 0 pulls it back.
        pager.setCurrentItem(2);
        click(head, R.id.complete);
        assertEquals("请填写\"部位\"", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());
        tap(rows(head, 0), "单侧");
        click(head, R.id.complete);
        // Once 单侧 is ticked, the next gap named is the VAS param inside the 程度 item.
        assertEquals("请填写\"程度中VAS评分\"项", ShadowToast.getTextOfLatestToast());
        // This call only scrolls the VAS row into view. The next message then names the param on
        // its own.
        row(rows(head, 0), "VAS评分");
        click(head, R.id.complete);
        assertEquals("请填写\"VAS评分\"", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyRequiredCheckTypeOrARefusedSubmitKeepsTheFormOpen() throws Exception {
        login("13700000262");
        MedicalInformationActivity vertigo = form("17");
        tap(rows(vertigo, 0), "持续性");
        click(vertigo, R.id.complete);
        assertEquals("请填写体格检查", ShadowToast.getTextOfLatestToast());
        // With tab 0 filled and no 体格检查 entries, the form names that check type and turns to tab
        // 1.
        assertEquals(1, ((ViewPager) vertigo.findViewById(R.id.view_Pager)).getCurrentItem());
        tap(rows(vertigo, 1), "Dix-Hallpike试验", "阳性");
        // Overwriting the stored token makes the server refuse the submit, so the form must not
        // finish.
        SharedPreferencesUtil.putString(context(), "token", "expired");
        click(vertigo, R.id.complete);
        awaitToast("登录已失效，请重新登录");
        assertFalse(vertigo.isFinishing());
    }

    @Test
    public void showsTheDiagnosisAndOpensItsPdf() throws Exception {
        login("13700000270");
        TreatmentResultActivity result = start(TreatmentResultActivity.class, resultOf(submitted()));
        ViewPager pager = result.findViewById(R.id.view_pager);
        await(() -> pager.getAdapter() != null);
        assertEquals("诊疗日期：2024-05-06", text(result, R.id.treatment_time));
        // The treatment was submitted with no checks, so the result reports 0 filled items.
        assertEquals("头痛：依据不足，建议完善检查（共填写 0 项）", texts(result.findViewById(R.id.result)));
        assertEquals("头痛特征|伴随症状|警示征象", texts((ViewGroup) ((ViewGroup) result.findViewById(R.id.tab_layout)).getChildAt(0)));
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        WebView web = page.findViewById(R.id.suggest);
        // The suggest page is loaded as HTML data, and its empty summary reads 已填写 0 项：无.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>已填写 0 项：无</p>"));
        assertEquals("· 偏头痛|· 紧张型头痛|· 继发性头痛", texts(page.findViewById(R.id.differential_diagnosis_list)));
        assertEquals("1. 部位|2. 性质|3. 程度|4. 持续时间", texts(page.findViewById(R.id.next_check)));

        // Handing a .pdf link to the page's WebViewClient makes the result screen start the PDF
        // viewer.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "files/guide.pdf");
        PDFViewPagerActivity pdf = start(PDFViewPagerActivity.class, nextStarted(result, PDFViewPagerActivity.class));
        await(() -> pdf.findViewById(R.id.pdf_view_pager) != null);
        assertEquals(View.GONE, pdf.findViewById(R.id.pb_bar).getVisibility());
        // The file cached as guide.pdf must begin with the %PDF header. 1/2 means the first of two
        // pages is shown.
        assertTrue(new String(Files.readAllBytes(new File(pdf.getCacheDir(), "guide.pdf").toPath())).startsWith("%PDF"));
        assertEquals("1/2", ((TextView) pdf.findViewById(R.id.current_pager)).getText().toString());
        // Back on the result screen leads to HomeActivity rather than to the form.
        result.onBackPressed();
        nextStarted(result, HomeActivity.class);
    }

    @Test
    public void theResultAndPdfScreensShowFailuresAndRetry() throws Exception {
        login("13700000271");
        // Id 999 names no record, so a toast reports that the record does not exist.
        start(TreatmentResultActivity.class, resultOf(999));
        awaitToast("诊疗记录不存在");
        Intent intent = resultOf(submitted());
        RetrofitClient.baseUrl = "http://127.0.0.1:1/";
        TreatmentResultActivity offline = start(TreatmentResultActivity.class, intent);
        await(() -> offline.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        RetrofitClient.baseUrl = server.url();
        // After the URL is restored, tapping the error view reloads: the error layout hides and
        // the pager gets its adapter.
        click(offline, R.id.error_view);
        await(() -> offline.findViewById(R.id.error_layout).getVisibility() == View.GONE
                && ((ViewPager) offline.findViewById(R.id.view_pager)).getAdapter() != null);

        PDFViewPagerActivity pdf = start(PDFViewPagerActivity.class, new Intent(context(), PDFViewPagerActivity.class)
                .putExtra("pdf_url", server.url() + "files/none.pdf"));
        // A PDF the server does not have shows the error layout and hides the normal one.
        await(() -> pdf.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pdf.findViewById(R.id.normal_layout).getVisibility());
    }

    @Test
    public void leavingTheFormKeepsADraftThatTheHomeCardResumesOrCloses() throws Exception {
        login("13700000280");
        leaveADraft();
        HomeActivity home = home();
        // The home card shows the draft's patient name, and the attach button marks that a draft
        // exists.
        await(() -> "李四".equals(text(home, R.id.name)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.attach_button).getVisibility());
        click(home, R.id.name);
        MedicalInformationActivity resumed = open(nextStarted(home, MedicalInformationActivity.class)).get();
        // White text (0xFFFFFFFF) marks 单侧 as ticked, so the resumed form restored the draft. An
        // unticked row reads 0xFF666666.
        assertEquals(0xFFFFFFFF, ((TextView) row(rows(resumed, 0), "单侧").findViewById(R.id.text)).getCurrentTextColor());

        click(home, R.id.more);
        // Both menu choices on the card are tried. Continuing reopens the form, and closing clears
        // the flag and hides the button.
        choose("继续诊疗");
        nextStarted(home, MedicalInformationActivity.class);
        click(home, R.id.more);
        choose("关闭诊疗");
        assertFalse(draft());
        assertEquals(View.GONE, home.findViewById(R.id.attach_button).getVisibility());
    }

    @Test
    public void startingANewTreatmentOverADraftAsksFirst() throws Exception {
        login("13700000281");
        leaveADraft();
        HomeActivity home = home();
        await(() -> "李四".equals(text(home, R.id.name)));
        // Child 0 is the disease whose code is NMY2.
        View disease = ((RecyclerView) home.findViewById(R.id.clinical_recycler_view)).getChildAt(0);
        disease.performClick();
        // With a draft present, tapping a disease asks first. Continuing reopens the check form.
        choose("继续完成");
        nextStarted(home, MedicalInformationActivity.class);
        disease.performClick();
        // Starting anew opens the start screen for this disease and drops the draft.
        choose("发起新诊疗");
        assertEquals("NMY2", nextStarted(home, StartMedicalTreatmentActivity.class).getStringExtra("diseaseCode"));
        assertFalse(draft());
        assertEquals(View.GONE, home.findViewById(R.id.attach_button).getVisibility());
    }

    @Test
    public void aGroupStaysTickedWhileAParamIsAndAReusedRowShowsItsArrow() throws Exception {
        login("13700000263");
        RecyclerView exam = rows(form("17"), 1);
        // 水平 is tapped twice, ticking it and then unticking it.
        tap(exam, "眼震", "无", "有", "水平", "水平");
        // Data index 0 is the 眼震 group, which must still be checked after the other taps.
        assertTrue(((ItemListBean) ((BaseQuickAdapter<?, ?>) exam.getAdapter()).getData().get(0)).isChecked());
        RecyclerView.ViewHolder none = exam.getChildViewHolder(row(exam, "无"));
        assertEquals(View.INVISIBLE, none.itemView.findViewById(R.id.arrow).getVisibility());
        // Rebinding the 无 holder to the 有 position must turn its arrow visible, so each bind sets
        // the arrow anew and a recycled row keeps no stale state.
        exam.getAdapter().bindViewHolder(none, exam.getChildAdapterPosition(row(exam, "有")));
        assertEquals(View.VISIBLE, none.itemView.findViewById(R.id.arrow).getVisibility());
    }

    @Test
    public void aFailedOrRefusedFormLayoutClosesTheLoadingDialogWithAMessage() throws Exception {
        login("13700000264");
        Intent intent = new Intent(context(), MedicalInformationActivity.class).putExtra("commitTreatmentInfo", patient("17"));
        // The layout request is failed once with 500 and once with 200. Both end in the network
        // toast with the loading dialog closed.
        for (int status : new int[]{500, 200}) {
            // The toasts are cleared each round, so the wait sees this round's toast and not the
            // previous one.
            ShadowToast.reset();
            server.failNext("mobile/disease/all/checkInfo", status);
            Robolectric.buildActivity(MedicalInformationActivity.class, intent).setup();
            awaitToast("网络连接失败，请检查网络后重试");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // With no failure queued, the same intent now opens the form normally.
        open(intent);
    }

    @Test
    public void aSubmittedDraftIsNotOfferedToTheNextPatientAfterAResearchFormIsLeft() throws Exception {
        login("13700000282");
        ActivityController<MedicalInformationActivity> submitted = open(new Intent(context(), MedicalInformationActivity.class)
                .putExtra("commitTreatmentInfo", patient("43")));
        tap(rows(submitted.get(), 0), "单侧");
        // Pausing writes the draft. The form is then resumed, completed and destroyed, so the
        // draft belongs to a submitted treatment.
        submitted.pause();
        await(ClinicalJobsTest::draft);
        submitted.resume();
        tap(rows(submitted.get(), 0), "程度");
        type(rows(submitted.get(), 0), "VAS评分", "5");
        click(submitted.get(), R.id.complete);
        await(submitted.get()::isFinishing);
        submitted.pause().stop().destroy();
        HashMap<String, String> p = new HashMap<>();
        p.put("name", "吴八");
        p.put("mobile", "13800000000");
        p.put("idCardNumber", "440301198501011236");
        p.put("provinceCode", "440000");
        p.put("cityCode", "440300");
        // A patient and a treatment course are created through the API, so the research form below
        // can be opened with a real longTreatmentId.
        p.put("patientId", String.valueOf(api().addPatient("1", p).blockingFirst().getData().getId()));
        p.put("diseaseId", "1");
        int course = api().createTreatment(p).blockingFirst().getData().getId();
        RdCommitTreatmentInfo research = patient("1");
        open(new Intent(context(), MedicalInformationActivity.class).putExtra("commitTreatmentInfo", research)
                .putExtra("longTreatmentId", course)).pause();
        await(ClinicalJobsTest::draft);

        MedicalInformationActivity next = form("43");
        // Grey text (0xFF666666) shows 单侧 unticked, so the earlier submitted headache selections
        // were not restored for the new patient.
        assertEquals(0xFF666666, ((TextView) row(rows(next, 0), "单侧").findViewById(R.id.text)).getCurrentTextColor());
    }

    @Test
    public void theResultScreenComesBackWhenItIsRecreated() throws Exception {
        login("13700000273");
        ActivityController<TreatmentResultActivity> result = Robolectric.buildActivity(TreatmentResultActivity.class, resultOf(submitted())).setup();
        await(() -> ((ViewPager) result.get().findViewById(R.id.view_pager)).getAdapter() != null);
        // After recreation the pager must be filled again and the treatment date shown again.
        result.recreate();
        await(() -> ((ViewPager) result.get().findViewById(R.id.view_pager)).getAdapter() != null);
        assertEquals("诊疗日期：2024-05-06", text(result.get(), R.id.treatment_time));
    }

    // ---- helpers ----

    private static HomeActivity home() {
        // Storage permissions are granted before HomeActivity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = start(HomeActivity.class);
        // The tests address children 0 and 3, so the wait for four disease rows guarantees both
        // exist.
        await(() -> ((RecyclerView) home.findViewById(R.id.clinical_recycler_view)).getChildCount() == 4);
        return home;
    }

    /** The patient as the start screen hands it on. */
    private static RdCommitTreatmentInfo patient(String diseaseId) {
        // No onset fields are set; only the fields the check form reads here are filled.
        RdCommitTreatmentInfo info = new RdCommitTreatmentInfo();
        info.setName("李四");
        info.setAge("35");
        info.setSex("男");
        info.setDiseaseId(diseaseId);
        info.setTreatmentDate("2024-05-06");
        return info;
    }

    private static ActivityController<MedicalInformationActivity> open(Intent intent) {
        // setup() runs the form through create, start and resume. The wait for the pager adapter
        // means the form layout has arrived.
        ActivityController<MedicalInformationActivity> form = Robolectric.buildActivity(MedicalInformationActivity.class, intent).setup();
        await(() -> ((ViewPager) form.get().findViewById(R.id.view_Pager)).getAdapter() != null);
        return form;
    }

    private static MedicalInformationActivity form(String diseaseId) {
        return open(new Intent(context(), MedicalInformationActivity.class).putExtra("commitTreatmentInfo", patient(diseaseId))).get();
    }

    /** A headache form with 单侧 ticked, left by the Home key (onPause). */
    private static void leaveADraft() {
        ActivityController<MedicalInformationActivity> left = open(new Intent(context(), MedicalInformationActivity.class)
                .putExtra("commitTreatmentInfo", patient("43")));
        tap(rows(left.get(), 0), "单侧");
        left.pause();
        await(ClinicalJobsTest::draft);
    }

    /** A headache treatment with no checks, submitted through the app's API client: its result id. */
    private static int submitted() {
        RdCommitTreatmentInfo info = patient("43");
        info.setRdCheckTypeList(new ArrayList<>());
        // An empty check type list submits a treatment with nothing filled. Its medicalOrderId is
        // the id the result screen loads.
        return api().saveGuestCheckInfo(info).blockingFirst().getData().getMedicalOrderId();
    }

    private static Intent resultOf(int id) {
        // Type 0 is the value the submitted form passes on, as fillsTheCheckFormAndSubmitsIt
        // checks.
        return new Intent(context(), TreatmentResultActivity.class).putExtra("medicalOrderId", id).putExtra("type", 0);
    }

    private static boolean draft() {
        // The flag reads false when it was never written.
        return SharedPreferencesUtil.getBoolean(context(), "hasMedicalInfoCache", false);
    }

    private static RecyclerView rows(MedicalInformationActivity form, int tab) {
        ViewPager pager = form.findViewById(R.id.view_Pager);
        // The tab's fragment view holds the RecyclerView that the tap and type helpers act on.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recycler_view);
    }

    /** The row of the check item or param with this name, scrolled into view. */
    private static View row(RecyclerView rows, String name) {
        List<?> data = ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) {
            Object o = data.get(i);
            // Data entries are either ItemListBean, matched by name, or ParamListBean, matched by
            // paramName. The first match wins.
            if (name.equals(o instanceof ItemListBean ? ((ItemListBean) o).getName() : ((ParamListBean) o).getParamName())) {
                rows.scrollToPosition(i);
                // Idling lets the RecyclerView lay out the scrolled position, so the holder lookup
                // finds a bound view.
                shadowOf(Looper.getMainLooper()).idle();
                return rows.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // A name with no row fails the test at once.
        throw new AssertionError("no row " + name);
    }

    private static void tap(RecyclerView rows, String... names) {
        for (String name : names) {
            row(rows, name).performClick();
            // Idling after each click lets rows a tap adds or removes settle, because a later name
            // may be a row the previous tap just opened.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void type(RecyclerView rows, String name, String text) {
        ((EditText) row(rows, name).findViewById(R.id.edit_text)).setText(text);
        // Idling lets the text change be processed before the next step reads the form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void next(StartMedicalTreatmentActivity form, String toast) {
        click(form, R.id.next);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Picks a row of the options picker (wheel0) and confirms. */
    private static void pick(int row) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.getWindow().getDecorView().findViewWithTag("wheel0")).performItemClick(null, row, row);
        choose("确定");
    }

    /** Turns the date picker to the day (month from 1) and confirms. */
    private static void pickDate(int year, int month, int day) {
        ((DatePicker) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("wheel0")).updateDate(year, month - 1, day);
        choose("确定");
    }

    /** Clicks the view showing this text in the latest dialog. */
    private static void choose(String label) {
        // Idling first lets a dialog opened by the previous click appear before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the label, and the first one
        // found is clicked. No match throws from get(0).
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the group's rows, joined by "|". */
    private static String texts(ViewGroup group) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Each child is either a TextView itself or a row holding a result TextView.
            TextView line = child instanceof TextView ? (TextView) child : child.findViewById(R.id.result);
            out.append(i == 0 ? "" : "|").append(line.getText());
        }
        return out.toString();
    }
}
