package co.com.fentator.commons.reflect;

/**
 * A reflective access that failed, unchecked.
 */
public class ReflectionException extends RuntimeException {

    public ReflectionException(Throwable cause) {
        super(cause);
    }
}
