/*
 * Shows the user's paged message list with pull-to-refresh and pull-up loading. It is backed by a
 * MessagePresenter that initView creates and that reports back through the MessageContract.View
 * callbacks. Requests start from the refresh layout's listeners or from getData, go to the
 * presenter, and come back into getMessageListSuccess, which either replaces the adapter's rows or
 * appends to them. pageNumber is the shared state that tells those callbacks whether a reply is a
 * first page or a later one. Tapping an item marks it read and opens the detail screen, a long
 * press offers a single delete, and the title's right image opens a menu to mark all read or
 * delete all. After these changes, local broadcasts are sent so other screens can refresh.
 */
package com.ralnolix.deepdoc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseMvpActivity;
import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.MessageBean;
import com.ralnolix.base.bean.MessageListBean;
import com.ralnolix.common.util.ToastUtils;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.adapter.MessageListAdapter;
import com.ralnolix.deepdoc.contract.MessageContract;
import com.ralnolix.deepdoc.persenter.MessagePresenter;
import com.ralnolix.deepdoc.utils.PopupWindowList;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseMvpActivity<MessagePresenter> implements  View.OnClickListener, MessageContract.View {
    private static final String TAG = "MessageActivity";
    /**
     * Number of messages asked for per page; every list request in this class passes this size.
     */
    private static final int PAGE_SIZE = 15;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView messageList;
    private RelativeLayout empty_layout;
    private MessageListAdapter adapter;
    /**
     * 1-based page last requested: getData resets it to 1, pull-up increments it, and a failed
     * load-more decrements it. The list callbacks read it to choose between replacing and
     * appending.
     */
    private int pageNumber = 1;
    private ImageView right_image;
    private RelativeLayout title_view;
    private PopupWindowList deletePopupWindowList;//向上弹窗
    private View errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(false).init();

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    public void initView() {
        // The presenter must be attached before any listener below can fire, because the
        // autoRefresh at the end triggers getData, which calls mPresenter.
        mPresenter = new MessagePresenter();
        mPresenter.attachView(this);
        TextView title = findViewById(R.id.title);
        title.setText("消息");
        TextView back = findViewById(R.id.back);
        back.setOnClickListener(this);
        right_image = findViewById(R.id.right_image);
        title_view = findViewById(R.id.title_view);
        right_image.setOnClickListener(this);
        refreshLayout = findViewById(R.id.refresh_layout);
        messageList = findViewById(R.id.message_list);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        empty_layout = findViewById(R.id.empty_layout);
        errorView = findViewById(R.id.error_layout);
        // The error layout is shown by onError; tapping it hides it, shows the list again and
        // reloads from page 1.
        errorView.setOnClickListener(v -> {
            errorView.setVisibility(View.GONE);
            messageList.setVisibility(View.VISIBLE);
            getData();
        });
        adapter = new MessageListAdapter();
        adapter.setItemClick(new MessageListAdapter.ItemClick() {
            @Override
            public void notifyRefresh() {
                // Lets the adapter ask for a full reload from page 1.
                getData();
            }

            @Override
            public void itemOnClick(int position, MessageBean messageBean) {
                // Marks the message read on the server, opens its detail and broadcasts so the
                // profile screen can refresh. setMessageReadSuccess later reloads the list if the
                // server reports success.
                mPresenter.setMessageRead(messageBean.getId());
                MessageDetailActivity.startActivity(MessageActivity.this, messageBean);
                LocalBroadcastManager.getInstance(MessageActivity.this).sendBroadcast(new Intent("com.ralnolix.deepdoc.refresh_mineInfo"));
            }

            @Override
            public void itemOnLongClick(int position, MessageBean messageBean, View view, int x) {
                // The id goes over as a string. position and x pass through the presenter
                // unchanged and return in deletemessageSuccess, where position picks the adapter
                // row to remove.
                showDeletePopupWindow(view, messageBean.getId() + "", position, x);
            }
        });
        messageList.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(refreshLayout -> getData());
        // The page is advanced before the request so getMessageListSuccess treats the reply as a
        // later page and appends it; for example, after page 1 a pull-up requests page 2.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            pageNumber++;
            mPresenter.getMessageList(0, pageNumber, PAGE_SIZE);
        });
        // After 200 ms this enters the refreshing state, which fires the refresh listener and so
        // the first getData.
        refreshLayout.autoRefresh(200); //进入自动刷新状态
    }

    /**
     * 向上弹窗window
     *
     * @param view 以该view为基准
     */
    private void showDeletePopupWindow(View view, String id, int position, int x) {
        // A new popup list is built on each long press, anchored to the pressed row. It has one
        // entry, so any item click deletes the message at position.
        deletePopupWindowList = null;
        final List<String> list = new ArrayList<>();
        list.add("删除");
        deletePopupWindowList = new PopupWindowList(view.getContext());
        deletePopupWindowList.setAnchorView(view);//设置参照物
        //设置数据源
        deletePopupWindowList.setItemData(list);
        deletePopupWindowList.setModal(true);
        deletePopupWindowList.show();
        deletePopupWindowList.setOnItemClickListener((parent, v, pos, itemId) -> {
            mPresenter.deletemessage(id, position, x);
            deletePopupWindowList.hide();
        });
    }

    private void getData() {
        // Clears an earlier "no more data" state so pull-up works again after returning to page 1.
        refreshLayout.setNoMoreData(false);//恢复上拉状态
        pageNumber = 1;
        mPresenter.getMessageList(0, pageNumber, PAGE_SIZE);
    }

    @Override
    public void getMessageListSuccess(BaseObjectBean<MessageListBean> objectBean) {
        // objectBean.getData() is dereferenced without a check, so the presenter must deliver a
        // non-null page body.
        List<MessageBean> messageBeanList = objectBean.getData().getList();
        // A null or empty list on page 1 shows the empty layout. On a later page it only ends
        // loading with no more data and keeps the rows already shown.
        if (messageBeanList == null || messageBeanList.isEmpty()) {
            if (pageNumber == 1) {
                empty_layout.setVisibility(View.VISIBLE);
                messageList.setVisibility(View.GONE);
            }
            if (refreshLayout.isRefreshing()) refreshLayout.finishRefresh();
            if (refreshLayout.isLoading()) refreshLayout.finishLoadMoreWithNoMoreData();
            return;
        }
        empty_layout.setVisibility(View.GONE);
        messageList.setVisibility(View.VISIBLE);
        // Page 1 replaces the adapter contents, while later pages append. For example, page 1 with
        // 15 items and hasNextPage true leaves pull-up enabled, but page 3 with 4 items and
        // hasNextPage false shuts it off.
        if (pageNumber == 1) {
            adapter.setData(messageBeanList);
            if (refreshLayout.isRefreshing()) refreshLayout.finishRefresh();
            if (!objectBean.getData().isHasNextPage()) refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            if (objectBean.getData().isHasNextPage()) {
                if (refreshLayout.isLoading()) refreshLayout.finishLoadMore();
            } else {
                if (refreshLayout.isLoading()) refreshLayout.finishLoadMoreWithNoMoreData();
            }
            adapter.addAll(messageBeanList);
        }
    }

    @Override
    public void getMessageSuccess(BaseObjectBean<MessageBean> objectBean) {

    }


    @Override
    public void deletemessageSuccess(String id, int position, int x) {
        // Only the local row is removed, with no reload; the broadcasts let the profile and home
        // screens refresh.
        adapter.remove(position);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.ralnolix.deepdoc.refresh_mineInfo"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.ralnolix.deepdoc.homeActivity.refresh"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.right_image:
                showPopupWindow();
                break;
        }
    }

    /**
     * Menu popup shown under the right image. It is created focusable, and the window is dimmed to
     * alpha 0.8 while it is open and set back to 1 in onDismiss.
     */
    private void showPopupWindow() {
        //设置contentView
        @SuppressLint("InflateParams")
        View contentView = LayoutInflater.from(this).inflate(R.layout.popuplayout, null);
        final PopupWindow mPopWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(contentView);
        LinearLayout read_all = contentView.findViewById(R.id.read_all);
        LinearLayout delete_all = contentView.findViewById(R.id.delete_all);
        // Setting a background drawable lets outside touches and the back key dismiss the popup.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        // The x offset equals the screen width in pixels, pushing the popup toward the right edge;
        // y is offset by 10 px.
        mPopWindow.showAsDropDown(right_image, getResources().getDisplayMetrics().widthPixels, 10);
        setBackGroundAlpha(0.8f);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackGroundAlpha(1f);
            }
        });
        read_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
                allRead();
            }
        });
        delete_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
                allDelete();
            }
        });
    }

    /**
     * Setting the window's alpha dims the whole activity beneath the popup.
     */
    private void setBackGroundAlpha(float alpha) {
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.alpha = alpha;
        this.getWindow().setAttributes(params);
    }

    protected int dp2px(float dp) {//根据手机的分辨率将dp转成为px
        final float scale = getResources().getDisplayMetrics().density;
        // The + 0.5f rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0,
        // which is cast to 28.
        return (int) (dp * scale + 0.5f);
    }

    private void allDelete() {
        // The result arrives in deleteAllSuccess or deleteAllFailure.
        mPresenter.deleteAll();
    }

    private void allRead() {
        mPresenter.setMessageReadAll();
    }

    @Override
    public void getMessageFailure(String errMsg) {
        ToastUtils.showToast(this, errMsg);
        // On page 1 the empty layout is shown. Both spinners are stopped either way, and a failed
        // later page is asked for again by the next pull-up.
        if (pageNumber == 1) empty_layout.setVisibility(View.VISIBLE);
        if (refreshLayout.isRefreshing()) refreshLayout.finishRefresh();
        // For example, a failed page 3 sets pageNumber back to 2, so the next pull-up asks for
        // page 3 again.
        if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
            pageNumber--;
        }
    }

    @Override
    public void setMessageReadSuccess(boolean success) {
        // Only a successful read reloads from page 1, while the broadcasts are sent either way.
        if (success) {
            getData();//刷新列表
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.ralnolix.deepdoc.refresh_mineInfo"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.ralnolix.deepdoc.homeActivity.refresh"));
        Log.d(TAG, "setMessageReadSuccess: ");
    }

    @Override
    public void setMessageReadFailure(String message) {
        ToastUtils.showToast(this, message);
    }

    @Override
    public void deleteAllSuccess() {
        ToastUtils.showToast(this, "删除成功");
        // Reloads from page 1, which shows the empty layout if the server returns no messages.
        getData();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.ralnolix.deepdoc.refresh_mineInfo"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.ralnolix.deepdoc.homeActivity.refresh"));
    }

    @Override
    public void deleteAllFailure(String message) {
        ToastUtils.showToast(this, message);
    }

    @Override
    public void deletemessageFailure(String message) {
        ToastUtils.showToast(this, message);
    }

    @Override
    public void onError(Throwable throwable) {
        if (refreshLayout.isRefreshing()) refreshLayout.finishRefresh();
        if (refreshLayout.isLoading()) refreshLayout.finishLoadMore();
        App.showError(throwable);
        errorView.setVisibility(View.VISIBLE);
        messageList.setVisibility(View.GONE);
    }
}
