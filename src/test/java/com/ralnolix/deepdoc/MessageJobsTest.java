/*
 * Drives the message, message-detail, feedback and my-feedback screens under Robolectric against
 * the server the tests share. Each test seeds state through direct API calls, then taps through
 * the screens and checks both what they show and what the server recorded. sendFeedback is the
 * main seeding path: every reply the server records for a feedback becomes an unread message, so
 * the message lists get their rows that way. The screens load asynchronously, so helpers wait for
 * delayed refreshes and bound rows before anything is asserted. The static feedbacks counter has
 * to stay in step with the server's feedback numbering, so a feedback sent through a screen bumps
 * it too.
 */
package com.ralnolix.deepdoc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.ralnolix.base.bean.UserLoginData;
import com.ralnolix.base.net.APIService;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.common.util.SharedPreferencesUtil;
import com.ralnolix.deepdoc.activity.FeedbackActivity;
import com.ralnolix.deepdoc.activity.HomeActivity;
import com.ralnolix.deepdoc.activity.MessageActivity;
import com.ralnolix.deepdoc.activity.MessageDetailActivity;
import com.ralnolix.deepdoc.activity.MyFeedbackListActivity;
import com.ralnolix.deepdoc.activity.PhotoViewActivity;
import com.ralnolix.deepdoc.activity.StartCertificationActivity;
import com.ralnolix.deepdoc.utils.OssUploadConfig;
import com.ralnolix.stubserver.StubServer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Messages and the unread counts, a message's detail, deleting and marking read; feedback. */
public class MessageJobsTest extends AppTest {
    /** Feedbacks sent to this class's server so far (the server numbers them from 1 in this order). */
    private static int feedbacks;

    /** Sends n feedbacks of type 体验建议 as the logged-in doctor; answered, each gives an unread type-5 message. */
    private static void sendFeedback(int n, String picName, boolean answered) {
        // One API client is taken before the loop and reused for all n submissions.
        APIService api = api();
        for (int k = 1; k <= n; k++) {
            HashMap<String, String> m = new HashMap<>();
            // Type "2" is the type the detail and list screens show as 体验建议, and it is also what
            // the feedback screen sends for its second type row.
            m.put("type", "2");
            m.put("content", "第" + k + "条意见：列表希望能按日期筛选");
            if (picName != null) m.put("picName", picName);
            api.suggestAdd(m).blockingFirst();
            // The counter moves only after suggestAdd has returned, so the reply on the next line
            // targets the number the server just gave this feedback.
            feedbacks++;
            // Replying to an earlier feedback number would attach the answer to the wrong entry.
            // With n = 16 the replies go to feedbacks 1 through 16 of this class, and each one
            // yields an unread message.
            if (answered) server.replyFeedback(feedbacks, "第" + k + "条已收到，谢谢");
        }
    }

