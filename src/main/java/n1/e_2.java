package n1;

/** An entry ordered by its index a. */
public final class e_2 {
    public final int a;

    public e_2(int a) {
        this.a = a;
    }
}
