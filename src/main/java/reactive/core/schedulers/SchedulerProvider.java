package reactive.core.schedulers;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/** Where streams do their work: background is the I/O threads. */
public final class SchedulerProvider {
    private SchedulerProvider() {
    }

    public static Scheduler background() {
        return Schedulers.io();
    }
}
