package functions;

import components.Provider;

/**
 * Kind 4 (the only kind made): provides a new SharedFunctionsComponent from the factory that first
 * provides.
 */
public final class SharedFunctionsProvider implements Provider {
    public final Object first;
    public final int kind;

    public SharedFunctionsProvider(Object first, int kind) {
        this.first = first;
        this.kind = kind;
    }

    @Override
    public Object get() {
        return new SharedFunctionsComponent((FunctionsFactory) ((Provider) first).get());
    }
}
