package i5;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds components by key: a Class for a plain component, an s_2 for a qualified one. A missing
 * component reads as null.
 */
public final class t_2 {
    private final Map<Object, Object> components = new HashMap<>();

    public t_2 put(Object key, Object component) {
        components.put(key, component);
        return this;
    }

    public Object a(Class<?> type) {
        return components.get(type);
    }

    public Object d(s_2 qualified) {
        return components.get(qualified);
    }

    /** A provider that looks the component up when asked, not now. */
    public s5.b_2 e(Class<?> type) {
        return () -> components.get(type);
    }
}
