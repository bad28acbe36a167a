/*
 * Callback contract for a service call: started when the call begins, then success with the parsed
 * list and raw response, or failure with the Retrofit error.
 */
package pellezo.schoolms.services;

import pellezo.schoolms.model.MSObject;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public interface MSServiceListener {
    void onServiceStarted(MSService service);
    void onServiceSuccess(MSService service, List<MSObject> responseObject, Response response);
    void onServiceFailed(MSService service, RetrofitError error);
}
