/*
 * Builds, sends and decodes one signed HTTP call, leaving subclasses to supply the URI, the
 * parameter map and the parsing of the reply text. request() runs a retry loop that takes the URL,
 * headers and parameters from the getters below and sends them through a shared HttpClient, using
 * a proxy looked up on each attempt. The UTF-8 body then goes through parseResponse to parseData.
 * getParams rewrites and signs the subclass map, and getURL calls it too, so building the URL
 * builds the map again. The static product ids are shared by every handler, while lastUrl and
 * keyWarned limit debug logging per instance.
 */
package com.amap.sctx.request;

import android.content.Context;
import android.text.TextUtils;

import com.amap.sctx.core.ApiException;
import com.amap.sctx.core.CoreConfig;
import com.amap.sctx.core.proxy.ProxyChecker;
import com.amap.sctx.core.proxy.ProxyConfig;
import com.amap.sctx.log.LogConfig;
import com.amap.sctx.log.LogEntry;
import com.amap.sctx.log.LogManager;
import com.amap.sctx.log.RequestTrace;
import com.amap.sctx.utils.DeviceUtils;
import com.amap.sctx.utils.PositionUploader;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import unnamed.AuthUtils;
import unnamed.EncodeUtils;
import unnamed.HttpClient;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.NetworkException;
import unnamed.NetworkRequest;
import unnamed.ParamUtils;
import unnamed.ProxyUtils;

public abstract class RequestHandler<T, V> extends HttpRequest {
   /**
    * Shared by all handlers and read only in text mode to fill cpProduct: productId for driver
    * requests, partnerProductId otherwise.
    */
   public static String productId;
   public static String partnerProductId;
   public Context context;
   public T requestData;
   /**
    * URL from the last getURL call; appendBaseUrl logs the test base URL only while this is still
    * empty.
    */
   private String lastUrl;
   /**
    * Set after the first test-key log in getParams, so the substitution is reported once per
    * handler.
    */
   private boolean keyWarned;

   /**
    * Total number of attempts, not extra retries: with the default 1, a single failure ends the
    * call, and 0 or less skips the loop so request() returns null.
    */
   public int maxRetries = 1;
   /**
    * Chooses requestBinary or requestText in sendRequest, adds the octet-stream Content-Type, puts
    * parameters in the URL query and turns off the cpProduct step in getParams.
    */
   public boolean binaryMode = true;
   /**
    * 1 or 2 selects the flag sendRequest passes to the client; any other value yields no response
    * and a null result.
    */
   public int requestMode = 1;

   public boolean gzipEnabled = false;
   /**
    * Passed to every log call, and chooses which product id fills cpProduct.
    */
   public boolean forDriver = false;
   /**
    * Forces the share API host even when the URI is not in the configured list.
    */
   public boolean shareApi = false;

   /**
    * Receives only non-empty reply text; an ApiException thrown here passes through unchanged and
    * can be retried, while any other Throwable becomes a protocol error.
    */
   public abstract V parseData(String response) throws Throwable;

   public RequestHandler(Context context, T data) {
      this.keyWarned = false;
      this.initialize(context, data);
   }

   /**
    * Both constructors end here, setting both timeouts to 30 seconds and resetting maxRetries to
    * 1.
    */
   private void initialize(Context context, T data) {
      this.context = context;
      this.requestData = data;
      this.maxRetries = 1;
      this.setSoTimeout(30000);
      this.setConnectionTimeout(30000);
   }

   private V parseBytes(byte[] data) throws ApiException {
      return this.parseResponse(data);
   }

