/*
 * Shows one doctor's submitted verification details, looked up by the user code passed in the
 * intent, and lets a reviewer tick the fields to reject before approving or rejecting the
 * application. initView starts the detail request, then builds a six-row checklist. Each tick
 * updates a shared flag array and a list of rejected field keys, and the complete button's colour
 * and text follow that list. When the details arrive, setView fills the screen and wires the
 * button. The button confirms through a dialog, then sends the user code and the comma-joined keys
 * as the reason.
 */
package com.ralnolix.deepdoc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.ralnolix.base.base.BaseActivity;
import com.ralnolix.base.base.BaseView;
import com.ralnolix.base.bean.DoctorBean;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.common.util.StringUtils;
import com.ralnolix.common.util.ToastUtils;
import com.ralnolix.common.widget.CustomDialog;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 未认证医生
 *
 */
public class CertifiedDoctorActivity extends BaseActivity implements BaseView {
    /**
     * 失败信息数组
     */
    private String[] unPassListItem = new String[]{"姓名", "性别", "医院", "科室", "职称", "证件"};
    /**
     * 驳回项对应的字段名
     */
    private String[] passListItem = new String[]{"name", "sex", "hospitalName", "deptName", "title", "phote"};
    /**
     * Tick state for each checklist row. It is indexed in step with unPassListItem and
     * passListItem, so all three arrays must keep the same length and order, because a row
     * position picks one entry from each.
     */
    private Boolean[] unpassItemIsCheck = {false, false, false, false, false, false};
    RecyclerView doctor_info_list;
    private UnpassItemAdapter adapter;
    private int userCode;
    private TextView complete;
    private DoctorBean doctorBean;
    /**
     * Field keys of the ticked rows, in the order they were ticked. When empty, the review is an
     * approval; otherwise the joined keys are sent as the rejection reason.
     */
    private List<String> stringList = new ArrayList<>();
    CustomDialog customDialog;


