/*
 * Runs the app under Robolectric through three scenarios: the first-run start path, how the API
 * client handles a rejected token, and whether a presenter still reaches the server after its
 * screen is torn down. The main looper is paused, so delayed posts and callbacks run only when a
 * test idles it or advances its clock. Activity starting, login, the API client and the server
 * field come from the AppTest base class.
 */
package com.ralnolix.deepdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ralnolix.base.base.BaseMvpActivity;
import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.UserLoginData;
import com.ralnolix.base.net.APIService;
import com.ralnolix.common.util.SharedPreferencesUtil;
import com.ralnolix.deepdoc.activity.GuideActivity;
import com.ralnolix.deepdoc.activity.HomeActivity;
import com.ralnolix.deepdoc.activity.LoginActivity;
import com.ralnolix.deepdoc.persenter.LoginPresenter;
import com.ralnolix.deepdoc.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The start (Splash → Guide → Home) and the session rules of the app's base. */
public class StartTest extends AppTest {

    @Test
    public void firstRunShowsTheGuideWhoseStartButtonLeadsHomeForGood() {
        SplashActivity splash = start(SplashActivity.class);
        assertFalse(splash.isFinishing()); // the splash is drawn; it moves on 300 ms later
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Advancing the paused looper by exactly 300 ms releases the splash's delayed post; on a
        // first run the next screen must be the guide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        GuideActivity guide = start(GuideActivity.class, nextStarted(splash, GuideActivity.class));
        View startButton = guide.findViewById(R.id.guide_ib_start);
        assertEquals(View.INVISIBLE, startButton.getVisibility());
        ViewPager pager = guide.findViewById(R.id.viewPager);
        // Moving to page index 2 should reveal the start button, which stayed hidden on the
        // earlier page.
        pager.setCurrentItem(2);
        // Page-change callbacks are posted to the main looper, so it must be idled before the
        // visibility check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, startButton.getVisibility());

        startButton.performClick();
        // The default of true means a missing key would fail here, so this proves the click wrote
        // false.
        assertFalse(SharedPreferencesUtil.getBoolean(guide, "is_show_guide", true));
        nextStarted(guide, HomeActivity.class);
        // With the flag now false, a fresh splash should skip the guide and go straight to Home.
        SplashActivity again = start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        nextStarted(again, HomeActivity.class);
    }

    @Test
    public void anExpiredSessionSendsOneReLoginBroadcastAndPassesBodiesThrough() throws Exception {
        login("13700000001");
        APIService api = api();
        BaseObjectBean<UserLoginData> fine = api.getDoctorInfo("1").blockingFirst();
        assertEquals(1, fine.getCode());
        assertEquals("13700000001", fine.getData().getMobile());
        // Overwriting the stored token makes the following calls come back with code -1 instead of
        // 1.
        SharedPreferencesUtil.putString(context(), "token", "expired");

        BaseObjectBean<UserLoginData> first = api.getDoctorInfo("1").blockingFirst();
        BaseObjectBean<UserLoginData> second = api.getDoctorInfo("1").blockingFirst();

        assertEquals(-1, first.getCode());
        assertEquals(-1, second.getCode());
        // Only re-login broadcasts are counted, and peek checks that each carries the first
        // failure's message; two failed calls must still yield one broadcast.
        long sent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.ralnolix.deepdoc.re_login".equals(i.getAction()))
                .peek(i -> assertEquals(first.getMessage(), i.getStringExtra("message")))
                .count();
        assertEquals(1, sent);
        assertFalse(App.isSendLogout);
    }

    @Test
    public void aPresenterSendsNothingOnceItsScreenIsGone() throws Exception {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        // The presenter is read from BaseMvpActivity's mPresenter field by reflection, so the test
        // drives the same instance the screen uses.
        Field field = BaseMvpActivity.class.getDeclaredField("mPresenter");
        field.setAccessible(true);
        LoginPresenter presenter = (LoginPresenter) field.get(screen.get());
        presenter.getVerificationCode("13700000008", 0);
        awaitToast("验证码已发送");
        assertNotNull(server.verifyCode("13700000008"));

        // Pause, stop and destroy run the full teardown before the second request.
        screen.pause().stop().destroy();
        presenter.getVerificationCode("13700000009", 0);
        // The fixed 500 ms wait gives a stray request time to arrive; the latest toast staying the
        // first one shows no second success was reported.
        Thread.sleep(500);
        assertNull(server.verifyCode("13700000009"));
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
    }
}
