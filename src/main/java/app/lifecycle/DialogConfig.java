package app.lifecycle;

/**
 * Handed to ConsentProvider.onDialogConfigured; nothing configures a dialog yet.
 */
public class DialogConfig {
}
