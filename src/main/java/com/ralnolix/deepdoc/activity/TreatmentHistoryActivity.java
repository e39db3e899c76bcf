/*
 * Shows a paged list of past patient records in one of two modes, clinical or research, chosen by
 * the launching intent. The mode fixes which adapter is used, which disease list is loaded,
 * whether the date filters appear and which presenter request runs. The filters are kept in
 * fields: a patient name from the search screen, a disease, and for clinical a date range. Each
 * filter change resets pageIndex to 1 and asks the presenter again. The presenter answers through
 * the success and failure callbacks, which fill the adapter and settle the refresh layout.
 * Pull-to-refresh loads page 1, load-more raises pageIndex, and a failed load-more lowers it
 * again.
 */
package com.ralnolix.deepdoc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseMvpActivity;
import com.ralnolix.base.bean.ClinicalHistoryPatientBean;
import com.ralnolix.base.bean.DiseaseVOListBean;
import com.ralnolix.base.bean.PagerResult;
import com.ralnolix.base.bean.RdCommitTreatmentInfo;
import com.ralnolix.base.bean.ResearchHistoryPatientBean;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.adapter.ResearchTreatmentHistoryAdapter;
import com.ralnolix.deepdoc.adapter.TreatmentHistoryAdapter;
import com.ralnolix.deepdoc.contract.TreatmentHistoryContract;
import com.ralnolix.deepdoc.fragment.HomeFragment;
import com.ralnolix.deepdoc.persenter.TreatmentHistoryPresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tendcloud.tenddata.TCAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts both as the click handler for the header and filter views and as the presenter's view, so
 * results arrive through the four success and failure callbacks and onError.
 */
public class TreatmentHistoryActivity extends BaseMvpActivity<TreatmentHistoryPresenter> implements View.OnClickListener, TreatmentHistoryContract.View {

    /**
     * Mode values passed as the "from_type" extra; any other value, including the -1 default read
     * when the extra is missing, runs the research branches.
     */
    public static final int CLINICAL_HISTORY = 1;
    public static final int RESEARCH_HISTORY = 2;

    private TextView search_edit, disease_species, start_date, end_date;
    private ImageView delete_edit, filter;
    private LinearLayout filter_layout;
    private TreatmentHistoryAdapter adapter;
    private ResearchTreatmentHistoryAdapter researchTreatmentHistoryAdapter;
    private RecyclerView patient_list;
    private RelativeLayout empty_layout;
    private SmartRefreshLayout refreshLayout;
    private View errorView;
    /**
     * Read once in initData; every branch that picks an adapter, request or disease list compares
     * it with CLINICAL_HISTORY.
     */
    private int fromType;
    public static final int PAGE_SIZE = 15;
    /**
     * One-based page of the current request: reset to 1 by each filter change and refresh, raised
     * by load-more, and lowered again when a load-more fails.
     */
    private int pageIndex = 1;
    /**
     * An empty string sends no disease filter; the picker's "全部" entry maps its id 0 back to
     * empty.
     */
    private String diseaseId = "";
    private String patientName = "";
    /**
     * Filled with yyyy-MM-dd text by the date pickers and sent only with clinical requests; empty
     * until a date is chosen.
     */
    private String beginDateString = "";
    private String endDateString = "";
    /**
     * Static, so the bounds are shared by all instances of this screen; they are the range limits
     * that the two date pickers hand to each other in onClick.
     */
    private static Calendar startDate;
    private static Calendar endDate;

    /**
     * Parallel lists: the name at index i belongs to the id at index i in DISEASE_ID_LIST, which
     * is how the picker's selected index becomes a disease id.
     */
    private List<String> DISEASE_LIST = new ArrayList<>();

    private List<Integer> DISEASE_ID_LIST = new ArrayList<>();
    /**
     * Rows currently backing each adapter, so item clicks can look up the patient by position;
     * replaced on refresh and on each first-page success.
     */
    private List<ResearchHistoryPatientBean> researchHistoryPatientBeanList = new ArrayList<>();
    private List<ClinicalHistoryPatientBean> clinicalHistoryPatientBeanList = new ArrayList<>();

