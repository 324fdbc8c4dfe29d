/*
 * Fragment base giving subclasses two helpers: a toast for errors and a back press that closes the
 * screen.
 */
package app.settings;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Base of the screens built on SettingsHolder: shows an error to the user and closes the screen.
 */
public class BaseSettings extends Fragment {

    /**
     * Shows the error's message; nothing is shown once the fragment has left its activity.
     */
    public void showError(Throwable error) {
        // requireContext throws when the fragment is detached, so the check returns first.
        if (!isAdded()) {
            return;
        }
        Toast.makeText(requireContext(), error.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Goes back as the back key does, so the host decides which screen comes next.
     */
    public void closeScreen() {
        requireActivity().onBackPressed();
    }
}
