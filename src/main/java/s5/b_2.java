package s5;

/** Provides a value when asked. */
public interface b_2 {
    Object get();
}
