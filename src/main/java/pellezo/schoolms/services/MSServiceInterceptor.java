/*
 * Adds a fixed authentication header, a device header set to android and a fixed User-Agent string
 * to every request the Retrofit adapter sends.
 */
package pellezo.schoolms.services;

import retrofit.RequestInterceptor;

public class MSServiceInterceptor implements RequestInterceptor {

    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("WWW-Authenticate", "YOUR_API_KEY");
        request.addHeader("device", "android");
        request.addHeader("User-Agent","Mozilla/5.0 (X11; android; Linux x86_64; rv:38.0) Gecko/20100101 Firefox/38.0");
    }

}
