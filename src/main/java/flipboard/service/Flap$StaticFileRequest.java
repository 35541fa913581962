package flipboard.service;

import android.content.SharedPreferences;

import com.squareup.okhttp.Request$Builder;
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
  String url;
  File file;
  boolean formatUrl;
  final Flap flap;
  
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
      requestUrl = Flap.access$2500(this.flap, this.url, this.user, new Object[0]);
    }
    Log log = Flap.log;
    (new Object[1])[0] = requestUrl;
    try
    {
      Request$Builder builder = NetworkManager.instance.newRequestBuilder().a(requestUrl).a("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
      String path = new URL(requestUrl).getPath();
      boolean fileExists;
      if ((this.file != null) && (this.file.exists())) {
        fileExists = true;
      } else {
        fileExists = false;
      }
      String etagKey;
      String lastModifiedKey;
      if (path != null)
      {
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
        builder.a("If-None-Match", etag);
      }
      String lastModified;
      if (fileExists && (lastModifiedKey != null)) {
        lastModified = FlipboardManager.instance.prefs.getString(lastModifiedKey, null);
      } else {
        lastModified = null;
      }
      if (lastModified != null) {
        builder.a("If-Modified-Since", lastModified);
      }
      Response response = Flap.access$2400(builder.a(), this.useCache);
      if ((!response.f.a().contains("X-Flipboard-Server")) && (!response.f.a().contains("x-amz-meta-flipboard")))
      {
        Log.main.warning("Response does not have Flipboard headers, must have been captured by a login screen on the network", new Object[0]);
        StringBuilder headerNames = new StringBuilder();
        for (String name : response.f.a()) {
          headerNames.append(name).append(", ");
        }
        Log mainLog = Log.main;
        (new Object[1])[0] = headerNames;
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
          if (response.c == 304)
          {
            this.file.setLastModified(System.currentTimeMillis());
            this.observer.notifyResult(false);
          }
          else if (response.c == 418)
          {
            String reason = response.a("X-Flipboard-Reason");
            this.observer.notifyUnavailable(reason == null ? "service down for maintenance" : reason);
          }
          else if (response.c == 200)
          {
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
            if (this.file.exists()) {
              this.file.delete();
            }
            if (!newFile.renameTo(this.file))
            {
              this.observer.notifyFailure("couldn't rename " + newFile + " to " + this.file);
            }
            else
            {
              SharedPreferences.Editor editor = FlipboardManager.instance.prefs.edit();
              String lastModifiedHeader = response.a("Last-Modified");
              if (lastModifiedHeader != null) {
                editor.putString(lastModifiedKey, lastModifiedHeader);
              } else {
                editor.remove(lastModifiedKey);
              }
              String etagHeader = response.a("Etag");
              if (etagHeader != null) {
                editor.putString(etagKey, etagHeader);
              } else {
                editor.remove(etagKey);
              }
              editor.commit();
              this.observer.notifyResult(true);
            }
          }
          else
          {
            this.observer.notifyFailure("unexpected http response: " + response.d);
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
