package app.model;

/**
 * An error that BaseActivity drops without showing anything.
 */
public class SilentException extends RuntimeException {
}
