/*
 * A horizontal scrolling strip of text tabs kept in step with a ViewPager. setViewPager installs a
 * fragment adapter on the pager, registers this view as its page-change listener, and builds one
 * TextView per title inside the single LinearLayout child. Selection flows one way: a tab tap
 * moves the pager, the pager calls onPageSelected, and that recolours the tabs, scrolls the chosen
 * tab toward the centre and records currentTab. dispatchDraw reads currentTab to paint the
 * underline under that tab.
 */
package com.ralnolix.common.widget.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralnolix.common.widget.tablayout.listener.OnTabSelectListener;
import com.ralnolix.deepdoc.R;

import java.util.ArrayList;

/**
 * A scrollable row of tab titles tied to a ViewPager: the selected tab is coloured and underlined,
 * follows the pager, and tapping a tab turns the pager to it. Few tabs share the width equally.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout tabs;
    private final Paint indicator = new Paint();
    private final float density;
    private ViewPager viewPager;
    private OnTabSelectListener listener;
    private int currentTab;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        // With fill-viewport on, the tab row is stretched to at least the scroll view's width,
        // which lets the per-tab weight spread a few tabs evenly.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicator.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    /** Fills the pager with the fragments (one per title) and builds a tab for each title. */
    public void setViewPager(ViewPager vp, String[] titles, FragmentActivity activity, ArrayList<Fragment> fragments) {
        viewPager = vp;
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the shown page's fragment. getItem
        // hands back the caller's instances by position, so titles and fragments must line up
        // index for index.
        vp.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // Removing the listener first keeps repeated setViewPager calls from registering this view
        // twice.
        vp.removeOnPageChangeListener(this);
        vp.addOnPageChangeListener(this);
        // Old tabs are removed before rebuilding, so child index i always matches page i.
        tabs.removeAllViews();
        int padding = (int) (15 * density);
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setTextSize(15);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            tab.setOnClickListener(v -> {
                // A tap on the current page reports a reselect instead of moving the pager.
                // Otherwise onTabSelect is sent after setCurrentItem, which leads to
                // onPageSelected doing the styling.
                if (viewPager.getCurrentItem() != position) {
                    viewPager.setCurrentItem(position);
                    if (listener != null) listener.onTabSelect(position);
                } else if (listener != null) {
                    listener.onTabReselect(position);
                }
            });
            // WRAP_CONTENT width with weight 1 means the tabs first take their text width and then
            // share any leftover space equally; when they are wider than the strip, they scroll
            // instead.
            tabs.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // Styles the tabs for the pager's current page right away, because no page-change event
        // fires for the starting page.
        onPageSelected(vp.getCurrentItem());
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageSelected(int position) {
        // currentTab feeds dispatchDraw, and the invalidate at the end redraws the underline under
        // the new tab.
        currentTab = position;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(),
                    i == position ? R.color.colorAccent : R.color.actionsheet_gray));
        }
        View tab = tabs.getChildAt(position);
        if (tab != null) {
            // The scroll offset centres the tab: its left edge minus half the spare width. A tab
            // at left 600 and 200 wide in a 1000-wide strip gives 600 - 400 = 200.
            // HorizontalScrollView clamps targets that are negative or past the end.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** Draws the underline below the selected tab. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = tabs.getChildAt(currentTab);
        if (tab != null) {
            // The underline is 2 dp tall at the bottom edge and spans the tab's left to right.
            // These values are content coordinates of the tab row, so the underline moves with the
            // scrolled tabs.
            canvas.drawRect(tab.getLeft(), getHeight() - 2 * density, tab.getRight(), getHeight(), indicator);
        }
    }
}
