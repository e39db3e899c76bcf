/*
 * Shows a tree of ItemListBean top rows and nested ParamListBean rows as one flat list, picking
 * each row's layout from its item type, and keeps each bean's checked flag and value in step with
 * taps and typing. convert binds every row and sets its listener: title rows with children expand
 * or collapse, leaf titles toggle their check, choice rows apply single- or multi-select rules
 * among siblings, and edit rows write trimmed text into the bean. After a change, helper methods
 * walk up through getParentPositionInAll to set or recompute ancestor checks, and setChildNotCheck
 * walks down to clear descendants. When isHistory is set, checks and text cannot be changed, but
 * rows still expand and collapse.
 */
package com.ralnolix.deepdoc.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ralnolix.base.bean.ItemListBean;
import com.ralnolix.base.bean.ParamListBean;
import com.ralnolix.deepdoc.R;

import java.util.List;

public class ExpandableItemAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * title
     */
    public static final int TYPE_TITLE = 0;
    /**
     * title 布尔类型
     */
    public static final int TYPE_TITLE_BOOLEAN = 1;
    /**
     * 两个check box
     */
    public static final int TYPE_TWO_CHECK_BOX = 2;
    /**
     * 单个check box
     */
    public static final int TYPE_ONE_CHECK_BOX = 3;
    /**
     * 短输入框
     */
    public static final int TYPE_EDIT_TEXT_SHORT = 4;
    /**
     * 长输入框
     */
    public static final int TYPE_EDIT_TEXT_LONG = 5;

    /**
     * Used only by dp2px, to read the display density.
     */
    private Context context;

    /**
     * Fixed at construction; when true, rows show stored state but ignore check toggles and
     * disable their text fields.
     */
    private boolean isHistory;


    /**
     * Maps each row type to a layout. The one and two check-box types share the choose-item layout
     * and are bound by the same branch of convert.
     */
    public ExpandableItemAdapter(List<MultiItemEntity> data, boolean isHistory, Context context) {
        super(data);
        this.isHistory = isHistory;
        this.context = context;
        addItemType(TYPE_TITLE, R.layout.medical_info_parent_item);
        addItemType(TYPE_TITLE_BOOLEAN, R.layout.medical_info_parent_item_1);
        addItemType(TYPE_ONE_CHECK_BOX, R.layout.medical_info_choose_item);
        addItemType(TYPE_TWO_CHECK_BOX, R.layout.medical_info_choose_item);
        addItemType(TYPE_EDIT_TEXT_SHORT, R.layout.medical_info_short_edit_item);
        addItemType(TYPE_EDIT_TEXT_LONG, R.layout.medical_info_long_edit_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, final MultiItemEntity item) {
        // BRVAH calls this for each visible row, and rows are recycled. Each branch therefore sets
        // a new click listener or text watcher, replacing the one left by the previous item.
        switch (holder.getItemViewType()) {
            case TYPE_TITLE:
                ItemListBean parentBean = (ItemListBean) item;
                holder.setText(R.id.group_title, parentBean.getName());
                // BRVAH setGone shows the view when true and removes it from layout when false, so
                // the required marker appears for any nonzero required value.
                holder.setGone(R.id.is_must, parentBean.getRequired() == 0 ? false : true);

                // setVisible makes the view INVISIBLE rather than GONE, so the arrow keeps its
                // space even for rows with no children.
                if (parentBean.getParamList() == null || parentBean.getParamList().isEmpty()) {
                    holder.setVisible(R.id.arrow, false);
                } else {
                    holder.setVisible(R.id.arrow, true);
                }
                // Style 2 shows the check icon and sets its own title color and a plain typeface;
                // any other style removes the icon from layout and sets a different color.
                if (parentBean.getStyle() == 2) {
                    holder.setVisible(R.id.group_check, true);
                    holder.setTextColor(R.id.group_title, 0xFF394259);
                    holder.setTypeface(R.id.group_title, Typeface.DEFAULT);
                } else {
                    holder.setGone(R.id.group_check, false);
                    holder.setTextColor(R.id.group_title, 0xFF333333);
                }
                // The icon and arrow come from the bean's own flags, so a full refresh after a
                // model change redraws them correctly.
                holder.setImageResource(R.id.group_check, parentBean.isChecked() ? R.drawable.check : R.drawable.round_item);
                holder.setImageResource(R.id.arrow, parentBean.isExpanded() ? R.drawable.arrow_top_gray : R.drawable.arrow_bottom_gray);
                // A row with children only expands or collapses and never changes its check. The
                // position is read at click time because earlier expands and collapses can shift
                // it.
                holder.itemView.setOnClickListener(v -> {
                    if (parentBean.getParamList() != null && !parentBean.getParamList().isEmpty()) {
                        int pos = holder.getAdapterPosition();
                        if (parentBean.isExpanded()) { //展开状态，点击后收起
                            collapse(pos);
                        } else {
                            expand(pos);
                        }
                    } else if (!isHistory) {
                        // Only this row's icon is redrawn; no other row is refreshed for a leaf at
                        // the top level.
                        parentBean.setChecked(!parentBean.isChecked());
                        holder.setImageResource(R.id.group_check, parentBean.isChecked() ? R.drawable.check : R.drawable.round_item);
                    }
                });
                break;
            // Nested title rows are ParamListBean items and are indented by their level.
            case TYPE_TITLE_BOOLEAN:
                ParamListBean childBean = (ParamListBean) item;
                holder.setText(R.id.group_title, childBean.getParamName());
                holder.setGone(R.id.is_must, childBean.getRequired() == 0 ? false : true);

                if (childBean.getParamList() == null || childBean.getParamList().isEmpty()) {
                    holder.setVisible(R.id.arrow, false);
                } else {
                    holder.setVisible(R.id.arrow, true);
                }
                View view = holder.getView(R.id.margin_view);
                LinearLayout.LayoutParams viewParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                // The indent is level × 40 raw pixels plus 1 dp; at level 2 on a density of 3.0
                // this is 80 + 3 = 83 px.
                int width = childBean.getLevel() * 40 + dp2px(1);
                viewParams.width = width;
                view.setLayoutParams(viewParams);
                holder.setImageResource(R.id.group_check, childBean.isChecked() ? R.drawable.check : R.drawable.round_item);
                holder.setImageResource(R.id.arrow, childBean.isExpanded() ? R.drawable.arrow_top_gray : R.drawable.arrow_bottom_gray);
                // Works like the top title click, but a leaf toggle here also updates the parent
                // and siblings. The full refresh at the end runs on every click, including expand
                // clicks and clicks in history mode.
                holder.itemView.setOnClickListener(v -> {
                    if (childBean.getParamList() != null && !childBean.getParamList().isEmpty()) {
                        int pos = holder.getAdapterPosition();
                        if (childBean.isExpanded()) { //展开状态，点击后收起
                            collapse(pos);
                        } else {
                            expand(pos);
                        }
                    } else if (!isHistory) {
                        childBean.setChecked(!childBean.isChecked());
                        holder.setImageResource(R.id.group_check, childBean.isChecked() ? R.drawable.check : R.drawable.round_item);

                        int pos = holder.getAdapterPosition();
                        // -1 means no parent row was found, so only this row's own check changes.
                        int parentPositionInAll = getParentPositionInAll(pos);//获取上级父对象
                        if (parentPositionInAll != -1) {
                            IExpandable expandItem = (IExpandable) getData().get(parentPositionInAll);
                            if (childBean.isChecked()) {
                                if (expandItem instanceof ItemListBean) {
                                    ((ItemListBean) expandItem).setChecked(true);
                                }
                                if (expandItem instanceof ParamListBean) {
                                    ((ParamListBean) expandItem).setChecked(true);
                                }
                                // If the clicked row has style 6 or 5 or flag "RD", every sibling
                                // with a different id is unchecked along with its whole subtree.
                                // Example: siblings A and B, where B and its child C are checked;
                                // checking a style-5 A clears B and C.
                                if (hasSubItems(expandItem)) {
                                    List<ParamListBean> subItemList = expandItem.getSubItems();
                                    for (ParamListBean subParamListBean : subItemList) {
                                        if ((childBean.getStyle() == 6 ||
                                                childBean.getStyle() == 5 ||
                                                childBean.getSpecFlag().equals("RD"))
                                                && subParamListBean.getId() != childBean.getId()) {
                                            subParamListBean.setChecked(false);
                                            setChildNotCheck(subParamListBean);
                                        }
                                    }
                                }
                                // The value is blanked in both branches, so this row records its
                                // choice only through the checked flag.
                                childBean.setValue("");
                            } else {
                                childBean.setValue("");
                                // When the row is unchecked, the parent's flag is recomputed from
                                // its children, so the parent stays checked only if some other
                                // child is checked.
                                setParentCheckedStatus(expandItem);
                            }
                        }
                    }
                    notifyDataSetChanged();
                });
                break;
            // A checked choice shows the blue-corner background and one text color; an unchecked
            // choice shows the gray background and another.
            case TYPE_TWO_CHECK_BOX:
            case TYPE_ONE_CHECK_BOX:
                ParamListBean chooseBean = (ParamListBean) item;
                holder.setText(R.id.text, chooseBean.getParamName());
                holder.setTextColor(R.id.text, chooseBean.isChecked() ? 0xFFFFFFFF : 0xFF666666);
                holder.setBackgroundRes(R.id.text, chooseBean.isChecked() ? R.drawable.text_biue_corners_shape : R.drawable.text_gray_corners_shape);
                holder.itemView.setOnClickListener(v -> {
                    if (isHistory) {
                        return;
                    }
                    // The row's own check is toggled first, and the "R" and "C" blocks then act on
                    // the new state. A choice with any other flag only toggles itself.
                    chooseBean.setChecked(!chooseBean.isChecked());
                    holder.setTextColor(R.id.text, chooseBean.isChecked() ? 0xFFFFFFFF : 0xFF666666);
                    holder.setBackgroundRes(R.id.text, chooseBean.isChecked() ? R.drawable.text_biue_corners_shape : R.drawable.text_gray_corners_shape);
                    // Checking a single-select choice stores its code as the value, checks the
                    // parent, and leaves this bean as the only checked sibling. Siblings are
                    // matched by object identity, and their subtrees are not cleared here.
                    if (chooseBean.getSpecFlag().equals("R")) {//单选
                        int pos = holder.getAdapterPosition();
                        int parentPositionInAll = getParentPositionInAll(pos);//获取上级对象
                        if (parentPositionInAll != -1) {
                            IExpandable expandItem = (IExpandable) getData().get(parentPositionInAll);
                            if (chooseBean.isChecked()) {
                                chooseBean.setValue(chooseBean.getCode());
                                if (expandItem instanceof ItemListBean) {
                                    ((ItemListBean) expandItem).setChecked(true);
                                }
                                if (expandItem instanceof ParamListBean) {
                                    ((ParamListBean) expandItem).setChecked(true);
                                }
                                if (hasSubItems(expandItem)) {
                                    List<ParamListBean> subItemList = expandItem.getSubItems();
                                    for (int i = 0; i < subItemList.size(); i++) {
                                        if (chooseBean == subItemList.get(i)) {
                                            subItemList.get(i).setChecked(true);
                                        } else {
                                            subItemList.get(i).setChecked(false);
                                        }
                                    }
                                }
                                // Continues the check upward from the parent's position to the
                                // root.
                                setParentStatus(chooseBean, parentPositionInAll);
                            } else {
                                // Unchecking blanks the value and recomputes ancestor flags from
                                // their children.
                                chooseBean.setValue("");
                                setParentCheckedStatus(expandItem);
                            }
                        }
                    }
                    // With multi-select, other checked siblings stay checked, but a style-5 row
                    // excludes the others. If the clicked row has style 5, all other siblings are
                    // cleared; otherwise only siblings that have style 5 are cleared. Example: X
                    // (style 5, checked), Y, Z (checked); checking Y clears X and its subtree and
                    // keeps Z.
                    if (chooseBean.getSpecFlag().equals("C")) {//多选
                        int pos = holder.getAdapterPosition();
                        int parentPositionInAll = getParentPositionInAll(pos);//获取上级对象
                        if (parentPositionInAll != -1) {
                            IExpandable expandItem = (IExpandable) getData().get(parentPositionInAll);
                            if (chooseBean.isChecked()) {
                                chooseBean.setValue(chooseBean.getCode());
                                if (expandItem instanceof ParamListBean) {
                                    ((ParamListBean) expandItem).setChecked(true);
                                }
                                if (expandItem instanceof ItemListBean) {
                                    ((ItemListBean) expandItem).setChecked(true);
                                }
                                if (hasSubItems(expandItem)) {
                                    List<ParamListBean> subItemList = expandItem.getSubItems();
                                    for (ParamListBean subParamListBean : subItemList) {
                                        if (chooseBean.getStyle() == 5 &&
                                                chooseBean.getId() != subParamListBean.getId()) {
                                            subParamListBean.setChecked(false);
                                            setChildNotCheck(subParamListBean);
                                        }
                                        if (subParamListBean.getStyle() == 5 &&
                                                subParamListBean.getId() != chooseBean.getId()) {
                                            subParamListBean.setChecked(false);
                                            setChildNotCheck(subParamListBean);
                                        }
                                    }
                                }
                                // Propagates the check to ancestors above the parent.
                                doubleSetParentStatus(chooseBean, parentPositionInAll);
                            } else {
                                chooseBean.setValue("");
                                setParentCheckedStatus(expandItem);
                            }
                        }
                    }
                    notifyDataSetChanged();
                });
                break;
            case TYPE_EDIT_TEXT_SHORT:
                ParamListBean shortBean = (ParamListBean) item;
                // The unit text is parsed as HTML before it is shown.
                holder.setText(R.id.unit, Html.fromHtml(shortBean.getUnit()));
                holder.setGone(R.id.is_must, shortBean.getRequired() == 0 ? false : true);
                holder.setText(R.id.tip, shortBean.getParamName());
                // Style 4 hides the parameter-name tip and its layout; every other style shows the
                // name as the tip.
                if (shortBean.getStyle() == 4) {
                    holder.setGone(R.id.tip, false);
                    holder.setGone(R.id.tip_layout, false);
                } else {
                    holder.setGone(R.id.tip, true);
                    holder.setGone(R.id.tip_layout, true);
                }
                EditText editText = holder.getView(R.id.edit_text);
                // Flag "S" gives a text keyboard and "N" a decimal number keyboard. Any other flag
                // leaves the field's input type as it was.
                if (shortBean.getSpecFlag().equals("S")) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                if (shortBean.getSpecFlag().equals("N")) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
                if (isHistory) {
                    editText.setEnabled(false);
                }
                // The last watcher is kept in the view's tag. Removing it before setText stops the
                // bind from firing the previous item's watcher and stops watchers from piling up
                // on a recycled field.
                if (editText.getTag() instanceof TextWatcher) {
                    editText.removeTextChangedListener((TextWatcher) editText.getTag());
                }
                // The text is set while no watcher is attached, so binding alone never calls
                // afterTextChanged.
                editText.setText(shortBean.getValue());
                TextWatcher shortWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            // Blank or whitespace-only text clears the value and unchecks the row;
                            // any other text becomes the trimmed value and checks the row.
                            String remark = editText.getText().toString().trim();
                            if (TextUtils.isEmpty(remark)) {
                                shortBean.setValue("");
                                shortBean.setChecked(false);
                            } else {
                                shortBean.setValue(remark);
                                shortBean.setChecked(true);
                            }
                            setParentCheckedStatus((IExpandable) getData().get(getParentPositionInAll(holder.getAdapterPosition())));
                            // The remark is set after the parent update, so it is stored only if
                            // that step completes.
                            shortBean.setRemark(remark);
                        } catch (Exception e) {
                        }
                        // Only the parent row is refreshed. This row is not rebound, so setText
                        // does not reset the field while the user types.
                        notifyItemChanged(getParentPositionInAll(holder.getAdapterPosition()));
                    }
                };
                editText.addTextChangedListener(shortWatcher);
                // Stored so that the next bind of this view can detach the watcher.
                editText.setTag(shortWatcher);
                break;
            // Follows the same watcher flow as the short field, without the unit, the tip or
            // input-type handling.
            case TYPE_EDIT_TEXT_LONG:
                ParamListBean longBean = (ParamListBean) item;
                EditText longEditText = holder.getView(R.id.edit_text);
                if (isHistory) {
                    longEditText.setEnabled(false);
                }
                if (longEditText.getTag() instanceof TextWatcher) {
                    longEditText.removeTextChangedListener((TextWatcher) longEditText.getTag());
                }
                longEditText.setText(longBean.getValue());
                TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            String remark = longEditText.getText().toString().trim();
                            if (TextUtils.isEmpty(remark)) {
                                longBean.setValue("");
                                longBean.setChecked(false);
                            } else {
                                longBean.setValue(remark);
                                longBean.setChecked(true);
                            }
                            setParentCheckedStatus((IExpandable) getData().get(getParentPositionInAll(holder.getAdapterPosition())));
                            longBean.setRemark(remark);
                        } catch (Exception e) {
                        }
                        notifyItemChanged(getParentPositionInAll(holder.getAdapterPosition()));
                    }
                };
                longEditText.addTextChangedListener(watcher);
                longEditText.setTag(watcher);
                break;
        }
    }

    /**
     * 设置二级层父级是否勾选
     */
    private void doubleSetParentStatus(ParamListBean childBean, int pos) {
        // Recursive upward walk after a multi-select check; pos is the position of the child's
        // parent. Each step checks the grandparent, finds the sibling whose list contains
        // childBean, and recurses from it. Trace: T > P1 > P2 > C, where T is an ItemListBean and
        // C is clicked. The first step checks P1 and finds P2; the next step checks T and stops.
        if (childBean == null) {
            return;
        }
        ParamListBean parentBean = null;
        int parentPositionInAll = getParentPositionInAll(pos);//父级位置
        if (parentPositionInAll != -1) {
            IExpandable expandItem = (IExpandable) getData().get(parentPositionInAll);
            if (expandItem instanceof ItemListBean) {
                ((ItemListBean) expandItem).setChecked(true);
            }
            boolean parentIsSingle = false;
            if (expandItem instanceof ParamListBean) {
                ((ParamListBean) expandItem).setChecked(true);
                parentIsSingle = true;
            }
            if (hasSubItems(expandItem)) {
                List<ParamListBean> subItemList = expandItem.getSubItems();
                for (int i = 0; i < subItemList.size(); i++) {
                    ParamListBean subParamListBean = subItemList.get(i);
                    // Only the sibling at index 0 is cleared, and only when it has style 6 or 5 or
                    // flag "RD" and does not contain childBean.
                    if ((subParamListBean.getParamList() == null || !subParamListBean.getParamList().contains(childBean))
                            && (subParamListBean.getStyle() == 6 ||
                            subParamListBean.getStyle() == 5 ||
                            subParamListBean.getSpecFlag().equals("RD"))) {
                        if (i == 0 && (subParamListBean.getParamList() == null || !subParamListBean.getParamList().contains(childBean))) {
                            subParamListBean.setChecked(false);
                            setChildNotCheck(subParamListBean);
                        }
                    }
                    if (subParamListBean.getParamList() != null && subParamListBean.getParamList().contains(childBean)) {
                        parentBean = subParamListBean;
                    }
                }
            }
            // The walk stops when the ancestor is an ItemListBean, when no parent is found, or
            // when no sibling contained childBean; in that last case the next call receives null
            // and returns at once.
            if (parentIsSingle) {
                ((ParamListBean) expandItem).setChecked(true);
                doubleSetParentStatus(parentBean, parentPositionInAll);
            }
        }
    }

    /**
     * 设置上级父对象勾选状态
     */
    private void setParentStatus(ParamListBean childBean, int pos) {
        // Same upward walk as doubleSetParentStatus, used for single-select. It also checks the
        // sibling that contains childBean and passes that sibling up as the next child.
        if (childBean == null) {
            return;
        }
        ParamListBean parentBean = null;
        int parentPositionInAll = getParentPositionInAll(pos);//父级位置
        if (parentPositionInAll != -1) {
            IExpandable expandItem = (IExpandable) getData().get(parentPositionInAll);
            if (expandItem instanceof ItemListBean) {
                ((ItemListBean) expandItem).setChecked(true);
            }
            boolean parentIsSingle = false;
            if (expandItem instanceof ParamListBean) {
                ((ParamListBean) expandItem).setChecked(true);
                parentIsSingle = true;
            }
            if (hasSubItems(expandItem)) {
                List<ParamListBean> subItemList = expandItem.getSubItems();
                for (int i = 0; i < subItemList.size(); i++) {
                    ParamListBean subParamListBean = subItemList.get(i);
                    if (subParamListBean.getParamList() != null && subParamListBean.getParamList().contains(childBean)) {
                        subParamListBean.setChecked(true);
                        parentBean = subParamListBean;
                    }
                    // As in the multi-select walk, only the sibling at index 0 can be cleared
                    // here.
                    if ((subParamListBean.getStyle() == 6 ||
                            subParamListBean.getSpecFlag().equals("RD") ||
                            subParamListBean.getStyle() == 5)
                            && (i == 0) && (subParamListBean.getParamList() == null || !subParamListBean.getParamList().contains(childBean))) {
                        subParamListBean.setChecked(false);
                        setChildNotCheck(subParamListBean);
                    }
                }
            }
            if (parentIsSingle) {
                ((ParamListBean) expandItem).setChecked(true);
                setParentStatus(parentBean, parentPositionInAll);
            }
        }
    }

    /**
     * 将所有的子节点设为未点击状态
     */
    private void setChildNotCheck(ParamListBean childBean) {
        // Clears every descendant depth-first but leaves childBean itself unchanged; callers
        // uncheck the node themselves. A null or empty child list does nothing.
        if (childBean.getParamList() != null && !childBean.getParamList().isEmpty()) {
            List<ParamListBean> tempParamList = childBean.getParamList();
            for (ParamListBean tempCheckBean : tempParamList) {
                tempCheckBean.setChecked(false);
                if (tempCheckBean.getParamList() != null && !tempCheckBean.getParamList().isEmpty()) {
                    setChildNotCheck(tempCheckBean);
                }
            }
        }
    }

    /**
     * 级联勾选父级
     */
    private void setParentCheckedStatus(IExpandable item) {
        // A ParamListBean is set checked if any direct child is checked; its parent is then
        // recomputed the same way. The child lists read here must be non-null. Example: P has
        // children A (checked) and B; unchecking A leaves P unchecked, and then P's parent is
        // recomputed.
        if (item instanceof ParamListBean) {
            ParamListBean paramListBean = (ParamListBean) item;
            boolean isCheck = false;
            for (ParamListBean secondBean : paramListBean.getParamList()) {
                if (secondBean.isChecked()) {
                    isCheck = true;
                }
            }
            paramListBean.setChecked(isCheck);
            // BRVAH getParentPosition finds the parent from the item itself; -1 means no parent
            // was found, so nothing above is recomputed.
            if (getParentPosition((MultiItemEntity) item) != -1) {
                IExpandable parentItem = (IExpandable) getData().get(getParentPosition((MultiItemEntity) item));
                // The ItemListBean parent takes the flag counted from its own direct children,
                // and the walk stops there.
                if (parentItem instanceof ItemListBean) {
                    isCheck = false;
                    for (ParamListBean thirdBean : ((ItemListBean) parentItem).getParamList()) {
                        if (thirdBean.isChecked()) {
                            isCheck = true;
                        }
                    }
                    ((ItemListBean) parentItem).setChecked(isCheck);
                } else {
                    setParentCheckedStatus(parentItem);
                }
            }
        } else if (item instanceof ItemListBean) {
            ItemListBean topBean = (ItemListBean) item;
            boolean isCheck = false;
            for (ParamListBean secondBean : topBean.getParamList()) {
                if (secondBean.isChecked()) {
                    isCheck = true;
                }
            }
            topBean.setChecked(isCheck);
        }
    }

    /**
     * 获取当前节点的父节点
     */
    private IExpandable getParentItem(int position) {
        // Returns the parent row of the row at position, or null when no parent is found.
        int parentPositionInAll = getParentPositionInAll(position);//父级位置
        if (parentPositionInAll != -1) {
            return (IExpandable) getData().get(parentPositionInAll);
        }
        return null;
    }

    /**
     * 获取当前节点同级的子节点
     */
    private List<IExpandable> getPeerItemList(int position) {
        // Returns the child list of the row's parent, which includes the row itself. Returns null
        // when there is no parent or the parent has no children.
        int parentPositionInAll = getParentPositionInAll(position);//父级位置
        if (parentPositionInAll != -1) {
            IExpandable expandItem = (IExpandable) getData().get(parentPositionInAll);
            if (hasSubItems(expandItem)) {
                return expandItem.getSubItems();
            }
        }
        return null;
    }

    protected int dp2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds half up to whole pixels; for example, 1 dp at a density of 2.75 gives 2.75 + 0.5
        // = 3.25, which becomes 3.
        return (int) (dpValue * scale + 0.5f);
    }
}
