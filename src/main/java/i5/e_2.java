package i5;

/** Builds one component from what the container holds. */
public interface e_2 {
    Object c(t_2 container);
}
