/*
 * Gathers the fields a class can see into one ordered set. The set holds every field the class
 * declares, including private ones, plus the non-private fields of each superclass up to the first
 * one in a java, javax, sun or sunw package.
 */
package co.com.fentator.commons.reflect.field;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

class FieldCollector {

    /**
     * A TreeSet keeps only one of any fields its comparator reports as equal, and iteration
     * follows that comparator's order.
     */
    private final Set<Field> fields = new TreeSet<Field>(new FieldComparator());
    private final Class<?> type;

    FieldCollector(final Class<?> clazz) {
        this.type = clazz;
        collectFields();
    }

    private void collectFields() {

        // start with declared fields in the actual object
        fields.addAll(Arrays.asList(this.type.getDeclaredFields()));

        // recursively traverse object hierarchy up to the predefined roots,
        // collecting fields on the way
        collectSuperFields(this.type.getSuperclass());
    }

    /**
     * For example, for a.B extends a.A, B's fields and A's non-private fields are added, and
     * java.lang.Object ends the walk.
     */
    private void collectSuperFields(Class<?> clazz) {
        if (clazz == null) {
            return;
        }

        // the default package has no Package on some runtimes
        String packageName = clazz.getPackage() == null ? "" : clazz.getPackage().getName();

        if (startsWithAny(packageName, "java.", "javax.", "sun.", "sunw.")) {
            return;
        }

        Field[] declaredFields = clazz.getDeclaredFields();

        for (Field field : declaredFields) {
            if (!Modifier.isPrivate(field.getModifiers())) {
                fields.add(field);
            }
        }

        collectSuperFields(clazz.getSuperclass());
    }

    private boolean startsWithAny(String s, String... prefixes) {
        for (String prefix : prefixes) {
            if (s.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live set, not a copy.
     */
    Set<Field> getFields() {
        return fields;
    }
}