    /**
     * Example: startActivity(ctx, RESEARCH_HISTORY) opens the screen in research mode.
     */
    public static void startActivity(Context context, int fromType) {
        Intent intent = new Intent(context, TreatmentHistoryActivity.class);
        intent.putExtra("from_type", fromType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(false).fitsSystemWindows(false).init();
        // Fresh calendars on each creation overwrite the static ones. The lower bound gets year
        // 2015 and month index 1, which Calendar reads as February because its months count from
        // zero.
        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();
        startDate.set(2015, 1, 1);
    }

    @Override
    public void initView() {
        // The presenter is attached before the final autoRefresh, because the refresh listener
        // calls into mPresenter.
        mPresenter = new TreatmentHistoryPresenter();
        mPresenter.attachView(this);
        // Must run before the branches below, which all read fromType.
        initData();
        TextView back = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);
        title.setText("诊疗记录");
        search_edit = findViewById(R.id.search_edit);
        search_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), SearchPatientActivity.class);
                intent.putExtra("fromType", fromType);
                // The request code tells onActivityResult which list to reload: 1 for clinical, 2
                // for research.
                if (fromType == CLINICAL_HISTORY) {
                    startActivityForResult(intent, 1);
                } else {
                    startActivityForResult(intent, 2);
                }
            }
        });
        delete_edit = findViewById(R.id.delete_edit);
        filter = findViewById(R.id.filter);
        filter_layout = findViewById(R.id.filter_layout);

        // Only clinical requests take dates, so the date filter row is hidden in research mode.
        LinearLayout time_filter_layout = findViewById(R.id.time_filter_layout);
        if (fromType == CLINICAL_HISTORY) {
            time_filter_layout.setVisibility(View.VISIBLE);
        } else {
            time_filter_layout.setVisibility(View.GONE);
        }

        start_date = findViewById(R.id.start_date);
        end_date = findViewById(R.id.end_date);
        disease_species = findViewById(R.id.disease_species);
        patient_list = findViewById(R.id.patient_list);
        empty_layout = findViewById(R.id.empty_layout);
        refreshLayout = findViewById(R.id.refresh_layout);

        // Inflated with the refresh layout's parent for layout params but not attached. It is set
        // as an adapter's empty view after a failure, and tapping it reloads page 1 with the
        // current filters.
        errorView = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) refreshLayout.getParent(), false);
        errorView.setOnClickListener(v -> {
            pageIndex = 1;
            if (fromType == CLINICAL_HISTORY) {
                getClinicalRecordList();
            } else {
                getResearchRecordList();
            }
        });

        back.setOnClickListener(this);
        delete_edit.setOnClickListener(this);
        filter.setOnClickListener(this);
        start_date.setOnClickListener(this);
        end_date.setOnClickListener(this);
        disease_species.setOnClickListener(this);

        patient_list.setLayoutManager(new LinearLayoutManager(this));
        if (fromType == CLINICAL_HISTORY) {
            adapter = new TreatmentHistoryAdapter(R.layout.clinical_history_item);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Only the disease id is set on the info object; the patient goes separately
                    // by id. The two flags open the details screen in history mode without
                    // fetching the latest treatment.
                    RdCommitTreatmentInfo commitTreatmentInfo = new RdCommitTreatmentInfo();
                    TCAgent.onEvent(view.getContext(), "c_app_deepdoc_selectFn_showHistory_openPage", HomeFragment.getDiseaseName(clinicalHistoryPatientBeanList.get(position).getDiseaseId()));
                    commitTreatmentInfo.setDiseaseId(String.valueOf(clinicalHistoryPatientBeanList.get(position).getDiseaseId()));
                    Intent intent = new Intent(view.getContext(), MedicalInformationActivity.class);
                    intent.putExtra("commitTreatmentInfo", commitTreatmentInfo);
                    intent.putExtra("patientId", clinicalHistoryPatientBeanList.get(position).getId());
                    intent.putExtra("getLastTreatmentInfo", false);
                    intent.putExtra("isHistory", true);
                    view.getContext().startActivity(intent);
                }
            });
            patient_list.setAdapter(adapter);
        } else {
            researchTreatmentHistoryAdapter = new ResearchTreatmentHistoryAdapter(R.layout.research_history_item);
            researchTreatmentHistoryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Each tap sends two analytics events: one carrying the disease name and one
                    // for opening the patient list.
                    TCAgent.onEvent(view.getContext(), "c_app_deepdoc_selectFnPro_showHistory_openPage", HomeFragment.getDiseaseName(researchHistoryPatientBeanList.get(position).getDiseaseId()));
                    TCAgent.onEvent(view.getContext(), "c_app_deepdoc_treatmentHistoryPro_patientList_openPage");
                    MedicalRecordsActivity.startActivity(view.getContext(), researchHistoryPatientBeanList.get(position).getId(),
                            researchHistoryPatientBeanList.get(position).getDiseaseId());
                }
            });
            patient_list.setAdapter(researchTreatmentHistoryAdapter);
        }

        // Pull-to-refresh clears the no-more-data state, starts again at page 1 and swaps in an
        // empty row list before the request. The success callback then replaces that list with the
        // returned page.
        refreshLayout.setOnRefreshListener(refresh -> {
            refresh.setNoMoreData(false);
            pageIndex = 1;
            if (fromType == CLINICAL_HISTORY) {
                clinicalHistoryPatientBeanList = new ArrayList<>();
                getClinicalRecordList();
            } else {
                researchHistoryPatientBeanList = new ArrayList<>();
                getResearchRecordList();
            }
        });
        // Load-more raises the page before asking.
        refreshLayout.setOnLoadMoreListener(refresh -> {
            pageIndex++;
            if (fromType == CLINICAL_HISTORY) {
                getClinicalRecordList();
            } else {
                getResearchRecordList();
            }
        });
        // Fires the refresh listener above, so the first page loads as soon as the view is set up.
        refreshLayout.autoRefresh();
    }

    /**
     * Clears any earlier no-more-data mark before each request, so a list that ran out under old
     * filters can load further pages under new ones.
     */
    private void getClinicalRecordList() {
        refreshLayout.setNoMoreData(false);
        mPresenter.getClinicalRecordList(pageIndex, diseaseId, patientName, beginDateString, endDateString);
    }

    private void getResearchRecordList() {
        refreshLayout.setNoMoreData(false);
        mPresenter.getResearchRecordList(pageIndex, diseaseId, patientName);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            fromType = intent.getIntExtra("from_type", -1);
        }

        // The disease lists fill asynchronously from the home data, so the disease picker is given
        // empty lists until the response arrives. A response code other than 1 leaves them empty.
        RetrofitClient.getInstance(this).getApi().getHomeData()
                .compose(RxScheduler.Flo_io_main())
                .as(bindAutoDispose())
                .subscribe(returnData -> {
                    if (returnData.getCode() == 1) {
                        // Home data entry 0 holds the clinical diseases and entry 1 the research
                        // ones, and both lists start with "全部" paired with id 0. Example: diseases
                        // A (id 7) and B (id 9) give names [全部, A, B] and ids [0, 7, 9].
                        if (fromType == CLINICAL_HISTORY) {
                            List<DiseaseVOListBean> diseaseList = returnData.getData().get(0).getDiseaseVOList();
                            DISEASE_LIST.add("全部");
                            DISEASE_ID_LIST.add(0);
                            for (DiseaseVOListBean disease : diseaseList) {
                                DISEASE_LIST.add(disease.getName());
                                DISEASE_ID_LIST.add(disease.getId());
                            }
                        } else {
                            List<DiseaseVOListBean> diseaseList = returnData.getData().get(1).getDiseaseVOList();
                            DISEASE_LIST.add("全部");
                            DISEASE_ID_LIST.add(0);
                            for (DiseaseVOListBean disease : diseaseList) {
                                DISEASE_LIST.add(disease.getName());
                                DISEASE_ID_LIST.add(disease.getId());
                            }
                        }
                    }
                }, App::showError);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // Clearing the search drops only the name filter; the disease and date filters stay
            // and page 1 is reloaded.
            case R.id.delete_edit:
                search_edit.setText("");
                delete_edit.setVisibility(View.GONE);
                patientName = "";
                pageIndex = 1;
                if (fromType == CLINICAL_HISTORY) {
                    getClinicalRecordList();
                } else {
                    getResearchRecordList();
                }
                break;
            case R.id.filter:
                // Toggles the filter panel, sliding it in only when it opens and swapping the icon
                // to match.
                if (filter_layout.getVisibility() == View.VISIBLE) {
                    filter_layout.setVisibility(View.GONE);
                    filter.setImageResource(R.drawable.filter);
                } else {
                    filter_layout.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(this,
                            R.anim.push_up_in);
                    filter_layout.startAnimation(animation);
                    filter.setImageResource(R.drawable.filter_select);
                }
                break;
            case R.id.disease_species:
                // options1 is the index chosen in DISEASE_LIST and indexes DISEASE_ID_LIST the
                // same way. Picking "全部" gives "0", which is turned into "" so no disease filter
                // is sent.
                OptionsPickerView pvOptions = new OptionsPickerBuilder(this, (options1, option2, options3, v) -> {
                    String tx = DISEASE_LIST.get(options1);

                    disease_species.setText(tx);
                    pageIndex = 1;
                    diseaseId = String.valueOf(DISEASE_ID_LIST.get(options1));
                    if (diseaseId.equals("0")) {
                        diseaseId = "";
                    }
                    if (fromType == CLINICAL_HISTORY) {
                        getClinicalRecordList();
                    } else {
                        getResearchRecordList();
                    }
                })
                        .setTitleBgColor(0xFF22B3FA)
                        .setSubmitColor(Color.WHITE)
                        .setCancelColor(Color.WHITE)
                        .build();
                pvOptions.setPicker(DISEASE_LIST);
                pvOptions.show();
                break;
            case R.id.start_date:
                // The start picker's range runs from 1 February 2015 to endDate. endDate is today
                // until an end date is picked and then that date, so a start later than the chosen
                // end cannot be selected.
                startDate.set(2015, 1, 1);
                TimePickerView sTimePickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        Calendar beginCalendar = Calendar.getInstance();
                        beginCalendar.setTime(date);
                        // The chosen day becomes the end picker's lower limit until the start
                        // picker is opened again. Example: picking 2020-03-10 here makes the end
                        // picker offer 2020-03-10 up to today.
                        startDate.set(beginCalendar.get(Calendar.YEAR), beginCalendar.get(Calendar.MONTH), beginCalendar.get(Calendar.DAY_OF_MONTH));
                        beginDateString = getTime(date);
                        pageIndex = 1;
                        start_date.setText(beginDateString);
                        // Date filters exist only in clinical mode, so this always reloads the
                        // clinical list.
                        getClinicalRecordList();
                    }
                }).setRangDate(startDate, endDate)
                        .setDate(endDate)
                        .setTitleBgColor(0xFF22B3FA)
                        .setSubmitColor(Color.WHITE)
                        .setCancelColor(Color.WHITE)
                        .build();
                sTimePickerView.show();
                break;
            case R.id.end_date:
                // Resetting endDate to now before building gives the end picker a range from
                // startDate, the chosen start if any, up to today.
                endDate = Calendar.getInstance();
                TimePickerView eTimePickerView = new TimePickerBuilder(this, (date, v) -> {
                    Calendar toCalendar = Calendar.getInstance();
                    toCalendar.setTime(date);
                    // After an end date is picked, the lower bound returns to 1 February 2015 and
                    // endDate becomes the chosen day, the start picker's upper limit and default.
                    // Example: picking 2021-05-01 makes the next start picker offer 2015-02-01 to
                    // 2021-05-01.
                    startDate.set(2015, 1, 1);
                    endDate.set(toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH));
                    pageIndex = 1;
                    endDateString = getTime(date);
                    end_date.setText(endDateString);
                    getClinicalRecordList();
                }).setRangDate(startDate, endDate)
                        .setDate(endDate)
                        .setTitleBgColor(0xFF22B3FA)
                        .setSubmitColor(Color.WHITE)
                        .setCancelColor(Color.WHITE)
                        .build();
                eTimePickerView.show();
                break;
            default:
                break;
        }
    }

    private String getTime(Date date) {
        // Gives zero-padded year-month-day text, e.g. 10 March 2020 becomes "2020-03-10", used
        // both on screen and as the request parameter.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return that carries an intent changes anything; other returns leave the
        // filters and the list as they were.
        if (resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            String search = data.getStringExtra("name");
            // Request code 1 came from clinical mode and reloads that list; any other code reloads
            // research.
            if (requestCode == 1) {
                // An empty name clears the name filter and hides the clear icon. A non-empty name
                // becomes the filter, is shown in the search field and brings back the clear icon.
                if (TextUtils.isEmpty(search)) {
                    delete_edit.setVisibility(View.GONE);
                    patientName = "";
                    pageIndex = 1;
                    getClinicalRecordList();
                } else {
                    delete_edit.setVisibility(View.VISIBLE);
                    patientName = search;
                    search_edit.setText(patientName);
                    pageIndex = 1;
                    getClinicalRecordList();
                }
            } else {
                if (TextUtils.isEmpty(search)) {
                    delete_edit.setVisibility(View.GONE);
                    patientName = "";
                    pageIndex = 1;
                    getResearchRecordList();
                } else {
                    delete_edit.setVisibility(View.VISIBLE);
                    patientName = search;
                    search_edit.setText(patientName);
                    pageIndex = 1;
                    getResearchRecordList();
                }
            }
        }
    }

    @Override
    public void getClinicalRecordListSuccess(PagerResult<ClinicalHistoryPatientBean> data) {
        // An empty or null page means nothing to show on page 1, and the end of the list on later
        // pages.
        if (data.getList() == null || data.getList().isEmpty()) {
            if (pageIndex == 1) {
                empty_layout.setVisibility(View.VISIBLE);
                patient_list.setVisibility(View.GONE);
            }
            // Either indicator may be running, so each one is stopped only when it is active.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            empty_layout.setVisibility(View.GONE);
            patient_list.setVisibility(View.VISIBLE);
            // Page 1 replaces both the adapter data and the row list that item clicks read; later
            // pages are appended to the adapter only.
            if (pageIndex == 1) {
                clinicalHistoryPatientBeanList = data.getList();
                adapter.setNewData(data.getList());
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
                // A first page with no next page marks the list complete at once, so load-more is
                // not offered.
                if (!data.isHasNextPage()) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            } else {
                adapter.addData(data.getList());
                if (data.isHasNextPage()) {
                    if (refreshLayout.isLoading()) {
                        refreshLayout.finishLoadMore();
                    }
                } else {
                    if (refreshLayout.isLoading()) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
                Log.d("----", "getClinicalRecordListSuccess: size = " + clinicalHistoryPatientBeanList.size());
            }
        }
    }

    @Override
    public void getClinicalRecordListFailure(String msg) {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        // A failed later page is asked for again by the next load-more.
        if (refreshLayout.isLoading()) {
            pageIndex--;
            refreshLayout.finishLoadMore();
        }
        // The error view becomes the adapter's empty view; tapping it reloads page 1.
        adapter.setEmptyView(errorView);
    }

    /**
     * Same flow as the clinical success callback, applied to the research adapter and its row
     * list.
     */
    @Override
    public void getResearchRecordListSuccess(PagerResult<ResearchHistoryPatientBean> data) {
        if (data.getList() == null || data.getList().isEmpty()) {
            if (pageIndex == 1) {
                empty_layout.setVisibility(View.VISIBLE);
                patient_list.setVisibility(View.GONE);
            }
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            empty_layout.setVisibility(View.GONE);
            patient_list.setVisibility(View.VISIBLE);
            if (pageIndex == 1) {
                researchHistoryPatientBeanList = data.getList();
                researchTreatmentHistoryAdapter.setNewData(data.getList());
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
                if (!data.isHasNextPage()) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            } else {
                researchTreatmentHistoryAdapter.addData(data.getList());
                if (data.isHasNextPage()) {
                    if (refreshLayout.isLoading()) {
                        refreshLayout.finishLoadMore();
                    }
                } else {
                    if (refreshLayout.isLoading()) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
                Log.d("---", "getResearchRecordListSuccess:  researchHistoryPatientBeanList " + researchHistoryPatientBeanList.size());
            }
        }
    }

    @Override
    public void getResearchRecordListFailure(String msg) {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        if (refreshLayout.isLoading()) {
            pageIndex--;
            refreshLayout.finishLoadMore();
        }
        // The research adapter gets the same tap-to-reload error view.
        researchTreatmentHistoryAdapter.setEmptyView(errorView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_treatment_history;
    }

    /**
     * Handles errors for both modes. It reports the throwable, stops any running indicator and
     * steps pageIndex back if a load-more was running. It then sets the error view on whichever
     * adapter fromType selected.
     */
    @Override
    public void onError(Throwable e) {
        App.showError(e);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        if (refreshLayout.isLoading()) {
            pageIndex--;
            refreshLayout.finishLoadMore();
        }
        if (fromType == CLINICAL_HISTORY) {
            adapter.setEmptyView(errorView);
        } else {
            researchTreatmentHistoryAdapter.setEmptyView(errorView);
        }
    }
}
