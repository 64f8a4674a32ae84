// Stand-in for Firebase Realtime Database's DataSnapshot: an unchanging node of the in-memory tree,
// read as stored values or mapped onto a class (public no-argument constructor, setters or public fields).
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    /** String, Long, Double, Boolean, or a Map (a fresh copy) of such values; null when missing. */
    public Object getValue() {
        // A node with children is always a Map here; the real SDK gives a List when the keys look
        // like array indices.
        return copy(value);
    }

    /** Null when missing; a primitive class gives its boxed value; properties the class lacks are ignored. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) convert(value, type);
    }

    public DataSnapshot child(String path) {
        List<String> parts = FirebaseDatabase.split(path);
        return new DataSnapshot(parts.isEmpty() ? key : parts.get(parts.size() - 1),
                FirebaseDatabase.at(value, parts));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            map.put((String) e.getKey(), copy(e.getValue()));
        }
        return map;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null) return null;
        if (type == Object.class || Map.class.isAssignableFrom(type) && value instanceof Map) {
            return copy(value);
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == Long.class || type == long.class) return n.longValue();
            if (type == Integer.class || type == int.class) return n.intValue();
            if (type == Double.class || type == double.class) return n.doubleValue();
            if (type == Float.class || type == float.class) return n.floatValue();
        }
        if (type == boolean.class && value instanceof Boolean || type.isInstance(value)) return value;
        if (!(value instanceof Map) || type.isPrimitive() || type.isInterface()) {
            throw new DatabaseException("Failed to convert a " + value.getClass().getName()
                    + " to " + type.getName());
        }
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                set(bean, (String) e.getKey(), e.getValue());
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Cannot create " + type.getName() + ": " + e);
        }
    }

    private static void set(Object bean, String name, Object value) throws ReflectiveOperationException {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method m : bean.getClass().getMethods()) {
            if (m.getName().equals(setter) && m.getParameterTypes().length == 1) {
                m.invoke(bean, convert(value, m.getParameterTypes()[0]));
                return;
            }
        }
        try {
            Field field = bean.getClass().getField(name);
            field.set(bean, convert(value, field.getType()));
        } catch (NoSuchFieldException ignored) {
            // A property the class does not have is left out, as with @IgnoreExtraProperties.
        }
    }
}
