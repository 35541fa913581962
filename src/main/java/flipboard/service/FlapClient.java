/*
 * Builds the FlapNetwork Retrofit service the first time it is asked for and hands out that same
 * instance afterwards.
 */
package flipboard.service;

import retrofit.Endpoint;
import retrofit.RestAdapter;

/**
 * The Retrofit side of the Flap client: FlapNetwork on the current server_baseurl, sent through
 * the app's NetworkManager, with {uid} and the common query pairs filled in.
 */
public class FlapClient {
    /**
     * Created on the first get() call. The synchronized getter keeps two threads from building it
     * twice.
     */
    private static FlapNetwork network;

    public static synchronized FlapNetwork get() {
        if (network == null) {
            RestAdapter adapter = new RestAdapter.Builder()
                    .setEndpoint(new Endpoint() {
                        @Override
                        public String getUrl() {
                            // The base url is read on each request, so a later change of
                            // serverBaseUrl takes effect without rebuilding the service.
                            return FlipboardManager.instance.getFlap().serverBaseUrl;
                        }

                        @Override
                        public String getName() {
                            return "flap";
                        }
                    })
                    .setClient(new FlapClient$NetworkClient())
                    .setConverter(new FlapClient$JsonConverter())
                    .setRequestInterceptor(new FlapClient$Interceptor())
                    .build();
            network = adapter.create(FlapNetwork.class);
        }
        return network;
    }
}
