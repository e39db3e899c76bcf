package com.ralnolix.deepdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.UserLoginData;
import com.ralnolix.base.net.APIService;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.common.util.SharedPreferencesUtil;
import com.ralnolix.deepdoc.activity.GuideActivity;
import com.ralnolix.deepdoc.activity.HomeActivity;
import com.ralnolix.deepdoc.activity.SplashActivity;

import org.junit.Test;

/** The start (Splash → Guide → Home) and the session rules of the app's base. */
public class StartTest extends AppTest {

    @Test
    public void firstRunShowsTheGuideWhoseStartButtonLeadsHomeForGood() {
        SplashActivity splash = start(SplashActivity.class);
        GuideActivity guide = start(GuideActivity.class, nextStarted(splash, GuideActivity.class));
        View startButton = guide.findViewById(R.id.guide_ib_start);
        assertEquals(View.INVISIBLE, startButton.getVisibility());
        ViewPager pager = guide.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, startButton.getVisibility());

        startButton.performClick();
        assertFalse(SharedPreferencesUtil.getBoolean(guide, "is_show_guide", true));
        nextStarted(guide, HomeActivity.class);
        nextStarted(start(SplashActivity.class), HomeActivity.class);
    }

    @Test
    public void anExpiredSessionSendsOneReLoginBroadcastAndPassesBodiesThrough() throws Exception {
        login("13700000001");
        SharedPreferencesUtil.putString(context(), "token", "expired");
        APIService api = RetrofitClient.getInstance(context()).getApi();

        BaseObjectBean<UserLoginData> first = api.getDoctorInfo("1").blockingFirst();
        BaseObjectBean<UserLoginData> second = api.getDoctorInfo("1").blockingFirst();

        assertEquals(-1, first.getCode());
        assertEquals(-1, second.getCode());
        long sent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.ralnolix.deepdoc.re_login".equals(i.getAction()))
                .peek(i -> assertEquals(first.getMessage(), i.getStringExtra("message")))
                .count();
        assertEquals(1, sent);
        assertFalse(App.isSendLogout);
    }
}
