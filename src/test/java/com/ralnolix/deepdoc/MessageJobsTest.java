package com.ralnolix.deepdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnolix.base.bean.UserLoginData;
import com.ralnolix.base.net.APIService;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.common.util.SharedPreferencesUtil;
import com.ralnolix.deepdoc.activity.HomeActivity;
import com.ralnolix.deepdoc.activity.MessageActivity;
import com.ralnolix.deepdoc.activity.MessageDetailActivity;
import com.ralnolix.deepdoc.activity.PhotoViewActivity;
import com.ralnolix.deepdoc.activity.StartCertificationActivity;
import com.ralnolix.stubserver.StubServer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;

/** Jobs 40-44: the message list and the unread counts, a message's detail, deleting and marking read. */
public class MessageJobsTest extends AppTest {
    /** Feedbacks sent to this class's server so far (the server numbers them from 1 in this order). */
    private static int feedbacks;

    /** RetrofitClient keeps the context it was first made with; each test has a new application to read the token from. */
    @Before
    public void newClientForThisApplication() throws Exception {
        Field instance = RetrofitClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Sends n feedbacks as the logged-in doctor and has the operator answer each: n unread type-5 messages. */
    private static void answeredFeedback(int n, String picName) {
        APIService api = RetrofitClient.getInstance(context()).getApi();
        for (int k = 1; k <= n; k++) {
            HashMap<String, String> m = new HashMap<>();
            m.put("type", "2");
            m.put("content", "第" + k + "条意见：消息列表希望能按类型筛选");
            if (picName != null) m.put("picName", picName);
            api.suggestAdd(m).blockingFirst();
            server.replyFeedback(++feedbacks, "第" + k + "条已收到，谢谢");
        }
    }

    private static String text(Object root, int id) {
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static HomeActivity homeOnMineTab() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.mine_layout);
        return home;
    }

