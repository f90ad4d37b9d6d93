package f5;

/** Makes functions components through the provider it holds. */
public final class b_2 {
    public final s5.b_2 functionsProvider;

    public b_2(s5.b_2 functionsProvider) {
        this.functionsProvider = functionsProvider;
    }
}
