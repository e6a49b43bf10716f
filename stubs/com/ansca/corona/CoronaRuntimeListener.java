// Stand-in for the Corona engine's CoronaRuntimeListener (com.ansca.corona), which no registry
// serves.
package com.ansca.corona;

/** Told of the Corona runtime's life, on the runtime's thread. */
public interface CoronaRuntimeListener {
    void onLoaded(CoronaRuntime runtime);

    void onStarted(CoronaRuntime runtime);

    void onSuspended(CoronaRuntime runtime);

    void onResumed(CoronaRuntime runtime);

    void onExiting(CoronaRuntime runtime);
}
