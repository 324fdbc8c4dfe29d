package net.jalvovia.connection;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.UnknownServiceException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocket;

import net.jalvovia.ConnectionSpec;
import net.jalvovia.support.HttpInternals;

/**
 * Specs are tried in list order across retries. Each selection moves nextModeIndex past the spec
 * used, so a retry starts at the next one.
 */
public final class ConnectionSpecSelector {
   private final List<ConnectionSpec> connectionSpecs;
   private int nextModeIndex = 0;
   private boolean isFallback;
   private boolean fallbackPossible;

   /** @param connectionSpecs the list of connection specs to prefer. */
   public ConnectionSpecSelector(List<ConnectionSpec> connectionSpecs) {
      this.connectionSpecs = connectionSpecs;
   }

   private boolean isFallbackSpecAvailable(SSLSocket sslSocket) {
      for (int i = nextModeIndex; i < connectionSpecs.size(); i++) {
         if (connectionSpecs.get(i).isCompatible(sslSocket)) return true;
      }
      return false;
   }

   /**
    * Configures the supplied {@code sslSocket} with the first compatible connection spec. Returns the
    * connection spec used to configure the socket.
    *
    * @throws UnknownServiceException if no compatible connection spec is available.
    */
   public ConnectionSpec selectConnectionSpec(SSLSocket sslSocket) throws UnknownServiceException {
      ConnectionSpec tlsConfiguration = null;
      for (int i = nextModeIndex, size = connectionSpecs.size(); i < size; i++) {
         ConnectionSpec connectionSpec = connectionSpecs.get(i);
         if (connectionSpec.isCompatible(sslSocket)) {
            tlsConfiguration = connectionSpec;
            nextModeIndex = i + 1;
            break;
         }
      }

      if (tlsConfiguration == null) {
         throw new UnknownServiceException(
               "Unable to find acceptable protocols. isFallback=" + isFallback
                     + ", modes=" + connectionSpecs
                     + ", supported protocols=" + Arrays.toString(sslSocket.getEnabledProtocols()));
      }

      // Computed after nextModeIndex has moved on, so only specs after the chosen one count.
      fallbackPossible = isFallbackSpecAvailable(sslSocket);

      // isFallback is false on the first attempt and true once shouldRetry has been called.
      HttpInternals.instance.applyConnectionSpec(tlsConfiguration, sslSocket, isFallback);
      return tlsConfiguration;
   }

   /**
    * Returns true if {@code e} indicates that a fallback connection should be attempted.
    */
   public boolean shouldRetry(IOException e) {
      // Set before any check, so the next selection is marked as a fallback even if this returns
      // false.
      isFallback = true;

      // No further spec to fall back to.
      if (!fallbackPossible) {
         return false;
      }

      // If there was a protocol problem, don't recover.
      if (e instanceof ProtocolException) {
         return false;
      }

      // If there was an interruption or timeout, don't recover.
      if (e instanceof InterruptedIOException) {
         return false;
      }

      if (e instanceof SSLHandshakeException) {
         // Certificate failures are not retried.
         if (e.getCause() instanceof CertificateException) {
            return false;
         }
      }
      if (e instanceof SSLPeerUnverifiedException) {
         return false;
      }

      // SSLHandshakeException and SSLProtocolException extend SSLException, so any SSLException
      // not rejected above is retried.
      return e instanceof SSLHandshakeException
            || e instanceof SSLProtocolException
            || e instanceof SSLException;
   }
}