   /**
    * With maxRetries 3 and two network failures before a reply, attempt 0 fails and sleeps 1 s,
    * attempt 1 fails and sleeps, and attempt 2 gets a response and jumps attempt to 3, ending the
    * loop. Parse errors retry without the pause, and any other Throwable stops at once.
    */
   private V executeWithRetry() throws ApiException {
      V result = null;

      // A handled response ends the loop by moving the attempt counter to the limit.
      for (int attempt = 0; attempt < this.maxRetries; ) {
         // A fresh trace and timing record per attempt, so each attempt gets its own log line from
         // the finally block.
         RequestTrace trace = new RequestTrace(this.getUri());
         long startTime = System.currentTimeMillis();
         JSONObject timing = new JSONObject();
         StringBuilder message = new StringBuilder();
         message.append("请求服务接口：" + this.getURL());
         HttpResponse response = null;
         boolean succeeded = false;

         try {
            timing.put("startTime", startTime);
            HttpClient client = HttpClient.getInstance(false);
            // The proxy is looked up again on every attempt, so a change between retries takes
            // effect.
            this.setProxy(ProxyUtils.getProxy(this.context));
            response = this.sendRequest(this.requestMode, client, this);
            if (response != null) {
               result = this.parseBytes(response.data);
            } else {
               LogManager.logWarn(this.forDriver, this.getUri() + " 请求返回的内容为空", LogEntry.create(null, new RequestTrace(this.getUri())));
            }
            // Any response ends the loop here. A null response gives a null result and is still
            // logged as a success.
            attempt = this.maxRetries;

            message.append("成功！");
            succeeded = true;
         } catch (NetworkException e) {
            message.append(", 失败！！");
            message.append("错误信息：" + e.getErrorMessage() + e.getErrorDetail());
            // Count the failed attempt; on the last one report failure and throw, otherwise wait
            // one second and loop.
            ++attempt;
            if (attempt >= this.maxRetries) {
               // The returned value is discarded, so an override only matters for its side effects
               // here.
               this.onRequestFailed();
               // The known connection-failure messages collapse into one generic message; anything
               // else keeps the client's error message.
               if (!"http连接失败 - ConnectionException".equals(e.getMessage()) && !"socket 连接异常 - SocketException".equals(e.getMessage()) && !"未知的错误".equals(e.getErrorMessage()) && !"服务器连接失败 - UnknownServiceException".equals(e.getMessage())) {
                  throw new ApiException(e.getErrorMessage());
               }

               throw new ApiException("http或socket连接失败 - ConnectionException");
            }

            try {
               Thread.sleep(1000L);
            } catch (InterruptedException interrupted) {
               // Interrupted while waiting: stop retrying and throw, mapping the known connection
               // messages to the generic one.
               if (!"http连接失败 - ConnectionException".equals(e.getMessage()) && !"socket 连接异常 - SocketException".equals(e.getMessage()) && !"服务器连接失败 - UnknownServiceException".equals(e.getMessage())) {
                  throw new ApiException(e.getErrorMessage());
               }

               throw new ApiException("http或socket连接失败 - ConnectionException");
            }
         } catch (ApiException e) {
            // Parse failures from parseResponse are retried immediately; the last one is logged as
            // an error and rethrown with its code.
            ++attempt;
            if (attempt >= this.maxRetries) {
               LogManager.logError(this.forDriver, "解析数据异常：" + e.getErrorMessage(), LogEntry.create(null, trace), e);
               throw new ApiException(e.getErrorCode(), e.getErrorMessage());
            }
         } catch (Throwable e) {
            // Any other failure ends the call on the first attempt, with no retry.
            message.append(", 异常！！" + e.getMessage());
            throw new ApiException("未知错误");
         } finally {
            // Runs after every attempt: it records start, end, duration and the response's gsid
            // and csid, then logs info on success or a warning otherwise. Any logging failure is
            // swallowed so it cannot replace the request's own outcome.
            try {
               long endTime = System.currentTimeMillis();
               timing.put("endTime", endTime);
               timing.put("duration", endTime - startTime);
               if (response != null) {
                  timing.put("gsid", response.gsid);
                  timing.put("csid", response.csid);
               }

               trace.setDetail(timing.toString());
               if (succeeded) {
                  LogManager.logInfo(this.forDriver, message.toString(), LogEntry.create(null, trace));
               } else {
                  LogManager.logWarn(this.forDriver, message.toString(), LogEntry.create(null, trace));
               }
            } catch (Throwable ignored) {
            }

         }
      }

      return result;
   }

   /**
    * An empty body yields null without calling PositionUploader or parseData; otherwise the text
    * goes to PositionUploader first and then to parseData.
    */
   public V parseResponse(byte[] data) throws ApiException {
      try {
         String text = new String(data, "utf-8");
         if ("".equals(text)) {
            return null;
         } else {
            PositionUploader.handleResponse(this.context, text, this.getUri(), this.forDriver);
            return this.parseData(text);
         }
      } catch (ApiException e) {
         throw e;
      } catch (Throwable e) {
         throw new ApiException("协议解析错误 - ProtocolException");
      }
   }

