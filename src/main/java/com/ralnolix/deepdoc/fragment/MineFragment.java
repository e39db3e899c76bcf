package com.ralnolix.deepdoc.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.ralnolix.base.base.BaseMvpFragment;
import com.ralnolix.base.bean.BaseArrayBean;
import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.DoctorBean;
import com.ralnolix.base.bean.MessageCountBean;
import com.ralnolix.base.bean.PagerResult;
import com.ralnolix.base.bean.UserLoginData;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.common.util.LocalFileUtils;
import com.ralnolix.common.util.SharedPreferencesUtil;
import com.ralnolix.common.util.ToastUtils;
import com.ralnolix.common.widget.CustomDialog;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.activity.AboutActivity;
import com.ralnolix.deepdoc.activity.AccountInfoActivity;
import com.ralnolix.deepdoc.activity.CertificationInformationActivity;
import com.ralnolix.deepdoc.activity.CertifiedDoctorListActivity;
import com.ralnolix.deepdoc.activity.FeedbackActivity;
import com.ralnolix.deepdoc.activity.LoginActivity;
import com.ralnolix.deepdoc.activity.MessageActivity;
import com.ralnolix.deepdoc.activity.PhotoViewActivity;
import com.ralnolix.deepdoc.activity.StartCertificationActivity;
import com.ralnolix.deepdoc.activity.TreatmentHistoryActivity;
import com.ralnolix.deepdoc.contract.CertificationContract;
import com.ralnolix.deepdoc.persenter.CertificationPresenter;
import com.ralnolix.deepdoc.utils.UserDataUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tendcloud.tenddata.TCAgent;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.Objects;

/**
 * Profile tab. It shows the doctor's profile, certification state and unread message count. It
 * reloads them when the view is built, on every hide/show change, and on two local broadcasts.
 */
public class MineFragment extends BaseMvpFragment<CertificationPresenter> implements View.OnClickListener, CertificationContract.View {

    private static final String TAG = "MineFragment";

    private RelativeLayout message_layout;
    private TextView messageCount;
    private ImageView user_head_image;
    private SmartRefreshLayout refresh_layout;
    private LinearLayout info_layout;
    private TextView name;
    private TextView package_time;
    private LinearLayout clinical_history;
    private LinearLayout research_history;
    private LinearLayout certification_information;
    private TextView certification_info;
    private LinearLayout person_info;
    private LinearLayout certified_doctor;
    private View line;
    private LinearLayout feedback;
    private LinearLayout about_lc;
    private TextView logout;
    private UserLoginData userData;
    private RefreshReceiver refreshReceiver;

    public MineFragment() {
        // Required empty public constructor
    }

