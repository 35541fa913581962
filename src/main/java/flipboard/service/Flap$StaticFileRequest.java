/*
 * Downloads a static file into a local File with conditional-GET caching, and tells a
 * Flap$StaticFileObserver whether the copy changed. ETag and Last-Modified values from earlier
 * downloads are kept in FlipboardManager's shared preferences under keys built from the URL path.
 * They are sent only while the local file exists. A response lacking both marker headers is
 * treated as not coming from the service and is discarded. A 200 is written to a sibling ".new"
 * file and renamed over the target before the stored validators are replaced; a 304 only touches
 * the file's timestamp, and a 418 reports the service as unavailable.
 */
package flipboard.service;

import android.content.SharedPreferences;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

class Flap$StaticFileRequest
  extends Flap$FlapRequest
{
  Flap$StaticFileObserver observer;
  /**
   * The caller sets these before the request runs; performRequest reads url, file and formatUrl
   * directly.
   */
  String url;
  File file;
  /**
   * When true, url goes through flap.buildStaticUrl with the user; when false, it is requested
   * exactly as given.
   */
  boolean formatUrl;
  final Flap flap;
  
  /**
   * useCache goes to the base class and is later passed to Flap.executeRequest, where the sibling
   * requests pass false.
   */
  Flap$StaticFileRequest(Flap flap, User user, boolean useCache)
  {
    super(flap, user, useCache);
    this.flap = flap;
  }
  
  @Override
  protected final void performRequest()
  {
    String requestUrl = this.url;
    if (this.formatUrl) {
      requestUrl = this.flap.buildStaticUrl(this.url, this.user);
    }
    try
    {
      Request.Builder builder = NetworkManager.instance.newRequestBuilder().url(requestUrl).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
      String path = new URL(requestUrl).getPath();
      boolean fileExists;
      // Validators are sent only when the local file exists, since a 304 is of no use without a
      // local copy to reuse.
      if ((this.file != null) && (this.file.exists())) {
        fileExists = true;
      } else {
        fileExists = false;
      }
      String etagKey;
      String lastModifiedKey;
      if (path != null)
      {
        // Keys depend on the URL path only, so query strings do not split entries. For the path
        // /config.json, the keys are ETag-/config.json and LastModified-/config.json.
        etagKey = "ETag-" + path;
        lastModifiedKey = "LastModified-" + path;
      }
      else
      {
        lastModifiedKey = null;
        etagKey = null;
      }
      String etag;
      if (fileExists && (etagKey != null)) {
        etag = FlipboardManager.instance.prefs.getString(etagKey, null);
      } else {
        etag = null;
      }
      if (etag != null) {
        builder.header("If-None-Match", etag);
      }
      String lastModified;
      if (fileExists && (lastModifiedKey != null)) {
        lastModified = FlipboardManager.instance.prefs.getString(lastModifiedKey, null);
      } else {
        lastModified = null;
      }
      if (lastModified != null) {
        builder.header("If-Modified-Since", lastModified);
      }
      Response response = Flap.executeRequest(builder.build(), this.useCache);
      // Either marker header is enough. With neither, the body is read to its end and closed, and
      // the local file and stored validators are left untouched.
      if ((!response.headers().names().contains("X-Flipboard-Server")) && (!response.headers().names().contains("x-amz-meta-flipboard")))
      {
        Log.main.warning("Response does not have Flipboard headers, must have been captured by a login screen on the network", new Object[0]);
        InputStream stream = NetworkManager.instance.wrapResponseStream(response);
        try
        {
          // drain the response body
          while (stream.read() >= 0) {}
        }
        finally
        {
          stream.close();
        }
        this.observer.notifyFailure("Response does not have Flipboard headers, must have been captured by a login screen on the network");
      }
      else
      {
        File newFile = new File(this.file.toString() + ".new");
        InputStream stream = NetworkManager.instance.wrapResponseStream(response);
        try
        {
          // A 304 means the cached copy is still current. The file's modification time is bumped
          // to now, and notifyResult(false) reports no new content.
          if (response.code() == 304)
          {
            this.file.setLastModified(System.currentTimeMillis());
            this.observer.notifyResult(false);
          }
          else if (response.code() == 418)
          {
            // The server's reason header is preferred; without it, a fixed maintenance message is
            // passed on.
            String reason = response.header("X-Flipboard-Reason");
            this.observer.notifyUnavailable(reason == null ? "service down for maintenance" : reason);
          }
          else if (response.code() == 200)
          {
            // Writing to the .new sibling leaves the existing file in place if the download throws
            // midway. It is replaced only after the copy has finished.
            FileOutputStream out = new FileOutputStream(newFile);
            try
            {
              byte[] buffer = new byte[1024];
              for (;;)
              {
                int read = stream.read(buffer, 0, 1024);
                if (read <= 0) {
                  break;
                }
                out.write(buffer, 0, read);
              }
            }
            finally
            {
              out.close();
            }
            // The old file is deleted before the rename so the new file can take its name.
            if (this.file.exists()) {
              this.file.delete();
            }
            if (!newFile.renameTo(this.file))
            {
              this.observer.notifyFailure("couldn't rename " + newFile + " to " + this.file);
            }
            else
            {
              // Validators change only after a successful rename. A header missing from this
              // response removes the stored value, so an old validator is never sent with the new
              // file.
              SharedPreferences.Editor editor = FlipboardManager.instance.prefs.edit();
              String lastModifiedHeader = response.header("Last-Modified");
              if (lastModifiedHeader != null) {
                editor.putString(lastModifiedKey, lastModifiedHeader);
              } else {
                editor.remove(lastModifiedKey);
              }
              String etagHeader = response.header("Etag");
              if (etagHeader != null) {
                editor.putString(etagKey, etagHeader);
              } else {
                editor.remove(etagKey);
              }
              // commit() writes the preferences before notifyResult(true) is called.
              editor.commit();
              this.observer.notifyResult(true);
            }
          }
          else
          {
            // Any other status, such as a 404 or 500, is reported as a failure, and the local file
            // is not touched.
            this.observer.notifyFailure("unexpected http response: " + response.message());
          }
        }
        finally
        {
          stream.close();
        }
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
      this.observer = null;
    }
  }
}
