/*
 * Downloads a PDF from a URL and lets the user page through it. initView uses the pdf_url extra
 * when it is non-empty and otherwise keeps the default in mUrl, then calls setDownloadListener.
 * That method builds a RemotePDFViewPager, which reports back through the DownloadFile.Listener
 * methods here. Progress updates drive the progress bar, and success builds a PDFPagerAdapter,
 * records the page count and places the pager in pdf_root. Failure shows a retry layout; tapping
 * it repeats the download with a new pager, and any adapter is closed in onDestroy.
 */
package com.ralnolix.deepdoc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseActivity;
import com.ralnolix.deepdoc.R;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

public class PDFViewPagerActivity extends BaseActivity implements DownloadFile.Listener {
    /**
     * pdf链接
     */
    private String mUrl = "http://pdf.example/pdf/zwmxqcx/2015-中国重症脑血管病管理共识.pdf";
    /**
     * 重新加载监听布局
     */
    private RelativeLayout error_layout;
    /**
     * PDF显示布局
     */
    private RelativeLayout normal_layout;
    /**
     * PDF页面ViewPager
     */
    private RemotePDFViewPager remotePDFViewPager;
    /**
     * 显示当前PDF的页码
     */
    private TextView current_pager;
    /**
     * 下载进度条
     */
    private ProgressBar pb_bar;
    /**
     * PDF总页数
     */
    private int count;
    /**
     * 数据适配器
     */
    private PDFPagerAdapter adapter;
    /**
     * 布局
     */
    private RelativeLayout pdf_root;

    /**
     * 启动
     */
    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(context, PDFViewPagerActivity.class);
        // The URL travels as the pdf_url extra that initView reads.
        intent.putExtra("pdf_url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();
    }

    @Override
    public void initView() {
        // An empty or absent extra keeps the default URL.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("pdf_url"))) {
            mUrl = getIntent().getStringExtra("pdf_url");
        }
        TextView backView = findViewById(R.id.back);
        backView.setOnClickListener(view -> finish());

        normal_layout = findViewById(R.id.normal_layout);
        error_layout = findViewById(R.id.error_layout);
        pdf_root = findViewById(R.id.remote_pdf_root);
        current_pager = findViewById(R.id.current_pager);
        pb_bar = findViewById(R.id.pb_bar);
        error_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Brings back the normal layout before starting a fresh download; the field then
                // points at a new pager.
                error_layout.setVisibility(View.GONE);
                normal_layout.setVisibility(View.VISIBLE);
                setDownloadListener();
            }
        });
        setDownloadListener();
    }

    /**
     * 创建PDF页面并开始下载
     */
    protected void setDownloadListener() {
        // Passing this as the listener sends download progress, success and failure to this
        // activity. The pager is created in code, so it is given a view id here.
        remotePDFViewPager = new RemotePDFViewPager(this, mUrl, this);
        remotePDFViewPager.setId(R.id.pdf_view_pager);
        remotePDFViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The page index is zero-based: index 0 of a 12-page file shows 1/12. count is
                // only filled in by onSuccess.
                if (i >= 0) {
                    int page = i + 1;
                    current_pager.setText(page + "/" + count);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        pb_bar.setVisibility(View.GONE);
        Log.d("PDFViewPagerActivity", "onSuccess: destinationPath = " + destinationPath);
        // The adapter is built from the file name taken from the URL, not from destinationPath.
        adapter = new PDFPagerAdapter(this, FileUtil.extractFileNameFromURL(url));
        remotePDFViewPager.setAdapter(adapter);
        // count is kept so that later page-change labels can show the total.
        count = adapter.getCount();
        current_pager.setText("1/" + count);
        updateLayout();
    }

    private void updateLayout() {
        // Clears whatever pdf_root held before adding the pager at full width.
        pdf_root.removeAllViewsInLayout();
        pdf_root.addView(remotePDFViewPager, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onFailure(Exception e) {
        pb_bar.setVisibility(View.GONE);
        normal_layout.setVisibility(View.GONE);
        error_layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressUpdate(int progress, int total) {
        // Only a progress of exactly 100 hides the bar; any other value shows it and sets the
        // progress. total is not used.
        if (progress == 100) {
            pb_bar.setVisibility(View.GONE);
        } else {
            pb_bar.setVisibility(View.VISIBLE);
            pb_bar.setProgress(progress);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adapter exists only after a successful download, so a failed or unfinished load skips
        // the close.
        if (adapter != null) {
            adapter.close();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pdfview_pager;
    }
}
