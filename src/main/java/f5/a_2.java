package f5;

/** The functions component shared by the app, made through its factory. */
public final class a_2 {
    public final b_2 factory;

    public a_2(b_2 factory) {
        this.factory = factory;
    }
}
