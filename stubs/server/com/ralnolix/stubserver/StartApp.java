// The start command's host part (not a test): runs the app under Robolectric, its host here, with the stand-in
// server. Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package com.ralnolix.stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.deepdoc.activity.SplashActivity;
import com.ralnolix.deepdoc.utils.OssUploadConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /** The app's stored settings, kept between runs as a person's phone would keep them. */
    private static final File STATE = new File("target/start-state.json");

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        RetrofitClient.baseUrl = server.url();
        OssUploadConfig.endpoint = server.url();
        Application app = RuntimeEnvironment.getApplication();
        restore(app);
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the splash's stay
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                continue; // a system screen (settings, permissions): the host has none
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            settle();
        }
        settle();
        System.out.println("Screen reached: " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File png = new File(System.getProperty("shot.file", "shot.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen shot: " + png.getAbsolutePath());
        // The person goes through the guide to its start button, so the next run opens the home screen.
        View start = activity.findViewById(com.ralnolix.deepdoc.R.id.guide_ib_start);
        if (start != null) {
            androidx.viewpager.widget.ViewPager pager = activity.findViewById(com.ralnolix.deepdoc.R.id.viewPager);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            start.performClick();
            settle();
        }
        save(app);
        server.stop();
    }

    /**
     * Robolectric's main looper is paused and runs queued work only when idled, while a device's
     * runs on its own; twenty idles 50 ms apart give replies from the server's threads about a
     * second to be posted and handled.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void restore(Context context) throws Exception {
        if (!STATE.exists()) {
            return;
        }
        Map<String, Map<String, Object>> files = new Gson().fromJson(new String(Files.readAllBytes(STATE.toPath()),
                StandardCharsets.UTF_8), new TypeToken<Map<String, Map<String, Object>>>() { }.getType());
        for (Map.Entry<String, Map<String, Object>> file : files.entrySet()) {
            SharedPreferences.Editor editor = context.getSharedPreferences(file.getKey(), Context.MODE_PRIVATE).edit();
            for (Map.Entry<String, Object> e : file.getValue().entrySet()) {
                Object v = e.getValue();
                if (v instanceof Boolean) {
                    editor.putBoolean(e.getKey(), (Boolean) v);
                } else if (v instanceof Number) {
                    editor.putInt(e.getKey(), ((Number) v).intValue());
                } else {
                    editor.putString(e.getKey(), String.valueOf(v));
                }
            }
            editor.commit();
        }
    }

    private static void save(Context context) throws Exception {
        Map<String, Map<String, ?>> files = new HashMap<>();
        File[] xml = new File(context.getDataDir(), "shared_prefs").listFiles();
        for (File f : xml == null ? new File[0] : xml) {
            String name = f.getName().replace(".xml", "");
            files.put(name, context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll());
        }
        Files.write(STATE.toPath(), new Gson().toJson(files).getBytes(StandardCharsets.UTF_8));
    }
}
