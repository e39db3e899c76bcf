/*
 * Pages through a fixed list of prebuilt views in a ViewPager. Each page object is the view
 * itself, added to the container when the pager needs the page and removed when it is destroyed.
 */
package com.ralnolix.deepdoc.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 引导页适配器
 */
public class GuidePagerAdapter extends PagerAdapter {
    private List<View> viewList;//装入数据view容器

    public GuidePagerAdapter(List<View> viewList) {
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        if (viewList != null) {
            return viewList.size();
        } else {
            return 0;
        }
    }

    //判断是否由对象生成界面
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, so a page matches only when it is the identical object.
        return view == object;
    }

    //初始化view
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    //销毁position因为滑动过去的上一页
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in the list, so it can be added again when the user pages back.
        container.removeView(viewList.get(position));
    }
}
