package components;

/** Builds one component from what the container holds. */
public interface ComponentFactory {
    Object create(ComponentContainer container);
}
