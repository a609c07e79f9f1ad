package com.tm.quota;

import java.lang.reflect.Method;

/**
 * An object together with the class its methods are looked up on.
 */
public final class ReflectiveHandle {

    private final Object target;
    private final Class<?> type;

    public ReflectiveHandle(Object target, Class<?> type) {
        this.target = target;
        this.type = type;
    }

    /**
     * @return the public method, or null when it does not exist or may not be looked up
     */
    public Method getMethod(String name, Class<?>[] parameterTypes) {
        try {
            return type.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (SecurityException e) {
            return null;
        }
    }

    public Object getTarget() {
        return target;
    }
}
