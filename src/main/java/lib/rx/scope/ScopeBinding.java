package lib.rx.scope;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.ScopeProvider;

/**
 * Ends a stream's subscription with the scope (a screen's lifecycle).
 */
public final class ScopeBinding {
    private ScopeBinding() {
    }

    public static <T> AutoDisposeConverter<T> bind(ScopeProvider scope) {
        return AutoDispose.autoDisposable(scope);
    }
}
