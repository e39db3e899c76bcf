/*
 * Shows a list of departments passed in by the caller and returns the one tapped through a local
 * broadcast. startActivity packs the list as a parcelable extra, initView reads it back and binds
 * it through the inner adapter, and a tap sends a department_name_action intent carrying the
 * chosen Department before closing the screen.
 */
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
import com.ralnolix.base.bean.Department;
import com.ralnolix.deepdoc.R;

import java.util.ArrayList;
import java.util.List;

public class DepartmentListActivity extends BaseActivity {

    private List<Department> departmentsList;

    /**
     * Because of the cast, callers must pass an ArrayList of Parcelable departments; any other
     * List type throws ClassCastException here.
     */
    public static void startActivity(Context context, List<Department> departments) {
        Intent intent = new Intent(context, DepartmentListActivity.class);
        intent.putParcelableArrayListExtra("departmentList", (ArrayList<? extends Parcelable>) departments);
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
    public int getLayoutId() {
        return R.layout.activity_department_list;
    }

    @Override
    public void initView() {
        if (getIntent() != null) {
            departmentsList = getIntent().getParcelableArrayListExtra("departmentList");
        }
        TextView back = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);
        back.setOnClickListener(v -> finish());
        title.setText("选择科室");
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DepartmentListAdapter adapter = new DepartmentListAdapter(R.layout.hospital_list_item, departmentsList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A receiver registered with LocalBroadcastManager for department_name_action gets
                // the department under department_info. The screen closes right after, so the
                // choice is delivered only through this broadcast.
                Intent intent = new Intent("department_name_action");
                intent.putExtra("department_info", departmentsList.get(position));
                /**
                 * 发送本地广播
                 */
                LocalBroadcastManager.getInstance(DepartmentListActivity.this).sendBroadcast(intent);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public class DepartmentListAdapter extends BaseQuickAdapter<Department, BaseViewHolder> {

        public DepartmentListAdapter(int layoutResId, List<Department> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Department item) {
            // Hides the divider under the last row. The position is checked against the activity's
            // list, which is the same list given to the adapter.
            if (helper.getLayoutPosition() == departmentsList.size() - 1) {
                helper.setGone(R.id.line, false);
            } else {
                // recycled holders may come from the last row, so show the divider again
                helper.setGone(R.id.line, true);
            }
            helper.setText(R.id.hospital_name, item.getDeptName());
        }
    }
}
