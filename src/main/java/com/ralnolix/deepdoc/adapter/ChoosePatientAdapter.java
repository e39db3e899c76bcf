/*
 * Renders each PatientBean as a swipeable row and forwards row, end and delete taps to a
 * PatientManageCallBack that the host supplies. convert fills the age, disease-course, onset-style
 * and address text and loads the sex icon with Glide. It then uses the status code to decide
 * whether the row can swipe, which status label shows, and whether the att view shows. End and
 * delete report only the long treatment id, while a row tap passes the whole bean and the tapped
 * view.
 */
package com.ralnolix.deepdoc.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnolix.base.bean.DiseaseVOListBean;
import com.ralnolix.base.bean.PatientBean;
import com.ralnolix.deepdoc.R;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

public class ChoosePatientAdapter extends BaseQuickAdapter<PatientBean, BaseViewHolder> {
    /**
     * This field is read inside each click handler, not at bind time. It must therefore be set
     * before the user taps a row or one of its buttons.
     */
    private PatientManageCallBack patientManageCallBack;
    private DiseaseVOListBean diseaseVOListBean;

    public void setPatientManageCallBack(PatientManageCallBack patientManageCallBack) {
        this.patientManageCallBack = patientManageCallBack;
    }

    public ChoosePatientAdapter(int layoutResId, DiseaseVOListBean diseaseVOListBean) {
        super(layoutResId);
        this.diseaseVOListBean = diseaseVOListBean;
    }


    @Override
    protected void convert(BaseViewHolder helper, PatientBean item) {
        helper.setText(R.id.name, item.getName());
        helper.setText(R.id.age, item.getAge()+"岁");
        helper.setText(R.id.start_time_tv, item.getDiseaseCourse()+"天");
        helper.setText(R.id.start_way_tv, item.getOnsetStyleName());
        // Status 1 enables swiping in the left direction, and every other status disables it. One
        // branch runs on every bind, so a recycled row never keeps the previous patient's swipe
        // setting.
        SwipeMenuLayout swipeMenuLayout = helper.getView(R.id.swipe_menu_layout);
        if(item.getStatus() == 1) {
            swipeMenuLayout.setSwipeEnable(true);
            swipeMenuLayout.setLeftSwipe(true);
        }else {
            swipeMenuLayout.setSwipeEnable(false);
        }
        // Sex "1" selects the man drawable. Any other value gets the women drawable.
        if(item.getSex().equals("1")) {
            Glide.with(helper.itemView.getContext()).load(R.drawable.man).into((ImageView) helper.getView(R.id.icon_sex));
        }else {
            Glide.with(helper.itemView.getContext()).load(R.drawable.women).into((ImageView) helper.getView(R.id.icon_sex));
        }
        // The province and city names are joined with no separator between them.
        helper.setText(R.id.address, item.getProvinceName()+item.getCityName());
        // setGone(id, true) shows the view and false hides it. The label therefore shows for
        // status 1 (in progress) and 2 (completed) and is hidden for status 3 (not started).
        switch (item.getStatus()) {
            case 1:
                helper.setText(R.id.status, "进行中");
                helper.setGone(R.id.status, true);
                break;
            case 2:
                helper.setText(R.id.status, "已完成");
                helper.setGone(R.id.status, true);
                break;
            case 3:
                helper.setText(R.id.status, "未开始");
                helper.setGone(R.id.status, false);
                break;
        }
        // The att view shows only for status 1, the same rows that can swipe.
        if(item.getStatus() == 1) {
            helper.setGone(R.id.att, true);
        }else {
            helper.setGone(R.id.att, false);
        }
        // Listeners are reattached on every bind and capture this bind's item. A recycled view
        // therefore reports the patient it currently displays.
        helper.getView(R.id.end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                patientManageCallBack.endTreatment(item.getLongTreatmentId());
            }
        });
        helper.getView(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                patientManageCallBack.deleteTreatment(item.getLongTreatmentId());
            }
        });
        helper.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                patientManageCallBack.clickItem(item, v);
            }
        });
    }

    /**
     * The two treatment actions receive getLongTreatmentId, and the row tap receives the bean and
     * the view.
     */
    public interface PatientManageCallBack {
        void endTreatment(int longTreatmentId);
        void deleteTreatment(int longTreatmentId);
        void clickItem(PatientBean patientBean, View view);
    }
}
