package d4;

/** Provides the one value it was made with. */
public final class r_2 implements s5.b_2 {
    public final Object value;
    public final int kind;

    public r_2(Object value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    @Override
    public Object get() {
        return value;
    }
}
