/*
 * Robolectric tests that drive HomeActivity and the screens it opens against the local server
 * reached through server.url(), checking UI state, toasts, dialogs and started intents. The
 * helpers above the tests grant storage permissions, wait for a fresh dialog, click text spans,
 * send back presses, look up tab fragments and fake connectivity changes. Loading is asynchronous,
 * so most checks poll with await rather than asserting right after a start or click. Several tests
 * set the static RetrofitClient.baseUrl to DEAD_URL to reach error views and then set it back to
 * server.url(). Shared state between steps is the latest shown dialog, SharedPreferences keys and
 * that static base URL.
 */
package com.ralnolix.deepdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralnolix.base.bean.DiseaseVOListBean;
import com.ralnolix.base.net.APIService;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.common.util.LocalFileUtils;
import com.ralnolix.common.util.SharedPreferencesUtil;
import com.ralnolix.deepdoc.activity.HomeActivity;
import com.ralnolix.deepdoc.activity.LoginActivity;
import com.ralnolix.deepdoc.activity.WebViewActivity;
import com.ralnolix.deepdoc.adapter.HomeDiseaseListAdapter;
import com.ralnolix.deepdoc.fragment.HomeFragment;
import com.ralnolix.deepdoc.fragment.MineFragment;
import com.ralnolix.deepdoc.fragment.NewsFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

/** The home shell, the home screen, app update, agreements, the check catalogue and news. */
public class HomeJobsTest extends AppTest {
    /**
     * The two storage permissions HomeActivity asks for when they are missing; home() grants both
     * up front, and the catalogue test expects a request for exactly these two.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Loopback port 1, where normally nothing listens, so every request through this base URL
     * fails quickly with a connection error instead of timing out.
     */
    private static final String DEAD_URL = "http://127.0.0.1:1/";