   /**
    * Mode 1 passes false and mode 2 passes true to the chosen client method, and binaryMode picks
    * requestBinary or requestText.
    */
   public HttpResponse sendRequest(int mode, HttpClient client, NetworkRequest request) throws NetworkException {
      if (mode == 1) {
         return this.binaryMode ? client.requestBinary(request, false) : client.requestText(request, false);
      } else {
         return mode == 2 ? (this.binaryMode ? client.requestBinary(request, true) : client.requestText(request, true)) : null;
      }
   }

   /**
    * Joins entries as URL-encoded key=value pairs separated by & in the map's iteration order; for
    * example {a=1, b=null} gives a=1&b=. A null map gives null and an empty map an empty string.
    */
   private String buildQuery(Map<String, String> params) {
      if (params == null) {
         return null;
      } else {
         StringBuilder builder = new StringBuilder();

         String key;
         String value;
         // The value is appended by the loop's update clause, after the key and = written in the
         // body.
         for(Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator(); iterator.hasNext(); builder.append(URLEncoder.encode(value))) {
            Map.Entry<String, String> entry = iterator.next();
            key = entry.getKey();
            value = entry.getValue();
            if (value == null) {
               value = "";
            }

            if (builder.length() > 0) {
               builder.append("&");
            }

            builder.append(URLEncoder.encode(key));
            builder.append("=");
         }

         return builder.toString();
      }
   }

   /**
    * Hook called once when the last network attempt fails, just before the exception is thrown;
    * the default does nothing.
    */
   public V onRequestFailed() {
      return null;
   }

   public V request() throws ApiException {
      return executeWithRetry();
   }

   /**
    * Collects the query, encoded parameters, share-API flag, headers and encoded body for
    * debugging. Because it calls getParams, the map may be signed and logged here too, and on
    * error the partial JSON is still returned.
    */
   public String toDebugJson() {
      JSONObject json = new JSONObject();

      try {
         Map<String, String> params = this.getParams();
         json.put("query", this.getQuery());
         json.put("params", this.buildQuery(params));
         if (ProxyChecker.matches(this.getUri(), ProxyConfig.getInstance().getShareApiUris())) {
            json.put("sourceFlag", "shareapi");
         }

         // Headers get a freshly generated csid, and X-INFO is removed from this copy before
         // output.
         Map<String, String> requestHead = this.getRequestHead();
         requestHead.put("csid", DeviceUtils.generateCsid());
         if (requestHead.size() > 0) {
            requestHead.remove("X-INFO");
            JSONObject headers = new JSONObject();
            Iterator<Map.Entry<String, String>> iterator = requestHead.entrySet().iterator();

            while(iterator.hasNext()) {
               Map.Entry<String, String> entry = iterator.next();
               headers.put(entry.getKey(), entry.getValue());
            }

            json.put("headers", headers);
         }

         String body = EncodeUtils.encode(this.getEntityBytes());
         json.put("body", body);
      } catch (Throwable e) {
         e.printStackTrace();
      }

      return json.toString();
   }

   /**
    * Leaves requestData null for handlers that build their parameters without a data object.
    */
   public RequestHandler(Context context) {
      this.keyWarned = false;
      this.initialize(context, null);
   }

   public String getQuery() {
      return "";
   }