    /** Waits out the screen's delayed first refresh, then for the given number of rows. */
    private static RecyclerView rows(MessageActivity messages, int rows) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        RecyclerView list = messages.findViewById(R.id.message_list);
        await(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View menuItem(MessageActivity messages, int id) {
        click(messages, R.id.right_image);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void messagesComeInPagesAndTheUnreadCountShowsOnHomeAndMine() throws Exception {
        login("13710000040");
        answeredFeedback(16, null);
        HomeActivity home = homeOnMineTab();
        TextView count = home.findViewById(R.id.message_count);
        await(() -> count.getVisibility() == View.VISIBLE && "16".equals(count.getText().toString()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.badge).getVisibility());

        click(home, R.id.message_layout);
        MessageActivity messages = start(MessageActivity.class, nextStarted(home, MessageActivity.class));
        RecyclerView list = rows(messages, 15);
        View first = row(list, 0);
        assertEquals("意见反馈回复", text(first, R.id.message_title));
        assertEquals("第16条已收到，谢谢", text(first, R.id.message_content));
        assertEquals(View.VISIBLE, first.findViewById(R.id.message_unread).getVisibility());
        ((SmartRefreshLayout) messages.findViewById(R.id.refresh_layout)).autoLoadMore();
        await(() -> list.getAdapter().getItemCount() == 16);
    }

    @Test
    public void readingAMessageMarksItReadAndShowsTheFeedbackReplyOrTheReCertificationOffer() throws Exception {
        UserLoginData me = login("13710000041");
        answeredFeedback(1, "aiaddts_suggestion_photo_1.jpg");
        APIService api = RetrofitClient.getInstance(context()).getApi();
        api.uploadWorkPhoto("card.jpg").blockingFirst();
        login(StubServer.REVIEWER_MOBILE);
        HashMap<String, String> verdict = new HashMap<>();
        verdict.put("userCode", String.valueOf(me.getUserCode()));
        verdict.put("reason", "name");
        api.auth(verdict).blockingFirst();
        login("13710000041");

        MessageActivity messages = start(MessageActivity.class);
        RecyclerView list = rows(messages, 2);
        row(list, 1).performClick();
        MessageDetailActivity detail = start(MessageDetailActivity.class, nextStarted(messages, MessageDetailActivity.class));
        await(() -> detail.findViewById(R.id.feedback_layout).getVisibility() == View.VISIBLE);
        assertEquals("意见反馈回复", text(detail, R.id.message_title));
        assertEquals("第1条意见：消息列表希望能按类型筛选", text(detail, R.id.content));
        assertEquals("反馈类型：体验建议", text(detail, R.id.feedback_type));
        assertEquals("提交时间：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(detail, R.id.commit_time));
        assertEquals("第1条已收到，谢谢", text(detail, R.id.re_content));
        assertEquals(View.GONE, detail.findViewById(R.id.re_certification).getVisibility());
        click(detail, R.id.image);
        assertEquals(server.url() + "deepdoc/suggestion/aiaddts_suggestion_photo_1.jpg",
                nextStarted(detail, PhotoViewActivity.class).getStringExtra("photo"));
        assertEquals(1, api.getMessageCount().blockingFirst().getData().getMsgUnreadTotal());

        row(list, 0).performClick();
        MessageDetailActivity notice = start(MessageDetailActivity.class, nextStarted(messages, MessageDetailActivity.class));
        await(() -> notice.findViewById(R.id.re_certification).getVisibility() == View.VISIBLE);
        assertEquals("认证未通过", text(notice, R.id.message_title));
        assertEquals("您提交的认证信息未通过审核，请修改以下信息后重新认证：姓名", text(notice, R.id.content));
        click(notice, R.id.re_certification);
        nextStarted(notice, StartCertificationActivity.class);
        await(() -> api.getMessageCount().blockingFirst().getData().getMsgUnreadTotal() == 0);
    }

    @Test
    public void aLongPressedMessageIsDeletedFromItsPopup() throws Exception {
        login("13710000042");
        answeredFeedback(2, null);
        MessageActivity messages = start(MessageActivity.class);
        RecyclerView list = rows(messages, 2);
        row(list, 0).performLongClick();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertEquals("删除", popup.getListView().getAdapter().getItem(0));
        popup.getListView().performItemClick(null, 0, 0);
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("第1条已收到，谢谢", text(row(list, 0), R.id.message_content));
        assertEquals(1, RetrofitClient.getInstance(context()).getApi().getSysMessageList(0, 1, 15)
                .blockingFirst().getData().getList().size());
    }

    @Test
    public void markAllReadFromTheMenuClearsTheDotsAndBothCounts() throws Exception {
        login("13710000043");
        answeredFeedback(2, null);
        HomeActivity home = homeOnMineTab();
        TextView count = home.findViewById(R.id.message_count);
        await(() -> "2".equals(count.getText().toString()));
        MessageActivity messages = start(MessageActivity.class);
        RecyclerView list = rows(messages, 2);

        menuItem(messages, R.id.read_all).performClick();
        await(() -> count.getVisibility() == View.GONE && home.findViewById(R.id.badge).getVisibility() == View.GONE);
        await(() -> row(list, 0).findViewById(R.id.message_unread).getVisibility() == View.INVISIBLE
                && row(list, 1).findViewById(R.id.message_unread).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void deleteAllFromTheMenuEmptiesTheList() throws Exception {
        login("13710000044");
        answeredFeedback(3, null);
        MessageActivity messages = start(MessageActivity.class);
        rows(messages, 3);
        menuItem(messages, R.id.delete_all).performClick();
        awaitToast("删除成功");
        await(() -> messages.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, messages.findViewById(R.id.message_list).getVisibility());
    }

    @Test
    public void theListShowsTheServersRefusalOrAnErrorViewThatRetries() throws Exception {
        login("13710000045");
        answeredFeedback(1, null);
        SharedPreferencesUtil.putString(context(), "token", "expired");
        MessageActivity refused = start(MessageActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        awaitToast("登录已失效，请重新登录");
        assertEquals(View.VISIBLE, refused.findViewById(R.id.empty_layout).getVisibility());

        login("13710000045");
        RetrofitClient.baseUrl = "http://127.0.0.1:1/";
        MessageActivity offline = start(MessageActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        await(() -> offline.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        RetrofitClient.baseUrl = server.url();
        click(offline, R.id.error_layout);
        await(() -> ((RecyclerView) offline.findViewById(R.id.message_list)).getAdapter().getItemCount() == 1);
    }
}
