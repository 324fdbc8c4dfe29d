package standin;

import android.content.Intent;

import com.dropbox.core.android.AuthActivity;

import java.util.UUID;

/**
 * Stand-in for the Dropbox sign-in page (its service side can't be had here). Nothing in the app
 * calls it: only a test's own call signs a user in, by leaving the result that AuthActivity would
 * leave, with a token that DropboxServer accepts.
 */
public final class DropboxSignIn {

    public static String signIn(String uid) {
        // Only DropboxServer accepts this token; the real Dropbox API would reject it.
        String token = "local-" + UUID.randomUUID();
        DropboxServer.TOKENS.add(token);
        AuthActivity.result = new Intent()
                .putExtra("ACCESS_TOKEN", "oauth2:")
                .putExtra("ACCESS_SECRET", token)
                .putExtra("UID", uid);
        return token;
    }
}
