package flipboard.service;

import flipboard.model.FlapObjectResult;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Maps a Flap result wrapper onto onSuccess or onFailure; transport failures also end in onFailure.
 */
public abstract class FlapCallback<T> implements Callback<FlapObjectResult<T>> {
    public abstract void onFailure(String errorMessage);

    public abstract void onSuccess(T result);

    @Override
    public void success(FlapObjectResult<T> result, Response response) {
        if (result.success) {
            onSuccess(result.result);
        } else {
            onFailure(result.errormessage);
        }
    }

    @Override
    public final void failure(RetrofitError error) {
        onFailure("Network error: " + error);
    }
}
