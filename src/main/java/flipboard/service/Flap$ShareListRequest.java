/*
 * Fetches the current user's share lists for one service from /v1/social/getMyShareLists and
 * reports them to a Flap$SectionListObserver. request() stores the service config and observer and
 * clears pageKey before calling enqueue(). performRequest() builds the URL from those fields, runs
 * the request and parses a 200 body into a SectionListResult for onSectionListLoaded. Other status
 * codes, network exceptions and I/O exceptions go to onSectionListError.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigService;
import flipboard.model.SectionListResult;
import flipboard.util.HttpUtil;

import java.io.IOException;

public class Flap$ShareListRequest
  extends Flap$FlapRequest
{
  ConfigService configService;
  /**
   * Optional paging token. When it is non-null, it is URL-encoded and appended as pageKey.
   * request() resets it to null, so each request() call starts from the first page.
   */
  String pageKey;
  Flap$SectionListObserver observer;
  final Flap flap;
  
  Flap$ShareListRequest(Flap flap, User user)
  {
    super(flap, user);
    this.flap = flap;
  }
  
  public final Flap$ShareListRequest request(ConfigService configService, Flap$SectionListObserver observer)
  {
    this.configService = configService;
    this.pageKey = null;
    this.observer = observer;
    enqueue();
    return this;
  }
  
  @Override
  protected final void performRequest()
  {
    // configService must be non-null by now, because its id is read unconditionally.
    String url = this.flap.buildUrl("/v1/social/getMyShareLists", this.user, new Object[] { "service", this.configService.id });
    if (this.pageKey != null) {
      url = url + "&pageKey=" + HttpUtil.urlEncode(this.pageKey);
    }
    try
    {
      Response response = Flap.executeRequest(NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build(), false);
      if (response.code() != 200)
      {
        this.observer.onSectionListError("Unexpected response from flap: " + response.message());
        return;
      }
      SectionListResult result = JsonSerializationWrapper.fromStream(NetworkManager.instance.wrapResponseStream(response), SectionListResult.class);
      this.observer.onSectionListLoaded(result);
    }
    catch (NetworkManager$BaseException e)
    {
      this.observer.onSectionListError(e.getMessage());
      return;
    }
    catch (IOException e)
    {
      Flap.log.logException(e);
      this.observer.onSectionListError("Unexpected exception: " + e);
      return;
    }
    finally
    {
      // The observer is cleared on every path, so another run needs a fresh request() call to
      // supply one.
      this.observer = null;
    }
  }
}
