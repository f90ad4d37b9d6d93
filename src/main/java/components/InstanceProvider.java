package components;

/** Provides the one value it was made with. */
public final class InstanceProvider implements Provider {
    public final Object value;
    public final int kind;

    public InstanceProvider(Object value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    @Override
    public Object get() {
        return value;
    }
}
