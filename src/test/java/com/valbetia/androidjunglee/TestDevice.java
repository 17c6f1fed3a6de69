package com.valbetia.androidjunglee;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.valbetia.androidjunglee.database.DBHelper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.NewsSiteStub;
import stubs.TokenServerStub;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device around the app: its network (routed to the stand-ins on 127.0.0.1) and its clock.
 */
public class TestDevice extends ExternalResource {
    public NewsSiteStub news;
    public TokenServerStub tokenServer;

    @Override
    protected void before() throws Throwable {
        news = new NewsSiteStub();
        tokenServer = new TokenServerStub();
        TestHostRouting.route("newsportal.example", news.port());
        TestHostRouting.route("appmaker.example", tokenServer.port());
        // a new install: the helper of the last test's app would still hold its database
        Field instance = DBHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Override
    protected void after() {
        news.stop();
        tokenServer.stop();
    }

    public Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Connected; Wi-Fi counts as a fast network, a mobile (EDGE) one does not. */
    public void network(boolean connected, int type) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 2, true, NetworkInfo.State.CONNECTED) : null);
    }

    public void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper until the condition holds (answers from the stand-ins arrive on it). */
    public void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }
}
