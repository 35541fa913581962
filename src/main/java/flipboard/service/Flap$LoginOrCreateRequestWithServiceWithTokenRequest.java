/*
 * Logs in, or creates an account, with a third-party service token at an endpoint the caller
 * supplies, and returns the decoded UserInfo to a typed observer. login stores the service, the
 * token, an optional API server URL, the endpoint and the observer, then enqueues. performRequest
 * builds the URL and runs it. When a reply decodes, it saves the server experiments and applies
 * any table-of-contents section pages from the first user state before reporting success.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.abtest.Experiments;
import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.UserInfo;
import flipboard.model.UserState$Data;
import flipboard.model.UserState$State;

import java.io.IOException;
import java.util.List;

public class Flap$LoginOrCreateRequestWithServiceWithTokenRequest extends Flap$FlapRequest
{
    private String accessToken;
    private String apiServerUrl;
    private String endpoint;
    Flap$TypedResultObserver<UserInfo> observer;
    private String serviceName;

    public Flap$LoginOrCreateRequestWithServiceWithTokenRequest(Flap flap, User user)
    {
        super(flap, user);
    }

    public Flap$LoginOrCreateRequestWithServiceWithTokenRequest login(String serviceName, String accessToken, String apiServerUrl, String endpoint, Flap$TypedResultObserver<UserInfo> observer)
    {
        this.serviceName = serviceName;
        this.accessToken = accessToken;
        this.observer = observer;
        this.apiServerUrl = apiServerUrl;
        this.endpoint = endpoint;
        super.enqueue();
        return this;
    }

    @Override
    protected final void performRequest()
    {
        String url;
        // The api_server_url pair is sent only when one was given; otherwise the URL carries just
        // the service and the access token.
        if (this.apiServerUrl == null)
            url = flap.buildUrl(this.endpoint, this.user, new Object[] { "service", this.serviceName, "access_token", this.accessToken });
        else
            url = flap.buildUrl(this.endpoint, this.user, new Object[] { "service", this.serviceName, "access_token", this.accessToken, "api_server_url", this.apiServerUrl });
        try
        {
            Response response = Flap.executeRequest(NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build(), false);
            if (response.code() != 200)
            {
                // The failure message here is the bare status code as text, for example "401" for
                // a 401 reply, not the response message.
                this.observer.notifyFailure(Integer.toString(response.code()));
                return;
            }
            UserInfo userInfo = JsonSerializationWrapper.fromStream(NetworkManager.instance.wrapResponseStream(response), UserInfo.class);
            if (userInfo != null)
            {
                // Experiments are saved before any state handling, so they are stored even when
                // the reply has no states.
                Experiments.saveServerExperiments(userInfo.experiments);
                UserState$State state = null;
                // Only the first state is consulted. A null or empty list leaves state null and
                // skips the section pages.
                if ((userInfo.states != null) && (userInfo.states.size() > 0))
                    state = userInfo.states.get(0);
                if (state != null)
                {
                    UserState$Data data = state.data;
                    if ((data != null) && (data._more != null))
                    {
                        // The value under tocSectionPages is cast to a raw List. A missing key
                        // skips applySectionPages.
                        List sectionPages = (List)data._more.get("tocSectionPages");
                        if (sectionPages != null)
                            userInfo.applySectionPages(sectionPages);
                    }
                }
                // Success is reported only after the section pages have been applied to the
                // UserInfo.
                this.observer.notifySuccess(userInfo);
            }
            else
                this.observer.notifyFailure("unexpected response: no user info");
        }
        catch (NetworkManager$BaseException e)
        {
            this.observer.notifyFailure(e.getMessage());
            return;
        }
        catch (IOException e)
        {
            Flap.log.error(e);
            // IOExceptions other than network-layer ones are logged before being reported.
            this.observer.notifyFailure("unexpected exception: " + e);
            return;
        }
        finally
        {
            // Releases the observer on every exit path.
            this.observer = null;
        }
    }
}
