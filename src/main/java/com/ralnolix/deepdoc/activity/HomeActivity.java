package com.ralnolix.deepdoc.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseMvpActivity;
import com.ralnolix.base.bean.BannerBean;
import com.ralnolix.base.bean.BaseArrayBean;
import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.HomeData;
import com.ralnolix.base.bean.UpdateInfo;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.common.util.LocalFileUtils;
import com.ralnolix.common.util.SharedPreferencesUtil;
import com.ralnolix.common.util.ToastUtils;
import com.ralnolix.common.widget.CustomDialog;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.contract.HomeContract;
import com.ralnolix.deepdoc.fragment.HomeFragment;
import com.ralnolix.deepdoc.fragment.MineFragment;
import com.ralnolix.deepdoc.fragment.NewsFragment;
import com.ralnolix.deepdoc.persenter.HomePresenter;
import com.ralnolix.deepdoc.utils.OkHttpUtils;
import com.ralnolix.deepdoc.utils.UserDataUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class HomeActivity extends BaseMvpActivity<HomePresenter> implements HomeContract.View, View.OnClickListener {

    private static final String TAG = "HomeActivity";
    private RelativeLayout mine_layout;
    private LinearLayout home_layout;
    private LinearLayout news_layout;
    private TextView home;
    private TextView news;
    private TextView mine;
    private FragmentManager fragmentManager;
    private HomeFragment homeFragment;
    private NewsFragment newsFragment;
    private MineFragment mineFragment;
    private boolean mBackKeyPressed;
    private ImageView newsImage;
    private ImageView mineImage;
    private ImageView homeImage;
    private int currentItem = 0;
    private View badge;
    private static final String CHECK_VERIFY_TIME = "check_verify_time";
    private static String[] PERMISSION_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final String TREATMENT_INFO_IS_LOAD = "treatment_info_is_load";
    private RefreshReceiver refreshReceiver;


    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        refreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralnolix.deepdoc.homeActivity.refresh");
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, intentFilter);
        mPresenter = new HomePresenter();
        mPresenter.attachView(this);
        if (SharedPreferencesUtil.getBoolean(this, TREATMENT_INFO_IS_LOAD, false)) {
            mPresenter.isCheckInfoUpdate();
        } else {
            getTreatmentInfo();
        }
    }

    private void getMessageCount() {
        RetrofitClient.getInstance(this).getApi().getMessageCount()
                .compose(RxScheduler.Flo_io_main())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(messageCountBean -> {
                    if (messageCountBean.getCode() != 1) {
                        ToastUtils.showToast(this, messageCountBean.getMessage());
                        return;
                    }
                    if (messageCountBean.getData() == null) {
                        badge.setVisibility(View.GONE);
                        return;
                    }
                    if (messageCountBean.getData().getMsgUnreadTotal() > 0) {
                        badge.setVisibility(View.VISIBLE);
                    } else {
                        badge.setVisibility(View.GONE);
                    }
                }, throwable -> {
                    App.showError(throwable);
                    badge.setVisibility(View.GONE);
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        boolean jumpToMineFragment = intent.getBooleanExtra("jumpToMineFragment", false);
        if (jumpToMineFragment) {
            setTabSelection(2);
        }
    }

    private void getTreatmentInfo() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(PERMISSION_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean granted) {
                        if (granted) {
                            // 已经获取权限
                            Log.d(TAG, "onCreate: Permissions is granted");
                            OkHttpUtils.get(RetrofitClient.baseUrl + "mobile/disease/all/checkInfo", new OkHttpUtils.ResultCallback<String>() {
                                @Override
                                public void onSuccess(String response) {
                                    Log.d(TAG, "onSuccess: " + response);
                                    BaseObjectBean baseObjectBean = new Gson().fromJson(response, BaseObjectBean.class);
                                    if (baseObjectBean.getCode() == 1) {
                                        LocalFileUtils.saveToSDCard(HomeActivity.this, "diagnostic.txt", response, new LocalFileUtils.SaveCallBack() {
                                            @Override
                                            public void saveSuccess() {
                                                SharedPreferencesUtil.putBoolean(HomeActivity.this, TREATMENT_INFO_IS_LOAD, true);
                                            }

                                            @Override
                                            public void saveFailure() {
                                                SharedPreferencesUtil.putBoolean(HomeActivity.this, TREATMENT_INFO_IS_LOAD, false);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    App.showError(e);
                                }
                            });
                        } else {
                            final CustomDialog dialog = new CustomDialog(HomeActivity.this).builder();
                            dialog.setGone().setTitle("权限设置", "#333333")
                                    .setMsg("请前往设置界面确认开启存储权限", "#666666")
                                    .setPositiveButton("确定", v -> {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        //打开应用详情界面。
                                        Intent intent = new Intent();
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(intent);
                                    })
                                    .setNegativeButton("取消", v -> {
                                        finish();
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    @Override
    public void initView() {
        fragmentManager = getSupportFragmentManager();
        home_layout = findViewById(R.id.home_layout);
        news_layout = findViewById(R.id.news_layout);
        mine_layout = findViewById(R.id.mine_layout);
        home = findViewById(R.id.home);
        news = findViewById(R.id.news);
        mine = findViewById(R.id.mine);
        homeImage = findViewById(R.id.home_image);
        newsImage = findViewById(R.id.news_image);
        mineImage = findViewById(R.id.mine_image);
        badge = findViewById(R.id.badge);
        // After a recreation the fragment manager has brought the tabs back; they are reused, not
        // added again.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof HomeFragment) {
                homeFragment = (HomeFragment) fragment;
            } else if (fragment instanceof NewsFragment) {
                newsFragment = (NewsFragment) fragment;
            } else if (fragment instanceof MineFragment) {
                mineFragment = (MineFragment) fragment;
            }
        }
        home_layout.setOnClickListener(this);
        news_layout.setOnClickListener(this);
        mine_layout.setOnClickListener(this);
        setTabSelection(0);
        if (UserDataUtils.isLogin(this)) {
            getMessageCount();
        }
    }

    private void setTabSelection(int index) {
        // 清除掉所有的选中状态。
        clearSelection();
        // 开启一个Fragment事务。
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                // 当点击了首页tab时，改变控件的图片和文字颜色。
                homeImage.setImageResource(R.drawable.icon_home_select);
                home.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                if (homeFragment == null) {
                    // 如果HomeFragment为空，则创建一个并添加到界面上。
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.frame, homeFragment);
                } else {
                    // 如果HomeFragment不为空，则直接将它显示出来。
                    transaction.show(homeFragment);
                }
                break;
            case 1:
                newsImage.setImageResource(R.drawable.icon_news_select);
                news.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                if (newsFragment == null) {
                    // 如果NewsFragment为空，则创建一个并添加到界面上。
                    newsFragment = new NewsFragment();
                    transaction.add(R.id.frame, newsFragment);
                } else {
                    // 如果NewsFragment不为空，则直接将它显示出来。
                    transaction.show(newsFragment);
                }
                break;
            case 2:
                mineImage.setImageResource(R.drawable.icon_mine_select);
                mine.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                if (mineFragment == null) {
                    // 如果MineFragment为空，则创建一个并添加到界面上。
                    mineFragment = new MineFragment();
                    transaction.add(R.id.frame, mineFragment);
                } else {
                    // 如果MineFragment不为空，则直接将它显示出来。
                    transaction.show(mineFragment);
                }
                break;
            default:
                break;
        }
        transaction.commit();

    }

    private void hideFragments(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (newsFragment != null) {
            transaction.hide(newsFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
    }

    private void clearSelection() {
        homeImage.setImageResource(R.drawable.icon_home_default);
        home.setTextColor(ContextCompat.getColor(this, R.color.actionsheet_gray));
        newsImage.setImageResource(R.drawable.icon_news_default);
        news.setTextColor(ContextCompat.getColor(this, R.color.actionsheet_gray));
        mineImage.setImageResource(R.drawable.icon_mine_default);
        mine.setTextColor(ContextCompat.getColor(this, R.color.actionsheet_gray));
    }

    @Override
    public void getHomeDataSuccess(HomeData homeData) {

    }

    @Override
    public void getHomeDataFailure(String message) {
    }

    @Override
    public void getBannerSuccess(BaseArrayBean<BannerBean> baseBean) {

    }

    @Override
    public void getBannerFailure(BaseArrayBean<BannerBean> baseBean) {

    }

    @Override
    public void onError(Throwable throwable) {
        App.showError(throwable);
        Log.d(TAG, "isTreatmentInfoUpdate: 检查更新失败");
    }

    @Override
    public void isCheckInfoUpdate(BaseObjectBean<Object> baseObjectBean) {
        if (baseObjectBean.getCode() == 1) {
            long localVerifyTime = Long.valueOf(SharedPreferencesUtil.getString(this, CHECK_VERIFY_TIME, "0"));
            long serverVerifyTime = Long.valueOf(String.valueOf(baseObjectBean.getData()));
            if (serverVerifyTime > localVerifyTime) {
                SharedPreferencesUtil.putString(this, CHECK_VERIFY_TIME, String.valueOf(baseObjectBean.getData()));
                // Until the new copy is saved, the next start fetches it again instead of checking.
                SharedPreferencesUtil.putBoolean(this, TREATMENT_INFO_IS_LOAD, false);
                getTreatmentInfo();
            }
        } else {
            ToastUtils.showToast(this, "检查更新失败");
        }
    }

    @Override
    public void needUpdate(BaseObjectBean<UpdateInfo> baseObjectBean) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!mBackKeyPressed) {
                ToastUtils.showToast(this, "再按一次退出程序");
                mBackKeyPressed = true;
                new Handler(Looper.getMainLooper()).postDelayed(() -> mBackKeyPressed = false, 2000);
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_layout:
                setTabSelection(0);
                break;
            case R.id.news_layout:
                setTabSelection(1);
                break;
            case R.id.mine_layout:
                if (!UserDataUtils.isLogin(this)) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                setTabSelection(2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    public class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            if (intent.getAction().equals("com.ralnolix.deepdoc.homeActivity.refresh")) {
                getMessageCount();
            }
        }
    }
}
