/*
 * Shows a three-page onboarding pager and, on its last page, a start button that records the guide
 * as seen and opens HomeActivity. The pages live in list, which both the adapter and
 * onPageSelected read, so the button's visibility follows list's last index. Pressing start writes
 * false under is_show_guide in shared preferences, then launches home and finishes.
 */
package com.ralnolix.deepdoc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralnolix.base.base.BaseFragment;
import com.ralnolix.common.util.SharedPreferencesUtil;
import com.ralnolix.deepdoc.R;
import com.ralnolix.deepdoc.fragment.Guide2Fragment;
import com.ralnolix.deepdoc.fragment.Guide3Fragment;
import com.ralnolix.deepdoc.fragment.GuideFragment;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private TextView ibStart;
    ViewPager viewPager;
    /**
     * MyAdapter receives this same list, so its size sets both the page count and which page shows
     * the start button.
     */
    private List<BaseFragment> list = new ArrayList<>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        viewPager = this.findViewById(R.id.viewPager);
        ibStart = this.findViewById(R.id.guide_ib_start);
        initViewPager();
    }

    private void initViewPager() {
        // Each fragment is given its index, 0, 1 or 2, which matches its position in the list.
        list.add(new GuideFragment(0));
        list.add(new Guide2Fragment(1));
        list.add(new Guide3Fragment(2));
        MyAdapter adapter = new MyAdapter(getSupportFragmentManager(),list);

        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        // The preference is written before leaving, so the flag is saved even though the activity
        // finishes right after.
        ibStart.setOnClickListener(view -> {
            setGuided();
            goHome();
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // With three pages only position 2 shows the button. Paging back to 0 or 1 hides it again,
        // and INVISIBLE keeps its layout space.
        if (position == list.size()-1) {
            ibStart.setVisibility(View.VISIBLE);
        } else {
            ibStart.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //页面跳转
    private void goHome() {
        Intent goMain = new Intent(this, HomeActivity.class);
        startActivity(goMain);
        // finish removes the guide, so Back from home does not return to it.
        finish();
    }

    private void setGuided() {
        SharedPreferencesUtil.putBoolean(this, "is_show_guide", false);
    }

    /**
     * Serves the prebuilt fragments by index: getItem returns the same instances from the list
     * each time instead of creating new ones.
     */
    class MyAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> fragments;
        private FragmentManager fm;
        public MyAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
            this.fm=fm;
        }
    
        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }
    
        @Override
        public int getCount() {
            return fragments.size();
        }

    }
}
