/*
 * Asks /v1/social/unreadCount for a service's unread count with a body-less POST and passes the
 * JSON reply to a Flap$JSONResultObserver. request() stores the service and observer, enqueues and
 * returns nothing, so calls cannot be chained. Only HTTP 200 with success true reaches
 * notifySuccess; a false flag reports the server's errormessage.
 */
package flipboard.service;

import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;

import java.io.IOException;

class Flap$UnreadCountRequest
  extends Flap$FlapRequest
{
  String service;
  Flap$JSONResultObserver observer;
  final Flap flap;
  
  Flap$UnreadCountRequest(Flap flap, User user)
  {
    super(flap, user);
    this.flap = flap;
  }
  
  public final void request(String service, Flap$JSONResultObserver observer)
  {
    this.service = service;
    this.observer = observer;
    enqueue();
  }
  
  @Override
  protected final void performRequest()
  {
    String url = this.flap.buildUrl("/v1/social/unreadCount", this.user, new Object[] { "service", this.service });
    try
    {
      Response response = Flap.executeRequest(NetworkManager.instance.newRequestBuilder().url(url).method("POST", (RequestBody)null).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build(), false);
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
          return;
        }
        this.observer.notifyFailure(result.getString("errormessage"));
        return;
      }
      this.observer.notifyFailure("Unexpected null response from flap");
      return;
    }
    catch (IOException e)
    {
      this.observer.notifyFailure(e.getMessage());
      return;
    }
    finally
    {
      // The observer is cleared after every outcome.
      this.observer = null;
    }
  }
}
