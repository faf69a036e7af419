/*
 * Every request goes through send: it opens a connection (through the request's proxy, if any),
 * applies the timeouts and headers, writes the POST body and reads the whole answer. Only status
 * 200 succeeds. A gzip body is unpacked, and the response carries the host's gsid header and this
 * call's csid. Every failure, a bad status included, leaves as a NetworkException whose first text
 * names the kind of error. The two instances differ only in the Connection header they send.
 */
package unnamed;

import com.amap.sctx.utils.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Sends NetworkRequests over HttpURLConnection. Binary requests send their URL as it is and POST
 * their entity bytes; text requests add their parameters as a query (GET) or a form body (POST).
 */
public class HttpClient {
    private static final HttpClient KEEP_ALIVE = new HttpClient(true);
    private static final HttpClient CLOSING = new HttpClient(false);
    private final boolean keepAlive;

    private HttpClient(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    /**
     * @param keepAlive whether connections may be reused after the answer
     */
    public static HttpClient getInstance(boolean keepAlive) {
        return keepAlive ? KEEP_ALIVE : CLOSING;
    }

    public HttpResponse requestBinary(NetworkRequest request, boolean post) throws NetworkException {
        // A GET sends no body and no Content-Type; only the URL is used, plus the entity bytes for
        // a POST, and the request's params are ignored here.
        return send(request, request.getURL(), post, post ? request.getEntityBytes() : null, "application/octet-stream");
    }

    public HttpResponse requestText(NetworkRequest request, boolean post) throws NetworkException {
        String query = encode(request.getParams());
        String url = request.getURL();
        if (post) {
            // A POST sends the encoded parameters as its body and leaves the URL untouched.
            return send(request, url, true, query.getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded; charset=utf-8");
        }
        if (query.length() > 0) {
            // Joins with ? or & depending on whether the URL already has a query: /p?a=1 with b=2
            // becomes /p?a=1&b=2, while /p becomes /p?b=2.
            url += (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        return send(request, url, false, null, null);
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // Null parameters give an empty query, so a GET URL is left as it is and a POST body is
        // empty.
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The separator goes before every pair but the first; pairs follow the map's
                // iteration order.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are form-encoded as UTF-8, so a space becomes + and & becomes
                // %26; a null value is sent empty, as in k=.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is always there.
        }
        return sb.toString();
    }

    private HttpResponse send(NetworkRequest request, String url, boolean post, byte[] body, String contentType) throws NetworkException {
        HttpURLConnection connection = null;
        // A new csid is made for each call; it is sent as a header and returned in the response,
        // so the caller can match the two.
        String csid = DeviceUtils.generateCsid();
        try {
            Proxy proxy = request.getProxy();
            connection = (HttpURLConnection) (proxy == null ? new URL(url).openConnection() : new URL(url).openConnection(proxy));
            connection.setConnectTimeout(request.getConnectionTimeout());
            connection.setReadTimeout(request.getSoTimeout());
            connection.setRequestMethod(post ? "POST" : "GET");
            Map<String, String> head = request.getRequestHead();
            if (head != null) {
                for (Map.Entry<String, String> entry : head.entrySet()) {
                    // The request's own headers are set first, so a csid or Connection entry among
                    // them is replaced by the values set next.
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            connection.setRequestProperty("csid", csid);
            connection.setRequestProperty("Connection", keepAlive ? "keep-alive" : "close");
            if (post) {
                if (contentType != null) {
                    connection.setRequestProperty("Content-Type", contentType);
                }
                // setDoOutput must come before getOutputStream; a null body is written as zero
                // bytes, so the POST still sends a body.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body == null ? new byte[0] : body);
                }
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // For example, a 404 answer raises NetworkException with the detail "http status
                // 404".
                throw new NetworkException("服务器连接失败 - UnknownServiceException", "http status " + status);
            }
            InputStream in = connection.getInputStream();
            // Unpacks the body only when the host marks it as gzip; the check ignores case.
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            HttpResponse response = new HttpResponse();
            response.data = readAll(in);
            response.gsid = connection.getHeaderField("gsid");
            response.csid = csid;
            return response;
        } catch (NetworkException e) {
            // Rethrown as it is, so the status error is not wrapped again by the catches below.
            throw e;
        } catch (ConnectException e) {
            // Narrower types come first: ConnectException is a SocketException, and the others are
            // IOExceptions, so each one keeps its own message ahead of the IOException catch-all.
            throw new NetworkException("http连接失败 - ConnectionException", e.getMessage());
        } catch (SocketTimeoutException e) {
            throw new NetworkException("socket 连接超时 - SocketTimeoutException", e.getMessage());
        } catch (SocketException e) {
            throw new NetworkException("socket 连接异常 - SocketException", e.getMessage());
        } catch (UnknownHostException e) {
            throw new NetworkException("未知主机 - UnknownHostException", e.getMessage());
        } catch (IOException e) {
            throw new NetworkException("IO 操作异常 - IOException", e.getMessage());
        } catch (Throwable e) {
            // Anything else, runtime exceptions and errors included, also leaves as a
            // NetworkException.
            throw new NetworkException("未知的错误", e.getMessage());
        } finally {
            if (connection != null) {
                // Runs on success and on failure alike, whenever a connection was opened.
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads until the end of the stream (-1); the buffer is never empty, so read does not
            // return 0 before the end.
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
