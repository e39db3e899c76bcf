/*
 * Shows one check type's items and their nested parameters as an expandable two-column list,
 * restores earlier selections, and on request validates the user's choices and packages them for
 * the host activity. generateData turns the saved RdCheckTypeListBean into an item-id to (param-id
 * to value) map, then builds the item, param and sub-param tree that initView hands to
 * ExpandableItemAdapter, marking matches checked and open. A local "send_info" broadcast runs
 * sendInfo, which stops at the first required entry left unchecked, scrolls to it and clears the
 * static isContinue flag shared by every instance. Otherwise processAndSendData builds an
 * RdCheckTypeListBean and passes it to FragmentListener.process. A "save_info" broadcast builds
 * the same bean without the required checks and passes it to saveCurrentInfo; the host must
 * implement FragmentListener, and the arguments are read in onAttach before any view work.
 */
package com.ralnolix.deepdoc.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ralnolix.base.base.BaseFragment;
import com.ralnolix.base.bean.ItemListBean;
import com.ralnolix.base.bean.MedicalInformation;
import com.ralnolix.base.bean.ParamListBean;
import com.ralnolix.base.bean.RdCheckItemListBean;
import com.ralnolix.base.bean.RdCheckTypeListBean;
import com.ralnolix.base.bean.RdParamListBean;
import com.ralnolix.common.util.ToastUtils;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.adapter.ExpandableItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreatmentInfoFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private ExpandableItemAdapter adapter;
    //传递过来的数据
    private MedicalInformation information;
    //当前是第几个Fragment
    private int position;
    /**
     * Host activity, cast in onAttach and cleared in onDetach, so processAndSendData needs the
     * fragment to still be attached when a broadcast arrives.
     */
    private FragmentListener listener;
    /**
     * Set to true by the first "save_info" broadcast and never reset in this class; from then on
     * processAndSendData(false) goes to saveCurrentInfo.
     */
    private boolean isCache;
    /**
     * Static, so one flag is shared by every instance in the process: once any fragment finds a
     * missing required entry and sets it false, the other fragments skip their own sendInfo for
     * that broadcast and later ones. This class only ever sets it to false.
     */
    public static boolean isContinue = true;
    /**
     * Previously saved selections from newInstance; when it holds check items, generateData
     * restores checked state and values from it.
     */
    private RdCheckTypeListBean rdCheckTypeListBean;
    private boolean isHistory;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the fragment's whole
     * lifetime, even while the view is hidden.
     */
    private MyReceive receive;


    /**
     * Stores the four values under the keys onAttach reads back; a null rdCheckTypeListBean fails
     * the instanceof test there, leaving the field null so generateData falls back to the plain
     * item list.
     */
    public static TreatmentInfoFragment newInstance(MedicalInformation information, int position, boolean isHistory, RdCheckTypeListBean rdCheckTypeListBean) {
        TreatmentInfoFragment fragment = new TreatmentInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("information", information);
        args.putInt("position", position);
        args.putBoolean("isHistory", isHistory);
        args.putSerializable("rdCheckTypeListBean", rdCheckTypeListBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the local broadcast manager, so only in-process broadcasts sent through it reach
        // the receiver; the unregister in onDestroy must stay paired with this.
        receive = new MyReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction("send_info");
        filter.addAction("save_info");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receive, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    protected void initView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        // generateData runs here, after onAttach has filled information and rdCheckTypeListBean.
        adapter = new ExpandableItemAdapter(generateData(), isHistory, getContext());
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        // Two-span grid: TYPE_TWO_CHECK_BOX rows take one span, so two sit side by side, and every
        // other row type spans the full width.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                if (type == ExpandableItemAdapter.TYPE_TWO_CHECK_BOX) {
                    return 1;
                }
                return 2;
            }
        });
        View foot_view = LayoutInflater.from(view.getContext()).inflate(R.layout.foot_view, null);
        adapter.addFooterView(foot_view);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // Re-expands whatever generateData marked open (isOpen == 1). data.size() is re-read on
        // each pass, so if expanding grows the adapter's list, the inserted children are visited
        // too and open nested params expand in turn.
        List<MultiItemEntity> data = adapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) instanceof ItemListBean) {
                if (((ItemListBean) data.get(i)).getIsOpen() == 1) {
                    adapter.expand(i);
                }
            }
            if (data.get(i) instanceof ParamListBean) {
                if (((ParamListBean) data.get(i)).getIsOpen() == 1) {
                    adapter.expand(i);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_treatment_info;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            information = getArguments().getParcelable("information");
            position = getArguments().getInt("position");
            isHistory = getArguments().getBoolean("isHistory");
            if (getArguments().getSerializable("rdCheckTypeListBean") instanceof RdCheckTypeListBean) {
                rdCheckTypeListBean = (RdCheckTypeListBean) getArguments().getSerializable("rdCheckTypeListBean");
            }
        }
        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        } else {
            throw new IllegalArgumentException("activity must implements FragmentListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the manager would keep delivering to
        // this destroyed fragment.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receive);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    /**
     * Walks the adapter's flat list in display order and stops at the first problem: a required
     * param or item that is unchecked, or a collapsed optional item whose direct params include a
     * required unchecked one. Each stop shows a toast, broadcasts "scrollToPosition" with this
     * fragment's position, scrolls the row to the top and clears isContinue, so nothing is sent.
     * Params of expanded items are already in the flat list and are caught by the first branch.
     */
    private void sendInfo() {
        if (!isContinue) {
            return;
        }
        for (int i = 0; i < adapter.getData().size(); i++) {
            MultiItemEntity multiItemEntity = adapter.getData().get(i);
            if (multiItemEntity instanceof ParamListBean) {
                if (((ParamListBean) multiItemEntity).getRequired() == 1 && !((ParamListBean) multiItemEntity).isChecked()) {
                    ToastUtils.showToast(getActivity(), "请填写\"" + ((ParamListBean) multiItemEntity).getParamName() + "\"");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("scrollToPosition").putExtra("position", position));
                    recyclerView.scrollToPosition(i);
                    // GridLayoutManager extends LinearLayoutManager, so the cast holds; offset 0
                    // puts row i at the top edge.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(i, 0);
                    isContinue = false;
                    return;
                }
            }
            if (multiItemEntity instanceof ItemListBean) {
                if (((ItemListBean) multiItemEntity).getRequired() == 1 && !((ItemListBean) multiItemEntity).isChecked()) {
                    ToastUtils.showToast(getActivity(), "请填写\"" + ((ItemListBean) multiItemEntity).getName() + "\"");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("scrollToPosition").putExtra("position", position));
                    recyclerView.scrollToPosition(i);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(i, 0);
                    isContinue = false;
                    return;
                }
                // A collapsed item's params are not in the adapter list, so they are checked here.
                // Only direct params are looked at, and the item is expanded before scrolling so
                // the missing entry becomes visible.
                if (((ItemListBean) multiItemEntity).getRequired() == 0 && !((ItemListBean) multiItemEntity).isExpanded()) {
                    if (((ItemListBean) multiItemEntity).getParamList() != null) {
                        for (int j = 0; j < ((ItemListBean) multiItemEntity).getParamList().size(); j++) {
                            if (((ItemListBean) multiItemEntity).getParamList().get(j).getRequired() == 1 && !((ItemListBean) multiItemEntity).getParamList().get(j).isChecked()) {
                                ToastUtils.showToast(getActivity(), "请填写\"" + ((ItemListBean) multiItemEntity).getName() + "中" + (((ItemListBean) multiItemEntity).getParamList().get(j).getParamName()) + "\"项");
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("scrollToPosition").putExtra("position", position));
                                adapter.expand(i);
                                recyclerView.scrollToPosition(i);
                                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                layoutManager.scrollToPositionWithOffset(i, 0);
                                isContinue = false;
                                return;
                            }
                        }
                    }
                }
            }

        }
        // Reached only when nothing required is missing; true selects the submit branch.
        processAndSendData(true);
    }

    /**
     * Builds the result from information's header fields plus every checked item in the adapter
     * list. For each checked item, its checked direct params are added to one flat list, each
     * followed by its checked descendants via setParamListData; for example, checked params A
     * (with child A1 checked and A2 unchecked) and B give A, A1, B. Unchecked items are dropped
     * along with all their params.
     */
    private void processAndSendData(boolean send) {
        RdCheckTypeListBean data = new RdCheckTypeListBean();
        data.setChecktypeId(String.valueOf(information.getId()));
        data.setCode(information.getCode());
        data.setName(information.getName());
        data.setLevelCode(information.getLevelCode());
        data.setRequired(information.getRequired());
        List<RdCheckItemListBean> rdCheckItemListBeanList = new ArrayList<>();
        for (MultiItemEntity entity : adapter.getData()) {
            if (entity instanceof ItemListBean) {
                if (((ItemListBean) entity).isChecked()) {
                    RdCheckItemListBean rdCheckItemListBean = new RdCheckItemListBean();
                    rdCheckItemListBean.setName(((ItemListBean) entity).getName());
                    rdCheckItemListBean.setCheckitemId(String.valueOf(((ItemListBean) entity).getId()));
                    rdCheckItemListBean.setCode(((ItemListBean) entity).getCode());
                    List<RdParamListBean> rdParamListBeans = new ArrayList<>();
                    if (((ItemListBean) entity).getParamList() != null && !((ItemListBean) entity).getParamList().isEmpty()) {
                        for (ParamListBean paramListBean : ((ItemListBean) entity).getParamList()) {
                            if (paramListBean.isChecked()) {
                                RdParamListBean rdParamListBean = new RdParamListBean();
                                rdParamListBean.setCode(paramListBean.getCode());
                                rdParamListBean.setParamId(String.valueOf(paramListBean.getId()));
                                rdParamListBean.setSpecFlag(paramListBean.getSpecFlag());
                                rdParamListBean.setValue(paramListBean.getValue());
                                rdParamListBeans.add(rdParamListBean);
                                setParamListData(rdParamListBeans, paramListBean);
                            }

                        }

                    }
                    rdCheckItemListBean.setRdParamList(rdParamListBeans);
                    rdCheckItemListBeanList.add(rdCheckItemListBean);
                }
            }

        }
        data.setRdCheckItemList(rdCheckItemListBeanList);

        // The save path (isCache set, send false) skips the required check and goes to
        // saveCurrentInfo; a submit still takes the else branch after a save has set isCache.
        if (isCache && !send) {
            listener.saveCurrentInfo(data);
        } else {
            // A required check type with no checked item blocks the submit the same way sendInfo
            // does: a scroll broadcast, a toast, isContinue cleared, and no call to process.
            if (data.getRequired() == 1) {
                if (data.getRdCheckItemList().isEmpty()) {
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("scrollToPosition").putExtra("position", position));
                    ToastUtils.showToast(getContext(), "请填写" + data.getName());
                    isContinue = false;
                    return;
                }
            }
            listener.process(data);
        }
    }


    /**
     * Depth-first, pre-order: each checked child is added before its own checked children, and an
     * unchecked child's subtree is skipped even if parts of it are checked. The list is shared, so
     * every level ends up flat under one check item.
     */
    private void setParamListData(List<RdParamListBean> rdParamListBeans, ParamListBean paramListBean) {
        if (paramListBean.getParamList() != null && !paramListBean.getParamList().isEmpty()) {
            for (ParamListBean listBean : paramListBean.getParamList()) {
                if (listBean.isChecked()) {
                    RdParamListBean rdParamListBean = new RdParamListBean();
                    rdParamListBean.setCode(listBean.getCode());
                    rdParamListBean.setParamId(String.valueOf(listBean.getId()));
                    rdParamListBean.setSpecFlag(listBean.getSpecFlag());
                    rdParamListBean.setValue(listBean.getValue());
                    rdParamListBeans.add(rdParamListBean);
                    setParamListData(rdParamListBeans, listBean);
                }
            }
        }
    }


    /**
     * Restores saved state when rdCheckTypeListBean holds check items; otherwise it builds the
     * plain tree via getOriginalData. Saved data is indexed as checkitemId to (paramId to value),
     * and ids are compared as strings, so an item with id 7 matches checkitemId "7". Every item
     * gets level 0 and parent -1, and its params get level 1 with the item's id as parent. A
     * matched item is checked and opened, and its params and all their descendants are looked up
     * in that one item's map, matching the flat param list processAndSendData writes.
     */
    private ArrayList<MultiItemEntity> generateData() {
        ArrayList<MultiItemEntity> rebuildData = new ArrayList<>();
        if (rdCheckTypeListBean != null) {
            Map<String, Map<String, String>> map = new HashMap<>();
            List<RdCheckItemListBean> rdCheckItemListBeans = rdCheckTypeListBean.getRdCheckItemList();
            // 如果缓存没有数据就从原始数据中获得
            if (rdCheckItemListBeans == null || rdCheckItemListBeans.isEmpty()) {
                getOriginalData(rebuildData);
                return rebuildData;
            }
            for (int i = 0; i < rdCheckItemListBeans.size(); i++) {
                Map<String, String> rdMap = new HashMap<>();
                // getRdParamList() is iterated without a null check, so each saved item must carry
                // a list, possibly empty.
                for (RdParamListBean listBean : rdCheckItemListBeans.get(i).getRdParamList()) {
                    rdMap.put(listBean.getParamId(), listBean.getValue());
                }
                map.put(rdCheckItemListBeans.get(i).getCheckitemId(), rdMap);
            }
            int length = information.getItemList().size();
            for (int i = 0; i < length; i++) {
                ItemListBean itemListBean = information.getItemList().get(i);
                itemListBean.setLevel(0);
                itemListBean.setParentId(-1);
                if (map.containsKey(String.valueOf(itemListBean.getId()))) {
                    itemListBean.setChecked(true);
                    itemListBean.setIsOpen(1);
                    if (itemListBean.getParamList() != null && itemListBean.getParamList().size() > 0) {
                        Map<String, String> paramListMap = map.get(String.valueOf(itemListBean.getId()));
                        for (int j = 0; j < itemListBean.getParamList().size(); j++) {
                            ParamListBean paramListBean = itemListBean.getParamList().get(j);
                            paramListBean.setLevel(1);
                            if (paramListMap != null && paramListMap.containsKey(String.valueOf(paramListBean.getId()))) {
                                paramListBean.setChecked(true);
                                paramListBean.setIsOpen(1);
                                paramListBean.setValue(paramListMap.get(String.valueOf(paramListBean.getId())));
                            }
                            paramListBean.setParentId(itemListBean.getId());
                            getParamList(paramListBean, 1, paramListMap);
                            itemListBean.addSubItem(paramListBean);
                        }
                    }
                } else {
                    // Unmatched items still get their param tree, built with no map, so nothing
                    // under them is marked checked here.
                    if (itemListBean.getParamList() != null && itemListBean.getParamList().size() > 0) {
                        for (int j = 0; j < itemListBean.getParamList().size(); j++) {
                            ParamListBean paramListBean = itemListBean.getParamList().get(j);
                            paramListBean.setLevel(1);
                            paramListBean.setParentId(itemListBean.getId());
                            getParamList(paramListBean, 1, null);
                            itemListBean.addSubItem(paramListBean);
                        }
                    }
                }
                rebuildData.add(itemListBean);
            }
        } else {
            getOriginalData(rebuildData);
        }
        return rebuildData;
    }

    /**
     * Builds the same tree structure as generateData, with no saved values applied.
     */
    private void getOriginalData(ArrayList<MultiItemEntity> rebuildData) {
        int length = information.getItemList().size();
        for (int i = 0; i < length; i++) {
            ItemListBean itemListBean = information.getItemList().get(i);
            itemListBean.setLevel(0);
            itemListBean.setParentId(-1);
            if (itemListBean.getParamList() != null && itemListBean.getParamList().size() > 0) {
                for (int j = 0; j < itemListBean.getParamList().size(); j++) {
                    ParamListBean paramListBean = itemListBean.getParamList().get(j);
                    paramListBean.setLevel(1);
                    paramListBean.setParentId(itemListBean.getId());
                    getParamList(paramListBean, 1, null);
                    itemListBean.addSubItem(paramListBean);
                }
            }
            rebuildData.add(itemListBean);
        }
    }

    /**
     * Attaches paramListBean's children one level deeper, recursing first so each child has its
     * own subtree before it is added. parentId is copied from paramListBean, so every descendant
     * keeps the top-level item's id: item 7, param 10 (level 1), child 11 (level 2) and grandchild
     * 12 (level 3) all have parent 7. A child found in map is checked, opened and given its saved
     * value; map may be null.
     */
    private void getParamList(ParamListBean paramListBean, int level, Map<String, String> map) {
        if (paramListBean.getParamList() != null && paramListBean.getParamList().size() > 0) {
            level = level + 1;
            for (ParamListBean listBean : paramListBean.getParamList()) {
                if (map != null && map.containsKey(String.valueOf(listBean.getId()))) {
                    listBean.setChecked(true);
                    listBean.setIsOpen(1);
                    listBean.setValue(map.get(String.valueOf(listBean.getId())));
                }
                listBean.setLevel(level);
                listBean.setParentId(paramListBean.getParentId());
                getParamList(listBean, level, map);
                paramListBean.addSubItem(listBean);
            }
        }

    }

    /**
     * Must be implemented by the host activity, or onAttach throws IllegalArgumentException.
     * process receives a submit that passed the required checks; saveCurrentInfo receives a save
     * that skipped them.
     */
    public interface FragmentListener {
        // 带数据处理
        void process(RdCheckTypeListBean data);

        void saveCurrentInfo(RdCheckTypeListBean data);
    }


    /**
     * Handles the two actions registered in onCreate. send_info is ignored once any instance has
     * cleared isContinue, while save_info always runs and switches this instance to the save path
     * for good.
     */
    public class MyReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals("send_info") && isContinue) {
                sendInfo();
            }
            if (intent.getAction().equals("save_info")) {
                isCache = true;
                saveInfo();
            }
        }
    }

    /**
     * Relies on onReceive having set isCache first, so processAndSendData takes the
     * saveCurrentInfo branch.
     */
    private void saveInfo() {
        processAndSendData(false);
    }

}
