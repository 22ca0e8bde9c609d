/*
 * Sets a named field on one object through FieldSetter and turns its two checked reflection
 * exceptions into ReflectionException.
 */
package co.com.fentator.commons.reflect;

import co.com.fentator.commons.reflect.field.FieldSetter;

public final class ReflectionHelper {

    private final Object target;
    private final Class<?> targetClass;

    public ReflectionHelper(Object obj) {
        // The ternary avoids calling getClass on null, so the other constructor throws its own
        // message instead.
        this(obj, obj == null ? null : obj.getClass());
    }

    public ReflectionHelper(Object obj, Class<?> clazz) {
        if (obj == null) {
            throw new NullPointerException("The instance in the ReflectionHelper cannot be null");
        }

        this.target = obj;
        this.targetClass = clazz;
    }

    public void setField(String name, Object value) {
        try {
            new FieldSetter(target, targetClass).setField(name, value);

        } catch (IllegalAccessException e) {
            throw new ReflectionException(e);

        } catch (NoSuchFieldException e) {
            throw new ReflectionException(e);
        }
    }
}
