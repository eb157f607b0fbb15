// Stand-in for the com.lorenzostanco.utils library: HTTP requests whose answers reach listeners on the main thread.
package com.lorenzostanco.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * send(url) makes a GET, or a POST of the request body when one is set, on a background thread.
 * The id given to the listeners is the url. On the main thread the listeners get onRequest, then
 * onComplete followed by onSuccess or onError; after cancel() they get only onCancel.
 */
public abstract class Request<T> {

  private static final Handler MAIN = new Handler(Looper.getMainLooper());

  private final List<IEventListener<T>> listeners = new ArrayList<>();
  private String requestBody;
  private String rawResponse;
  private Object current;
  private String currentId;

  public Request<T> addEventListener(IEventListener<T> listener) {
    listeners.add(listener);
    return this;
  }

  public void setRequestBody(String body) {
    requestBody = body;
  }

  /** The text of the last answer that reached the listeners. */
  public String getRawResponse() {
    return rawResponse;
  }

  /** Turns the answer into the response, or throws Failure for an answer that reports an error. */
  protected abstract T parse(String raw) throws Exception;

  public void send(final String url) {
    final Object token = new Object();
    final String body = requestBody;
    onMain(() -> {
      current = token;
      currentId = url;
      for (IEventListener<T> l : new ArrayList<>(listeners)) l.onRequest(url);
      new Thread(() -> {
        String raw = null, code = null, msg = null;
        T response = null;
        try {
          raw = requestStringSync(url, null, body == null ? "GET" : "POST", body);
          response = parse(raw);
        } catch (Failure e) {
          code = e.code;
          msg = e.getMessage();
        } catch (IOException e) {
          code = "connection_error";
          msg = e.getMessage();
        } catch (Exception e) {
          code = "unknown_error";
          msg = e.getMessage();
        }
        final String fRaw = raw, fCode = code, fMsg = msg;
        final T fResponse = response;
        MAIN.post(() -> {
          if (current != token) return;
          current = null;
          rawResponse = fRaw;
          List<IEventListener<T>> ls = new ArrayList<>(listeners);
          for (IEventListener<T> l : ls) l.onComplete(url);
          for (IEventListener<T> l : ls) {
            if (fCode == null) l.onSuccess(url, fResponse);
            else l.onError(url, fCode, fMsg);
          }
        });
      }).start();
    });
  }

  /** Drops the request under way, if any: its listeners get onCancel and nothing else. */
  public void cancel() {
    onMain(() -> {
      if (current == null) return;
      current = null;
      for (IEventListener<T> l : new ArrayList<>(listeners)) l.onCancel(currentId);
    });
  }

  private static void onMain(Runnable r) {
    if (Looper.myLooper() == Looper.getMainLooper()) r.run();
    else MAIN.post(r);
  }

  /** Blocking request; body (its toString) is sent when not null. An HTTP error status throws. */
  public static String requestStringSync(String url, Map<String, String> headers, String method, Object body) throws IOException {
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    try {
      c.setConnectTimeout(15000);
      c.setReadTimeout(60000);
      c.setRequestMethod(method);
      if (headers != null) for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
      if (body != null) {
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
          out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
      }
      if (c.getResponseCode() >= 400) throw new IOException("HTTP " + c.getResponseCode() + " " + c.getResponseMessage());
      try (InputStream in = c.getInputStream()) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toString("UTF-8");
      }
    } finally {
      c.disconnect();
    }
  }

  /** An answer that reports an error: code and message go to onError. */
  protected static class Failure extends Exception {
    final String code;

    public Failure(String code, String message) {
      super(message);
      this.code = code;
    }
  }

  /**
   * Answers are JSON objects. One with "error": true is an error, with code "error_code"
   * (default "unknown_error") and message "error_message"; any other object is a success.
   */
  public static class JSON extends Request<JSONObject> {

    @Override
    protected JSONObject parse(String raw) throws Exception {
      JSONObject o = new JSONObject(raw);
      if (o.optBoolean("error")) throw new Failure(o.optString("error_code", "unknown_error"), o.optString("error_message"));
      return o;
    }

    public static JSONObject requestJSONObjectSync(String url, Map<String, String> headers, String method, String body) throws IOException, JSONException {
      return new JSONObject(requestStringSync(url, headers, method, body));
    }
  }

  public interface IEventListener<T> {
    void onRequest(String id);

    void onComplete(String id);

    void onCancel(String id);

    void onError(String id, String code, String msg);

    void onSuccess(String id, T response);
  }

  /** Listener with empty methods, to override only the ones needed. */
  public static class EventListener<T> implements IEventListener<T> {
    @Override public void onRequest(String id) {}

    @Override public void onComplete(String id) {}

    @Override public void onCancel(String id) {}

    @Override public void onError(String id, String code, String msg) {}

    @Override public void onSuccess(String id, T response) {}
  }
}
