// Stand-in for the Corona engine's CoronaRuntimeTaskDispatcher (com.ansca.corona), which no
// registry serves.
package com.ansca.corona;

import java.util.concurrent.BlockingQueue;

/** Hands tasks from any thread to the Corona runtime's thread, which runs them in order. */
public class CoronaRuntimeTaskDispatcher {
    private final BlockingQueue<CoronaRuntimeTask> tasks;

    CoronaRuntimeTaskDispatcher(BlockingQueue<CoronaRuntimeTask> tasks) {
        this.tasks = tasks;
    }

    public void send(CoronaRuntimeTask task) {
        tasks.add(task);
    }
}
