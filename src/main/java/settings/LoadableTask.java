package settings;

/**
 * A task that loads the app's settings.
 */
public interface LoadableTask {
}
