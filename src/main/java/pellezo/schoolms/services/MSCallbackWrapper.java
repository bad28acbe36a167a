/*
 * Adapts a Retrofit callback to the app's service listener for one service call. Building the
 * wrapper tells the listener the call has started. A success is cast to a list of model objects,
 * cached under the service URL with the service's ttl, and then handed to the listener; a failure
 * is passed straight through.
 */
package pellezo.schoolms.services;

import android.util.Log;

import pellezo.schoolms.model.MSObject;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MSCallbackWrapper<T>  implements Callback<T> {

    MSServiceListener listener;
    MSService service;

    MSCallbackWrapper(MSServiceListener listener, MSService service) {
        Log.d("wrapper","ww");
        this.listener = listener;
        this.service = service;
        // Started is signalled at construction, before any response arrives.
        listener.onServiceStarted(service);
    }

    @Override
    public void success(T list, Response response) {
        // The body must be a List, since it is cast before use; caching comes first, so a listener
        // reading the cache for this URL already sees the new data.
        MSCacheManager.getInstance().putDataInCache(service.getUrl(), (List<MSObject>) list, service.getTtlSec());
        listener.onServiceSuccess(service, (List<MSObject>) list, response);
    }

    @Override
    public void failure(RetrofitError error) {
        listener.onServiceFailed(service, error);
    }
}
