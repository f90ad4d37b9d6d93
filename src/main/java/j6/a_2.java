package j6;

/**
 * Asks provider a once and keeps the answer in b. c marks b as not yet asked; whoever creates
 * this sets b to c and a to the provider.
 */
public final class a_2 implements s5.b_2 {
    public static final Object c = new Object();
    public s5.b_2 a;
    public volatile Object b;

    @Override
    public Object get() {
        Object value = b;
        if (value == c) {
            synchronized (this) {
                value = b;
                if (value == c) {
                    value = a.get();
                    b = value;
                    a = null;
                }
            }
        }
        return value;
    }
}