    /**
     * The doctor's code travels as an int extra and is read back in initView.
     */
    public static void startActivity(Context context, int userCode) {
        Intent intent = new Intent(context, CertifiedDoctorActivity.class);
        intent.putExtra("userCode", userCode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }


    @Override
    public void initView() {
        if (getIntent() != null) {
            // If the extra is missing, userCode becomes -1 and the detail request is still sent
            // with that value.
            userCode = getIntent().getIntExtra("userCode", -1);
        }
        TextView back = findViewById(R.id.back);
        back.setOnClickListener(view -> finish());
        TextView title = findViewById(R.id.title);
        title.setText("认证医生");
        complete = findViewById(R.id.complete);
        // The detail request starts before the list is set up. Its result is handled on the main
        // thread through Flo_io_main, and the complete button gets its listener only then, in
        // setView, so tapping it before the data loads does nothing.
        initData();
        doctor_info_list = findViewById(R.id.doctor_info_list);
        // Vertical scrolling is turned off so the six fixed rows lay out in full inside the page
        // rather than scrolling on their own.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        doctor_info_list.setLayoutManager(layoutManager);
        adapter = new UnpassItemAdapter(R.layout.failed_message_item);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // Flips the row's flag and keeps stringList in step: the key is added only when the
            // row becomes ticked and removed when it is cleared, so each key appears at most once.
            // For example, ticking 姓名 then 职称 gives ["name","title"], and unticking 姓名 leaves
            // ["title"].
            unpassItemIsCheck[position] = !unpassItemIsCheck[position];
            if (unpassItemIsCheck[position]) {
                stringList.add(passListItem[position]);
            } else {
                stringList.remove(passListItem[position]);
            }
            adapter.notifyItemChanged(position);
            // The button shows the current decision: blue "认证通过" when nothing is ticked, red
            // "认证驳回" as soon as one row is ticked.
            if (stringList.isEmpty()) {
                complete.setBackground(getResources().getDrawable(R.drawable.normal_blue_button_selector));
                complete.setText("认证通过");
            } else {
                complete.setBackground(getResources().getDrawable(R.drawable.red_shape));
                complete.setText("认证驳回");
            }
        });
        doctor_info_list.setAdapter(adapter);
        adapter.setNewData(Arrays.asList(unPassListItem));
    }

    private void initData() {
        RetrofitClient.getInstance(this).getApi().getAuthInfo(userCode)
                .compose(RxScheduler.Flo_io_main())
                .as(bindAutoDispose())
                .subscribe(bean -> {
                    // Code 1 means the details are present. Any other code only shows the server
                    // message, which leaves the fields blank and the complete button without a
                    // listener.
                    if (bean.getCode() == 1) {
                        doctorBean = bean.getData();
                        setView();
                    } else {
                        ToastUtils.showToast(this, bean.getMessage());
                    }
                }, this::onError);
    }

    protected class UnpassItemAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public UnpassItemAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.name, item);
            // The icon is read from the flag at the holder's layout position, so notifyItemChanged
            // after a toggle redraws that row with its new state.
            if (unpassItemIsCheck[helper.getLayoutPosition()]) {
                helper.setImageResource(R.id.check, R.drawable.check);
            } else {
                helper.setImageResource(R.id.check, R.drawable.login_uncheck);
            }
        }
    }

    /**
     * Appends the separator after every element, then cuts off one character, so the result is
     * correct only for a one-character separator. For example, ["name","title"] with "," builds
     * "name,title," and returns "name,title". An empty list returns "".
     */
    public String listToString(List list, String separator) {
        if (list.size() == 0) {
            return "";
        }
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            str.append(list.get(i)).append(separator);
        }
        return str.toString().substring(0, str.toString().length() - 1);
    }

    private void setView() {
        TextView sex = findViewById(R.id.sex);
        TextView hospital = findViewById(R.id.hospital);
        TextView department = findViewById(R.id.department);
        TextView job_title = findViewById(R.id.job_title);
        TextView name = findViewById(R.id.name);
        // The request map is built when the button is tapped, so the reason always matches the
        // ticks at that moment. The dialog is created once and reused, and its title asks about
        // rejection when the reason is non-empty and about approval otherwise.
        complete.setOnClickListener(view -> {
            HashMap<String, String> map = new HashMap<>();
            map.put("userCode", String.valueOf(doctorBean.getUserCode()));
            map.put("reason", listToString(stringList, ","));
            if (customDialog == null) {
                customDialog = new CustomDialog(view.getContext()).builder();
            }
            String reason = map.get("reason");
            String title = reason != null && reason.length() > 0 ? "确认驳回认证申请吗？" : "确认通过认证申请吗？";
            customDialog.setGone().setTitle(title, "#666666")
                    .setNegativeButton("取消", R.color.blue_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customDialog.dismiss();
                        }
                    })
                    .setPositiveButton("确定", R.color.blue_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Code 1 shows the message and closes the screen. Codes 0 and 2 only
                            // show the message, and any other code gives no feedback. Request
                            // errors go to App.showError.
                            RetrofitClient.getInstance(CertifiedDoctorActivity.this).getApi().auth
                                    (map)
                                    .compose(RxScheduler.Flo_io_main())
                                    .as(bindAutoDispose())
                                    .subscribe(bean -> {
                                        if (bean.getCode() == 1) {
                                            ToastUtils.showToast(CertifiedDoctorActivity.this, bean.getMessage());
                                            finish();
                                        }
                                        if (bean.getCode() == 0) {
                                            ToastUtils.showToast(CertifiedDoctorActivity.this, bean.getMessage());
                                        }
                                        if (bean.getCode() == 2) {
                                            ToastUtils.showToast(CertifiedDoctorActivity.this, bean.getMessage());
                                        }
                                    }, App::showError);
                        }
                    })
                    .show();
        });
        ImageView image_certificate = findViewById(R.id.image_certificate);
        name.setText(doctorBean.getName());
        // "1" is shown as 男 and any other non-null value as 女. A null sex leaves the field as it
        // is in the layout.
        if (doctorBean.getSex() != null) {
            sex.setText(doctorBean.getSex().equals("1") ? "男" : "女");
        }
        hospital.setText(doctorBean.getHospitalName());
        department.setText(doctorBean.getDeptName());
        job_title.setText(CertificationInformationActivity.getJobTitle(doctorBean.getTitle()));
        Glide.with(this).load(doctorBean.getPhote())
                .placeholder(R.drawable.upload)
                .into(image_certificate);
        // Glide loads whatever value is stored, with the upload drawable as placeholder. Tapping
        // opens the full-screen viewer only when the value is a non-empty URL.
        if (!TextUtils.isEmpty(doctorBean.getPhote()) && StringUtils.isUrl(doctorBean.getPhote())) {
            image_certificate.setOnClickListener(view -> PhotoViewActivity.startActivity(view.getContext(), doctorBean.getPhote()));
        }
    }

    @Override
    public void onError(Throwable throwable) {
        App.showError(throwable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing so its window is not left attached to the
        // destroyed activity.
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
    }
    @Override
    public <T> AutoDisposeConverter<T> bindAutoDispose() {
        // Every request made with as(bindAutoDispose()) is disposed at ON_DESTROY, so a late
        // response does not reach views after the screen is gone.
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_certified_doctor;
    }


}
