/*
 * Shows one treatment result: an HTML suggestion in a WebView, a list of differential diagnoses
 * and a list of suggested next checks. newInstance stores the result bean and the diagnosis
 * strings as arguments, and onAttach reads them back. initView hides the optional sections and
 * shows each one only when it has data. Links in the suggestion open in PDFViewPagerActivity when
 * they end in .pdf and load inside the WebView otherwise.
 */
package com.ralnolix.deepdoc.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnolix.base.base.BaseFragment;
import com.ralnolix.base.bean.TreatmentResultShow;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.activity.PDFViewPagerActivity;
import com.ralnolix.deepdoc.adapter.NextCheckAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TreatmentResultFragment extends BaseFragment {
    private static final String TAG = "TreatmentResultFragment";
    /**
     * Prepended to the suggestion HTML so every element renders at 14px and paragraphs in grey.
     */
    private static final String CSS_STYLE = "<style>" + "*{font-size:14px}p{color:#7e7e7e;}" + "</style>";
    private TextView differential_diagnosis;
    private TextView check_title;
    //传递来的数据，包括检查项和建议
    private TreatmentResultShow.ItemListBean resultShow;
    private RecyclerView next_check;
    private NextCheckAdapter nextCheckAdapter;
    private View line;
    /**
     * Starts empty; initView replaces it with the split next-check string.
     */
    private List<String> suggestCheck = new ArrayList<>();
    private NextCheckAdapter differentialDiagnosisAdapter;
    private RecyclerView differential_diagnosis_list;
    private List<String> differentialDiagnoses = new ArrayList<>();


    public TreatmentResultFragment() {
    }

    public static TreatmentResultFragment newInstance(TreatmentResultShow.ItemListBean bean, ArrayList<String> differentialDiagnoses) {
        TreatmentResultFragment fragment = new TreatmentResultFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("resultShow", bean);
        bundle.putStringArrayList("strings", differentialDiagnoses);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        differential_diagnosis = view.findViewById(R.id.differential_diagnosis);
        check_title = view.findViewById(R.id.check_title);
        next_check = view.findViewById(R.id.next_check);
        differential_diagnosis_list = view.findViewById(R.id.differential_diagnosis_list);
        line = view.findViewById(R.id.line);
        // Every optional section starts hidden, and each is shown below only if its data is
        // present.
        check_title.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        next_check.setVisibility(View.GONE);
        differential_diagnosis_list.setVisibility(View.GONE);

        WebView mWebView = view.findViewById(R.id.suggest);
        //不可滑动
        next_check.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        differential_diagnosis_list.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // 使其支持JavaScript
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBlockNetworkImage(false);
        // 允许加载混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // MIXED_CONTENT_ALWAYS_ALLOW exists only from API 21, hence the version check; it lets
            // secure pages load insecure resources.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.endsWith(".pdf")) {
                    Log.d(TAG, "shouldOverrideUrlLoading: " + url);
                    PDFViewPagerActivity.startActivity(getContext(), url);
                } else {
                    view.loadUrl(url);
                }

                return true;
            }
        });
        if (resultShow != null) {
            // The base URL is null, and the CSS block comes first so its rules apply to the
            // suggestion markup.
            mWebView.loadDataWithBaseURL(null, CSS_STYLE + resultShow.getSuggest(), "text/html", "UTF-8", null);
        }
        nextCheckAdapter = new NextCheckAdapter(R.layout.next_check_item, suggestCheck, 1);
        differentialDiagnosisAdapter = new NextCheckAdapter(R.layout.next_check_item, differentialDiagnoses, 0);
        differential_diagnosis_list.setAdapter(differentialDiagnosisAdapter);
        // differentialDiagnoses is whatever onAttach read and may be null; in that case both the
        // header and the list stay hidden.
        if (differentialDiagnoses == null || differentialDiagnoses.isEmpty()) {
            differential_diagnosis.setVisibility(View.GONE);
            differential_diagnosis_list.setVisibility(View.GONE);
        } else {
            differential_diagnosis_list.setVisibility(View.VISIBLE);
            differentialDiagnosisAdapter.setNewData(differentialDiagnoses);
        }
        // Without a result or a next-check string, the next-check section stays hidden and
        // nextCheckAdapter is never attached.
        if (resultShow == null) {
            return;
        }
        if (resultShow.getNextCheck() == null) {
            return;
        }
        // nextCheckAdapter was built around the earlier empty list, so setNewData is what hands it
        // the split list.
        suggestCheck = splitList(resultShow.getNextCheck());
        next_check.setAdapter(nextCheckAdapter);
        nextCheckAdapter.setNewData(suggestCheck);
        if (!suggestCheck.isEmpty()) {
            check_title.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            next_check.setVisibility(View.VISIBLE);
        }
    }

    /**
     * split takes a regex, so the pipe is escaped. "A|B|C" gives [A, B, C], and trailing empty
     * parts are dropped ("A|B|" gives [A, B]). But "" gives one empty string, so the section is
     * shown with one blank row. The result is wrapped in an ArrayList so it is resizable, unlike
     * the fixed-size list from Arrays.asList.
     */
    private List<String> splitList(String s) {
        String[] split = s.split("\\|");
        return new ArrayList<>(Arrays.asList(split));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_treatment_result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            resultShow = getArguments().getParcelable("resultShow");
            differentialDiagnoses = getArguments().getStringArrayList("strings");
        }
    }
}
