/*
 * Shares one feed item through /v1/social/share, identifying it by its social id and service, and
 * reports to a Flap$JSONResultObserver. The constructor fixes the item and the section it was
 * shown in, and request() supplies the observer and enqueues. Only an HTTP 200 whose JSON body has
 * success true counts as success. A non-200 code, a false success flag (with the server's
 * errormessage), a null body, network exceptions and I/O exceptions all end in notifyFailure.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageV2MigrationHelper;

import java.io.IOException;

public class Flap$ShareRequest
  extends Flap$FlapRequest
{
  final FeedItem feedItem;
  final Section section;
  Flap$JSONResultObserver observer;
  final Flap flap;
  
  public Flap$ShareRequest(Flap flap, User user, Section section, FeedItem feedItem)
  {
    super(flap, user);
    this.flap = flap;
    this.feedItem = feedItem;
    this.section = section;
  }
  
  public final Flap$ShareRequest request(Flap$JSONResultObserver observer)
  {
    this.observer = observer;
    enqueue();
    return this;
  }
  
  @Override
  protected final void performRequest()
  {
    String url = this.flap.buildUrl("/v1/social/share", this.user, new Object[] { "oid", this.feedItem.getSocialId(), "service", this.feedItem.service });
    try
    {
      Response response = Flap.executeRequest(NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build(), false);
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
          // The share usage event for this section and item is submitted only on confirmed
          // success, and before the observer is told.
          UsageV2MigrationHelper.getSocialActionEvent(UsageEvent$EventAction.share, this.section, this.feedItem, null).submit();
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
      // The observer is dropped whatever the outcome, so a rerun needs request() to set a new one.
      this.observer = null;
    }
  }
}
