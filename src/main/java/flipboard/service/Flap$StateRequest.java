/*
 * Base for reading or writing a typed piece of per-user state through /v1/social/getState or
 * /v1/social/putState. Only whether data is set decides which endpoint is used. The four-argument
 * request() supplies data and so produces a put, while the three-argument one leaves data as it
 * was. For a put, the form body data=<url-encoded data> is deflate-compressed and POSTed with a
 * Content-Encoding of deflate; a get sends no body. Subclasses turn the response stream into T
 * through parseResult, and only a 200 with a non-null result reaches notifySuccess.
 */
package flipboard.service;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.model.FlapObjectResult;
import flipboard.util.HttpUtil;
import flipboard.util.JavaUtil;

import java.io.IOException;
import java.io.InputStream;

abstract class Flap$StateRequest<T extends FlapObjectResult>
  extends Flap$FlapRequest
{
  protected Flap$TypedResultObserver<T> observer;
  protected String type;
  /**
   * A non-negative revision makes the Boolean passed to buildUrl ahead of the revision pair true.
   * For example, -1 gives false and 3 gives true.
   */
  protected int revision;
  protected String data;
  final Flap flap;
  
  Flap$StateRequest(Flap flap, User user)
  {
    super(flap, user);
    this.flap = flap;
  }
  
  public final Flap$StateRequest<T> request(String type, int revision, Flap$TypedResultObserver<T> observer)
  {
    this.type = type;
    this.revision = revision;
    this.observer = observer;
    enqueue();
    return this;
  }
  
  public final Flap$StateRequest<T> request(String type, String data, int revision, Flap$TypedResultObserver<T> observer)
  {
    this.type = type;
    this.observer = observer;
    this.data = data;
    this.revision = revision;
    enqueue();
    return this;
  }
  
  @Override
  protected final void performRequest()
  {
    boolean isPut;
    if (this.data != null) {
      isPut = true;
    } else {
      isPut = false;
    }
    String url = this.flap.buildUrl("/v1/social/" + (isPut ? "put" : "get") + "State", this.user, new Object[] { "type", this.type, Boolean.valueOf(this.revision >= 0), "revision", Integer.valueOf(this.revision) });
    try
    {
      Request.Builder builder = NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
      if (isPut)
      {
        builder.header("Content-Encoding", "deflate");
        // The whole form string is compressed after URL-encoding, to match the deflate
        // Content-Encoding header set just above. getBytes() uses the platform default charset.
        builder.method("POST", RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), JavaUtil.deflate(("data=" + HttpUtil.urlEncode(this.data)).getBytes())));
      }
      Response response = Flap.executeRequest(builder.build(), false);
      InputStream stream = NetworkManager.instance.wrapResponseStream(response);
      try
      {
        if (response.code() != 200)
        {
          this.observer.notifyFailure("Unexpected response from flap: " + response.message());
          return;
        }
        T result = parseResult(stream);
        if (result == null)
        {
          this.observer.notifyFailure("null result from flap");
          return;
        }
        this.observer.notifySuccess(result);
      }
      finally
      {
        // The response stream is closed on every path through the inner block, including the
        // non-200 and null-result failures.
        stream.close();
      }
      return;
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
      this.observer = null;
    }
  }
  
  /**
   * Reads T from the wrapped response stream. Returning null makes performRequest report failure
   * instead of success. The caller closes the stream afterwards.
   */
  protected abstract T parseResult(InputStream stream);
}
