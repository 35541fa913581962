package flipboard.service;

import flipboard.model.FlapObjectResult;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Maps a Flap result wrapper onto onSuccess or onError; transport failures also end in onError.
 */
public abstract class FlapCallback<T> implements Callback {
    public abstract void onError(String errormessage);

    public abstract void onSuccess(T result);

    @Override
    public void success(Object o, Response response) {
        FlapObjectResult<T> result = (FlapObjectResult) o;
        if (result.success) {
            onSuccess(result.result);
        } else {
            onError(result.errormessage);
        }
    }

    @Override
    public final void failure(RetrofitError error) {
        onError("Network error: " + error);
    }
}