    public static MineFragment newInstance(String param1, String param2) {
        MineFragment fragment = new MineFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here and unregistered in onDestroy, so it lives for the whole
        // fragment, not just the view. Broadcasts can arrive while the fragment is hidden.
        refreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralnolix.deepdoc.refresh_mineInfo");
        intentFilter.addAction("com.ralnolix.deepdoc.refresh_profilePhoto");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, intentFilter);
        // The presenter has to exist before initView runs, because initView calls getDoctor
        // through it.
        mPresenter = new CertificationPresenter();
        mPresenter.attachView(this);
    }


    @Override
    protected void initView(View view) {
        message_layout = view.findViewById(R.id.message_layout);
        messageCount = view.findViewById(R.id.message_count);
        user_head_image = view.findViewById(R.id.user_head_image);
        refresh_layout = view.findViewById(R.id.refresh_layout);
        info_layout = view.findViewById(R.id.info_layout);
        name = view.findViewById(R.id.name);
        package_time = view.findViewById(R.id.package_time);
        clinical_history = view.findViewById(R.id.clinical_history);
        research_history = view.findViewById(R.id.research_history);
        certification_information = view.findViewById(R.id.certification_information);
        certification_info = view.findViewById(R.id.certification_info);
        person_info = view.findViewById(R.id.person_info);
        certified_doctor = view.findViewById(R.id.certified_doctor);
        line = view.findViewById(R.id.line);
        feedback = view.findViewById(R.id.feedback);
        about_lc = view.findViewById(R.id.about_lc);
        logout = view.findViewById(R.id.logout);

        message_layout.setOnClickListener(this);
        user_head_image.setOnClickListener(this);
        clinical_history.setOnClickListener(this);
        research_history.setOnClickListener(this);
        certification_information.setOnClickListener(this);
        person_info.setOnClickListener(this);
        certified_doctor.setOnClickListener(this);
        feedback.setOnClickListener(this);
        about_lc.setOnClickListener(this);
        logout.setOnClickListener(this);

        // Neither gesture reloads anything here. Both only end the gesture, and load-more is
        // always marked as having no more data.
        refresh_layout.setOnRefreshListener(refreshLayout -> {
            if (refresh_layout.isRefreshing()) {
                refresh_layout.finishRefresh();
            }
        });
        refresh_layout.setOnLoadMoreListener(refreshLayout -> {
            if (refresh_layout.isLoading()) {
                refresh_layout.finishLoadMoreWithNoMoreData();
            }
        });
        // This is a one-shot flag. When set, the photo comes from the server response and the flag
        // is cleared, so later view builds use the stored photo.
        if (SharedPreferencesUtil.getBoolean(getContext(), "isNeedUpdateHeadPhoto", false)) {
            getDoctorInfo(true);
            SharedPreferencesUtil.putBoolean(getContext(), "isNeedUpdateHeadPhoto", false);
        } else {
            getDoctorInfo(false);
        }
        hasAuthInfo();
    }

    private void getDoctorInfo(boolean needUpdateHeadPhoto) {
        // needUpdateHeadPhoto is passed through to getDoctorInfoSuccess, where it picks the avatar
        // source in setView.
        mPresenter.getDoctor("1", needUpdateHeadPhoto);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The certified-doctor entry and its divider are shown only when the call returns code 1 and
     * the list contains "renzhengyisheng". Any other code, or an error, hides both.
     */
    private void hasAuthInfo() {
        RetrofitClient.getInstance(getContext()).getApi().getAuthority()
                .compose(RxScheduler.Flo_io_main())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe((BaseArrayBean<String> stringBaseArrayBean) -> {
                    if (stringBaseArrayBean.getCode() == 1) {
                        if (stringBaseArrayBean.getData().contains("renzhengyisheng")) {
                            certified_doctor.setVisibility(View.VISIBLE);
                            line.setVisibility(View.VISIBLE);
                        } else {
                            certified_doctor.setVisibility(View.GONE);
                            line.setVisibility(View.GONE);
                        }
                    } else {
                        certified_doctor.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                    }

                }, throwable -> {
                    certified_doctor.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                });
    }

    /**
     * The unread badge is hidden for null data, for a total of 0 or less, and on a network error.
     * A non-1 code only shows a toast and leaves the badge as it was. For example, a total of 7
     * shows "7".
     */
    private void getMessageCount() {
        RetrofitClient.getInstance(getContext()).getApi().getMessageCount()
                .compose(RxScheduler.Flo_io_main())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe((BaseObjectBean<MessageCountBean> messageCountBeanBaseObjectBean) -> {
                    if (messageCountBeanBaseObjectBean.getCode() == 1) {
                        if (messageCountBeanBaseObjectBean.getData() == null) {
                            messageCount.setVisibility(View.GONE);
                            return;
                        }
                        if (messageCountBeanBaseObjectBean.getData().getMsgUnreadTotal() > 0) {
                            messageCount.setVisibility(View.VISIBLE);
                            messageCount.setText(String.valueOf(messageCountBeanBaseObjectBean.getData().getMsgUnreadTotal()));
                        } else {
                            messageCount.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtils.showToast(getContext(), messageCountBeanBaseObjectBean.getMessage());
                    }
                }, throwable -> {
                    App.showError(throwable);
                    messageCount.setVisibility(View.GONE);
                });
    }

    /**
     * The profile is stored before anything else. If the fragment is still attached, the avatar is
     * then loaded. When needUpdateHeadPhoto is true it comes from the response. Otherwise it comes
     * from the profile read back from preferences, which setUserDataToSp just wrote with the same
     * flag.
     */
    private void setView(UserLoginData data, boolean needUpdateHeadPhoto) {
        UserDataUtils.setUserDataToSp(getContext(), data, needUpdateHeadPhoto);
        if (getContext() != null) {
            userData = data;
            if (needUpdateHeadPhoto) {
                Glide.with(getContext()).load(userData.getProfilePhoto()).placeholder(R.drawable.aiaddts_default_profile_photo)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(user_head_image);
            } else {
                Glide.with(getContext()).load(
                        UserDataUtils.getUserLoginDataBySp(getContext()).getProfilePhoto())
                        .placeholder(R.drawable.aiaddts_default_profile_photo)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(user_head_image);
            }
            // A null or empty nickname falls back to a fixed placeholder text.
            name.setText(TextUtils.isEmpty(userData.getNickName()) ? "暂无昵称" : userData.getNickName());

        }
        // Each state code -1, 0, 1 and 2 has its own label, and any other value clears the label.
        // onClick uses the same codes to choose which certification screen to open.
        switch (userData.getState()) {
            case -1:
                certification_info.setText("已驳回");
                break;
            case 0:
                certification_info.setText("认证中");
                break;
            case 1:
                certification_info.setText("已认证");
                break;
            case 2:
                certification_info.setText("未认证");
                break;
            default:
                certification_info.setText("");
                break;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_layout:
                startActivity(new Intent(v.getContext(), MessageActivity.class));
                break;
            case R.id.user_head_image:
                // Taps are ignored until the first profile response has arrived.
                if (userData == null) {
                    return;
                }
                PhotoViewActivity.startActivity(v.getContext(), userData.getProfilePhoto());
                break;
            case R.id.clinical_history:
                TreatmentHistoryActivity.startActivity(getContext(), TreatmentHistoryActivity.CLINICAL_HISTORY);
                TCAgent.onEvent(v.getContext(), "c_app_deepdoc_treatmentHistory_treatmentList_openPage");
                break;
            case R.id.research_history:
                TreatmentHistoryActivity.startActivity(getContext(), TreatmentHistoryActivity.RESEARCH_HISTORY);
                break;
            case R.id.certification_information:
                // Taps are ignored until the first profile response has arrived.
                if (userData == null) {
                    return;
                }
                // Only states 2 and -1 start a new certification. States 0, 1 and anything else
                // open the existing certification details.
                if (userData.getState() == 2 || userData.getState() == -1) {
                    TCAgent.onEvent(getContext(), "c_app_deepdoc_personalCenter_authInfo_firstAuth");
                    StartCertificationActivity.startStartCertificationActivity(getContext());
                } else {
                    CertificationInformationActivity.startActivity(getContext(), userData);
                }
                break;
            case R.id.person_info:
                AccountInfoActivity.startActivity(v.getContext(), userData);
                break;
            case R.id.certified_doctor:
                CertifiedDoctorListActivity.startActivity(v.getContext());
                break;
            case R.id.feedback:
                TCAgent.onEvent(getContext(), "c_app_deepdoc_personalCenter_feedback_openPage");
                Intent intent = new Intent(v.getContext(), FeedbackActivity.class);
                intent.putExtra("userLoginData", userData);
                v.getContext().startActivity(intent);
                break;
            case R.id.about_lc:
                startActivity(new Intent(v.getContext(), AboutActivity.class));
                break;
            case R.id.logout:
                showLogoutDialog();
                break;
            default:
                break;
        }
    }

    /**
     * This runs on both hide and show, so profile and authority reload every time the tab is
     * switched to or away from.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        getDoctorInfo(false);
        hasAuthInfo();
    }

    private void showLogoutDialog() {
        CustomDialog dialog = new CustomDialog(getContext()).builder();
        dialog.setGone().setTitle("退出登录", "#333333").setMsg("是否确认退出登录？", "#666666").
                setNegativeButton("取消", R.color.blue_button, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }).setPositiveButton("确认", R.color.blue_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Local session is cleared and login is shown whether or not the server call succeeds
                RetrofitClient.getInstance(getContext()).getApi().logout()
                        .compose(RxScheduler.Flo_io_main())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getActivity(), Lifecycle.Event.ON_DESTROY)))
                        .subscribe(responseBody -> {
                            // The success and error branches do the same teardown: clear caches,
                            // store an empty UserLoginData with the photo flag set, finish the
                            // activity, open login. Change both together.
                            clearCache();
                            UserDataUtils.setUserDataToSp(getContext(), new UserLoginData(), true);
                            Objects.requireNonNull(getActivity()).finish();
                            Objects.requireNonNull(getContext()).startActivity(new Intent(getContext(), LoginActivity.class));
                        }, throwable -> {
                            clearCache();
                            UserDataUtils.setUserDataToSp(getContext(), new UserLoginData(), true);
                            Objects.requireNonNull(getActivity()).finish();
                            Objects.requireNonNull(getContext()).startActivity(new Intent(getContext(), LoginActivity.class));
                        });

            }
        }).show();
    }

    /**
     * This clears the medical-info cache flag, resets longTreatmentId to -1 and deletes the
     * LocalFileUtils.dirPath directory. The log is written only when the delete reports success.
     */
    private void clearCache() {
        SharedPreferencesUtil.putBoolean(getContext(), "hasMedicalInfoCache", false);
        SharedPreferencesUtil.putInt(getContext(), "longTreatmentId", -1);
        if (LocalFileUtils.delete(LocalFileUtils.dirPath)) {
            Log.e(TAG, "clearCache: SUCCESS");
        }
    }


    /**
     * The message count is fetched only on code 1, but setView runs whatever the code is.
     */
    @Override
    public void getDoctorInfoSuccess(BaseObjectBean<UserLoginData> doctorInfoBean, boolean needUpdateHeadPhoto) {
        if (doctorInfoBean.getCode() == 1) {
            getMessageCount();
        }
        setView(doctorInfoBean.getData(), needUpdateHeadPhoto);
    }

    @Override
    public void getDoctorInfoFailure(String message) {
        ToastUtils.showToast(getContext(), message);
    }

    @Override
    public void getListUnAuthDoctorSuccess(BaseObjectBean<PagerResult<DoctorBean>> listBaseObjectBean) {

    }

    @Override
    public void getListUnAuthDoctorFailure(String message) {

    }

    @Override
    public void onError(Throwable throwable) {
        App.showError(throwable);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
    }

    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // refresh_mineInfo reloads the profile using the stored photo, and also the authority.
            // refresh_profilePhoto reloads only the profile, taking the photo from the response.
            if (intent != null && intent.getAction().equals("com.ralnolix.deepdoc.refresh_mineInfo")) {
                getDoctorInfo(false);
                hasAuthInfo();
            }
            if (intent != null && intent.getAction().equals("com.ralnolix.deepdoc.refresh_profilePhoto")) {
                getDoctorInfo(true);
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }
}
