package i5;

/** Names a component by a qualifier annotation and its type, e.g. the blocking Executor. */
public final class s_2 {
    public final Class<?> qualifier;
    public final Class<?> type;

    public s_2(Class<?> qualifier, Class<?> type) {
        this.qualifier = qualifier;
        this.type = type;
    }
}
