/*
 * Counts a throwable as a network failure when it is one of four connection-level exception types
 * or a subclass of one. Only the throwable itself is checked, not its cause.
 */
package network;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Tells failures of the connection itself from other errors.
 */
public final class ErrorChecker {

    private ErrorChecker() {
    }

    public static boolean isNetworkError(Throwable error) {
        return error instanceof UnknownHostException || error instanceof ConnectException
                || error instanceof SocketTimeoutException || error instanceof SSLException;
    }
}
