package components;

/**
 * Asks provider once and keeps the answer in instance. UNINITIALIZED marks instance as not yet
 * asked; whoever creates this sets instance to UNINITIALIZED and provider to the provider.
 */
public final class DoubleCheck implements Provider {
    public static final Object UNINITIALIZED = new Object();
    public Provider provider;
    public volatile Object instance;

    @Override
    public Object get() {
        Object value = instance;
        if (value == UNINITIALIZED) {
            synchronized (this) {
                value = instance;
                if (value == UNINITIALIZED) {
                    value = provider.get();
                    instance = value;
                    provider = null;
                }
            }
        }
        return value;
    }
}
