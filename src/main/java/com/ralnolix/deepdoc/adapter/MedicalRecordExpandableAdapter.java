/*
 * Feeds an ExpandableListView from a list of records, with each group a record and each child one
 * of that record's orders. orders() turns a null order list into an empty one, so counting, ID
 * lookup and binding never meet null children. Group rows show the start date, status, onset
 * details and visit count, and child rows number each visit from 1. A child tap first goes through
 * the list's own item-click path and opens MedicalInformationActivity only when that path does not
 * handle it.
 */
package com.ralnolix.deepdoc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralnolix.base.bean.MedicalRecordListBean;
import com.ralnolix.base.bean.RdCommitTreatmentInfo;
import com.ralnolix.common.util.TimeUtil;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.activity.MedicalInformationActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A research patient's records: one group per treatment course, one child per visit. Tapping a
 * visit opens its answers read-only (from there, its result).
 */
public class MedicalRecordExpandableAdapter extends BaseExpandableListAdapter {
    private List<MedicalRecordListBean.RecordBean> recordList = new ArrayList<>();

    public void setRecordList(List<MedicalRecordListBean.RecordBean> list) {
        // Null becomes an empty list, while a non-null list is kept by reference rather than
        // copied, so outside edits to it show up on the next rebind.
        recordList = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    private List<MedicalRecordListBean.OrderBean> orders(int groupPosition) {
        List<MedicalRecordListBean.OrderBean> orders = recordList.get(groupPosition).getOrderList();
        return orders == null ? new ArrayList<>() : orders;
    }

    @Override
    public int getGroupCount() {
        return recordList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return orders(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return recordList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return orders(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child IDs come from the beans, and hasStableIds promises they stay tied to the
        // same items across data changes, so the list can match expanded groups by ID.
        return recordList.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return orders(groupPosition).get(childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; every text field is rewritten below, so nothing
        // from the previous group remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.medical_record_group_item, parent, false);
        // Status 1 reads 进行中 and any other value reads 已结束. The visit count is the group's order
        // count, which is 0 when the record has no order list.
        MedicalRecordListBean.RecordBean record = recordList.get(groupPosition);
        ((TextView) view.findViewById(R.id.record_group_title)).setText(
                "疗程 " + TimeUtil.getDateTimeString(record.getCreateTime(), "yyyy-MM-dd"));
        ((TextView) view.findViewById(R.id.record_group_status)).setText(record.getStatus() == 1 ? "进行中" : "已结束");
        ((TextView) view.findViewById(R.id.record_group_onset)).setText(
                "发病日期 " + record.getOnsetDate() + "  起病方式 " + record.getOnsetStyleName()
                        + "  就诊 " + getChildrenCount(groupPosition) + " 次");
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.medical_record_child_item, parent, false);
        // childPosition is zero-based, so the first visit reads 第1次就诊.
        MedicalRecordListBean.OrderBean order = orders(groupPosition).get(childPosition);
        ((TextView) view.findViewById(R.id.record_child_title)).setText("第" + (childPosition + 1) + "次就诊  "
                + TimeUtil.getDateTimeString(order.getTreatmentTime(), "yyyy-MM-dd"));
        ((TextView) view.findViewById(R.id.record_child_result)).setText(order.getResult());
        // A new listener is set on every bind, replacing the one from the row's earlier use, so
        // the captured group, child and order belong to the current row.
        view.setOnClickListener(v -> {
            // The screen's own child-click listener (analytics) runs first; unless it consumes
            // the tap, the visit opens read-only. Its disease is the one the screen was opened for.
            ExpandableListView list = (ExpandableListView) parent;
            // Converts the group/child pair into the flat row index the list uses, so
            // performItemClick reports the same position an ordinary child tap would.
            int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
            // performItemClick returns true when the list's OnChildClickListener handled the tap;
            // a false result (no listener, or one returning false) falls through to opening the
            // read-only page.
            if (!list.performItemClick(v, flat, order.getId())) {
                RdCommitTreatmentInfo info = new RdCommitTreatmentInfo();
                // The disease ID is the hosting Activity's diseaseId extra as a string, or "-1"
                // when the extra is absent; the cast requires the row's context to be an Activity.
                info.setDiseaseId(String.valueOf(((Activity) v.getContext()).getIntent().getIntExtra("diseaseId", -1)));
                MedicalInformationActivity.startMedicalInformationActivity(v.getContext(), order.getId(), info, false, true);
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children have to be selectable for the list to deliver child taps as clicks.
        return true;
    }
}
