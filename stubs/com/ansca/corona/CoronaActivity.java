// Stand-in for the Corona engine's CoronaActivity (com.ansca.corona), which no registry serves.
// Creating it starts a runtime on a thread of its own that runs the app's main.lua and then the
// tasks sent to its dispatcher, until the activity is destroyed.
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;

import com.ansca.corona.permissions.PermissionsSettings;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class CoronaActivity extends Activity {
    /** Intent extra: the path of the app's main.lua. */
    public static final String EXTRA_MAIN_SCRIPT = "mainScript";

    public interface OnRequestPermissionsResultHandler {
        void onHandleRequestPermissionsResult(CoronaActivity activity, int requestCode, String[] permissions,
                int[] grantResults);
    }

    private final BlockingQueue<CoronaRuntimeTask> tasks = new LinkedBlockingQueue<>();
    private final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(tasks);
    private final Map<Integer, OnRequestPermissionsResultHandler> permissionHandlers = new HashMap<>();
    private final Map<OnRequestPermissionsResultHandler, PermissionsSettings> permissionSettings = new HashMap<>();
    private volatile boolean running;
    private Thread runtimeThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoronaEnvironment.setCoronaActivity(this);
        running = true;
        runtimeThread = new Thread(this::runRuntime, "CoronaRuntime");
        runtimeThread.start();
    }

    @Override
    protected void onDestroy() {
        running = false;
        try {
            runtimeThread.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        super.onDestroy();
    }

    public CoronaRuntimeTaskDispatcher getRuntimeTaskDispatcher() {
        return dispatcher;
    }

    /** Returns the request code that Android's answer for the handler comes back with. */
    public synchronized int registerRequestPermissionsResultHandler(OnRequestPermissionsResultHandler handler,
            PermissionsSettings settings) {
        int requestCode = permissionHandlers.size() + 1;
        permissionHandlers.put(requestCode, handler);
        permissionSettings.put(handler, settings);
        return requestCode;
    }

    /** Returns the settings that the handler was registered with. */
    public synchronized PermissionsSettings unregisterRequestPermissionsResultHandler(
            OnRequestPermissionsResultHandler handler) {
        permissionHandlers.values().remove(handler);
        return permissionSettings.remove(handler);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        OnRequestPermissionsResultHandler handler;
        synchronized (this) {
            handler = permissionHandlers.get(requestCode);
        }
        if (handler != null) {
            handler.onHandleRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    private void runRuntime() {
        LuaState L = new LuaState();
        CoronaRuntime runtime = new CoronaRuntime(L);

        // require "NAME" loads the class NAME.LuaLoader and calls it with NAME.
        L.load(new ByteArrayInputStream("table.insert(package.searchers, (...))".getBytes(StandardCharsets.UTF_8)),
                "searcher");
        L.pushJavaFunction(this::findPlugin);
        L.call(1, 0);

        for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
            listener.onLoaded(runtime);
        }
        String mainScript = getIntent().getStringExtra(EXTRA_MAIN_SCRIPT);
        if (mainScript != null) {
            try (InputStream source = new FileInputStream(mainScript)) {
                L.load(source, "main.lua");
                L.call(0, 0);
            } catch (Exception e) {
                System.err.println("Runtime error: " + e.getMessage());
            }
        }
        for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
            listener.onStarted(runtime);
        }

        // As in Corona, the tasks sent meanwhile run once a frame, 60 frames a second.
        while (running) {
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                break;
            }
            for (CoronaRuntimeTask task = tasks.poll(); task != null; task = tasks.poll()) {
                try {
                    task.executeUsing(runtime);
                } catch (RuntimeException e) {
                    System.err.println("Runtime error: " + e.getMessage());
                }
            }
        }

        for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
            listener.onExiting(runtime);
        }
        CoronaEnvironment.getRuntimeListeners().clear();
    }

    private int findPlugin(LuaState L) {
        String name = L.toString(1);
        try {
            L.pushJavaFunction((JavaFunction) Class.forName(name + ".LuaLoader").getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            L.pushString("\n\tno class '" + name + ".LuaLoader'");
        }
        return 1;
    }
}
