package com.ralnolix.deepdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnolix.base.bean.RdCommitTreatmentInfo;
import com.ralnolix.deepdoc.activity.HomeActivity;
import com.ralnolix.deepdoc.activity.MedicalInformationActivity;
import com.ralnolix.deepdoc.activity.StartMedicalTreatmentActivity;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralnolix.base.bean.ItemListBean;
import com.ralnolix.base.bean.ParamListBean;
import com.ralnolix.base.bean.TreatmentResultShow;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.common.util.SharedPreferencesUtil;
import com.ralnolix.deepdoc.activity.PDFViewPagerActivity;
import com.ralnolix.deepdoc.activity.TreatmentResultActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 25-28: a clinical treatment, its check form, the diagnosis and the unfinished draft. */
public class ClinicalJobsTest extends AppTest {

    /** Robolectric keeps this singleton across tests: drop the receivers of forms that earlier tests left open. */
    @Before
    @After
    public void dropLocalReceivers() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private HomeActivity home() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = start(HomeActivity.class);
        RecyclerView grid = home.findViewById(R.id.clinical_recycler_view);
        await(() -> grid.getChildCount() == 4);
        return home;
    }

    private static void pick(int row) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView wheel = dialog.getWindow().getDecorView().findViewWithTag("wheel0");
        wheel.performItemClick(null, row, row);
        dialog.getWindow().getDecorView().findViewWithTag("submit").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickDate(int year, int month, int day) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.getWindow().getDecorView().findViewWithTag("wheel0");
        picker.updateDate(year, month - 1, day);
        dialog.getWindow().getDecorView().findViewWithTag("submit").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void startsAClinicalTreatmentFromAHomeDisease() throws Exception {
        login("13700000250");
        HomeActivity home = home();
        RecyclerView grid = home.findViewById(R.id.clinical_recycler_view);
        grid.getChildAt(3).performClick();
        Intent intent = nextStarted(home, StartMedicalTreatmentActivity.class);
        StartMedicalTreatmentActivity form = start(StartMedicalTreatmentActivity.class, intent);
        await(() -> form.findViewById(R.id.way_of_onset_layout).getVisibility() == View.VISIBLE);

        ((EditText) form.findViewById(R.id.name)).setText("张三");
        ((EditText) form.findViewById(R.id.age)).setText("42");
        click(form, R.id.text_sex);
        pick(1);
        click(form, R.id.start_time);
        pickDate(2024, 3, 2);
        click(form, R.id.text_time);
        pickDate(2024, 3, 5);
        click(form, R.id.text_way);
        pick(1);
        assertEquals("女", text(form, R.id.text_sex));
        assertEquals("亚急性起病", text(form, R.id.text_way));
        click(form, R.id.next);

        RdCommitTreatmentInfo info = (RdCommitTreatmentInfo) nextStarted(form, MedicalInformationActivity.class)
                .getSerializableExtra("commitTreatmentInfo");
        assertEquals("张三|42|女|43|2024-03-02|2|2024-03-05", info.getName() + "|" + info.getAge() + "|" + info.getSex()
                + "|" + info.getDiseaseId() + "|" + info.getOnsetDate() + "|" + info.getOnsetStyle() + "|" + info.getTreatmentDate());
    }

    private static RecyclerView rows(MedicalInformationActivity form, int tab) {
        ViewPager pager = form.findViewById(R.id.view_Pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recycler_view);
    }

    /** The row view of the check item or param with this name, scrolled into view. */
    private static View row(RecyclerView rows, String name) {
        List<?> data = ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) {
            Object o = data.get(i);
            if (name.equals(o instanceof ItemListBean ? ((ItemListBean) o).getName() : ((ParamListBean) o).getParamName())) {
                rows.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                return rows.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void tap(RecyclerView rows, String... names) {
        for (String name : names) {
            row(rows, name).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The patient as the start screen hands it on. */
    private static RdCommitTreatmentInfo patient(String diseaseId) {
        RdCommitTreatmentInfo info = new RdCommitTreatmentInfo();
        info.setName("李四");
        info.setAge("35");
        info.setSex("男");
        info.setDiseaseId(diseaseId);
        info.setTreatmentDate("2024-05-06");
        return info;
    }

    private static ActivityController<MedicalInformationActivity> open(Intent intent) {
        ActivityController<MedicalInformationActivity> form = Robolectric.buildActivity(MedicalInformationActivity.class, intent).setup();
        await(() -> ((ViewPager) form.get().findViewById(R.id.view_Pager)).getAdapter() != null);
        return form;
    }

    private static MedicalInformationActivity form(String diseaseId) {
        return open(new Intent(context(), MedicalInformationActivity.class).putExtra("commitTreatmentInfo", patient(diseaseId))).get();
    }

    /** Clicks the view showing this text in the latest dialog. */
    private static void choose(String label) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean draft() {
        return SharedPreferencesUtil.getBoolean(context(), "hasMedicalInfoCache", false);
    }

    @Test
    public void fillsTheCheckFormAndSubmitsIt() throws Exception {
        login("13700000260");
        MedicalInformationActivity form = form("43");
        RecyclerView tab0 = rows(form, 0);
        tap(tab0, "单侧", "枕部", "性质", "搏动性", "压迫性", "程度");
        ((EditText) row(tab0, "VAS评分").findViewById(R.id.edit_text)).setText("6");
        RecyclerView tab1 = rows(form, 1);
        tap(tab1, "恶心", "无", "先兆", "有", "视觉先兆");
        tap(rows(form, 2), "伴发热");
        click(form, R.id.complete);

        await(form::isFinishing);
        Intent result = nextStarted(form, TreatmentResultActivity.class);
        int id = result.getIntExtra("medicalOrderId", -1);
        assertEquals(0, result.getIntExtra("type", -1));
        List<TreatmentResultShow> shown = RetrofitClient.getInstance(context()).getApi().getClinicalResult(id)
                .blockingFirst().getData().get(0).getResults();
        for (TreatmentResultShow.ItemListBean tab : shown.get(1).getItemList()) System.out.println("TAB " + tab.getSuggest());
    }

    @Test
    public void showsTheDiagnosisAndOpensItsPdf() throws Exception {
        login("13700000270");
        RdCommitTreatmentInfo info = patient("43");
        info.setRdCheckTypeList(new ArrayList<>());
        int id = RetrofitClient.getInstance(context()).getApi().saveGuestCheckInfo(info).blockingFirst().getData().getMedicalOrderId();
        Intent intent = new Intent(context(), TreatmentResultActivity.class).putExtra("medicalOrderId", id).putExtra("type", 0);
        TreatmentResultActivity result = start(TreatmentResultActivity.class, intent);
        ViewPager pager = result.findViewById(R.id.view_pager);
        await(() -> pager.getAdapter() != null);
        System.out.println("DATE " + text(result, R.id.treatment_time));
        RecyclerView lines = result.findViewById(R.id.result);
        System.out.println("HEAD " + ((TextView) lines.getChildAt(0).findViewById(R.id.result)).getText() + " n=" + lines.getChildCount());
        System.out.println("TABS " + pager.getAdapter().getCount() + " " + pager.getAdapter().getPageTitle(0));
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        WebView web = page.findViewById(R.id.suggest);
        System.out.println("WEB " + shadowOf(web).getLastLoadDataWithBaseURL().data);
        RecyclerView diff = page.findViewById(R.id.differential_diagnosis_list);
        RecyclerView next = page.findViewById(R.id.next_check);
        for (int k = 0; k < diff.getChildCount(); k++) System.out.println("DIFF " + ((TextView) diff.getChildAt(k)).getText());
        for (int k = 0; k < next.getChildCount(); k++) System.out.println("NEXT " + ((TextView) next.getChildAt(k)).getText());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "files/guide.pdf");
        PDFViewPagerActivity pdf = start(PDFViewPagerActivity.class, nextStarted(result, PDFViewPagerActivity.class));
        await(() -> pdf.findViewById(R.id.pdf_view_pager) != null);
        System.out.println("PDF " + text(pdf, R.id.current_pager) + " " + new java.io.File(pdf.getCacheDir(), "guide.pdf").length());
        result.onBackPressed();
        nextStarted(result, HomeActivity.class);
    }

    @Test
    public void leavingTheFormKeepsADraftThatTheHomeCardResumesOrCloses() throws Exception {
        login("13700000280");
        ActivityController<MedicalInformationActivity> left = open(new Intent(context(), MedicalInformationActivity.class)
                .putExtra("commitTreatmentInfo", patient("43")));
        tap(rows(left.get(), 0), "单侧");
        left.pause();
        await(ClinicalJobsTest::draft);

        HomeActivity home = home();
        await(() -> "李四".equals(text(home, R.id.name)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.attach_button).getVisibility());
        click(home, R.id.name);
        MedicalInformationActivity resumed = open(nextStarted(home, MedicalInformationActivity.class)).get();
        System.out.println("RESUMED " + ((TextView) row(rows(resumed, 0), "单侧").findViewById(R.id.text)).getCurrentTextColor());

        click(home, R.id.more);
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
        ActivityController<MedicalInformationActivity> left = open(new Intent(context(), MedicalInformationActivity.class)
                .putExtra("commitTreatmentInfo", patient("43")));
        left.pause();
        await(ClinicalJobsTest::draft);
        HomeActivity home = home();
        RecyclerView grid = home.findViewById(R.id.clinical_recycler_view);
        await(() -> "李四".equals(text(home, R.id.name)));
        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        choose("继续完成");
        nextStarted(home, MedicalInformationActivity.class);
        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        choose("发起新诊疗");
        assertEquals("NMY2", nextStarted(home, StartMedicalTreatmentActivity.class).getStringExtra("diseaseCode"));
        assertFalse(draft());
    }

    private static void next(StartMedicalTreatmentActivity form, String toast) {
        click(form, R.id.next);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStartScreenChecksEachFieldAndKeepsOnsetBeforeTheVisit() throws Exception {
        login("13700000251");
        Intent intent = new Intent(context(), StartMedicalTreatmentActivity.class).putExtra("diseaseCode", "XY2").putExtra("diseaseId", "17");
        StartMedicalTreatmentActivity form = start(StartMedicalTreatmentActivity.class, intent);
        await(() -> form.findViewById(R.id.start_layout).getVisibility() == View.VISIBLE);
        next(form, "请输入患者姓名");
        ((EditText) form.findViewById(R.id.name)).setText("王五");
        next(form, "请输入患者年龄");
        EditText age = form.findViewById(R.id.age);
        age.setText("0");
        next(form, "请输入合理的年龄");
        age.setText("181");
        next(form, "请输入合理的年龄");
        age.setText("180");
        next(form, "请选择患者性别");
        click(form, R.id.text_sex);
        pick(0);
        next(form, "请选择发病日期");
        click(form, R.id.text_time);
        assertEquals("请选择发病日期", ShadowToast.getTextOfLatestToast());
        click(form, R.id.start_time);
        pickDate(2024, 3, 2);
        next(form, "请选择就诊日期");
        click(form, R.id.text_time);
        pickDate(2024, 3, 1);
        assertEquals("2024-03-02", text(form, R.id.text_time));
        click(form, R.id.start_time);
        pickDate(2024, 4, 1);
        assertEquals("2024-03-02", text(form, R.id.start_time));
        next(form, "请选择起病方式");
    }

    @Test
    public void theFormNamesTheFirstMissingItemOrParamAndJumpsToIt() throws Exception {
        login("13700000261");
        MedicalInformationActivity head = form("43");
        ViewPager pager = head.findViewById(R.id.view_Pager);
        pager.setCurrentItem(2);
        click(head, R.id.complete);
        assertEquals("请填写\"部位\"", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());
        tap(rows(head, 0), "单侧");
        click(head, R.id.complete);
        assertEquals("请填写\"程度中VAS评分\"项", ShadowToast.getTextOfLatestToast());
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
        assertEquals(1, ((ViewPager) vertigo.findViewById(R.id.view_Pager)).getCurrentItem());
        tap(rows(vertigo, 1), "Dix-Hallpike试验", "阳性");
        SharedPreferencesUtil.putString(context(), "token", "expired");
        click(vertigo, R.id.complete);
        awaitToast("登录已失效，请重新登录");
        assertFalse(vertigo.isFinishing());
    }
}
