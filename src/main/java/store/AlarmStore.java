package store;

/**
 * Kind 4 (the only kind made): provides a new shared functions component (f5.a_2) from the
 * factory that first provides.
 */
public final class AlarmStore implements s5.b_2 {
    public final Object first;
    public final int kind;

    public AlarmStore(Object first, int kind) {
        this.first = first;
        this.kind = kind;
    }

    @Override
    public Object get() {
        return new f5.a_2((f5.b_2) ((s5.b_2) first).get());
    }
}
