/*
 * Keeps one Robolectric ServiceController per service class, which run, bind, waitFor and get all
 * share. run drains the start intents Robolectric recorded and idles the main looper between them.
 * bind registers a binder and then calls run. destroyAll ends every kept instance with onDestroy,
 * so a test should call it when done. IntentServices are built per intent and never kept.
 */
package testsupport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Runs the services the app starts as Android would: resolved through the manifest, one instance
 * per service while it runs (a new one after it stopped itself), IntentServices per intent.
 * Robolectric only records startService calls; this hands them on.
 */
public final class StartedServices {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the live instance of each non-IntentService class; controller replaces an entry once
     * its service has stopped itself and is not bound.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();
    /**
     * Classes passed to bind at least once; nothing removes them, so a bound service keeps its
     * instance even after it stops itself.
     */
    private final Set<Class<?>> bound = new HashSet<>();
    /**
     * One counter across all services: three starts of any services get ids 1, 2 and 3.
     */
    private int startId;

    private Class<? extends Service> resolve(Intent intent) throws ClassNotFoundException {
        // Matches the intent against the manifest, by explicit component or intent filter; no
        // match fails the test instead of returning null.
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        assertNotNull("no service in the manifest for " + intent, info);
        return Class.forName(info.serviceInfo.name).asSubclass(Service.class);
    }

    private ServiceController<? extends Service> controller(Class<? extends Service> type, Intent intent) {
        ServiceController<? extends Service> c = running.get(type);
        // After stopSelf on an unbound service, the next start destroys the old instance and
        // creates a new one, so onCreate runs again.
        if (c != null && shadowOf(c.get()).isStoppedBySelf() && !bound.contains(type)) {
            c.destroy();
            c = null;
        }
        if (c == null) {
            // create runs onCreate only; the intent given here is just the first one, and
            // startCommand is left to the caller.
            c = Robolectric.buildService(type, intent).create();
            running.put(type, c);
        }
        return c;
    }

    /** Idles the main looper and hands every started intent to its service. */
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        // Idling first lets pending main-thread work make its startService calls before the queue
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = resolve(intent);
            if (IntentService.class.isAssignableFrom(type)) {
                // A fresh instance per intent whose onHandleIntent runs synchronously on this
                // thread, not on a worker thread.
                Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().handleIntent();
            } else {
                controller(type, intent).withIntent(intent).startCommand(0, ++startId);
            }
            // Posted work of the service may start further services, which the loop then picks up.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Binds as Context.bindService with BIND_AUTO_CREATE: the connection gets the service's own binder. */
    public void bind(Intent intent, ServiceConnection connection) throws Exception {
        Class<? extends Service> type = resolve(intent);
        // Creates the instance without onStartCommand if none is running, and marks it bound so
        // controller keeps it.
        Service service = controller(type, intent).get();
        bound.add(type);
        // onBind is called directly, once per bind call, and its binder is what Robolectric hands
        // to the connection.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
        app.bindService(intent, connection, Application.BIND_AUTO_CREATE);
        // Idling the main looper through run lets Robolectric deliver the connection's callback
        // and process any starts the binding caused.
        run();
    }

    /** Runs services and the main looper until the condition holds. */
    public void waitFor(String what, long timeoutMillis, BooleanSupplier condition) throws Exception {
        // The condition is tested before the deadline, so one that already holds returns without
        // running anything.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            run();
            // The real sleep lets other threads make progress; idleFor then advances the looper's
            // clock 20 ms so delayed messages fall due.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    public <T extends Service> T get(Class<T> type) {
        // Throws NullPointerException for a class with no kept instance, e.g. one never started or
        // an IntentService.
        return type.cast(running.get(type).get());
    }

    public void destroyAll() {
        // bound is left as it is, so a later bind to the same class still marks it bound.
        for (ServiceController<? extends Service> c : running.values()) {
            c.destroy();
        }
        running.clear();
    }
}
