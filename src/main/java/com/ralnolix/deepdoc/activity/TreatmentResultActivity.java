/*
 * Shows the treatment result for one medical order, using the type, medicalOrderId and isHistory
 * extras from the launching Intent. initView wires the views, then calls initData, which picks one
 * of two endpoints by type (0 or anything else); a successful response replaces
 * treatmentResultShowList and calls setView. setView splits the entries: item type 1 fills the
 * summary rows of the RecyclerView and the title list handed to every page, and item type 2
 * becomes one tab with a TreatmentResultFragment per item. Back navigation and analytics page
 * events branch on the same type and isHistory values.
 */
package com.ralnolix.deepdoc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseActivity;
import com.ralnolix.base.base.BaseView;
import com.ralnolix.base.bean.TreatmentResultShow;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.common.util.TimeUtil;
import com.ralnolix.common.util.ToastUtils;
import com.ralnolix.common.widget.tablayout.SlidingTabLayout;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.fragment.TreatmentResultFragment;
import com.tendcloud.tenddata.TCAgent;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.ArrayList;
import java.util.List;

public class TreatmentResultActivity extends BaseActivity implements BaseView {


    private TextView treatment_time;


    private RelativeLayout normal_layout;
    private RelativeLayout error_view;
    private LinearLayout error_layout;