   @Override
   public Map<String, String> getParams() {
      // A null or empty subclass map returns null, with no key substitution or signing.
      Map<String, String> params = this.createParams();
      if (params != null && params.size() > 0) {
         // A configured test key replaces an existing key parameter but is never added when the
         // map has none.
         if (!TextUtils.isEmpty(CoreConfig.testKey) && params.containsKey("key")) {
            if (!this.keyWarned) {
               LogManager.logDebug(this.forDriver, this.getUri() + "使用测试环境key：" + CoreConfig.testKey, LogEntry.create(null, new LogConfig(false, "AbstractBasicHandler", "getParams")));
               this.keyWarned = true;
            }

            params.put("key", CoreConfig.testKey);
         }

         // cpProduct is only added in text mode, and a value the subclass already set is kept.
         // A driver request uses productId, otherwise partnerProductId.
         if (!this.binaryMode) {
            if (this.forDriver) {
               if (!DeviceUtils.isEmpty(productId) && !params.containsKey("cpProduct")) {
                  params.put("cpProduct", productId);
                  LogManager.logDebug(this.forDriver, this.getUri() + "使用传入的productId：" + productId, LogEntry.create(null, new LogConfig(false, "AbstractBasicHandler", "getParams")));
               }
            } else if (!DeviceUtils.isEmpty(partnerProductId) && !params.containsKey("cpProduct")) {
               params.put("cpProduct", partnerProductId);
               LogManager.logDebug(this.forDriver, this.getUri() + "使用传入的司机方productId：" + partnerProductId, LogEntry.create(null, new LogConfig(false, "AbstractBasicHandler", "getParams")));
            }
         }

         // Sign the parameters with a timestamp unless they already carry a signature.
         if (!params.containsKey("ts") && !params.containsKey("scode")) {
            // The signature source is taken after key and cpProduct are set, so it covers them; ts
            // and scode are added only afterwards.
            String signSource = ParamUtils.joinParams(params);
            String timestamp = AuthUtils.getTimestamp();
            String scode = AuthUtils.createScode(this.context, timestamp, signSource);
            params.put("ts", timestamp);
            params.put("scode", scode);
         }

         return params;
      } else {
         return null;
      }
   }

   public abstract Map<String, String> createParams();

   @Override
   public byte[] getEntityBytes() {
      return null;
   }

   @Override
   public Map<String, String> getRequestHead() {
      // Content-Type is set only in binary mode; X-INFO is built from the context on each call.
      Map<String, String> headers = new HashMap<>(8);
      if (this.binaryMode) {
         headers.put("Content-Type", "application/octet-stream");
      }

      headers.put("Accept-Encoding", "gzip");
      headers.put("User-Agent", "AMAP_SDK_Android_SCTX_5.2.7");
      headers.put("X-INFO", AuthUtils.getXInfo(this.context));
      headers.put("platinfo", String.format(Locale.US, "platform=Android&sdkversion=%s&product=%s", "5.2.7", "sctx"));
      headers.put("logversion", "2.1");
      return headers;
   }

   @Override
   public String getSDKName() {
      return "sctx";
   }

   public abstract String getUri();

   @Override
   public String getURL() {
      // Base URL, then the URI, then in binary mode the signed parameters as a query; the result
      // is stored in lastUrl.
      StringBuilder builder = new StringBuilder();
      this.appendBaseUrl(builder);
      String uri = this.getUri();
      if (!TextUtils.isEmpty(uri)) {
         builder.append(uri);
      }

      if (this.binaryMode) {
         byte[] entityBytes = this.getEntityBytes();
         Map<String, String> params = this.getParams();
         // Parameters go into the query only when there is no body; getEntityBytes returns null
         // here, so only a subclass supplying a body keeps them out.
         if (params != null && params.size() > 0 && (entityBytes == null || entityBytes.length == 0)) {
            builder.append("?");
            builder.append(this.buildQuery(params));
         }
      }

      this.lastUrl = builder.toString();
      return this.lastUrl;
   }

   private void appendBaseUrl(StringBuilder urlBuilder) {
      // The share host is used when shareApi is set or the URI matches a configured share-API URI;
      // the test flag swaps either host for its configured test URL.
      CopyOnWriteArrayList<String> uris = ProxyConfig.getInstance().getShareApiUris();
      boolean isShareApi = ProxyChecker.matches(this.getUri(), uris);
      String baseUrl;
      if (!this.shareApi && !isShareApi) {
         if (!CoreConfig.useTestServer) {
            baseUrl = "https://tsapi.amap.com/";
         } else {
            baseUrl = CoreConfig.testTsApiUrl;
         }
      } else if (!CoreConfig.useTestServer) {
         baseUrl = "https://shareapi.amap.com/";
      } else {
         baseUrl = CoreConfig.testShareApiUrl;
      }

      urlBuilder.append(baseUrl);
      // Logged only before the first URL is stored, so normally once per handler.
      if (CoreConfig.useTestServer && TextUtils.isEmpty(this.lastUrl)) {
         LogManager.logDebug(this.forDriver, "使用tsapi服务地址：" + baseUrl, LogEntry.create(null, new LogConfig(false, "AbstractBasicHandler", "getURL")));
      }
   }
}
