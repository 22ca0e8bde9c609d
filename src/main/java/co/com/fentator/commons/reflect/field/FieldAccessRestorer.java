/*
 * Widens one field for a single write and then puts it back. The constructor makes the field
 * accessible and, for a static final field, clears FINAL through Field's private "modifiers"
 * field. restore undoes both, so it has to follow every construction.
 */
package co.com.fentator.commons.reflect.field;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

class FieldAccessRestorer {

    private final Field field;
    private final boolean wasAccessible;
    /**
     * Stays null unless FINAL was cleared, which tells restore whether to set it again.
     */
    private Field modifiersField = null;

    FieldAccessRestorer(Field field) {
        this.field = field;
        this.wasAccessible = field.isAccessible();
        field.setAccessible(true);

        // static final fields can only be set after removing the final modifier
        if (Modifier.isStatic(field.getModifiers()) && Modifier.isFinal(field.getModifiers())) {
            try {
                modifiersField = Field.class.getDeclaredField("modifiers");
                modifiersField.setAccessible(true);
                modifiersField.setInt(field, field.getModifiers() & ~Modifier.FINAL);

            } catch (NoSuchFieldException e) {
                // Ends here on runtimes whose Field has no "modifiers" field.
                throw new IllegalStateException("Internal error: Could not make " + field.toGenericString() + " accessable", e);

            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Internal error: Could not make " + field.toGenericString() + " accessable", e);
            }
        }
    }

    void restore() throws IllegalAccessException {
        field.setAccessible(wasAccessible);

        if (modifiersField != null) {
            modifiersField.setInt(field, field.getModifiers() | Modifier.FINAL);
        }
    }
}
