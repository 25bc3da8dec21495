/*
 * OkHttp interceptor that passes each request unchanged down the chain and returns its response;
 * the constructor ignores the Context it is given.
 */
package app.interceptor;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class NetworkInterceptor implements Interceptor {

    public NetworkInterceptor(Context context) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request original = chain.request();

        // try the request
        return chain.proceed(original);
    }
}
