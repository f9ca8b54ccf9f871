/*
 * An OkHttp interceptor that asks the provider for the token on every request, so a token that is
 * set or cleared later applies to the next call.
 */
package interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import token.ContextTokenProvider;

/** Adds the logged-in user's token to each request as the "Token" header. */
public class AuthInterceptor implements Interceptor {

    private final ContextTokenProvider tokenProvider;

    public AuthInterceptor(ContextTokenProvider tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String token = tokenProvider.getToken();
        Request request = chain.request();
        // With no token, or an empty one, the request goes out unchanged. header() replaces any
        // Token header already on the request.
        if (token != null && token.length() > 0) {
            request = request.newBuilder().header("Token", token).build();
        }
        return chain.proceed(request);
    }
}
