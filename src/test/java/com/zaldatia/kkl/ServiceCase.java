package com.zaldatia.kkl;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.google.gson.JsonObject;
import com.zaldatia.kkl.server.StandInServer;
import com.zaldatia.kkl.ui.activity.LoginActivity;
import com.zaldatia.kkl.ui.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app in Robolectric against the stand-in service, reset to its seed before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceCase {

    protected static StandInServer server;

    @Before
    public void startService() {
        if (server == null) {
            server = StandInServer.start(0);
        }
        server.reset();
        System.setProperty("kkl.baseUrl", server.baseUrl());
        forgetEarlierTests();
    }

    /**
     * Screens of earlier tests stay subscribed to the static EventBus, and FileProvider keeps the
     * folders of an earlier test's sandbox; each test starts without them.
     */
    private static void forgetEarlierTests() {
        try {
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The stand-in's option lists by type ("0" to "3"); a test may change them, each reset reloads the seed. */
    protected static JsonObject options() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(server, "state"), "options");
    }

    /** Runs the main looper until the condition holds (the app's replies arrive on it). */
    protected static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting; calls: " + (server == null ? null : server.calls()) + " toast: " + ShadowToast.getTextOfLatestToast());
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Points the app at a service on this machine that answers every call with code 10001 and msg. */
    protected static HttpServer refusingService(String msg) throws IOException {
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] reply = ("{\"code\":10001,\"msg\":\"" + msg + "\"}").getBytes(StandardCharsets.UTF_8);
        refusing.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        refusing.start();
        System.setProperty("kkl.baseUrl", "http://127.0.0.1:" + refusing.getAddress().getPort() + "/");
        return refusing;
    }

    protected static void awaitToast(final String text) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits for the next activity the given one starts and returns its intent. */
    protected static Intent awaitStarted(final Activity from, final Class<?> target) {
        final Intent[] found = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(from).getNextStartedActivity();
                if (next != null && next.getComponent() != null
                        && next.getComponent().getClassName().equals(target.getName())) {
                    found[0] = next;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Logs in through the login screen, as a user does, and returns the intent of the main screen. */
    protected static Intent signIn(String account, String password) {
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.et_user)).setText(account);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        click(login, R.id.btn_login);
        return awaitStarted(login, MainActivity.class);
    }

    /** Clicks like a user; the looper then runs, which also re-arms ButterKnife's debounced clicks. */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }
}
