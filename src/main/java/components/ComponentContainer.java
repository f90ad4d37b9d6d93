package components;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds components by key: a Class for a plain component, a Qualified for a qualified one. A missing
 * component reads as null.
 */
public final class ComponentContainer {
    private final Map<Object, Object> components = new HashMap<>();

    public ComponentContainer put(Object key, Object component) {
        components.put(key, component);
        return this;
    }

    public Object get(Class<?> type) {
        return components.get(type);
    }

    public Object get(Qualified qualified) {
        return components.get(qualified);
    }

    /** A provider that looks the component up when asked, not now. */
    public Provider getProvider(Class<?> type) {
        return () -> components.get(type);
    }
}