    /**
     * Returns the item view shown at an adapter position, which lets a test read or tap a specific
     * row rather than search for it by text.
     */
    private static View row(Activity screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        // A RecyclerView binds holders only after layout, so the holder is null until the list has
        // drawn that position; a position never laid out keeps this wait from succeeding.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Opens the home screen and switches to the mine tab, where the unread count, badge,
     * certification line and feedback entry live.
     */
    private static HomeActivity homeOnMineTab() {
        // The storage permissions are granted before the screen starts, so it finds them already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.mine_layout);
        return home;
    }

    /** Waits out the message screen's delayed first refresh, then for the given number of rows. */
    private static RecyclerView rows(MessageActivity messages, int rows) {
        // Moving the main looper clock forward 200 ms lets the refresh that the message screen
        // posts with a delay run before the row count is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        RecyclerView list = messages.findViewById(R.id.message_list);
        // The count is compared exactly, so this helper also confirms the page size: sixteen
        // messages give 15 here, and the sixteenth arrives only on load-more.
        await(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    /**
     * Each call taps the title-bar image again and reads the item from the most recently shown
     * popup window, so it never touches an older popup.
     */
    private static View menuItem(MessageActivity messages, int id) {
        click(messages, R.id.right_image);
        // The popup is found through the application shadow because it is not part of the
        // activity's view tree.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /**
     * Starts the feedback screen with the logged-in user in the "userLoginData" extra, which is
     * what it expects in place of a start from the home screen.
     */
    private static FeedbackActivity feedbackScreen(UserLoginData me) {
        FeedbackActivity feedback = start(FeedbackActivity.class,
                new Intent(context(), FeedbackActivity.class).putExtra("userLoginData", me));
        // The screen is ready once its three feedback-type rows are bound; tapping before then
        // would find no rows.
        await(() -> ((RecyclerView) feedback.findViewById(R.id.check_item_list)).getAdapter().getItemCount() == 3);
        return feedback;
    }

    /** Plays the gallery: the picker the screen opened answers with one picture; returns its file. */
    private static File pickPhoto(FeedbackActivity feedback) throws Exception {
        // The camera permission is granted as well as storage, so that tapping add-photo starts
        // the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        click(feedback, R.id.add_photo);
        ShadowActivity.IntentForResult picker = shadowOf(feedback).getNextStartedActivityForResult();
        // The request code is checked so that the result below is delivered to the same request
        // the screen made; the intent is printed if it differs.
        assertEquals(picker.intent.toString(), 23, picker.requestCode);
        // A real 64 × 48 JPEG is written into the cache directory, so the later upload has actual
        // bytes, and the stored copy can be compared with this file.
        File photo = new File(context().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        // The path and the compressed path point to the same file, so whichever one the screen
        // uploads, the bytes are the same.
        media.setCompressPath(photo.getPath());
        // PictureSelector.putIntentResult packs the media list into the result intent the way the
        // picker would return it, and the shadow then delivers it to the screen.
        shadowOf(feedback).receiveResult(picker.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        // The delete button showing proves the screen accepted the picture before the caller goes
        // on.
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.delete_suggest_photo).getVisibility());
        return photo;
    }

    @Test
    public void messagesComeInPagesAndTheUnreadCountShowsOnHomeAndMine() throws Exception {
        // Each test logs in with its own number, so its messages and feedback stay apart from the
        // other tests'.
        login("13710000040");
        // Sixteen answered feedbacks give sixteen unread reply messages, one more than a page of
        // 15.
        sendFeedback(16, null, true);
        HomeActivity home = homeOnMineTab();
        TextView count = home.findViewById(R.id.message_count);
        // The home screen's unread count is the full total of 16, not just the first page.
        await(() -> count.getVisibility() == View.VISIBLE && "16".equals(count.getText().toString()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.badge).getVisibility());

        click(home, R.id.message_layout);
        MessageActivity messages = start(MessageActivity.class, nextStarted(home, MessageActivity.class));
        // The first page stops at 15 of the 16 messages.
        RecyclerView list = rows(messages, 15);
        View first = row(messages, R.id.message_list, 0);
        // The newest message comes first, so row 0 carries the reply to the sixteenth feedback.
        assertEquals("意见反馈回复", text(first, R.id.message_title));
        assertEquals("第16条已收到，谢谢", text(first, R.id.message_content));
        assertEquals(View.VISIBLE, first.findViewById(R.id.message_unread).getVisibility());
        ((SmartRefreshLayout) messages.findViewById(R.id.refresh_layout)).autoLoadMore();
        // Load-more fetches the second page, which adds only the sixteenth row.
        await(() -> list.getAdapter().getItemCount() == 16);
    }

    @Test
    public void aFailedNextPageOfMessagesOrFeedbackIsAskedForAgain() throws Exception {
        login("13710000058");
        sendFeedback(16, null, true);
        MessageActivity messages = start(MessageActivity.class);
        RecyclerView list = rows(messages, 15);
        SmartRefreshLayout more = messages.findViewById(R.id.refresh_layout);
        // A failure with HTTP status 200 makes the screen show the server-busy toast for the page
        // request it fails.
        server.failNext("mobile/message/v3/listSysMessage", 200);
        more.autoLoadMore();
        awaitToast("服务器繁忙");
        // The retry after the failure still fetches page two, which shows that the failed load did
        // not move the page forward.
        more.autoLoadMore();
        await(() -> list.getAdapter().getItemCount() == 16);

        MyFeedbackListActivity mine = start(MyFeedbackListActivity.class);
        RecyclerView feedbackList = mine.findViewById(R.id.recycler_view);
        SmartRefreshLayout layout = mine.findViewById(R.id.refresh_layout);
        // The feedback list is considered settled only when its first page is in and its refresh
        // has stopped, so the forced failure below hits a fresh request.
        await(() -> feedbackList.getAdapter().getItemCount() == 15 && !layout.isRefreshing());
        // The toast from the message screen is cleared, so the next awaitToast can only match a
        // toast from the feedback list.
        ShadowToast.reset();
        server.failNext("mobile/suggest/list", 200);
        layout.autoRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        awaitToast("服务器繁忙");
        assertFalse(layout.isRefreshing());
        // A load-more is failed once with status 200 and once with 500, and each must end its
        // loading state before the next try.
        for (int status : new int[]{200, 500}) {
            server.failNext("mobile/suggest/list", status);
            layout.autoLoadMore();
            await(() -> !layout.isLoading());
        }
        // After both failures, a third load-more still reaches the sixteenth feedback, so neither
        // failure skipped a page.
        layout.autoLoadMore();
        await(() -> feedbackList.getAdapter().getItemCount() == 16);
    }

    @Test
    public void readingAMessageMarksItReadAndShowsTheFeedbackReplyOrTheReCertificationOffer() throws Exception {
        UserLoginData me = login("13710000041");
        // The feedback carries a picture name, so the detail screen shows an image whose URL is
        // checked below.
        sendFeedback(1, "aiaddts_suggestion_photo_1.jpg", true);
        APIService api = api();
        api.uploadWorkPhoto("card.jpg").blockingFirst();
        // The reviewer account rejects the certification with reason "name"; the notice then names
        // 姓名 as the field to change. The doctor logs in again so that the screen calls run as the
        // doctor.
        login(StubServer.REVIEWER_MOBILE);
        HashMap<String, String> verdict = new HashMap<>();
        verdict.put("userCode", String.valueOf(me.getUserCode()));
        verdict.put("reason", "name");
        api.auth(verdict).blockingFirst();
        login("13710000041");

        MessageActivity messages = start(MessageActivity.class);
        // The two rows are the feedback reply and the rejection notice; the notice is newer, so
        // the reply sits at row 1.
        rows(messages, 2);
        // Tapping the row starts the detail screen, which the test then starts itself from the
        // captured intent.
        row(messages, R.id.message_list, 1).performClick();
        MessageDetailActivity detail = start(MessageDetailActivity.class, nextStarted(messages, MessageDetailActivity.class));
        await(() -> detail.findViewById(R.id.feedback_layout).getVisibility() == View.VISIBLE);
        assertEquals("意见反馈回复", text(detail, R.id.message_title));
        assertEquals("第1条意见：列表希望能按日期筛选", text(detail, R.id.content));
        assertEquals("反馈类型：体验建议", text(detail, R.id.feedback_type));
        assertEquals("提交时间：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(detail, R.id.commit_time));
        assertEquals("第1条已收到，谢谢", text(detail, R.id.re_content));
        assertEquals(View.GONE, detail.findViewById(R.id.re_certification).getVisibility());
        click(detail, R.id.image);
        assertEquals(server.url() + "deepdoc/suggestion/aiaddts_suggestion_photo_1.jpg",
                nextStarted(detail, PhotoViewActivity.class).getStringExtra("photo"));
        // After the reply is read, only the rejection notice is still unread, so the server's
        // unread total is 1.
        assertEquals(1, api.getMessageCount().blockingFirst().getData().getMsgUnreadTotal());

        // The message screen is still alive, so row 0 is tapped on that same screen to open the
        // rejection notice.
        row(messages, R.id.message_list, 0).performClick();
        MessageDetailActivity notice = start(MessageDetailActivity.class, nextStarted(messages, MessageDetailActivity.class));
        await(() -> notice.findViewById(R.id.re_certification).getVisibility() == View.VISIBLE);
        assertEquals("认证未通过", text(notice, R.id.message_title));
        assertEquals("您提交的认证信息未通过审核，请修改以下信息后重新认证：姓名", text(notice, R.id.content));
        click(notice, R.id.re_certification);
        nextStarted(notice, StartCertificationActivity.class);
        // Reading the notice takes the unread total to 0. The server may record the read after the
        // screen opens, so this is polled.
        await(() -> api.getMessageCount().blockingFirst().getData().getMsgUnreadTotal() == 0);
    }

    @Test
    public void aLongPressedMessageIsDeletedFromItsPopup() throws Exception {
        login("13710000042");
        sendFeedback(2, null, true);
        MessageActivity messages = start(MessageActivity.class);
        RecyclerView list = rows(messages, 2);
        // A long press on row 0, the reply to the second feedback, opens a list popup whose first
        // entry is 删除.
        row(messages, R.id.message_list, 0).performLongClick();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertEquals("删除", popup.getListView().getAdapter().getItem(0));
        popup.getListView().performItemClick(null, 0, 0);
        // Deleting row 0 leaves one row, which is now the reply to the first feedback.
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("第1条已收到，谢谢", text(row(messages, R.id.message_list, 0), R.id.message_content));
        // The server's first page of 15 also holds only one message, so the delete reached the
        // server and not just the adapter.
        assertEquals(1, api().getSysMessageList(0, 1, 15)
                .blockingFirst().getData().getList().size());
    }

    @Test
    public void markAllReadFromTheMenuClearsTheDotsAndBothCounts() throws Exception {
        login("13710000043");
        sendFeedback(2, null, true);
        HomeActivity home = homeOnMineTab();
        TextView count = home.findViewById(R.id.message_count);
        // The count starts at 2, so the later GONE state shows that mark-all-read cleared it.
        await(() -> "2".equals(count.getText().toString()));
        MessageActivity messages = start(MessageActivity.class);
        rows(messages, 2);

        // The message screen opens while home is still alive, so the home views can be checked
        // after acting on messages.
        menuItem(messages, R.id.read_all).performClick();
        // The home count and badge hide while home stays open behind the message screen.
        await(() -> count.getVisibility() == View.GONE && home.findViewById(R.id.badge).getVisibility() == View.GONE);
        await(() -> row(messages, R.id.message_list, 0).findViewById(R.id.message_unread).getVisibility() == View.INVISIBLE
                && row(messages, R.id.message_list, 1).findViewById(R.id.message_unread).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void deleteAllFromTheMenuEmptiesTheList() throws Exception {
        login("13710000044");
        sendFeedback(3, null, true);
        MessageActivity messages = start(MessageActivity.class);
        rows(messages, 3);
        // Delete-all on three messages must toast success and switch the screen to its empty
        // layout.
        menuItem(messages, R.id.delete_all).performClick();
        awaitToast("删除成功");
        await(() -> messages.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, messages.findViewById(R.id.message_list).getVisibility());
    }

    @Test
    public void theListShowsTheServersRefusalOrAnErrorViewThatRetries() throws Exception {
        login("13710000045");
        sendFeedback(1, null, true);
        // The stored token is overwritten with a value the server refuses, so the first list call
        // gets the login-invalid answer.
        SharedPreferencesUtil.putString(context(), "token", "expired");
        MessageActivity refused = start(MessageActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        awaitToast("登录已失效，请重新登录");
        assertEquals(View.VISIBLE, refused.findViewById(R.id.empty_layout).getVisibility());

        login("13710000045");
        // Port 1 on the loopback address does not accept connections, so the list request fails at
        // the network level and the error layout shows.
        RetrofitClient.baseUrl = "http://127.0.0.1:1/";
        MessageActivity offline = start(MessageActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        await(() -> offline.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        // The base URL is restored before the error view is tapped, so the retry reaches the
        // server and loads the one message.
        RetrofitClient.baseUrl = server.url();
        // Tapping the error layout reloads the list.
        click(offline, R.id.error_layout);
        await(() -> ((RecyclerView) offline.findViewById(R.id.message_list)).getAdapter().getItemCount() == 1);
    }

    @Test
    public void feedbackWithAPhotoIsStoredAndSentWithTheNetworkAndTheDevice() throws Exception {
        UserLoginData me = login("13710000046");
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile LTE network is reported, which the screen sends as networkType "4G".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        HomeActivity home = homeOnMineTab();
        await(() -> "未认证".equals(text(home, R.id.certification_info)));
        click(home, R.id.feedback);
        FeedbackActivity feedback = start(FeedbackActivity.class, nextStarted(home, FeedbackActivity.class));
        await(() -> ((RecyclerView) feedback.findViewById(R.id.check_item_list)).getAdapter().getItemCount() == 3);
        assertEquals("功能异常", text(row(feedback, R.id.check_item_list, 0), R.id.item));

        row(feedback, R.id.check_item_list, 1).performClick();
        ((EditText) feedback.findViewById(R.id.edit_text)).setText("  首页加载很慢，希望能够优化一下  ");
        // The counter counts the untrimmed text: the 15 characters of the sentence plus 4 spaces
        // give 19 of the 200 allowed.
        assertEquals("19/200", text(feedback, R.id.text_count));
        ((EditText) feedback.findViewById(R.id.email)).setText("doc@example.com");
        File photo = pickPhoto(feedback);
        click(feedback, R.id.complete);
        awaitToast("提交成功，感谢您的反馈");
        assertTrue(feedback.isFinishing());

        // This feedback went through the screen instead of sendFeedback, so the counter is
        // advanced here to name the server's next feedback number.
        Map<String, String> sent = server.feedbackSent(++feedbacks);
        assertEquals("首页加载很慢，希望能够优化一下", sent.get("content"));
        assertEquals("doc@example.com", sent.get("email"));
        assertEquals("2", sent.get("type"));
        // The network type comes from the LTE mobile network set above.
        assertEquals("4G", sent.get("networkType"));
        assertEquals(Build.MODEL, sent.get("mobileModel"));
        assertEquals(Build.VERSION.RELEASE, sent.get("osVersion"));
        assertEquals("1.2.0", sent.get("appVersion"));
        // The uploaded picture is named with a fixed prefix, the user's id, then ten digits.
        assertTrue(sent.get("picName").matches("aiaddts_suggestion_photo_" + me.getId() + "\\d{10}\\.jpg"));
        try (InputStream stored = new URL(server.url() + "deepdoc/suggestion/" + sent.get("picName")).openStream()) {
            // The server keeps the uploaded picture, and its bytes must equal the file the picker
            // returned.
            assertArrayEquals(Files.readAllBytes(photo.toPath()), stored.readAllBytes());
        }
    }

    @Test
    public void feedbackNeedsOneTypeAndTenCharactersBeforeAnythingIsSent() throws Exception {
        FeedbackActivity feedback = feedbackScreen(login("13710000048"));
        ((EditText) feedback.findViewById(R.id.edit_text)).setText("  请增加夜间模式显示  ");
        // The text is filled in but no type is chosen, so the type check fails first.
        click(feedback, R.id.complete);
        awaitToast("请选择反馈类型");

        // Tapping row 0 and then row 2 leaves only row 2 chosen: it shows white text and row 0
        // does not, so only one type can be chosen at a time.
        row(feedback, R.id.check_item_list, 0).performClick();
        row(feedback, R.id.check_item_list, 2).performClick();
        await(() -> ((TextView) row(feedback, R.id.check_item_list, 2).findViewById(R.id.item)).getCurrentTextColor() == Color.WHITE
                && ((TextView) row(feedback, R.id.check_item_list, 0).findViewById(R.id.item)).getCurrentTextColor() != Color.WHITE);
        // Tapping the chosen row again deselects it, so the submit below again finds no type.
        row(feedback, R.id.check_item_list, 2).performClick();
        ShadowToast.reset();
        click(feedback, R.id.complete);
        awaitToast("请选择反馈类型");

        row(feedback, R.id.check_item_list, 1).performClick();
        click(feedback, R.id.complete);
        // With a type chosen, the trimmed text has 9 characters, one short of the 10 required.
        awaitToast("请至少填写10字反馈");
        // No feedback is stored under the next number, so neither failed check sent anything.
        assertNull(server.feedbackSent(feedbacks + 1));
    }

    @Test
    public void myFeedbackComesInPagesWithTheReplyAndTheImageFullScreen() throws Exception {
        FeedbackActivity feedback = feedbackScreen(login("13710000047"));
        // Fifteen unanswered feedbacks, then one with a picture, make sixteen. The second call
        // restarts its numbering, so the newest feedback's text also says 第1条.
        sendFeedback(15, null, false);
        sendFeedback(1, "aiaddts_suggestion_photo_9.jpg", false);
        // Only the newest feedback gets a reply.
        server.replyFeedback(feedbacks, "已优化，请更新到最新版本");
        click(feedback, R.id.right_text);
        MyFeedbackListActivity mine = start(MyFeedbackListActivity.class, nextStarted(feedback, MyFeedbackListActivity.class));
        RecyclerView list = mine.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter().getItemCount() == 15);

        // The list shows the newest first, so row 0 is the feedback with the picture and the
        // reply.
        View first = row(mine, R.id.recycler_view, 0);
        assertEquals("反馈类型：体验建议", text(first, R.id.feedback_type));
        assertEquals("提交时间：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(first, R.id.commit_time));
        assertEquals("第1条意见：列表希望能按日期筛选", text(first, R.id.content));
        assertEquals("已优化，请更新到最新版本", text(first, R.id.re_content));
        View second = row(mine, R.id.recycler_view, 1);
        // Row 1 has neither a reply nor a picture, so both of those parts are hidden.
        assertEquals(View.GONE, second.findViewById(R.id.recontent_layout).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.image).getVisibility());
        first.findViewById(R.id.image).performClick();
        assertEquals(server.url() + "deepdoc/suggestion/aiaddts_suggestion_photo_9.jpg",
                nextStarted(mine, PhotoViewActivity.class).getStringExtra("photo"));

        ((SmartRefreshLayout) mine.findViewById(R.id.refresh_layout)).autoLoadMore();
        await(() -> list.getAdapter().getItemCount() == 16);
    }

    @Test
    public void aFailedUploadSendsNothingAndARefusedListShowsTheErrorView() throws Exception {
        FeedbackActivity feedback = feedbackScreen(login("13710000049"));
        row(feedback, R.id.check_item_list, 0).performClick();
        ((EditText) feedback.findViewById(R.id.edit_text)).setText("上传图片后提交一直没有反应");
        pickPhoto(feedback);
        // Pointing the upload endpoint at a port that refuses connections makes the picture upload
        // fail.
        OssUploadConfig.endpoint = "http://127.0.0.1:1/";
        click(feedback, R.id.complete);
        awaitToast("图片上传服务器失败");
        assertNull(server.feedbackSent(feedbacks + 1));

        // With a refused token, the list shows nothing but its empty view, which the adapter
        // counts as one item of type EMPTY_VIEW.
        SharedPreferencesUtil.putString(context(), "token", "expired");
        MyFeedbackListActivity mine = start(MyFeedbackListActivity.class);
        awaitToast("登录已失效，请重新登录");
        RecyclerView list = mine.findViewById(R.id.recycler_view);
        // The single item must be the adapter's empty view, not a data row.
        await(() -> list.getAdapter().getItemCount() == 1
                && list.getAdapter().getItemViewType(0) == BaseQuickAdapter.EMPTY_VIEW);
    }
}
