package components;

/** Provides a value when asked. */
public interface Provider {
    Object get();
}
