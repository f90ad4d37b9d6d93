package n1;

/** An entry ordered by its index a. */
public final class g_2 {
    public final int a;

    public g_2(int a) {
        this.a = a;
    }
}
