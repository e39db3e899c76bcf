/*
 * Runs the home screen. Through the presenter it loads a banner carousel and two disease grids,
 * and it checks for an app update; on every resume it fetches the doctor profile and prompts for
 * any unaccepted registration agreements. A floating button stands for an unfinished treatment
 * flagged in shared preferences. Its details are read on a background thread from a local text
 * file into the shared `info` field, which the click handlers then reuse. The update path
 * downloads an APK, asks for install-from-unknown-sources permission when the platform needs it,
 * and finishes the install in onActivityResult. A network observer reloads the screen when
 * connectivity returns.
 */
package com.ralnolix.deepdoc.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ralnolix.base.base.BaseMvpFragment;
import com.ralnolix.base.bean.BannerBean;
import com.ralnolix.base.bean.BaseArrayBean;
import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.DataBean;
import com.ralnolix.base.bean.DiseaseVOListBean;
import com.ralnolix.base.bean.HomeData;
import com.ralnolix.base.bean.RdCommitTreatmentInfo;
import com.ralnolix.base.bean.UpdateInfo;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.common.util.GlideImageLoader;
import com.ralnolix.common.util.LocalFileUtils;
import com.ralnolix.common.util.SharedPreferencesUtil;
import com.ralnolix.common.util.ToastUtils;
import com.ralnolix.common.widget.ActionSheetDialog;
import com.ralnolix.common.widget.AttachButton;
import com.ralnolix.common.widget.CustomDialog;
import com.ralnolix.common.widget.CustomProgressDialog;
import com.ralnolix.common.widget.QualificationConfirmationDialog;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.NetStateChangeObserver;
import com.ralnolix.deepdoc.NetStateChangeReceiver;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.activity.ChoosePatientActivity;
import com.ralnolix.deepdoc.activity.LoginActivity;
import com.ralnolix.deepdoc.activity.MedicalInformationActivity;
import com.ralnolix.deepdoc.activity.StartCertificationActivity;
import com.ralnolix.deepdoc.activity.StartMedicalTreatmentActivity;
import com.ralnolix.deepdoc.activity.WebViewActivity;
import com.ralnolix.deepdoc.adapter.HomeDiseaseListAdapter;
import com.ralnolix.deepdoc.contract.HomeContract;
import com.ralnolix.deepdoc.persenter.HomePresenter;
import com.ralnolix.deepdoc.utils.DownloadUtil;
import com.ralnolix.deepdoc.utils.NetworkUtil;
import com.ralnolix.deepdoc.utils.OpenFileUtils;
import com.ralnolix.deepdoc.utils.UserDataUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tendcloud.tenddata.TCAgent;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.youth.banner.Banner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseMvpFragment<HomePresenter> implements HomeContract.View, View.OnClickListener, NetStateChangeObserver {

    private static final String TAG = "HomeFragment";
    private Banner banner;
    /**
     * Holds picture URLs that getBannerSuccess appends to. Each reload path replaces it with a new
     * list first, so URLs from an earlier load are not shown twice.
     */
    private List<String> bannerList = new ArrayList<>();
    private TextView textClinical;
    private TextView textResearch;
    private RecyclerView clinicalRecyclerView;
    private RecyclerView researchRecyclerView;
    private CustomDialog unfinishDialog;
    private CustomDialog updateDialog;
    private ImageView medic_type;
    private TextView name;
    private AttachButton attach_button;
    private LinearLayout image_layout;
    /**
     * Null until the background read in onResume parses a cache file. It is written on that worker
     * thread and read by click handlers on the main thread.
     */
    private RdCommitTreatmentInfo info;
    private CustomProgressDialog progressDialog;
    /**
     * Kept so onActivityResult can install the same file after the user returns from the
     * unknown-sources settings screen.
     */
    private File apkFile;
    /**
     * Static, so it is shared by every instance and outlives this fragment. It maps disease id to
     * name from both home groups. Entries are never removed, and a later load overwrites names for
     * ids it sees again.
     */
    private static Map<Integer, String> diseaseMap = new HashMap<>();

    private SmartRefreshLayout refreshLayout;
    private View errorView;
    private NestedScrollView parent_layout;
    /**
     * Kept so getDoctorInfo, which runs on every resume, can skip opening a second agreement
     * dialog while one is still visible.
     */
    private Dialog userProtocolDialog;

    /**
     * Both parameters are ignored and the arguments bundle stays empty.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The presenter is created and attached here because initView issues presenter calls. The
     * receiver registered here is paired with the unregister in onDestroy, while observers come
     * and go per resume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new HomePresenter();
        mPresenter.attachView(this);
        NetStateChangeReceiver.registerReceiver(getContext());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and removed in onPause, so network callbacks arrive only
        // while the screen is in front.
        NetStateChangeReceiver.registerObserver(this);
        getDoctorInfo();
        boolean hasMedicalInfoCache = SharedPreferencesUtil.getBoolean(getActivity(), "hasMedicalInfoCache", false);
        if (hasMedicalInfoCache) {
            // The cache file is read off the main thread. Only the view updates are posted back
            // through runOnUiThread.
            new Thread(() -> {
                // -1 is the "no research record" value. For example, a stored id of 25 reads
                // "Research-25.txt", while -1 falls back to "cacheInfo.txt".
                int longTreatmentId = SharedPreferencesUtil.getInt(getContext(), "longTreatmentId", -1);
                if (longTreatmentId != -1) { // research
                    info = new Gson().fromJson(LocalFileUtils.readTextFile(
                            "Research-" + longTreatmentId + ".txt"), RdCommitTreatmentInfo.class);
                } else {
                    info = new Gson().fromJson(
                            LocalFileUtils.readTextFile("cacheInfo.txt"), RdCommitTreatmentInfo.class);
                }
                // Nothing to show for a missing or empty cache file, or once the screen is gone.
                Activity activity = getActivity();
                if (info == null || activity == null) {
                    return;
                }
                // Must run on the UI thread because getDiseaseIcon also changes image_layout's
                // background, not only the icon.
                activity.runOnUiThread(() -> {
                    name.setText(info.getName());
                    Glide.with(activity).load(getDiseaseIcon(Integer.valueOf(info.getDiseaseId()))).into(medic_type);
                });
            }).start();
            // Set right away, before the worker finishes, so the button can appear briefly with
            // whatever name and icon it already had.
            attach_button.setVisibility(View.VISIBLE);
            attach_button.setIsDrag(true);
        } else {
            attach_button.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        NetStateChangeReceiver.unRegisterObserver(this);
        // Hidden on every pause; the next onResume decides again from the cache flag.
        attach_button.setVisibility(View.GONE);
    }

    /**
     * Fetches the profile, stores it in preferences and, if it lists agreement ids not yet
     * accepted, opens the agreement dialog. The subscription is tied to the activity's ON_DESTROY.
     * A response with null data stops here and stores nothing.
     */
    private void getDoctorInfo() {
        RetrofitClient.getInstance(getActivity()).getApi().getDoctorInfo("1")
                .compose(RxScheduler.Flo_io_main())
                .as(AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(getActivity(), Lifecycle.Event.ON_DESTROY))).subscribe(doctorInfo -> {
            if (doctorInfo.getData() == null) return;
            UserDataUtils.setUserDataToSp(getContext(), doctorInfo.getData(), false);
            if (doctorInfo.getData().getNotAgreeRegisterAgreementIds() != null && doctorInfo.getData().getNotAgreeRegisterAgreementIds().size() > 0) {
                // show user protocol dialog
                if (userProtocolDialog != null && userProtocolDialog.isShowing()) {
                    Log.d(TAG, "onResume: userProtocolDialog is showing");
                } else {
                    showUserProtocol();
                }
            }
        });
    }

    /**
     * Builds a full-width, centered agreement dialog. Characters 4 up to 18 of the text are
     * colored and made clickable. A tap on them fetches the agreement content and opens it in
     * WebViewActivity. Agree sends the stored pending ids and closes only when the server answers
     * code 1; disagree finishes the host activity.
     */
    private void showUserProtocol() {
        userProtocolDialog = new Dialog(getActivity(), R.style.CenterDialogStyle);
        View userProtocolView = LayoutInflater.from(getActivity()).inflate(R.layout.user_protocol_dialog, null);
        userProtocolView.setMinimumWidth(((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth());
        TextView protocolText = userProtocolView.findViewById(R.id.user_protocol);
        TextView not_agree = userProtocolView.findViewById(R.id.not_agree);
        TextView agree = userProtocolView.findViewById(R.id.agree);
        SpannableString ss = new SpannableString(getActivity().getResources().getString(R.string.user_protocol));
        // The span range 4 to 18 needs the resource string to be at least 18 characters long, or
        // setSpan throws.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#02a8ff")), 4, 18,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                RetrofitClient.getInstance(getActivity()).getApi().userProtocol()
                        .compose(RxScheduler.Flo_io_main())
                        .as(AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(getActivity(), Lifecycle.Event.ON_DESTROY))).subscribe(response -> {
                    // On code 1, only the first element of the returned list is shown.
                    if (response.getCode() == 1) {
                        String content = response.getData().get(0).getContent();
                        WebViewActivity.startActivity(getActivity(), 1, "", content);
                    } else {
                        ToastUtils.showToast(getActivity(), response.getMessage());
                    }
                }, e -> App.showError(e));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 4, 18, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        protocolText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // LinkMovementMethod, set last, is the method in effect. It extends the scrolling method
        // and also routes taps to the ClickableSpan.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        protocolText.setText(ss);

        userProtocolDialog.setContentView(userProtocolView);
        Window dialogWindow = userProtocolDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();  //获取对话框当前的参数值
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        // Back and outside taps cannot close it; only a successful agree or the disagree button
        // do.
        userProtocolDialog.setCancelable(false);
        not_agree.setOnClickListener(view -> {
            userProtocolDialog.dismiss();
            getActivity().finish();
        });
        // 确定协议
        agree.setOnClickListener(view -> {
            // The pending ids are read back from preferences, where getDoctorInfo saved them
            // through setUserDataToSp just before the dialog opened.
            List<Integer> notAgreements = UserDataUtils.getUserLoginDataBySp(getContext()).getNotAgreeRegisterAgreementIds();
            RetrofitClient.getInstance(getActivity()).getApi().agreeUserProtocol(notAgreements)
                    .compose(RxScheduler.Flo_io_main())
                    .as(AutoDispose.autoDisposable(
                                    AndroidLifecycleScopeProvider.from(getActivity(), Lifecycle.Event.ON_DESTROY)))
                    .subscribe(response -> {
                if (response.getCode() == 1) {
                    userProtocolDialog.dismiss();
                } else {
                    ToastUtils.showToast(getActivity(), response.getMessage());
                }
            }, e -> App.showError(e));
        });
        userProtocolDialog.show();
    }

    // Sets the badge background for the disease and returns its icon resource
    @SuppressLint("UseCompatLoadingForDrawables")
    private int getDiseaseIcon(int id) {
        // Stays 0 for any id not listed below, and then the background is left unchanged.
        int ret = 0;
        switch (id) {
            case 18:
                image_layout.setBackground(getResources().getDrawable(R.drawable.treatment_name_shape_42c7f9));
                ret = R.drawable.window_men_cli;
                break;
            case 17:
                image_layout.setBackground(getResources().getDrawable(R.drawable.treatment_name_shape_9886f7));
                ret = R.drawable.window_ver_cli;
                break;
            case 46:
                image_layout.setBackground(getResources().getDrawable(R.drawable.treatment_name_shape_f16262));
                ret = R.drawable.nxg_cli;
                break;
            case 43:
                image_layout.setBackground(getResources().getDrawable(R.drawable.treatment_name_shape_40e4b0));
                ret = R.drawable.window_head_cli;
                break;
            case 9:
                image_layout.setBackground(getResources().getDrawable(R.drawable.treatment_name_shape_feca5a));
                ret = R.drawable.window_ver_sc;
                break;
            case 1:
                image_layout.setBackground(getResources().getDrawable(R.drawable.treatment_name_shape_47a1fd));
                ret = R.drawable.window_men_sc;
                break;
        }
        return ret;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Sizes the banner to the screen width minus 20dp, at 45% of that width. For example, a 1080px
     * screen at density 3 gives 1080 − 60 = 1020 wide and (int)(1020 × 0.45) = 459 high.
     * Pull-to-refresh and a tap on the error view both reset bannerList and reload the banner and
     * home data. The first load also asks the presenter about an update.
     */
    @Override
    protected void initView(View view) {
        banner = view.findViewById(R.id.banner);
        WindowManager windowManager = getActivity().getWindowManager();
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        layoutParams.width = windowManager.getDefaultDisplay().getWidth() - dp2px(20);
        layoutParams.height = (int) (layoutParams.width * 0.45);
        banner.setLayoutParams(layoutParams);
        textClinical = view.findViewById(R.id.text_clinical);
        textResearch = view.findViewById(R.id.text_research);
        clinicalRecyclerView = view.findViewById(R.id.clinical_recycler_view);
        researchRecyclerView = view.findViewById(R.id.research_recycler_view);
        attach_button = view.findViewById(R.id.attach_button);
        medic_type = view.findViewById(R.id.medic_type);
        image_layout = view.findViewById(R.id.image_layout);
        name = view.findViewById(R.id.name);
        ImageView more = view.findViewById(R.id.more);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        errorView = view.findViewById(R.id.error_layout);
        parent_layout = view.findViewById(R.id.parent_layout);
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            bannerList = new ArrayList<>();
            mPresenter.getBanner("HOME");
            mPresenter.getHomeData();
        });
        errorView.setOnClickListener(view1 -> {
            // Swaps back from the error view to the content before reloading, reversing what
            // onError did.
            errorView.setVisibility(View.GONE);
            parent_layout.setVisibility(View.VISIBLE);
            bannerList = new ArrayList<>();
            mPresenter.getBanner("HOME");
            mPresenter.getHomeData();
        });

        image_layout.setOnClickListener(this);
        name.setOnClickListener(this);
        more.setOnClickListener(this);

        mPresenter.isNeedUpdate("1.2.0", 1);
        mPresenter.getBanner("HOME");
        mPresenter.getHomeData();
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 20dp at density
     * 2.625 is 52.5, plus 0.5 is 53.0, which gives 53.
     */
    protected int dp2px(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Returns 0 for a null view. makeMeasureSpec(0, UNSPECIFIED) equals 0 because UNSPECIFIED's
     * mode bits are zero, so both dimensions are measured unconstrained either way. The flag only
     * chooses whether height or width is returned.
     */
    public static int getViewHeight(View view, boolean measureHeight) {
        int result;
        if (view == null) {
            return 0;
        }
        if (measureHeight) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0);
            result = view.getMeasuredHeight();
        } else {
            view.measure(0, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            result = view.getMeasuredWidth();
        }
        return result;
    }

    /**
     * The two lists must share indexes: the clicked position indexes both the shown image and its
     * bean's link. A blank link does nothing, and otherwise the link opens in WebViewActivity.
     * Slides advance every 3000 ms.
     */
    private void initBanner(List<String> list, List<BannerBean> bean) {
        banner.setImages(list).setImageLoader(new GlideImageLoader())
                .setDelayTime(3000)
                .setOnBannerListener(position -> {
                    if (!TextUtils.isEmpty(bean.get(position).getLinkUrl())) {
                        WebViewActivity.startActivity(getContext(), 0, bean.get(position).getLinkUrl(), "");
                    }
                })
                .start();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void getBannerSuccess(BaseArrayBean<BannerBean> data) {
        // Refresh is finished before the empty check, so an empty result still stops the spinner.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        List<BannerBean> bean = data.getData();
        // An empty or null result returns early and leaves the banner as it was.
        if (bean == null || bean.isEmpty()) return;
        for (int i = 0; i < bean.size(); i++) {
            BannerBean headBean = data.getData().get(i);
            bannerList.add(headBean.getPictureUrl());
        }
        initBanner(bannerList, bean);
    }

    @Override
    public void getBannerFailure(BaseArrayBean<BannerBean> result) {
        // Shows the local placeholder drawable instead of remote pictures.
        banner.setImages(Collections.singletonList(R.drawable.no_banner)).setImageLoader(new GlideImageLoader())
                .setDelayTime(3000)
                .start();
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * Expects at least two groups. Group 0 feeds the first title and grid, and group 1 feeds the
     * second. Both grids are rebuilt with new two-column adapters on each load, and both groups'
     * diseases are merged into the static name map. Item taps first require login, and the second
     * grid also requires stored user state 1.
     */
    @Override
    public void getHomeDataSuccess(HomeData data) {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        // Stops if the fragment is detached, since the layout managers and later click handling
        // need a context.
        if (getContext() == null) return;
        List<DataBean> dataBean = data.getData();
        if (dataBean == null || dataBean.isEmpty()) return;
        textClinical.setText(dataBean.get(0).getIdentifyingName());
        textResearch.setText(dataBean.get(1).getIdentifyingName());
        clinicalRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        clinicalRecyclerView.setNestedScrollingEnabled(false);
        HomeDiseaseListAdapter clinicalAdapter = new HomeDiseaseListAdapter();
        clinicalRecyclerView.setAdapter(clinicalAdapter);
        clinicalAdapter.setData(dataBean.get(0).getDiseaseVOList());

        for (DiseaseVOListBean disease : data.getData().get(0).getDiseaseVOList()) {
            diseaseMap.put(disease.getId(), disease.getName());
        }
        clinicalAdapter.setOnItemClickListener((position, bean) -> {
            if (!UserDataUtils.isLogin(getContext())) {
                startActivity(new Intent(getContext(), LoginActivity.class));
                return;
            }
            showContinueDialog(bean, false);
        });
        researchRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        researchRecyclerView.setNestedScrollingEnabled(false);
        HomeDiseaseListAdapter researchAdapter = new HomeDiseaseListAdapter();
        researchRecyclerView.setAdapter(researchAdapter);
        researchAdapter.setData(dataBean.get(1).getDiseaseVOList());

        // Written after group 0, so an id present in both groups keeps the second group's name.
        for (DiseaseVOListBean disease : data.getData().get(1).getDiseaseVOList()) {
            diseaseMap.put(disease.getId(), disease.getName());
        }
        researchAdapter.setOnItemClickListener((position, bean) -> {
            if (!UserDataUtils.isLogin(getContext())) {
                TCAgent.onEvent(getContext(), "c_app_deepdoc_homepage_moduleList_openPro");
                startActivity(new Intent(getContext(), LoginActivity.class));
                return;
            }
            // Any state other than 1 shows the qualification dialog instead. Its positive button
            // opens certification, and both buttons close it.
            if (UserDataUtils.getUserLoginDataBySp(getContext()).getState() != 1) {
                QualificationConfirmationDialog dialog = new QualificationConfirmationDialog(getContext()).builder();
                dialog.setGone()
                        .setMsg("科研版诊疗服务需要您认证医生身份，认证后为您提供更多服务。", "#333333")
                        .setNegativeButton("下次再说", R.color.blue_button, v -> {
                            if (dialog.isShowing()) dialog.dismiss();
                        })
                        .setPositiveButton("去认证", R.color.blue_button, v1 -> {
                            StartCertificationActivity.startStartCertificationActivity(v1.getContext());
                            if (dialog.isShowing()) dialog.dismiss();
                        })
                        .show();
            } else {
                showContinueDialog(bean, true);
            }

        });
    }

    @Override
    public void getHomeDataFailure(String message) {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void needUpdate(BaseObjectBean<UpdateInfo> response) {
        if (response.getData().getForceUpdate() == 0) {

        } else {
            showUpdateDialog(response.getData());
        }
    }

    /**
     * Hides the content and shows the error view, whose tap listener from initView retries the
     * load.
     */
    @Override
    public void onError(Throwable e) {
        App.showError(e);
        parent_layout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.name:
            case R.id.image_layout:
                if (info != null) {
                    int longTreatmentId = SharedPreferencesUtil.getInt(getContext(), "longTreatmentId", -1);
                    MedicalInformationActivity.startMedicalInformationActivity(getContext(), longTreatmentId, info, false, false);
                }
                break;

            case R.id.more:
                lookOverMedicalTreatment();
                attach_button.setIsDrag(true);
                break;
        }
    }

    /**
     * "Continue" reopens the cached treatment if one was read. "Close" clears only the cache flag
     * and hides the button, so the cache file is kept, and the next onResume keeps the button
     * hidden.
     */
    private void lookOverMedicalTreatment() {
        new ActionSheetDialog(getActivity()).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("继续诊疗", ActionSheetDialog.SheetItemColor.Blue, i -> {
                    if (info != null) {
                        int id = SharedPreferencesUtil.getInt(getContext(), "longTreatmentId", -1);
                        MedicalInformationActivity.startMedicalInformationActivity(getContext(), id, info, false, false);
                    }
                })
                .addSheetItem("关闭诊疗", ActionSheetDialog.SheetItemColor.Blue, i -> {
                    SharedPreferencesUtil.putBoolean(getActivity(), "hasMedicalInfoCache", false);
                    attach_button.setVisibility(View.GONE);
                }).setCancelable(false)
                .show();
    }

    /**
     * With the cache flag set, the dialog offers two choices. Starting anew routes by isResearch,
     * to patient selection or straight to treatment start, and clears the flag. Continuing reopens
     * the cached info. Without the flag, the route is chosen by disease id instead: ids 1 and 9 go
     * to patient selection, and every other id goes to treatment start, each with its own
     * analytics events.
     */
    private void showContinueDialog(DiseaseVOListBean bean, boolean isResearch) {
        boolean hasMedicalInfoCache = SharedPreferencesUtil.getBoolean(getActivity(), "hasMedicalInfoCache", false);
        if (hasMedicalInfoCache) {
            unfinishDialog = new CustomDialog(getContext()).builder();
            unfinishDialog.setGone()
                    .setTitle("您有未完成的诊疗", "#333333")
                    .setMsg("是否要进行新的诊疗？", "#666666")
                    .setNegativeButton("发起新诊疗", R.color.blue_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isResearch) {
                                ChoosePatientActivity.startActivity(getContext(), bean);
                            } else {
                                StartMedicalTreatmentActivity.startMedicalTreatmentActivity(getContext(), bean.getCode(), String.valueOf(bean.getId()));
                            }
                            // The flag is cleared after launching, so the next onResume hides the
                            // floating button.
                            SharedPreferencesUtil.putBoolean(getActivity(), "hasMedicalInfoCache", false);
                            attach_button.setVisibility(View.GONE);
                            if (unfinishDialog.isShowing()) unfinishDialog.dismiss();
                        }
                    })
                    .setPositiveButton("继续完成", R.color.blue_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (info != null) {
                                int longTreatmentId = SharedPreferencesUtil.getInt(getContext(), "longTreatmentId", -1);
                                MedicalInformationActivity.startMedicalInformationActivity(getContext(), longTreatmentId, info, false, false);
                            }
                            if (unfinishDialog.isShowing()) unfinishDialog.dismiss();
                        }
                    })
                    .show();
        } else {
            if (bean.getId() == 1 || bean.getId() == 9) {
                TCAgent.onEvent(getContext(), "c_app_deepdoc_homepage_moduleList_openClinical");
                TCAgent.onEvent(getContext(), "c_app_deepdoc_selectIllness_illnessList_selectItem", bean.getName());
                TCAgent.onEvent(getContext(), "c_app_deepdoc_selectFn_addTreatment_openPage", bean.getName());
                ChoosePatientActivity.startActivity(getContext(), bean);
            } else {
                TCAgent.onEvent(getContext(), "c_app_deepdoc_selectIllnessPro_illnessList_selectItem", bean.getName());
                TCAgent.onEvent(getContext(), "c_app_deepdoc_selectFnPro_addTreatment_openPage", bean.getName());
                StartMedicalTreatmentActivity.startMedicalTreatmentActivity(getContext(), bean.getCode(), String.valueOf(bean.getId()));
            }
        }
    }

    /**
     * Builds a non-cancelable dialog whose positive button starts the download and closes it. The
     * negative button is added only when forceUpdate equals 1.
     */
    private void showUpdateDialog(UpdateInfo data) {
        updateDialog = new CustomDialog(getContext()).builder();
        updateDialog.setGone()
                .setTitle(data.getTitle(), "#333333")
                .setMsg(data.getContent(), Gravity.START, "#666666")
                .setPositiveButton("更新", v -> {
                    ToastUtils.showToast(v.getContext(), "开始下载...");
                    startDownload(data.getDownloadUrl());
                    if (updateDialog.isShowing()) updateDialog.dismiss();
                })
                .setCancelable(false);
        if (data.getForceUpdate() == 1) updateDialog.setNegativeButton("下次再说", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateDialog.isShowing()) {
                    updateDialog.dismiss();
                }
            }
        });
        if (updateDialog != null) {
            updateDialog.show();
        }
    }

    /**
     * Shows a progress dialog and downloads into the "apk" folder under a fixed file name. Success
     * and failure both post back to the UI thread before touching the dialog; success hands the
     * file to the install check.
     */
    private void startDownload(String downloadUrl) {
        progressDialog = new CustomProgressDialog(getContext()).builder();
        progressDialog.setCancelable(true).show();
        DownloadUtil.get().download(getContext(), downloadUrl, "apk", "deepdoc_ralnolix_release.apk", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                getActivity().runOnUiThread(() -> {
                    ToastUtils.showToast(getContext(), "下载完成");
                    // The path is rebuilt here rather than returned by the download, so it must
                    // stay in step with where DownloadUtil writes the "apk" folder and name.
                    apkFile = new File(Environment.getExternalStorageDirectory().getPath() + "/download/apk/" + "deepdoc_ralnolix_release.apk");
                    progressDialog.dismiss();
                    apkNeedInstall(apkFile);
                });
            }

            @Override
            public void onDownloading(int progress) {
                Log.d(TAG, "onDownloading: progress = " + progress);
                // Called with no post to the UI thread, unlike the success and failure callbacks.
                progressDialog.setProgress(progress);
            }

            @Override
            public void onDownloadFailed() {
                getActivity().runOnUiThread(() -> {
                    ToastUtils.showToast(getContext(), "下载失败");
                    progressDialog.dismiss();
                });
            }
        });
    }

    /**
     * From API 26 on, installing needs the app's unknown-sources permission. Without it, the user
     * is sent to settings, and onActivityResult continues the install. Older versions install
     * directly.
     */
    private void apkNeedInstall(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getContext().getPackageManager().canRequestPackageInstalls()) {
                installApk(file);
            } else {
                toInstallPermissionSettingIntent();
            }
        } else {
            installApk(file);
        }
    }

    /**
     * Any exception from opening the file is caught and reported with a toast rather than
     * crashing.
     */
    private void installApk(File file) {
        try {
            Log.w("HomeFragment", "打开");
            OpenFileUtils.openFile(getContext(), file);
        } catch (Exception e) {
            Log.w("HomeFragment", "无打开方式");
            ToastUtils.showToast(getContext(), "无打开方式");
            e.printStackTrace();
        }
    }


    private void toInstallPermissionSettingIntent() {
        Uri packageUri = Uri.parse("package:" + getContext().getPackageName());
        Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        // Request code 1122 is the value onActivityResult checks before installing apkFile.
        startActivityForResult(settingsIntent, 1122);
    }

    @Override
    @SuppressLint("InlinedApi")
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Installs only when the settings screen returned RESULT_OK for request 1122 and the
        // permission is now actually granted.
        if (resultCode == Activity.RESULT_OK && requestCode == 1122 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getContext().getPackageManager().canRequestPackageInstalls()) {
            installApk(apkFile);
        }
    }

    /**
     * Returns null for ids that no home-data load has seen yet, such as before the first success.
     */
    public static String getDiseaseName(int diseaseId) {
        return diseaseMap.get(diseaseId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        NetStateChangeReceiver.unRegisterReceiver(getContext());
    }


    /**
     * Dismisses any dialog still showing, so none stays attached to a window whose view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unfinishDialog != null && unfinishDialog.isShowing()) {
            unfinishDialog.dismiss();
        }
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }

        if (userProtocolDialog != null && userProtocolDialog.isShowing()) {
            userProtocolDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    @Override
    public void isCheckInfoUpdate(BaseObjectBean<Object> response) {

    }

    @Override
    public void onNetDisconnected() {
        ToastUtils.showToast(getContext(), "网络异常");
    }

    @Override
    public void onNetConnected(NetworkUtil.NetworkType networkType) {
        errorView.setVisibility(View.GONE);
        parent_layout.setVisibility(View.VISIBLE);
        bannerList = new ArrayList<>();
        mPresenter.getBanner("HOME");
        mPresenter.getHomeData();
    }

    /**
     * Messages with what 101 carry an Integer progress that is applied to progressDialog; other
     * codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    progressDialog.setProgress((Integer) msg.obj);
            }
        }
    };

}
