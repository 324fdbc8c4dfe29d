/*
 * Constants the backup, settings and pane code agree on. Each value is only a name, so changing
 * one stops anything stored under the old name from being found.
 */
package app.config;

/**
 * File names, preference keys and the second-pane mode shared across the app.
 */
public final class BackupConstants {

    /**
     * The backup's plant file; an imported .plant text is also kept under this name.
     */
    public static final String BACKUP_FILE_NAME = "backup.plant";

    /**
     * The reminder tone uri: written by the tone picker in settings, read for notifications.
     */
    public static final String NOTIFICATION_SOUND = "notification_sound";

    /**
     * Preference key for the chosen tone's display name, kept beside its uri.
     */
    public static final String RINGTONE_TITLE_KEY = "notification_sound_title";

    public static final String DEFAULT_RINGTONE_TITLE = "Default";

    public enum FragmentMode {
        ADD_FRAGMENT, REMOVE_FRAGMENT
    }
}
