package com.ralnolix.deepdoc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseActivity;
import com.ralnolix.base.bean.JobTitle;
import com.ralnolix.deepdoc.R;

import java.util.ArrayList;
import java.util.List;

public class JobTitleListActivity extends BaseActivity {

    private List<JobTitle> jobTitleList;

    public static void startActivity(Context context, List<JobTitle> jobTitleList) {
        Intent intent = new Intent(context, JobTitleListActivity.class);
        intent.putParcelableArrayListExtra("job_title_list", (ArrayList<? extends Parcelable>) jobTitleList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_department_list;
    }

    @Override
    public void initView() {
        if (null != getIntent()) {
            jobTitleList = getIntent().getParcelableArrayListExtra("job_title_list");
        }
        TextView back = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);
        back.setOnClickListener(v -> {
            finish();
        });
        title.setText("选择职称");
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(JobTitleListActivity.this));
        JobTitleListAdapter adapter = new JobTitleListAdapter(R.layout.hospital_list_item, jobTitleList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent("job_title_name_action");
                intent.putExtra("job_title_info", jobTitleList.get(position));
                LocalBroadcastManager.getInstance(JobTitleListActivity.this).sendBroadcast(intent);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public class JobTitleListAdapter extends BaseQuickAdapter<JobTitle, BaseViewHolder> {

        public JobTitleListAdapter(int layoutResId, List<JobTitle> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, JobTitle jobTitle) {
            if (helper.getLayoutPosition() == jobTitleList.size() - 1) {
                helper.setGone(R.id.line, false);
            } else {
                helper.setGone(R.id.line, true);
            }
            helper.setText(R.id.hospital_name, jobTitle.getName());
        }
    }
}
