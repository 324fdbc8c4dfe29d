/*
 * Activity base with a queue of deferred actions and reusable dialogs. runAction either runs work
 * at once or stores it in pendingActions, which onPostResume drains. A single progress dialog is
 * created lazily and kept for later shows, while error and message dialogs are built fresh each
 * time.
 */
package base;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's activities: calls onInit from onCreate, defers fragment work while the state
 * is saved, and shows progress, success and error messages.
 */
public abstract class CoreActivity extends AppCompatActivity {

    /**
     * Filled only by runAction while the state is saved, and emptied in onPostResume.
     */
    private final List<Runnable> pendingActions = new ArrayList<>();

    private AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInit();
    }

    /**
     * Runs once from onCreate, after the super call.
     */
    protected void onInit() {
    }

    /**
     * Runs the action now, or after the next resume when the state is already saved, so fragment
     * transactions are never committed after onSaveInstanceState.
     */
    protected void runAction(Runnable action) {
        if (getSupportFragmentManager().isStateSaved()) {
            pendingActions.add(action);
        } else {
            action.run();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Copying and clearing before the loop lets an action call runAction again without
        // changing the list being walked, and runs each queued action once.
        final List<Runnable> actions = new ArrayList<>(pendingActions);
        pendingActions.clear();
        for (Runnable action : actions) {
            action.run();
        }
    }

    public void setHomeEnabled(boolean enabled) {
        final ActionBar actionBar = getSupportActionBar();
        // Without an action bar, the call does nothing.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    /**
     * One progress dialog at a time; a second call only changes its message.
     */
    public void showProgress(String message) {
        if (progressDialog == null) {
            // The dialog can't be cancelled, so only hideProgress closes it; dismiss keeps the
            // instance for the next showProgress.
            progressDialog = new AlertDialog.Builder(this).setCancelable(false).create();
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showSuccess(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showError(Throwable error) {
        createErrorDialog(error).show();
    }

    /**
     * The message is the error's message, or its class and message when it has none of its own.
     */
    public AlertDialog createErrorDialog(Throwable error) {
        // Example: an IOException with no message shows only its class name, java.io.IOException,
        // since toString has no message to add.
        final String message = error.getMessage() != null ? error.getMessage() : error.toString();
        return new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * Returned unshown; the caller calls show, as BaseVersionHandler does.
     */
    public AlertDialog messageDialog(String title, String message) {
        return new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
