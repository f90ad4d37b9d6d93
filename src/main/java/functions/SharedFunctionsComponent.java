package functions;

/** The functions component shared by the app, made through its factory. */
public final class SharedFunctionsComponent {
    public final FunctionsFactory factory;

    public SharedFunctionsComponent(FunctionsFactory factory) {
        this.factory = factory;
    }
}
