/*
 * Base class for the Robolectric job tests. One StubServer is started per test class, and before
 * each test both the Retrofit base URL and the upload endpoint are pointed at it, so the app's API
 * calls and photo uploads go there. The helpers drive the main looper by hand: start builds an
 * activity, click and nextStarted follow navigation, await polls a condition while idling the
 * looper, and login registers an account through the app's own API client. The
 * LocalBroadcastManager singleton is cleared before and after every test.
 */
package com.ralnolix.deepdoc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.UserLoginData;
import com.ralnolix.base.net.APIService;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.deepdoc.utils.OssUploadConfig;
import com.ralnolix.deepdoc.utils.UserDataUtils;
import com.ralnolix.stubserver.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric against the stand-in server; shared by the job tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Created in startServer and cleared in stopServer, so each test class gets a fresh server
     * shared by all of its tests.
     */
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The null check keeps a second call from replacing a server that is already running.
        if (server == null) {
            server = StubServer.start();
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Clearing the field lets the next class's startServer pass the null check and start a new
        // server.
        server = null;
    }

    @Before
    public void pointAppAtServer() {
        // Reset before every test because a test may move an endpoint; the failed-upload test
        // points OssUploadConfig.endpoint at an unreachable port.
        RetrofitClient.baseUrl = server.url();
        OssUploadConfig.endpoint = server.url();
    }

    /** LocalBroadcastManager outlives a test under Robolectric: screens of earlier tests must not hear this one's broadcasts. */
    @Before
    @After
    public void forgetEarlierScreensReceivers() throws Exception {
        // Setting the static singleton field to null makes the next getInstance build a new
        // manager, which drops every receiver registered by earlier activities.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run until the condition holds (network answers arrive on other threads). */
    protected static void await(BooleanSupplier condition) {
        // The 15 s deadline uses wall-clock time because replies come from real background
        // threads. Each pass idles the main looper first, so posted callbacks run before the
        // condition is checked. It then sleeps 20 ms to let those threads progress.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // fail throws an AssertionError, so a timeout ends the test here.
        fail("condition not reached in time");
    }

    protected static void awaitToast(String text) {
        // Only the latest toast is compared. An older toast with the same text keeps matching
        // until a newer toast replaces it, which is why tests call ShadowToast.reset before
        // reusing a text.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume. The idle then runs work those
        // callbacks posted, so the returned screen has already handled its first main-thread
        // messages.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(context(), type));
    }

    /** The activity the given one started last, checked for its class. */
    protected static Intent nextStarted(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity removes the intent from the shadow's queue, so each start can be
        // checked only once. A null intent or an intent for another class fails the test.
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return intent;
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Idling after the click lets any navigation or dialog the click posted happen before the
        // caller inspects the screen.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static APIService api() {
        return RetrofitClient.getInstance(context()).getApi();
    }

    /** The text of the TextView with this id in an activity, a dialog or a view. */
    protected static String text(Object root, int id) {
        // Any root that is neither an Activity nor a Dialog is cast to View, so other types throw
        // ClassCastException.
        View view = root instanceof Activity ? ((Activity) root).findViewById(id)
                : root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** Logs a new account in by SMS code through the app's API client and stores it as the login screen does. */
    protected static UserLoginData login(String mobile) throws Exception {
        // Re-pointed here so that logging in works even after a test has changed the base URL.
        RetrofitClient.baseUrl = server.url();
        // Asking for a code makes the server issue one for this mobile, which verifyCode then
        // reads back for the login form.
        api().getVerificationCode(mobile, 0).blockingFirst();
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("verifyCode", server.verifyCode(mobile));
        params.put("devise", "");
        params.put("deviseType", "1");
        BaseObjectBean<UserLoginData> bean = api().quickRegistrationOrLogin(params).blockingFirst();
        // The login is stored the way the login screen stores it, so screens started afterwards
        // read this account and token from shared preferences.
        UserDataUtils.setUserDataToSp(context(), bean.getData(), true);
        App.isSendLogout = true;
        return bean.getData();
    }
}
