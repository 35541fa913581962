/*
 * Base for requests that send to a URL supplied by the subclass, retry on server errors, and
 * report through onSuccess or onFailure hooks that do nothing unless overridden. performRequest
 * asks buildRequestUrl for the URL once and reuses it for every attempt. A failure at any step,
 * including an unexpected exception, ends in exactly one onFailure call. Success means a 200 reply
 * whose body parses to a non-null FLObject.
 */
package flipboard.service;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.Util;

import flipboard.abtest.Experiments;
import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.util.JavaUtil;
import flipboard.util.Log;

public abstract class Flap$RetryRequest extends Flap$FlapRequest {
    final Flap flap;
    /**
     * When false, each attempt gets a form content type and, if any experiments are active, a POST
     * body with one ab_test field per experiment.
     */
    public boolean useForm = false;

    protected abstract String buildRequestUrl();

    Flap$RetryRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    protected void onSuccess(FLObject result) {
    }

    protected void onFailure(String errorMessage) {
    }

    @Override
    protected final void performRequest() {
        String url = buildRequestUrl();
        try {
            int attempt = 1;
            int delay = 1000;
            Response response;
            // server errors (5xx) are retried up to two more times, doubling the delay each time
            while (true) {
                Request.Builder builder = NetworkManager.instance.newRequestBuilder().url(url);
                if (!this.useForm) {
                    builder.header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
                    String allExperiments = Experiments.getAllExperiments();
                    if (!JavaUtil.isEmpty(allExperiments)) {
                        // The experiments string is comma separated, so "a,b" yields ab_test=a and
                        // ab_test=b; when it is empty, no POST body is set.
                        for (String experiment : allExperiments.split(",")) {
                            formEncodingBuilder.add("ab_test", experiment);
                        }
                        builder.method("POST", formEncodingBuilder.build());
                    }
                }
                response = Flap.executeRequest(builder.build(), false);
                attempt++;
                // attempt is one more than the requests already sent, so at most three go out: two
                // 5xx replies wait 1000 ms and then 2000 ms, and the third reply is kept whatever
                // its code.
                if (response.code() < 500 || response.code() >= 600 || attempt > 3) {
                    break;
                }
                try {
                    try {
                        Thread.sleep(delay);
                        delay *= 2;
                    } catch (Throwable e) {
                        Log.main.logThrowable(e);
                    }
                } catch (Throwable e) {
                    // a failure while logging must not stop the retries
                }
            }
            if (response.code() != 200) {
                onFailure("Unexpected response: " + response.message());
                return;
            }
            FLObject result = JsonSerializationWrapper.fromStream(NetworkManager.instance.wrapResponseStream(response), FLObject.class);
            if (result != null) {
                onSuccess(result);
                return;
            }
            onFailure("Unexpected null response from " + url);
        } catch (NetworkManager$BaseException e) {
            onFailure(e.getMessage());
        } catch (Exception e) {
            Flap.log.error(e);
            onFailure("unexpected exception: " + e);
        }
    }

}
