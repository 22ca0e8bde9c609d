package co.com.fentator.commons.reflect.field;

import java.lang.reflect.Field;
import java.util.Comparator;

/**
 * Orders fields by name; fields of the same name (a class's and its superclass's) by class, the
 * subclass first, so a search by name finds the field that hides the others. Two fields compare
 * equal only when they are the same field.
 */
class FieldComparator implements Comparator<Field> {

    @Override
    public int compare(Field lhs, Field rhs) {
        int byName = lhs.getName().compareTo(rhs.getName());

        if (byName != 0) {
            return byName;
        }

        Class<?> lhsClass = lhs.getDeclaringClass();
        Class<?> rhsClass = rhs.getDeclaringClass();

        if (lhsClass == rhsClass) {
            return 0;
        }

        int byDepth = depth(rhsClass) - depth(lhsClass);

        if (byDepth != 0) {
            return byDepth;
        }

        return lhsClass.getName().compareTo(rhsClass.getName());
    }

    private static int depth(Class<?> type) {
        int depth = 0;

        for (Class<?> c = type.getSuperclass(); c != null; c = c.getSuperclass()) {
            depth++;
        }

        return depth;
    }
}
