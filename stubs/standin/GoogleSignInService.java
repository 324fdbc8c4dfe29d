package standin;

import android.accounts.Account;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the service side of Google sign-in (Play services' sign-in screen and token service
 * can't be had here). Nothing in the app signs in through it: only a test's own call to signIn
 * gives the result that the sign-in screen would return, and registers a token that DriveServer
 * accepts. tokens() gives the requests of a Drive client over DriveServer that token, and fails as
 * the token service does for an account that has not signed in.
 */
public final class GoogleSignInService {

    static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    public static Intent signIn(String email) {
        TOKENS.put(email, UUID.randomUUID().toString());
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account(email, "com.google"));
        return new Intent()
                .putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    public static HttpRequestInitializer tokens(final String accountName) {
        return new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest request) throws IOException {
                String token = accountName != null ? TOKENS.get(accountName) : null;
                // A token here never expires, unlike a Google access token. A failure is a plain
                // IOException, where GoogleAccountCredential throws its subclasses
                // GoogleAuthIOException or UserRecoverableAuthIOException.
                if (token == null) {
                    throw new IOException("Вход в Google не выполнен: " + accountName);
                }
                request.getHeaders().setAuthorization("Bearer " + token);
            }
        };
    }
}
