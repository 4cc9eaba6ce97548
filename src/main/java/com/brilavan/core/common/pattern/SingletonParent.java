package com.brilavan.core.common.pattern;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the library's singletons: one instance a class, made on first use with its no-argument
 * constructor.
 */
public class SingletonParent {
    private static final Map<Class<?>, Object> instances = new HashMap<>();

    public static <T> T getInstance(Class<T> clazz) {
        // One lock covers all classes. A constructor that asks for another singleton re-enters the
        // lock on the same thread.
        synchronized (instances) {
            Object instance = instances.get(clazz);
            if (instance == null) {
                try {
                    instance = clazz.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    // A class with no usable no-argument constructor fails here on every call, and
                    // nothing is cached for it.
                    throw new IllegalStateException(e);
                }
                instances.put(clazz, instance);
            }
            return clazz.cast(instance);
        }
    }
}
