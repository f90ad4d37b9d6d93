package functions;

import components.Provider;

/** Makes functions components through the provider it holds. */
public final class FunctionsFactory {
    public final Provider functionsProvider;

    public FunctionsFactory(Provider functionsProvider) {
        this.functionsProvider = functionsProvider;
    }
}
