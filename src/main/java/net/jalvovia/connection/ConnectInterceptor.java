/*
 * Opens a stream for the request through the chain's StreamAllocation and passes it, together with
 * the allocation's connection, to the next interceptor. The chain must be an InterceptorChain,
 * because the cast fails otherwise.
 */
package net.jalvovia.connection;

import java.io.IOException;

import net.jalvovia.HttpClient;
import net.jalvovia.Interceptor;
import net.jalvovia.Request;
import net.jalvovia.Response;
import net.jalvovia.chain.InterceptorChain;

public final class ConnectInterceptor implements Interceptor {
   public final HttpClient client;

   public ConnectInterceptor(HttpClient client) {
      this.client = client;
   }

   @Override public Response intercept(Interceptor.Chain chain) throws IOException {
      InterceptorChain realChain = (InterceptorChain) chain;
      Request request = realChain.request();
      StreamAllocation streamAllocation = realChain.streamAllocation();

      // Every method except GET asks for extensive health checks; for example, POST gives true.
      boolean doExtensiveHealthChecks = !request.method().equals("GET");

      // Java evaluates arguments left to right, so newStream runs before connection() is read.
      return realChain.proceed(request, streamAllocation,
            streamAllocation.newStream(client, chain, doExtensiveHealthChecks), streamAllocation.connection());
   }
}
