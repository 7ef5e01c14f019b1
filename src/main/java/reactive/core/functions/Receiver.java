package reactive.core.functions;

import io.reactivex.functions.Consumer;

/** Receives a stream's values (or its error). */
public interface Receiver<T> extends Consumer<T> {
}
