/*
 * Wraps one permission request. The constructor registers a result launcher on the fragment.
 * requestPermission stores the caller's callback and then either answers from the current grant,
 * shows a rationale dialog, or launches the system prompt. The launcher's result goes to whatever
 * callback is stored when it arrives, and release clears that callback.
 */
package app.permission;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Asks for one runtime permission on behalf of a fragment. It must be built while the fragment
 * is being created (a field initialiser), since the request is registered then.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        String getRationale();

        void onResult(boolean granted);
    }

    private final String permission;
    private final Fragment fragment;
    private final ActivityResultLauncher<String> launcher;
    private PermissionCallback callback;

    public PermissionHelper(String permission, Fragment fragment) {
        this.permission = permission;
        this.fragment = fragment;
        // In androidx, registering after the fragment reaches CREATED throws
        // IllegalStateException.
        launcher = fragment.registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                new ActivityResultCallback<Boolean>() {
                    @Override
                    public void onActivityResult(Boolean granted) {
                        // The callback is read when the result arrives, not at launch. A result
                        // after release is dropped, and a newer request's callback receives it
                        // instead.
                        if (callback != null) {
                            callback.onResult(granted);
                        }
                    }
                });
    }

    /**
     * Answers at once when the permission is held; otherwise asks the system, after the rationale
     * when the system says one should be shown.
     */
    public void requestPermission(PermissionCallback callback) {
        // Stored before the branches, so a launch below reports to this callback; the callback
        // must not be null, because it is called directly here.
        this.callback = callback;
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            // Already granted: the launcher is not used, and the answer is given synchronously.
            callback.onResult(true);
        } else if (fragment.shouldShowRequestPermissionRationale(permission)) {
            // Closing the dialog without OK launches nothing, so onResult is not called in that
            // case.
            new AlertDialog.Builder(fragment.requireContext())
                    .setMessage(callback.getRationale())
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            launcher.launch(permission);
                        }
                    })
                    .show();
        } else {
            launcher.launch(permission);
        }
    }

    public void release() {
        callback = null;
    }
}
