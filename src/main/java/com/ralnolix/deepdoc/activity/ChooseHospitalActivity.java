/*
 * Lets the user pick a hospital: it locates the device, turns the located city name into a city
 * code from a bundled JSON file, and pages through the hospital list for that code. A city panel,
 * with an alphabetical index built from the same file, lets the user switch city, and a search
 * screen can be opened with the current code. Location results, city picks and load-more all lead
 * into getHospitalList, which shares pageIndex, currentCityCode and isLocated with them. Tapping a
 * hospital hands it back through a local broadcast and closes the screen.
 */
package com.ralnolix.deepdoc.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseActivity;
import com.ralnolix.base.base.BaseView;
import com.ralnolix.base.bean.City;
import com.ralnolix.base.bean.HospitalList;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.common.util.LocalFileUtils;
import com.ralnolix.common.util.ToastUtils;
import com.ralnolix.common.widget.CustomDialog;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.adapter.CityListAdapter;
import com.ralnolix.deepdoc.adapter.CitySectionsAdapter;
import com.ralnolix.deepdoc.adapter.HospitalListAdapter;
import com.ralnolix.deepdoc.utils.MyLocation;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseHospitalActivity extends BaseActivity implements View.OnClickListener, BaseView {
    /**
     * Both location permissions are requested together; the location button checks only the first,
     * the fine one.
     */
    private static String[] PERMISSION_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private MyLocation.LocationResult locationResult;
    private MyLocation myLocation;
    /**
     * Set once a hospital request succeeds, so later location callbacks stop reloading the list;
     * the location button clears it to allow a fresh load.
     */
    private boolean isLocated = false;
    /**
     * Stays unset until a city is located or picked, and is "" when the located name has no match
     * in the city file.
     */
    private String currentCityCode;
    private TextView current_city;
    private RecyclerView city_list;//城市列表
    private RelativeLayout city_layout;//城市列表+定位
    private SmartRefreshLayout refreshLayout;
    /**
     * Filled only by getCityCodeByName, so the city panel and its index stay empty until a located
     * city name has been looked up.
     */
    private List<City> cityList = new ArrayList<>();

    private CityListAdapter cityListAdapter;
    private List<City.CityListBean> allCityListWithHeader;//所有的城市，包括标题

    private List<String> sectionsList;//城市列表里含有的标题，A,B,C,D....
    private CitySectionsAdapter citySectionsAdapter;
    /**
     * Maps each section title to its header's position in allCityListWithHeader, so an index tap
     * can scroll straight to it.
     */
    private Map<String, Integer> sectionsMap = new HashMap<>();

    private HospitalListAdapter hospitalListAdapter;
    /**
     * Page numbers start at 1; page 1 replaces the list and higher pages append to it.
     */
    private int pageIndex = 1;

    private List<HospitalList.HospitalListBean> hospitalListBeanList;


    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ChooseHospitalActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar icons are drawn in a light colour (dark font turned off).
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_hospital;
    }

    @Override
    public void initView() {
        TextView back = findViewById(R.id.back);
        refreshLayout = findViewById(R.id.refresh_layout);
        city_layout = findViewById(R.id.city_layout);
        current_city = findViewById(R.id.current_city);
        TextView search_hospital = findViewById(R.id.search_hospital);
        LinearLayout location_layout = findViewById(R.id.location_layout);

        //医院列表
        RecyclerView hospital_list = findViewById(R.id.hospital_list);
        hospital_list.setLayoutManager(new LinearLayoutManager(this));
        hospitalListAdapter = new HospitalListAdapter(R.layout.hospital_list_item);
        hospital_list.setAdapter(hospitalListAdapter);
        //点击医院给预约医院赋值
        hospitalListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent("hospital_name_action");
                // The clicked bean goes out as an extra under "hospital_info" with action
                // "hospital_name_action", so whatever listens for that action gets the choice
                // before this screen finishes.
                intent.putExtra("hospital_info", hospitalListAdapter.getData().get(position));
                LocalBroadcastManager.getInstance(ChooseHospitalActivity.this).sendBroadcast(intent);
                finish();
            }
        });
        //城市列表
        city_list = findViewById(R.id.city_list);
        city_list.setLayoutManager(new LinearLayoutManager(this));
        cityListAdapter = new CityListAdapter(R.layout.city_list_item);
        city_list.setAdapter(cityListAdapter);
        cityListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Header rows carry an empty code, so taps on them are ignored; any city entry
                // whose code is empty would be ignored the same way.
                if (!TextUtils.isEmpty(allCityListWithHeader.get(position).getCode())) {
                    current_city.setText(allCityListWithHeader.get(position).getName());
                    currentCityCode = allCityListWithHeader.get(position).getCode();
                    // Clears the no-more-data footer and restarts at page 1, then toggles the
                    // panel shut, since it is open whenever a city row can be tapped.
                    refreshLayout.setNoMoreData(false);
                    pageIndex = 1;
                    hospitalListBeanList = new ArrayList<>();
                    getHospitalList(pageIndex);
                    showCityList();
                }
            }
        });
        //字母索引
        RecyclerView sections_list = findViewById(R.id.sections_list);
        sections_list.setLayoutManager(new LinearLayoutManager(this));
        citySectionsAdapter = new CitySectionsAdapter(R.layout.city_selection_list_item);
        sections_list.setAdapter(citySectionsAdapter);
        citySectionsAdapter.setOnItemClickListener((adapter, view, position) -> {
            //滑到对应的索引的标题顶部
            city_list.scrollToPosition(sectionsMap.get(sectionsList.get(position)));
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) city_list.getLayoutManager();
            mLayoutManager.scrollToPositionWithOffset(sectionsMap.get(sectionsList.get(position)), 0);
        });

        back.setOnClickListener(this);
        current_city.setOnClickListener(this);
        search_hospital.setOnClickListener(this);
        location_layout.setOnClickListener(this);
        //下拉刷新
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            // Pull-down only ends the refresh animation; it does not reload the hospitals.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
        });
        //上拉加载
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // The page is raised before the request; if it fails, getHospitalList lowers it again,
            // e.g. from 3 back to 2, so the next pull asks for page 3 once more.
            pageIndex++;
            getHospitalList(pageIndex);
        });


        //定位权限
        RxPermissions rxPermissions = new RxPermissions(this);
        // RxPermissions emits one Boolean that is true only when every requested permission is
        // granted.
        rxPermissions.request(PERMISSION_LOCATION)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean granted) {
                        // With permission, location starts at once and its result goes to
                        // setLocation; without it, a dialog offers the app's settings page or
                        // closes this screen.
                        if (granted) {
                            locationResult = new MyLocation.LocationResult() {
                                @Override
                                public void gotLocation(Location location) {
                                    setLocation(location);
                                }
                            };
                            myLocation = new MyLocation();
                            myLocation.getLocation(ChooseHospitalActivity.this, locationResult);
                        } else {
                            CustomDialog alertDialog = new CustomDialog(ChooseHospitalActivity.this).builder();
                            alertDialog.setGone()
                                    .setTitle("权限设置", "#333333")
                                    .setMsg("请前往设置界面确认位置权限", "#666666")
                                    .setPositiveButton("确定", v -> {
                                        if (alertDialog.isShowing()) {
                                            alertDialog.dismiss();
                                        }
                                        Intent intent = new Intent();
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // Opens the system app-details page for this package,
                                        // where the user can grant location by hand.
                                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(intent);
                                    })
                                    .setNegativeButton("取消", v -> {
                                        if (alertDialog.isShowing()) {
                                            alertDialog.dismiss();
                                        }
                                        finish();
                                    })
                                    .show();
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

    private void initCityData() {
        allCityListWithHeader = new ArrayList<>();
        sectionsList = new ArrayList<>();
        for (int x = 0; x < cityList.size(); x++) {
            // A synthetic header row is built from the section title with an empty code, then that
            // section's cities follow it.
            City.CityListBean cityListBean = new City.CityListBean();
            cityListBean.setCode("");
            cityListBean.setName(cityList.get(x).getTitle());
            allCityListWithHeader.add(cityListBean);
            allCityListWithHeader.addAll(cityList.get(x).getCityList());
            sectionsList.add(cityList.get(x).getTitle());
        }

        // Example: sections A with [a1, a2] and B with [b1] give the flat list [A, a1, a2, B, b1]
        // and the index [A, B].
        citySectionsAdapter.setNewData(sectionsList);
        cityListAdapter.setNewData(allCityListWithHeader);

        //标记每个首字母开始的地方
        for (int x = 0; x < allCityListWithHeader.size(); x++) {
            // Continuing the example, the empty-code rows give sectionsMap {A: 0, B: 3}; keys are
            // titles, so a rebuild overwrites earlier positions.
            if (TextUtils.isEmpty(allCityListWithHeader.get(x).getCode())) {
                sectionsMap.put(allCityListWithHeader.get(x).getName(), x);
            }
        }
    }

    //位置赋值
    private void setLocation(Location location) {
        if (location != null) {
            // Looks up at most one address for the coordinates and shows its locality as the
            // current city.
            Geocoder gc = new Geocoder(this);
            List<Address> ad = null;
            try {
                // On IOException the address list stays null and the city text is left as it was,
                // for example "定位中" after a location tap.
                ad = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // With the limit of one result this loop runs at most once.
            if (null != ad && ad.size() > 0) {
                for (int i = 0; i < ad.size(); i++) {
                    Address thisAddress = ad.get(i);
                    String city = thisAddress.getLocality();
                    current_city.setText(city);
                }
            }
        }
        // Once a list has loaded, further location results only update the city text.
        if (isLocated) {
            return;
        }
        // The code comes from whatever text the city view holds, so an unmatched or unchanged name
        // yields "" and the request is made with that.
        currentCityCode = getCityCodeByName(current_city.getText().toString().trim());
        getHospitalList(pageIndex);
    }

    /**
     * 获取医院列表
     */
    private void getHospitalList(int pageIndex) {
        // Subscription is bound to ON_DESTROY, so a reply arriving after the screen closes is
        // dropped instead of touching its views.
        RetrofitClient.getInstance(this).getApi().getHospital(currentCityCode, "", pageIndex)
                .compose(RxScheduler.Flo_io_main())
                .as(bindAutoDispose())
                .subscribe(result -> {
                    // A result code of 1 means success; anything else shows the server's message.
                    if (result.getCode() == 1) {
                        // The lambda's pageIndex is the parameter captured at call time, while
                        // this.pageIndex is the field the load-more listener raises.
                        if (pageIndex == 1) {
                            hospitalListAdapter.setNewData(result.getData().getHospitalList());
                            // Only the first page is kept in hospitalListBeanList; later pages go
                            // into the adapter alone.
                            hospitalListBeanList = result.getData().getHospitalList();
                            // On the last page the footer switches to no-more-data, which stops
                            // further load-more calls.
                            if (result.getData().isIsLastPage()) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        } else {
                            hospitalListAdapter.addData(result.getData().getHospitalList());
                            if (refreshLayout.isLoading()) {
                                refreshLayout.finishLoadMore();
                            }
                            if (result.getData().isIsLastPage()) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        }
                        // Any successful page, including a city pick or load-more, counts as
                        // having located.
                        isLocated = true;
                    } else {
                        ToastUtils.showToast(this, result.getMessage());
                        if (pageIndex > 1) {
                            // A failed load-more ends the footer, and the next one asks for this page again.
                            this.pageIndex--;
                            refreshLayout.finishLoadMore();
                        }
                    }
                }, throwable -> {
                    App.showError(throwable);
                    // Page 1 failures keep the field at 1; only load-more pages are rolled back.
                    if (pageIndex > 1) {
                        this.pageIndex--;
                        refreshLayout.finishLoadMore();
                    }
                });
        // Runs right after the request is sent, not when it returns, rebuilding the city panel
        // from cityList on every hospital request.
        initCityData();
    }

    /**
     * 通过 城市名 查询 城市code
     */
    private String getCityCodeByName(String cityName) {
        // The asset is read and parsed again on every call, and the parsed list replaces cityList
        // as a side effect used by initCityData.
        String citys = LocalFileUtils.getStringFromAsset(this, "city_code.json");
        cityList = new Gson().fromJson(citys, new TypeToken<List<City>>() {
        }.getType());
        for (City city : cityList) {
            List<City.CityListBean> cityListBeans = city.getCityList();
            for (int x = 0; x < cityListBeans.size(); x++) {
                // Names must match exactly; the caller trims the text, but any other spelling
                // difference from the file gives no match.
                if (cityListBeans.get(x).getName().equals(cityName)) {
                    return cityListBeans.get(x).getCode();
                }
            }
        }
        // No match in any section falls through to an empty code.
        return "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.current_city:
                // The city text doubles as the toggle for the city panel.
                showCityList();
                break;
            case R.id.location_layout:
                // Without the location permission at start there is no locator: it is made now if
                // the settings page has allowed it since, else there is nothing to locate with.
                if (myLocation == null) {
                    if (ContextCompat.checkSelfPermission(this, PERMISSION_LOCATION[0]) != PackageManager.PERMISSION_GRANTED) {
                        break;
                    }
                    locationResult = new MyLocation.LocationResult() {
                        @Override
                        public void gotLocation(Location location) {
                            setLocation(location);
                        }
                    };
                    myLocation = new MyLocation();
                }
                //定位中
                current_city.setText("定位中");
                // Clearing isLocated and the paging state lets the next location result load page
                // 1 for the new city.
                isLocated = false;
                refreshLayout.setNoMoreData(false);
                pageIndex = 1;
                hospitalListBeanList = new ArrayList<>();
                myLocation.getLocation(ChooseHospitalActivity.this, locationResult);
                break;
            case R.id.search_hospital:
                Intent search_hospital_intent = new Intent(v.getContext(), SearchHospitalActivity.class);
                // The search screen gets the current city code under "code"; request code 1001
                // ties its reply to onActivityResult.
                search_hospital_intent.putExtra("code", currentCityCode);
                startActivityForResult(search_hospital_intent, 1001);
                break;
            default:
                break;
        }
    }

    private void showCityList() {
        // Toggles rather than sets, so each call flips the panel between shown and gone.
        if (city_layout.getVisibility() == View.VISIBLE) {
            city_layout.setVisibility(View.GONE);
        } else {
            city_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // myLocation is only created once the location permission was granted
        if (myLocation != null) {
            myLocation.cancelTimer();
        }
    }

    @Override
    public void onError(Throwable error) {
        // Errors reported through BaseView go to the app's shared error display.
        App.showError(error);
    }

    @Override
    public <T> AutoDisposeConverter<T> bindAutoDispose() {
        // Ties subscriptions to this activity's lifecycle, disposing them at ON_DESTROY.
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }

    /**
     * 接收 搜索 医院名后返回的 界面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                if (data != null) {
                    // The search screen sets is_finish when it has made a choice itself, so this
                    // screen closes too and does not stay behind it.
                    boolean is_finish = data.getBooleanExtra("is_finish", false);
                    if (is_finish) {
                        finish();
                    }
                }
            }
        }
    }
}
