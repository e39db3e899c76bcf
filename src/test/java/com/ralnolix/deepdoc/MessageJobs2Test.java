package com.ralnolix.deepdoc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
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
import com.ralnolix.deepdoc.activity.MyFeedbackListActivity;
import com.ralnolix.deepdoc.activity.PhotoViewActivity;
import com.ralnolix.deepdoc.utils.OssUploadConfig;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Jobs 46-47: sending feedback (with a photo) and reading one's feedback and its replies. */
public class MessageJobs2Test extends AppTest {
    /** Feedbacks sent to this class's server so far (the server numbers them from 1 in this order). */
    private static int feedbacks;

    /** RetrofitClient keeps the context it was first made with; each test has a new application to read the token from. */
    @Before
    public void newClientForThisApplication() throws Exception {
        Field instance = RetrofitClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Sends n feedbacks of type 体验建议 as the logged-in doctor through the app's API client. */
    private static void sendFeedback(int n, String picName) {
        APIService api = RetrofitClient.getInstance(context()).getApi();
        for (int k = 1; k <= n; k++) {
            HashMap<String, String> m = new HashMap<>();
            m.put("type", "2");
            m.put("content", "第" + k + "条意见：病历列表希望能按日期筛选");
            if (picName != null) m.put("picName", picName);
            api.suggestAdd(m).blockingFirst();
            feedbacks++;
        }
    }

    private static String text(Object root, int id) {
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static View row(Activity screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static FeedbackActivity feedbackScreen(UserLoginData me) {
        FeedbackActivity feedback = start(FeedbackActivity.class,
                new Intent(context(), FeedbackActivity.class).putExtra("userLoginData", me));
        await(() -> ((RecyclerView) feedback.findViewById(R.id.check_item_list)).getAdapter().getItemCount() == 3);
        return feedback;
    }

    /** Plays the gallery: the picker the screen opened answers with one picture; returns its file. */
    private static File pickPhoto(FeedbackActivity feedback) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        click(feedback, R.id.add_photo);
        ShadowActivity.IntentForResult picker = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(picker.intent.toString(), 23, picker.requestCode);
        File photo = new File(context().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        media.setCompressPath(photo.getPath());
        shadowOf(feedback).receiveResult(picker.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.delete_suggest_photo).getVisibility());
        return photo;
    }

    @Test
    public void feedbackWithAPhotoIsStoredAndSentWithTheNetworkAndTheDevice() throws Exception {
        UserLoginData me = login("13710000046");
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.mine_layout);
        await(() -> "未认证".equals(text(home, R.id.certification_info)));
        click(home, R.id.feedback);
        FeedbackActivity feedback = start(FeedbackActivity.class, nextStarted(home, FeedbackActivity.class));
        await(() -> ((RecyclerView) feedback.findViewById(R.id.check_item_list)).getAdapter().getItemCount() == 3);
        assertEquals("功能异常", text(row(feedback, R.id.check_item_list, 0), R.id.item));

        row(feedback, R.id.check_item_list, 1).performClick();
        ((EditText) feedback.findViewById(R.id.edit_text)).setText("  首页加载很慢，希望能够优化一下  ");
        assertEquals("19/200", text(feedback, R.id.text_count));
        ((EditText) feedback.findViewById(R.id.email)).setText("doc@example.com");
        File photo = pickPhoto(feedback);
        click(feedback, R.id.complete);
        awaitToast("提交成功，感谢您的反馈");
        assertTrue(feedback.isFinishing());

        Map<String, String> sent = server.feedbackSent(++feedbacks);
        assertEquals("首页加载很慢，希望能够优化一下", sent.get("content"));
        assertEquals("doc@example.com", sent.get("email"));
        assertEquals("2", sent.get("type"));
        assertEquals("4G", sent.get("networkType"));
        assertEquals(Build.MODEL, sent.get("mobileModel"));
        assertEquals(Build.VERSION.RELEASE, sent.get("osVersion"));
        assertEquals("1.2.0", sent.get("appVersion"));
        assertTrue(sent.get("picName").matches("aiaddts_suggestion_photo_" + me.getId() + "\\d{10}\\.jpg"));
        try (InputStream stored = new URL(server.url() + "deepdoc/suggestion/" + sent.get("picName")).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), stored.readAllBytes());
        }
    }

    @Test
    public void feedbackNeedsOneTypeAndTenCharactersBeforeAnythingIsSent() throws Exception {
        FeedbackActivity feedback = feedbackScreen(login("13710000045"));
        ((EditText) feedback.findViewById(R.id.edit_text)).setText("  请增加夜间模式显示  ");
        click(feedback, R.id.complete);
        awaitToast("请选择反馈类型");

        row(feedback, R.id.check_item_list, 0).performClick();
        row(feedback, R.id.check_item_list, 2).performClick();
        await(() -> ((TextView) row(feedback, R.id.check_item_list, 2).findViewById(R.id.item)).getCurrentTextColor() == Color.WHITE
                && ((TextView) row(feedback, R.id.check_item_list, 0).findViewById(R.id.item)).getCurrentTextColor() != Color.WHITE);
        row(feedback, R.id.check_item_list, 2).performClick();
        ShadowToast.reset();
        click(feedback, R.id.complete);
        awaitToast("请选择反馈类型");

        row(feedback, R.id.check_item_list, 1).performClick();
        click(feedback, R.id.complete);
        awaitToast("请至少填写10字反馈");
        assertNull(server.feedbackSent(feedbacks + 1));
    }

    @Test
    public void myFeedbackComesInPagesWithTheReplyAndTheImageFullScreen() throws Exception {
        FeedbackActivity feedback = feedbackScreen(login("13710000047"));
        sendFeedback(15, null);
        sendFeedback(1, "aiaddts_suggestion_photo_9.jpg");
        server.replyFeedback(feedbacks, "已优化，请更新到最新版本");
        click(feedback, R.id.right_text);
        MyFeedbackListActivity mine = start(MyFeedbackListActivity.class, nextStarted(feedback, MyFeedbackListActivity.class));
        RecyclerView list = mine.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter().getItemCount() == 15);

        View first = row(mine, R.id.recycler_view, 0);
        assertEquals("反馈类型：体验建议", text(first, R.id.feedback_type));
        assertEquals("提交时间：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(first, R.id.commit_time));
        assertEquals("第1条意见：病历列表希望能按日期筛选", text(first, R.id.content));
        assertEquals("已优化，请更新到最新版本", text(first, R.id.re_content));
        View second = row(mine, R.id.recycler_view, 1);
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
        OssUploadConfig.endpoint = "http://127.0.0.1:1/";
        click(feedback, R.id.complete);
        awaitToast("图片上传服务器失败");
        assertNull(server.feedbackSent(feedbacks + 1));

        SharedPreferencesUtil.putString(context(), "token", "expired");
        MyFeedbackListActivity mine = start(MyFeedbackListActivity.class);
        awaitToast("登录已失效，请重新登录");
        RecyclerView list = mine.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter().getItemCount() == 1
                && list.getAdapter().getItemViewType(0) == BaseQuickAdapter.EMPTY_VIEW);
    }
}
