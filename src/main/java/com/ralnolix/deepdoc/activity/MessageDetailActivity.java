/*
 * Shows one message in full. It reads a MessageBean from the launching intent, asks the
 * MessagePresenter for that message by id, and fills the title, date and content in
 * getMessageSuccess. For type 3 it offers re-certification to users whose stored login state isn't
 * 1. For type 5 it fetches feedback details straight from the Retrofit API and shows the feedback
 * text, image and reply. Of the MessageContract.View callbacks, only getMessageSuccess and onError
 * do anything here.
 */
package com.ralnolix.deepdoc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseMvpActivity;
import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.FeedBackListBean;
import com.ralnolix.base.bean.MessageBean;
import com.ralnolix.base.bean.MessageListBean;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.common.util.TimeUtil;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.contract.MessageContract;
import com.ralnolix.deepdoc.persenter.MessagePresenter;
import com.ralnolix.deepdoc.utils.UserDataUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

public class MessageDetailActivity extends BaseMvpActivity<MessagePresenter> implements MessageContract.View {
    private MessageBean messageBean;
    private TextView message_title;
    private TextView date;
    private TextView content;
    private TextView re_certification;
    private FrameLayout other_layout;
    private LinearLayout feedback_layout;
    private ImageView image;
    private TextView re_content;
    private TextView feedback_type;
    private TextView commit_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_detail;

    }

    @Override
    public void initView() {
        mPresenter = new MessagePresenter();
        mPresenter.attachView(this);
        if (getIntent() != null) {
            // The "messageBean" key matches the extra put by startActivity below.
            messageBean = getIntent().getParcelableExtra("messageBean");
        }
        TextView back = findViewById(R.id.back);
        back.setOnClickListener(v -> finish());
        TextView title = findViewById(R.id.title);
        title.setText("消息详情");
        message_title = findViewById(R.id.message_title);
        date = findViewById(R.id.date);
        content = findViewById(R.id.content);
        other_layout = findViewById(R.id.other_layout);
        feedback_layout = findViewById(R.id.feedback_layout);
        image = findViewById(R.id.image);
        re_content = findViewById(R.id.re_content);
        feedback_type = findViewById(R.id.feedback_type);
        commit_time = findViewById(R.id.commit_time);
        re_certification = findViewById(R.id.re_certification);
        // The id comes from the intent's bean, so it must be present. The request is sent after
        // all views are bound because the reply writes to them.
        mPresenter.getMessageInfo(messageBean.getId());
        // Users with state 1 have the re-certification button hidden from the start;
        // getMessageSuccess only reveals it for other states.
        if (UserDataUtils.getUserLoginDataBySp(this).getState() == 1) {
            re_certification.setVisibility(View.GONE);
        }
    }

    @Override
    public void getMessageSuccess(BaseObjectBean<MessageBean> objectBean) {
        // Code 1 counts as success; any other code or a null body leaves the views unfilled.
        if (objectBean.getCode() == 1 && objectBean.getData() != null) {
            MessageBean data = objectBean.getData();
            message_title.setText(data.getTitle());
            date.setText(TimeUtil.getTime(data.getCreateTime(), TimeUtil.DEFAULT_DATE_FORMAT));
            content.setText(data.getContent());
            switch (data.getType()) {
                // The layout and button become visible only when the stored state isn't 1. The
                // click listener is attached either way, but with state 1 the button stays hidden.
                case 3:
                    //未认证
                    if (UserDataUtils.getUserLoginDataBySp(this).getState() != 1) {
                        other_layout.setVisibility(View.VISIBLE);
                        re_certification.setVisibility(View.VISIBLE);
                    }
                    re_certification.setOnClickListener(view -> StartCertificationActivity.startStartCertificationActivity(view.getContext()));
                    break;
                // customMsg and the message id are sent to the feedback endpoint. The stream is
                // switched from IO to the main thread by RxScheduler and disposed at ON_DESTROY.
                case 5:
                    //反馈

                    RetrofitClient.getInstance(this).getApi()
                            .getFeedbackDetails(data.getCustomMsg(), data.getId())
                            .compose(RxScheduler.Flo_io_main())
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe(feedBackBean -> {
                                if (feedBackBean.getCode() == 1 && feedBackBean.getData() != null) {
                                    final FeedBackListBean feedback = feedBackBean.getData();
                                    other_layout.setVisibility(View.VISIBLE);
                                    feedback_layout.setVisibility(View.VISIBLE);
                                    // The suggestion text replaces the message content set above.
                                    content.setText(feedback.getSuggestContent());
                                    feedback_type.setText("反馈类型：" + feedback.getSuggestTypeStr());
                                    commit_time.setText("提交时间：" + TimeUtil.getDateTimeString(feedback.getCreateTime(), "yyyy-MM-dd"));
                                    // The image is shown only when a URL exists, with error_photo
                                    // as placeholder and fallback; tapping it opens the URL in
                                    // PhotoViewActivity.
                                    if (feedback.getExtraImgUrl() != null) {
                                        image.setVisibility(View.VISIBLE);
                                        Glide.with(this)
                                                .load(feedback.getExtraImgUrl())
                                                .placeholder(R.drawable.error_photo)
                                                .error(R.drawable.error_photo)
                                                .into(image);
                                        image.setOnClickListener(view -> PhotoViewActivity.startActivity(view.getContext(), feedback.getExtraImgUrl()));
                                    } else {
                                        image.setVisibility(View.GONE);
                                    }
                                    // Without a reply, a fixed placeholder text is shown instead.
                                    if (feedback.getReContent() != null) {
                                        re_content.setText(feedback.getReContent());
                                    } else {
                                        re_content.setText("待回复");
                                    }
                                }
                            }, App::showError);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void getMessageListSuccess(BaseObjectBean<MessageListBean> objectBean) {

    }

    @Override
    public void deletemessageSuccess(String id, int position, int x) {

    }

    @Override
    public void deletemessageFailure(String message) {

    }

    @Override
    public void deleteAllSuccess() {

    }

    @Override
    public void deleteAllFailure(String message) {

    }

    @Override
    public void getMessageFailure(String errMsg) {

    }

    @Override
    public void setMessageReadSuccess(boolean success) {

    }

    @Override
    public void setMessageReadFailure(String message) {

    }

    /**
     * Callers use this so the extra key matches the one initView reads.
     */
    public static void startActivity(Context context, MessageBean messageBean) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        intent.putExtra("messageBean", messageBean);
        context.startActivity(intent);
    }

    @Override
    public void onError(Throwable throwable) {
        // Only reports the error; no view is changed.
        App.showError(throwable);
    }

}
