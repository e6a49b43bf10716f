// Stand-in for the Corona engine's CoronaRuntimeTask (com.ansca.corona), which no registry serves.
package com.ansca.corona;

/** Work to run on the Corona runtime's thread. */
public interface CoronaRuntimeTask {
    void executeUsing(CoronaRuntime runtime);
}
