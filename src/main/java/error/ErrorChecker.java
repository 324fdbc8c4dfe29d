package error;

/**
 * Options a task is started with.
 */
public interface ErrorChecker {
}
