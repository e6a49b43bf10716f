// Stand-in for the Corona engine's CoronaEnvironment (com.ansca.corona), which no registry serves.
package com.ansca.corona;

import android.content.Context;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The running Corona activity, its context and folders, and the runtime's listeners. */
public final class CoronaEnvironment {
    private static final List<CoronaRuntimeListener> listeners = new CopyOnWriteArrayList<>();
    private static volatile CoronaActivity coronaActivity;

    private CoronaEnvironment() {
    }

    public static void addRuntimeListener(CoronaRuntimeListener listener) {
        listeners.add(listener);
    }

    public static CoronaActivity getCoronaActivity() {
        return coronaActivity;
    }

    public static Context getApplicationContext() {
        return coronaActivity.getApplicationContext();
    }

    /** The folder that the app's own files are kept in. */
    public static File getDocumentsDirectory(Context context) {
        return context.getFilesDir();
    }

    static void setCoronaActivity(CoronaActivity activity) {
        coronaActivity = activity;
    }

    static List<CoronaRuntimeListener> getRuntimeListeners() {
        return listeners;
    }
}