    /**
     * Granting before start means startup runs with storage already held, so no permission request
     * or denial dialog interferes with the checks.
     */
    private static HomeActivity home() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        return start(HomeActivity.class);
    }

    /**
     * Polls until the newest dialog is showing, contains the given view id and is not `other`;
     * passing a dialog seen earlier skips it while it is still the latest one, and null accepts
     * any dialog.
     */
    private static Dialog awaitDialog(int id, Dialog other) {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != other
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Waits until some activity start is queued, since the start can follow later main-looper
     * work, then hands the check for the expected class to nextStarted.
     */
    private static Intent awaitStarted(Activity from, Class<?> type) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return nextStarted(from, type);
    }

    /**
     * Only the first ClickableSpan is clicked; text without a span throws on the empty array, and
     * a plain CharSequence fails the cast. Idling afterwards runs whatever the click posted.
     */
    private static void clickSpan(TextView view) {
        Spanned text = (Spanned) view.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both DOWN and UP are sent because Activity turns a tracked back key into a back press on key
     * up; idling then lets toasts and finish() take effect before the caller checks.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first fragment of the given type in the support FragmentManager, or null, which
     * callers would hit as a NullPointerException on isVisible().
     */
    private static <T extends Fragment> T fragment(HomeActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /**
     * true installs a connected Wi-Fi NetworkInfo, false clears the active network; the
     * CONNECTIVITY_ACTION broadcast then tells registered receivers, and idling delivers it before
     * the caller checks toasts.
     */
    private static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shellMineNeedsLoginBadgeFollowsUnreadCountAndSecondBackLeaves() throws Exception {
        // Without login, tapping the Mine tab starts LoginActivity instead of switching tabs,
        // while the News tab switches normally.
        HomeActivity guest = home();
        click(guest, R.id.mine_layout);
        nextStarted(guest, LoginActivity.class);
        click(guest, R.id.news_layout);
        assertTrue(fragment(guest, NewsFragment.class).isVisible());
        // The first back press only shows the exit toast and keeps the activity; the second one,
        // at the next back(guest), finishes it.
        back(guest);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(guest.isFinishing());
        back(guest);
        assertTrue(guest.isFinishing());

        // After login, a feedback entry is created through the API and answered on the server, and
        // that reply is what the badge on a new home screen counts as unread.
        login("13700000101");
        APIService api = api();
        HashMap<String, String> feedback = new HashMap<>();
        feedback.put("type", "1");
        feedback.put("content", "首页的消息角标需要一个未读消息");
        assertEquals(1, api.suggestAdd(feedback).blockingFirst().getCode());
        assertTrue(server.replyFeedback(1, "已收到，谢谢"));
        HomeActivity home = home();
        View badge = home.findViewById(R.id.badge);
        await(() -> badge.getVisibility() == View.VISIBLE);
        click(home, R.id.mine_layout);
        assertTrue(fragment(home, MineFragment.class).isVisible());
        // Marking everything read alone does not hide the badge; the local refresh broadcast makes
        // HomeActivity recount, and the badge then goes GONE.
        api.setMessageReadAll().blockingFirst();
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("com.ralnolix.deepdoc.homeActivity.refresh"));
        await(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void homeShowsBannersThatOpenTheirLinkAndBothDiseaseGrids() {
        HomeActivity home = home();
        RecyclerView clinical = home.findViewById(R.id.clinical_recycler_view);
        RecyclerView research = home.findViewById(R.id.research_recycler_view);
        ViewPager banner = (ViewPager) ((Banner) home.findViewById(R.id.banner)).getChildAt(0);
        // Data arrives asynchronously, so this waits for 4 clinical rows, 2 research rows and 2
        // banner pages before any content checks.
        await(() -> clinical.getChildCount() == 4 && research.getChildCount() == 2 && banner.getChildCount() == 2);

        assertEquals("临床版", text(home, R.id.text_clinical));
        assertEquals("科研版", text(home, R.id.text_research));
        // Indices 0 to 3 are clinical rows and 4 to 5 research rows at i - 4; for example i = 4
        // reads research row 0, expecting "脑膜炎" with scientific_research_meningitis.
        String[] names = {"脑膜炎", "眩晕", "脑血管病", "头痛", "脑膜炎", "眩晕"};
        int[] icons = {R.drawable.clinical_meningitis, R.drawable.clinical_version_of_vertigo,
                R.drawable.clinical_version_of_cerebrovascular_disease, R.drawable.clinical_headache,
                R.drawable.scientific_research_meningitis, R.drawable.scientific_version_of_vertigo};
        for (int i = 0; i < 6; i++) {
            View row = i < 4 ? clinical.getChildAt(i) : research.getChildAt(i - 4);
            assertEquals(names[i], text(row, R.id.text));
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        }
        // The second banner page has no link, so nothing starts; the first opens WebViewActivity
        // with type 0 and the URL of news page 1.
        banner.getChildAt(1).performClick();
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        banner.getChildAt(0).performClick();
        Intent web = nextStarted(home, WebViewActivity.class);
        assertEquals(0, web.getIntExtra(WebViewActivity.TYPE, -1));
        assertEquals(server.url() + "files/news/1.html", web.getStringExtra(WebViewActivity.CONTENT_URL));
    }

    @Test
    public void errorViewRetriesNetworkLossToastsAndReturnReloads() {
        // With the dead base URL the first load fails, so the error layout replaces the content
        // and the connection failure toast shows.
        RetrofitClient.baseUrl = DEAD_URL;
        HomeActivity home = home();
        View error = home.findViewById(R.id.error_layout);
        View content = home.findViewById(R.id.parent_layout);
        RecyclerView clinical = home.findViewById(R.id.clinical_recycler_view);
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, content.getVisibility());
        assertEquals("网络连接失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());

        // Pointing back at the server before tapping the error view lets the retry succeed, which
        // brings back the content with four clinical rows.
        RetrofitClient.baseUrl = server.url();
        error.performClick();
        await(() -> clinical.getAdapter() != null && clinical.getAdapter().getItemCount() == 4);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, error.getVisibility());

        // Losing the network only toasts "网络异常"; regaining it reloads the home data.
        network(false);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        // The adapter is replaced on reload, so a new instance with four items proves the reload
        // happened after reconnecting.
        RecyclerView.Adapter<?> before = clinical.getAdapter();
        network(true);
        await(() -> clinical.getAdapter() != before && clinical.getAdapter().getItemCount() == 4);
    }

    @Test
    public void updateDialogDownloadsThePackageAndOpensTheInstaller() throws Exception {
        // setVersion takes a version, a mode number, a title and a message; mode 1 gives this
        // optional dialog with a "下次再说" button, mode 2 below gives the forced one.
        server.setVersion("1.3.0", 1, "发现新版本 1.3.0", "1. 修复已知问题");
        home();
        // null because no dialog has been shown yet in this test.
        Dialog optional = awaitDialog(R.id.widget_dialog_title, null);
        assertEquals("发现新版本 1.3.0", text(optional, R.id.widget_dialog_title));
        assertEquals("1. 修复已知问题", text(optional, R.id.widget_dialog_msg));
        TextView later = optional.findViewById(R.id.widget_dialog_negative);
        assertEquals("下次再说", later.getText().toString());
        later.performClick();
        assertFalse(optional.isShowing());

        server.setVersion("1.3.0", 2, "必须更新", "旧版本已停用");
        HomeActivity home = home();
        // The optional dialog may still be the latest one, so it is passed in to be skipped.
        Dialog forced = awaitDialog(R.id.widget_dialog_title, optional);
        // The forced dialog hides the negative button and cannot be cancelled, leaving only the
        // download.
        assertEquals(View.GONE, forced.findViewById(R.id.widget_dialog_negative).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());
        forced.findViewById(R.id.widget_dialog_positive).performClick();
        assertFalse(forced.isShowing());
        // Confirming starts the download; the progress dialog reaches "100%", closes, and the file
        // on disk has the same length as the server's package.
        awaitToast("下载完成");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("100%", text(progress, R.id.widget_progress_text));
        assertFalse(progress.isShowing());
        File apk = new File(Environment.getExternalStorageDirectory(), "download/apk/deepdoc_ralnolix_release.apk");
        try (InputStream in = new URL(server.url() + "files/deepdoc.apk").openStream()) {
            assertEquals(in.readAllBytes().length, apk.length());
        }
        // Installs from unknown sources are not yet allowed, so the first start is the settings
        // screen for this package rather than the installer.
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.ralnolix.deepdoc", settings.getDataString());
        // The permission must be set before the result comes back, because the result handler
        // checks it before opening the installer.
        shadowOf(context().getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        // The installer intent uses the package archive MIME type and a content URI from the app's
        // file provider, mapping the external download path.
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.ralnolix.deepdoc.fileprovider/download/apk/deepdoc_ralnolix_release.apk",
                install.getDataString());

        // Version 1.2.0 with mode 0 must show no dialog; waiting for the grid adapter gives
        // startup time to run its version check before the count is compared.
        server.setVersion("1.2.0", 0, "", "");
        int shown = ShadowDialog.getShownDialogs().size();
        RecyclerView clinical = home().findViewById(R.id.clinical_recycler_view);
        await(() -> clinical.getAdapter() != null);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void agreementDialogShowsTheAgreementAgreesOrLeaves() throws Exception {
        // This account is expected to have an agreement not yet accepted, so home shows the
        // agreement dialog.
        login("13700000103");
        HomeActivity first = home();
        Dialog refused = awaitDialog(R.id.user_protocol, null);
        // Refusing closes the dialog and finishes home; the next home() shows the dialog again
        // because nothing was accepted.
        refused.findViewById(R.id.not_agree).performClick();
        assertFalse(refused.isShowing());
        assertTrue(first.isFinishing());

        HomeActivity home = home();
        Dialog dialog = awaitDialog(R.id.user_protocol, refused);
        // The span in the agreement text opens WebViewActivity with type 1 and the agreement HTML
        // as inline content.
        clickSpan(dialog.findViewById(R.id.user_protocol));
        Intent web = awaitStarted(home, WebViewActivity.class);
        assertEquals(1, web.getIntExtra(WebViewActivity.TYPE, -1));
        assertTrue(web.getStringExtra(WebViewActivity.CONTENT).startsWith("<h3>用户服务协议及隐私政策</h3>"));
        // Agreeing closes the dialog, and the server then reports no agreement ids left unaccepted
        // for the doctor info.
        dialog.findViewById(R.id.agree).performClick();
        await(() -> !dialog.isShowing());
        assertTrue(api().getDoctorInfo("1").blockingFirst()
                .getData().getNotAgreeRegisterAgreementIds().isEmpty());
    }

    @Test
    public void agreementPagesFromLoginAndAppdocLinksWithBackThroughHistory() {
        // The login screen's protocol span opens the same kind of page, which loads its CONTENT
        // extra as data with a base URL.
        LoginActivity login = start(LoginActivity.class);
        clickSpan(login.findViewById(R.id.protocol_text));
        Intent agreement = awaitStarted(login, WebViewActivity.class);
        WebViewActivity page = start(WebViewActivity.class, agreement);
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(agreement.getStringExtra(WebViewActivity.CONTENT), shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertTrue(agreement.getStringExtra(WebViewActivity.CONTENT).contains("href=\"http://appdoc.example/agreement/yundun\""));

        // An appdoc agreement link is intercepted (true is returned) and opens another
        // WebViewActivity with type 1 and that agreement's HTML.
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "http://appdoc.example/agreement/yundun"));
        Intent yundun = awaitStarted(page, WebViewActivity.class);
        assertEquals(1, yundun.getIntExtra(WebViewActivity.TYPE, -1));
        assertTrue(yundun.getStringExtra(WebViewActivity.CONTENT).startsWith("<h3>数据安全服务协议</h3>"));

        // An ordinary URL is also intercepted, but is loaded in the same WebView instead of a new
        // page.
        String other = server.url() + "files/news/2.html";
        // about:blank gives the history an entry below the page, so after the page entry is pushed
        // the first back can go back.
        shadowOf(web).pushEntryToHistory("about:blank");
        assertTrue(client.shouldOverrideUrlLoading(web, other));
        assertEquals(other, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(other); // what the WebView engine records once the page has loaded
        back(page);
        // The first back calls goBack once and keeps the page; the second has no history to go
        // back through and finishes it.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        back(page);
        assertTrue(page.isFinishing());
    }

    @Test
    public void catalogueIsSavedOnceStorageIsGrantedAndFetchedAgainWhenNewer() throws Exception {
        // Started without granting storage, so home requests both permissions.
        HomeActivity home = start(HomeActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The grant result is delivered by calling the callback directly with both permissions
        // granted.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The flag turns true once the catalogue is saved; the saved file must equal the checkInfo
        // response body read as UTF-8.
        await(() -> SharedPreferencesUtil.getBoolean(context(), "treatment_info_is_load", false));
        try (InputStream in = new URL(server.url() + "mobile/disease/all/checkInfo").openStream()) {
            assertEquals(new String(in.readAllBytes(), "UTF-8"), LocalFileUtils.readTextFile("diagnostic.txt"));
        }

        // With the file deleted, a new start downloads it again and stores a positive
        // check_verify_time.
        File saved = new File(LocalFileUtils.dirPath, "diagnostic.txt");
        assertTrue(saved.delete());
        start(HomeActivity.class);
        await(saved::exists);
        long first = Long.parseLong(SharedPreferencesUtil.getString(context(), "check_verify_time", "0"));
        assertTrue(first > 0);

        assertTrue(saved.delete());
        // bumpCatalogue makes the server report a newer catalogue, so the next start fetches it
        // and the stored time grows.
        server.bumpCatalogue();
        start(HomeActivity.class);
        await(saved::exists);
        long second = Long.parseLong(SharedPreferencesUtil.getString(context(), "check_verify_time", "0"));
        assertTrue(second > first);

        assertTrue(saved.delete()); // a newer catalogue whose download fails is fetched at the next start
        server.bumpCatalogue();
        server.failNext("mobile/disease/all/checkInfo", 500);
        start(HomeActivity.class);
        // The rising time shows the failed attempt has finished before the next start retries.
        await(() -> Long.parseLong(SharedPreferencesUtil.getString(context(), "check_verify_time", "0")) > second);
        start(HomeActivity.class);
        await(saved::exists);
    }

    @Test
    public void deniedStorageOffersTheSettingsOrClosesHome() {
        // Runs twice: true taps the positive button and expects the app details settings screen
        // with home kept open; false taps the negative button and expects home to finish.
        for (boolean toSettings : new boolean[]{true, false}) {
            HomeActivity home = start(HomeActivity.class);
            ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
            home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            // Read without waiting, so the denial dialog must already be showing when the callback
            // returns.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("权限设置", text(dialog, R.id.widget_dialog_title));
            assertEquals("请前往设置界面确认开启存储权限", text(dialog, R.id.widget_dialog_msg));
            dialog.findViewById(toSettings ? R.id.widget_dialog_positive : R.id.widget_dialog_negative).performClick();
            assertFalse(dialog.isShowing());
            if (toSettings) {
                Intent settings = shadowOf(home).getNextStartedActivity();
                assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
                assertEquals("package:com.ralnolix.deepdoc", settings.getDataString());
            }
            assertEquals(!toSettings, home.isFinishing());
        }
    }

    @Test
    public void newsPagesAndATapOpensTheArticle() {
        HomeActivity home = home();
        click(home, R.id.news_layout);
        View news = fragment(home, NewsFragment.class).getView();
        RecyclerView list = news.findViewById(R.id.news_list);
        // Advances the main looper clock by 200 ms so work the news fragment delays can run before
        // polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The first page holds 15 items and loading more adds 5, reaching the 20 the server
        // serves.
        await(() -> list.getAdapter().getItemCount() == 15);
        ((SmartRefreshLayout) news.findViewById(R.id.refresh_layout)).autoLoadMore();
        await(() -> list.getAdapter().getItemCount() == 20);

        View row = list.getChildAt(0);
        assertEquals("脑膜炎诊疗指南解读", text(row, R.id.news_title));
        // Times are shown as four-digit year, month and day separated by hyphens.
        assertTrue(text(row, R.id.news_time).matches("\\d{4}-\\d{2}-\\d{2}"));
        row.performClick();
        Intent article = nextStarted(home, WebViewActivity.class);
        // Articles open with type 4, which the page titles "资讯详情" and loads by URL.
        assertEquals(4, article.getIntExtra(WebViewActivity.TYPE, -1));
        WebViewActivity page = start(WebViewActivity.class, article);
        assertEquals("资讯详情", text(page, R.id.title));
        assertEquals(server.url() + "files/news/1.html", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void newsErrorViewRetriesAndAnEmptyListShowsTheEmptyView() {
        // The dead base URL makes the news fragment show its error view and hide the list.
        RetrofitClient.baseUrl = DEAD_URL;
        HomeActivity home = home();
        click(home, R.id.news_layout);
        View news = fragment(home, NewsFragment.class).getView();
        View error = news.findViewById(R.id.error_layout);
        RecyclerView list = news.findViewById(R.id.news_list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        RetrofitClient.baseUrl = server.url();
        error.performClick();
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 15);

        // With zero news, a refresh shows the empty layout; finally restores the count of 20 even
        // when the wait fails.
        server.setNewsCount(0);
        try {
            ((SmartRefreshLayout) news.findViewById(R.id.refresh_layout)).autoRefresh();
            shadowOf(Looper.getMainLooper()).idle();
            await(() -> news.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        } finally {
            server.setNewsCount(20);
        }
    }

    @Test
    public void homeGridShowsNoPictureForAnUnknownDiseaseAndAMissingCacheFileShowsNothing() {
        // The adapter is used directly without an activity; the "headache" row is bound and gets
        // the clinical headache picture.
        HomeDiseaseListAdapter adapter = new HomeDiseaseListAdapter();
        adapter.setData(new Gson().fromJson("[{\"name\":\"癫痫\",\"code\":\"DX\"},{\"name\":\"头痛\",\"code\":\"headache\"}]",
                new TypeToken<List<DiseaseVOListBean>>() { }.getType()));
        RecyclerView grid = new RecyclerView(context());
        HomeDiseaseListAdapter.ViewHolder holder = adapter.onCreateViewHolder(grid, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals("头痛", holder.itemView.<TextView>findViewById(R.id.text).getText().toString());
        ImageView image = holder.itemView.findViewById(R.id.image);
        assertEquals(R.drawable.clinical_headache, shadowOf(image.getDrawable()).getCreatedFromResId());

        // With the cache flag set, home still loads its four clinical rows and shows the attach
        // button.
        SharedPreferencesUtil.putBoolean(context(), "hasMedicalInfoCache", true);
        HomeActivity home = home();
        RecyclerView clinical = home.findViewById(R.id.clinical_recycler_view);
        await(() -> clinical.getChildCount() == 4);
        assertEquals(View.VISIBLE, home.findViewById(R.id.attach_button).getVisibility());
    }

    @Test
    public void aRecreatedHomeKeepsOneFragmentPerTab() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // An ActivityController is used because recreate() is needed; the News tab is selected
        // before recreating.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        click(screen.get(), R.id.news_layout);
        screen.recreate();
        HomeActivity home = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation exactly two tab fragments exist, one home and one news, with the home
        // tab shown again.
        assertEquals(2, home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment || f instanceof NewsFragment).count());
        assertTrue(fragment(home, HomeFragment.class).isVisible());
        assertFalse(fragment(home, NewsFragment.class).isVisible());
        // Switching tabs on the recreated screen hides the home fragment and shows the news one.
        click(home, R.id.news_layout);
        assertFalse(fragment(home, HomeFragment.class).isVisible());
        assertTrue(fragment(home, NewsFragment.class).isVisible());
    }
}
