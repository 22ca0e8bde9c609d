/*
 * Assigns a value to a named field of one object by reflection. Candidate fields are collected
 * once per setter. A name not found there is searched in each superclass in turn with a fresh
 * collection, and the field is writable only during the assignment.
 */
package co.com.fentator.commons.reflect.field;

import java.lang.reflect.Field;
import java.util.Collection;

public class FieldSetter {

    private final Object target;
    private final Collection<Field> fields;
    private final Class<?> type;

    public FieldSetter(Object object, Class<?> type) {
        // type may be a supertype of the object's class, and fields are collected from type.
        if (!type.isInstance(object)) {
            throw new IllegalArgumentException(
                    String.format("Instance of %s is not a subclass of %s", object.getClass().getSimpleName(), type.getSimpleName()));
        }

        this.target = object;
        this.fields = new FieldCollector(type).getFields();
        this.type = type;
    }

    public void setField(String fieldName, Object value) throws IllegalAccessException, NoSuchFieldException {
        Field foundField = findField(fieldName, type, fields);
        FieldAccessRestorer restoreAccess = new FieldAccessRestorer(foundField);

        try {
            // A value of the wrong type throws IllegalArgumentException, which ReflectionHelper
            // does not wrap; restore runs either way.
            foundField.set(target, value);
        } finally {
            restoreAccess.restore();
        }
    }

    /**
     * The first match in the set's order wins. A superclass's private field is skipped at first
     * but found once the search reaches its declaring class. Going past Object ends in
     * NoSuchFieldException.
     */
    private Field findField(String fieldName, Class<?> searchedType, Collection<Field> searchedFields) throws NoSuchFieldException {
        for (Field field : searchedFields) {
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }

        Class<?> nextTypeToSearch = searchedType.getSuperclass();

        if (nextTypeToSearch == null) {
            throw new NoSuchFieldException(String.format("Cannot find visible field named %s", fieldName));
        }

        return findField(fieldName, nextTypeToSearch, new FieldCollector(nextTypeToSearch).getFields());
    }
}
