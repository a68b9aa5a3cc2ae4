package mds.itrc.com.bookingdispatchmobile.manager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends one form-encoded request to the dispatch server and reads its reply as a JSON object.
 */
public class JSONParser {

    /**
     * Returns null when the request or the parse fails; callers turn the NullPointerException that
     * follows into their "poor connection" message. A pair whose value is null (no GPS fix yet) is
     * sent with an empty value.
     */
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            StringBuilder body = new StringBuilder();
            for (NameValuePair pair : params) {
                // '&' goes only between pairs, so an empty list sends an empty body.
                if (body.length() > 0) {
                    body.append('&');
                }
                String value = pair.getValue() == null ? "" : pair.getValue();
                // Name and value are both encoded, so a value holding '&' or '=' stays one field.
                // URLEncoder writes a space as '+', as form encoding expects.
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // A silent server ends in the null return: at most 10 s to connect and 10 s for each
            // read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            // This throws for an HTTP error status, so such a reply also gives null.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            // A reply that is not one JSON object, such as an array, throws and gives null.
            return new JSONObject(reply.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
