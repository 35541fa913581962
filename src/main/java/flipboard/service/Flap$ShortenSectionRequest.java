/*
 * Asks /v1/social/shortenSection for a short link to a section in a POST with no body. The section
 * id, title, image URL, description and message are sent as URL parameters. request() copies all
 * arguments into fields and enqueues, and performRequest() reads them back to build the URL. The
 * reply counts as success only when its JSON success flag is true. Otherwise the server's
 * errormessage, a non-200 status, a null body or a caught exception is passed to notifyFailure.
 */
package flipboard.service;

import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;

import java.io.IOException;

class Flap$ShortenSectionRequest
  extends Flap$FlapRequest
{
  Flap$JSONResultObserver observer;
  String sectionId;
  String title;
  String imageUrl;
  String description;
  String message;
  /**
   * When true, performRequest appends createAction=inviteToContribute after the other parameters;
   * when false, nothing is added.
   */
  boolean inviteToContribute;
  final Flap flap;
  
  Flap$ShortenSectionRequest(Flap flap, User user)
  {
    super(flap, user);
    this.flap = flap;
  }
  
  public final Flap$ShortenSectionRequest request(String sectionId, String title, String imageUrl, String description, String message, boolean inviteToContribute, Flap$JSONResultObserver observer)
  {
    this.observer = observer;
    this.sectionId = sectionId;
    this.title = title;
    this.imageUrl = imageUrl;
    this.description = description;
    this.message = message;
    this.inviteToContribute = inviteToContribute;
    enqueue();
    return this;
  }
  
  @Override
  protected final void performRequest()
  {
    StringBuilder urlBuilder = new StringBuilder(this.flap.buildUrl("/v1/social/shortenSection", this.user, new Object[] { "sectionid", this.sectionId, "title", this.title, "imageUrl", this.imageUrl, "description", this.description, "message", this.message }));
    // Appended as a literal string after buildUrl has produced the rest of the URL, rather than
    // passed as a key/value pair.
    if (this.inviteToContribute) {
      urlBuilder.append("&createAction=inviteToContribute");
    }
    String url = urlBuilder.toString();
    try
    {
      // A POST with a null body: every value travels in the query string built above.
      Response response = Flap.executeRequest(NetworkManager.instance.newRequestBuilder().url(url).method("POST", (RequestBody)null).build(), false);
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
      this.observer.notifyFailure(e.getMessage());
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
      // The observer is cleared on every path, including early returns, so each request() call
      // drives one run.
      this.observer = null;
    }
  }
}
