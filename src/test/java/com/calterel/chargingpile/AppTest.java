package com.calterel.chargingpile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calterel.backend.BackendServer;
import com.sun.net.httpserver.HttpServer;
import com.calterel.chargingpile.config.AndroidAsyncHttpHelper;
import com.calterel.chargingpile.login.login.LoginActivty;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.view.LoadingFooter;
import com.calterel.chargingpile.view.PageListView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test base: the backend replacement in-process, the app as Robolectric starts it, helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static BackendServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
        }
        server.reset();
        app = RuntimeEnvironment.getApplication();
        // the app's static state outlives one test in Robolectric's class loader
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        MyApplication.getAppManager().closeAllActivityExceptOne("");
        MyApplication.ISLOGN = false;
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // as under a finger: lists keep no row selected
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE");
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
    protected void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app, cls));
    }

    /** The next screen the app started, launched as Android would. */
    protected <T extends Activity> T next(Class<T> cls) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return launch(cls, intent);
    }

    /** A user on the server, logged in through the app's own login screen. */
    protected BackendServer.User logIn(String phone, String balance, boolean operator) {
        BackendServer.User user = server.addUser(phone, "123456", "张三", balance, operator);
        LoginActivty login = launch(LoginActivty.class);
        type(login, R.id.login_username, phone);
        type(login, R.id.login_password, "123456");
        click(login, R.id.login_btn);
        waitUntil(() -> MyApplication.ISLOGN);
        shadowOf(app).clearNextStartedActivities();
        return user;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /** Pulls a SwipeRefreshLayout down by touch, as a finger does, and lets it refresh. */
    protected void pullDown(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 20; y <= 600; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, 600, 0));
        try {
            // Robolectric runs the spinner's animation without drawing, so the spinner's View.onAnimationEnd
            // (where SwipeRefreshLayout calls onRefresh) is called here, as the last drawn frame would
            Field spinner = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mCircleView");
            spinner.setAccessible(true);
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(spinner.get(layout));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        idleFor(500);
    }

    /** The shown TextView with this text under the view (AlertView and dialogs draw their buttons as TextViews). */
    protected static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The main screen's home tab, one of its tiles (or title buttons) clicked: the screen it opened. */
    protected <T extends Activity> T fromHome(int id, Class<T> cls) {
        MainActivity main = launch(MainActivity.class);
        main.getSupportFragmentManager().findFragmentByTag("first").getView().findViewById(id).performClick();
        return next(cls);
    }

    private HttpServer odd;

    /** From now on every request gets this status and body (null: no body), as a failing or odd server answers. */
    protected void serverAnswers(int status, String body) throws IOException {
        odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        odd.createContext("/", exchange -> {
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        odd.start();
        System.setProperty("chargingpile.server", "http://127.0.0.1:" + odd.getAddress().getPort() + "/");
    }

    /** From now on the server fails: a pull stops spinning, and asking for the next page shows the list's end. */
    protected void failPullAndNextPage(SwipeRefreshLayout pull, PageListView list) throws IOException {
        serverAnswers(500, "");
        pullDown(pull);
        settle();
        assertFalse(pull.isRefreshing());
        list.setSelection(15);
        idleFor(100);
        settle();
        assertEquals(LoadingFooter.State.TheEnd, list.getLoadingFooter().getState());
    }

    @After
    public void backToServer() {
        if (odd != null) {
            odd.stop(0);
            System.setProperty("chargingpile.server", server.base);
        }
    }

    private final AtomicInteger requests = new AtomicInteger();

    /** The app's HTTP requests run on a pool like loopj's own that also counts those in flight (for settle). */
    @Before
    public void countRequests() {
        AndroidAsyncHttpHelper.client.setThreadPool(new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
            @Override
            public void execute(Runnable task) {
                requests.incrementAndGet();
                super.execute(() -> {
                    try {
                        task.run();
                    } finally {
                        requests.decrementAndGet();
                    }
                });
            }
        });
    }

    /** Waits until no HTTP request is in flight and the main thread has handled every answer. */
    protected void settle() {
        // in this order: a request posts its answer before it ends
        waitUntil(() -> requests.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }
}
