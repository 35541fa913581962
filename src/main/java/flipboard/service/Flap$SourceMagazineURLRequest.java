/*
 * Sends a URL to /v1/users/sourceMagazineURL as a body-less POST parameter and passes the JSON
 * reply to a Flap$JSONResultObserver. request() stores the URL and observer and enqueues, and
 * performRequest() reads both back. The reply counts as success only with HTTP 200 and a true
 * success flag. A false flag reports the server's errormessage, and non-200 codes, null bodies and
 * caught exceptions also fail.
 */
package flipboard.service;

import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;

import java.io.IOException;

public class Flap$SourceMagazineURLRequest
  extends Flap$FlapRequest
{
  private String url;
  Flap$JSONResultObserver observer;
  final Flap flap;
  
  public Flap$SourceMagazineURLRequest(Flap flap, User user)
  {
    super(flap, user);
    this.flap = flap;
    this.url = null;
  }
  
  public final Flap$SourceMagazineURLRequest request(String url, Flap$JSONResultObserver observer)
  {
    this.url = url;
    this.observer = observer;
    enqueue();
    return this;
  }
  
  @Override
  protected final void performRequest()
  {
    String requestUrl = this.flap.buildUrl("/v1/users/sourceMagazineURL", this.user, new Object[] { "url", this.url });
    try
    {
      Response response = Flap.executeRequest(NetworkManager.instance.newRequestBuilder().url(requestUrl).method("POST", (RequestBody)null).build(), false);
      if (response.code() != 200)
      {
        this.observer.notifyFailure("Unexpected response from flap: " + response.message());
        return;
      }
      FLObject result = JsonSerializationWrapper.fromStream(NetworkManager.instance.wrapResponseStream(response), FLObject.class);
      if (result != null)
      {
        if (result.getBoolean("success"))
        {
          this.observer.notifySuccess(result);
        }
        else
        {
          this.observer.notifyFailure(result.getString("errormessage"));
        }
      }
      else
      {
        this.observer.notifyFailure("Unexpected null response from flap");
      }
    }
    catch (NetworkManager$BaseException e)
    {
      // A NetworkManager$BaseException is reported by its full string form, with the same prefix
      // used for I/O errors, and is not logged.
      this.observer.notifyFailure("unexpected exception: " + e);
      return;
    }
    catch (IOException e)
    {
      Flap.log.logException(e);
      this.observer.notifyFailure("unexpected exception: " + e);
      return;
    }
    finally
    {
      // The observer reference is dropped on every path once the outcome has been reported.
      this.observer = null;
    }
  }
}