    private RecyclerView result;
    private ResultAdapter adapter;
    private int type;
    private int medicalOrderId;
    private boolean isHistory;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Starts empty and is replaced wholesale by each successful response, not appended to.
     */
    private List<TreatmentResultShow> treatmentResultShowList = new ArrayList<>();
    /**
     * Rebuilt on every setView call; ResultAdapter reads its size to decide which row hides its
     * divider.
     */
    private List<String> resultStringList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(false).fitsSystemWindows(false).init();
    }

    @Override
    public void initView() {
        if (getIntent() != null) {
            // A missing extra yields -1, which is not 0, so it takes the non-clinical branch
            // everywhere type is tested.
            type = getIntent().getIntExtra("type", -1);
            medicalOrderId = getIntent().getIntExtra("medicalOrderId", -1);
            isHistory = getIntent().getBooleanExtra("isHistory", false);
        }
        TextView back = findViewById(R.id.back);
        // Same rules as onBackPressed: history entries just finish; type 0 opens HomeActivity
        // without finishing this screen; any other type finishes with RESULT_OK and finish=true so
        // the caller can close as well.
        back.setOnClickListener(v -> {
            if (isHistory) {
                finish();
                return;
            }
            if (type == 0) {
                startActivity(new Intent(v.getContext(), HomeActivity.class));
            } else {
                Intent intent = new Intent();
                intent.putExtra("finish", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        normal_layout = findViewById(R.id.normal_layout);
        error_view = findViewById(R.id.error_view);
        error_layout = findViewById(R.id.error_layout);

        TextView title = findViewById(R.id.title);
        treatment_time = findViewById(R.id.treatment_time);
        title.setText("诊断结果");

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        result = findViewById(R.id.result);
        // Vertical scrolling is turned off, so the list does not scroll on its own.
        result.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        adapter = new ResultAdapter(R.layout.treatment_result_item);
        result.setAdapter(adapter);
        // Runs only after the adapter is attached, because setView pushes the summary rows into
        // it.
        initData();
        // Tapping the error view retries the whole load, and on success setView rebuilds the rows,
        // tabs and fragments.
        error_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
    }

    private void initData() {
        // The dialog is dismissed in both the success and the failure callback.
        showNormalProgressDialog("加载中...");
        if (type == 0) {
            // bindAutoDispose ties the subscription to ON_DESTROY, so a response arriving after
            // the screen is destroyed is dropped.
            RetrofitClient.getInstance(this).getApi().getClinicalResult(medicalOrderId)
                    .compose(RxScheduler.Flo_io_main())
                    .as(bindAutoDispose())
                    .subscribe(bean -> {
                        dismissNormalProgressDialog();
                        // Only code 1 counts as success; any other code just shows the message and
                        // leaves the error layout as it was.
                        if (bean.getCode() == 1) {
                            error_layout.setVisibility(View.GONE);
                            // The clinical response wraps the results, so only the first data
                            // element's results are used; at least one element is expected.
                            treatmentResultShowList = bean.getData().get(0).getResults();
                            setView();
                        } else {
                            ToastUtils.showToast(this, bean.getMessage());
                        }
                    }, throwable -> {
                        error_layout.setVisibility(View.VISIBLE);
                        dismissNormalProgressDialog();
                        App.showError(throwable);
                    });
        } else {
            RetrofitClient.getInstance(this).getApi().getResearchResult(medicalOrderId)
                    .compose(RxScheduler.Flo_io_main())
                    .as(bindAutoDispose())
                    .subscribe(bean -> {
                        dismissNormalProgressDialog();
                        if (bean.getCode() == 1) {
                            error_layout.setVisibility(View.GONE);
                            // The research response carries the result list directly as its data.
                            treatmentResultShowList = bean.getData();
                            setView();
                        } else {
                            ToastUtils.showToast(this, bean.getMessage());
                        }
                    }, throwable -> {
                        error_layout.setVisibility(View.VISIBLE);
                        dismissNormalProgressDialog();
                        App.showError(throwable);
                    });
        }
    }

    private void setView() {
        List<String> titles = new ArrayList<>();
        ArrayList<Fragment> fragments = new ArrayList<>();
        List<TreatmentResultShow.ItemListBean> itemListBeanList = new ArrayList<>();
        ArrayList<String> treatmentTitles = new ArrayList<>();
        resultStringList = new ArrayList<>();
        //根据类型获取总结、处理等title
        for (int i = 0; i < treatmentResultShowList.size(); i++) {
            if (treatmentResultShowList.get(i).getItemType() == 1) {
                // The date is shown only for a positive timestamp; if several type-1 entries have
                // one, the last one's text stays.
                if (treatmentResultShowList.get(i).getTreatmentTime() > 0L) {
                    treatment_time.setText("诊疗日期：" + TimeUtil.getDateTimeString(treatmentResultShowList.get(i).getTreatmentTime(), "yyyy-MM-dd"));
                }
                for (int j = 0; j < treatmentResultShowList.get(i).getItemList().size(); j++) {
                    if (j == 0) {
                        resultStringList.add(treatmentResultShowList.get(i).getItemList().get(j).getContext());
                    } else {
                        treatmentTitles.add(treatmentResultShowList.get(i).getItemList().get(j).getContext());
                    }
                }
            }

            if (treatmentResultShowList.get(i).getItemType() == 2) {
                for (int j = 0; j < treatmentResultShowList.get(i).getItemList().size(); j++) {
                    itemListBeanList.add(treatmentResultShowList.get(i).getItemList().get(j));
                    titles.add(treatmentResultShowList.get(i).getItemList().get(j).getName());
                }
            }
        }
        adapter.setNewData(resultStringList);
        // With exactly one tab the strip is hidden and only the page shows.
        if (titles.size() == 1) {
            tabLayout.setVisibility(View.GONE);
        }

        for (int i = 0; i < itemListBeanList.size(); i++) {
            fragments.add(
                    TreatmentResultFragment.newInstance(itemListBeanList.get(i), treatmentTitles)
            );
        }
        // The limit equals the page count, so every fragment stays alive while the user swipes
        // between tabs.
        viewPager.setOffscreenPageLimit(itemListBeanList.size());
        // The titles array and the fragments come from the same type-2 items in the same order, so
        // tab k shows fragment k.
        String[] strings = new String[titles.size()];
        for (int k = 0; k < strings.length; k++) {
            strings[k] = titles.get(k);
        }
        tabLayout.setViewPager(viewPager, strings, this, fragments);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (type == 0) {
            // Paired with onPageEnd in onPause under the same type test, so each page visit is
            // reported with matching names.
            TCAgent.onPageStart(this, "访问临床版-诊疗结果页");
        } else {
            TCAgent.onPageStart(this, "访问科研版-诊疗结果页");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (type == 0) {
            TCAgent.onPageEnd(this, "访问临床版-诊疗结果页");
        } else {
            TCAgent.onPageEnd(this, "访问科研版-诊疗结果页");
        }
    }

    @Override
    public void onBackPressed() {
        if (isHistory) {
            finish();
            return;
        }
        if (type == 0) {
            startActivity(new Intent(this, HomeActivity.class));
        } else {
            Intent intent = new Intent();
            intent.putExtra("finish", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onError(Throwable throwable) {
        App.showError(throwable);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_treatment_result;
    }

    @Override
    public <T> AutoDisposeConverter<T> bindAutoDispose() {
        return AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }

    public class ResultAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public ResultAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            TextView textView = helper.getView(R.id.result);
            if (helper.getLayoutPosition() == 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }

            View view = helper.getView(R.id.view);
            if (resultStringList.size() > 1 && helper.getLayoutPosition() == resultStringList.size() - 1) {
                view.setVisibility(View.GONE);
            }
            helper.setText(R.id.result, item);
        }
    }
}
