/*
 * Sends a single HTTP request when called and returns the parsed reply. The type code picks the
 * request. Type 0 is a GET with the list as a query string; types 1 and 2 POST the list as a JSON
 * body, under a JSON or a form content type. Type 3 POSTs JSON and returns the raw bytes, also
 * writing them to a PDF in Downloads when the action is generateEpisode. Text replies become a
 * JSONObject; an unknown type code, or an exception from sendGet or from parsing, gives null. The
 * POST helpers return a fixed error JSON instead of throwing.
 */
package web;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

import utilities.KeyValue;

public class SecureHttpRest implements Callable<Object> {

    private Context context;
    /**
     * Connect and read timeouts in milliseconds. The POST methods always apply them; sendGet
     * applies them only when the third constructor sets timeOut.
     */
    private int setTimeOut = 5000, readTimeOut = 10000;
    private boolean timeOut=false;

	/**
	 * date names the saved PDF and stays "unknown" unless the second constructor sets it.
	 */
	private String URL, Action,date ="unknown";
    private int type;
    private List<KeyValue> data;
    
    public SecureHttpRest(String URL, String action, int type, List<KeyValue> data, Context context) {
        this.URL = URL;
        this.Action = action;
        this.type = type;
        this.data = data;
        this.context = context;
    }

    public SecureHttpRest(String URL, String action, int type, List<KeyValue> data, Context context,String date) {
        this.URL = URL;
        this.Action = action;
        this.type = type;
        this.data = data;
        this.context = context;
        this.date = date;
    }


    /**
     * This constructor leaves context null, and only the custom socket branch in sendGet reads it.
     */
    public SecureHttpRest(String URL, String action, int type, List<KeyValue> data, boolean sendTimeOut) {
        this.URL = URL;
        this.Action = action;
        this.type = type;
        this.data = data;
        this.timeOut = sendTimeOut;
    }

    @Override
    public Object call() {
        try {
            String result;
            if (type == 0) {
                result = sendGet();
                return new JSONObject(result);
            }else if (type == 1) {
                result = sendPostJSON();
                return new JSONObject(result);
            } else if (type == 2) {
                result = sendPost();
                return new JSONObject(result);
            }else if (type == 3) {
                // Type 3 returns the byte array itself, not a JSONObject, so callers must check
                // the type of the result.
                return sendPostJSONBinary();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String sendGet() throws Exception {
        String ret;
        String params = getRequestParams(data);
        // Create connection
        HttpURLConnection connection = (HttpURLConnection) new URL(URL + Action + params).openConnection();
        // The request URL is the plain concatenation of URL, Action and the query string.
        connection.setRequestMethod("GET");
        // For URLs containing this substring, the connection is cast to HttpsURLConnection and
        // given the SSLSocketFactory from SelfSocket. A non-HTTPS URL here makes the cast throw,
        // and call then returns null.
        if(URL.contains("rxyl")){
            SelfSocket mySocket = SelfSocket.getInstance(context);
            SSLSocketFactory sc = mySocket.getSocketFactory();
            ((HttpsURLConnection)connection).setSSLSocketFactory(sc);
        }
        if(timeOut){
            connection.setConnectTimeout(setTimeOut);
            connection.setReadTimeout(readTimeOut);
        }

        //Read response
        InputStream it = new BufferedInputStream(connection.getInputStream());
        ret = getStringFromStream(it);
        it.close();

        return ret;
    }

    /**
     * Appends "key=value&" for each item, with values encoded as UTF-8 and keys left raw, so [a=1,
     * b="x y"] gives "?a=1&b=x+y&". The trailing '&' stays, and an empty list gives just "?".
     */
    private String getRequestParams(List<KeyValue> data) throws UnsupportedEncodingException {
        StringBuilder ret = new StringBuilder();
        ret.append("?");
        for (KeyValue item : data) {
            ret.append(item.getKey()).append("=").append(URLEncoder.encode(String.valueOf(item.getValue()), "UTF-8")).append("&");
        }
        return ret.toString();
    }

    /**
     * readLine drops line breaks, so a reply of several lines is joined into one string; the bytes
     * are decoded with the platform default charset.
     */
    private String getStringFromStream(InputStream is) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null)
            sb.append(line);

        return sb.toString();
    }

    /**
     * Copies the whole stream, at most four bytes per read, into a ByteArrayOutputStream and
     * returns that stream.
     */
    private OutputStream getOutStreamFromStream(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4];
        int bytesRead = -1;
        while ((bytesRead = is.read(buf, 0, 4)) != -1){
            bos.write(buf, 0, bytesRead);
        }
        bos.flush();

        return bos;
    }

    /**
     * Performs the same copy but returns the collected bytes; an empty stream gives a zero-length
     * array.
     */
    private byte[]  getBytesFromStream(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4];
        int bytesRead = -1;
        while ((bytesRead = is.read(buf, 0, 4)) != -1){
            bos.write(buf, 0, bytesRead);
        }
        bos.flush();

        return bos.toByteArray();
    }

    private String sendPost() {
        try {

            // Force HttpURLConection instead of HttpsUrlConnectrion
            HttpURLConnection conn = (HttpURLConnection) new URL(URL + Action).openConnection();
            conn.setRequestMethod("POST");
            conn.setReadTimeout(readTimeOut);
            conn.setConnectTimeout(setTimeOut);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body is the JSON text from getPostJSON, even though the content type declares
            // form encoding.
            String json = getPostJSON().toString();

            byte[] data1 = json.getBytes(StandardCharsets.UTF_8);
            OutputStream os = conn.getOutputStream();
            os.write(data1);

            int statusCode = conn.getResponseCode();
            // Any status other than 200, or any exception, falls through to the fixed error JSON,
            // so call can still parse a JSONObject.
            if (statusCode == 200) {

                InputStream is = conn.getInputStream();
                // Get the data in the inputstream and convert it to string
                return getStringFromStream(is);
            }
        } catch (Exception ex) {
        }
        return "{\"error\": 0}";
    }

    private String sendPostJSON() {
        try {

            // Force HttpURLConection instead of HttpsUrlConnectrion
            HttpURLConnection conn = (HttpURLConnection) new URL(URL + Action).openConnection();
            conn.setRequestMethod("POST");
            conn.setReadTimeout(readTimeOut);
            conn.setConnectTimeout(setTimeOut);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            String json = getPostJSON().toString();

            byte[] data1 = json.getBytes(StandardCharsets.UTF_8);
            OutputStream os = conn.getOutputStream();
            os.write(data1);

            int statusCode = conn.getResponseCode();
            if (statusCode == 200) {

                InputStream is = conn.getInputStream();
                return getStringFromStream(is);
            }
        } catch (Exception ex) {
        }
        return "{\"error\": 0}";
    }

    private byte[] sendPostJSONBinary() {
        // A one-byte array marks failure: the save step needs a length above 1, and the catch
        // returns a new one-byte array.
        byte[] byteArray = new byte[1];
        try {
            // Force HttpURLConection instead of HttpsUrlConnectrion
            HttpURLConnection conn = (HttpURLConnection) new URL(URL + Action).openConnection();
            conn.setRequestMethod("POST");
            conn.setReadTimeout(readTimeOut);
            conn.setConnectTimeout(setTimeOut);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            String json = getPostJSON().toString();

            byte[] data1 = json.getBytes(StandardCharsets.UTF_8);
            OutputStream os = conn.getOutputStream();
            os.write(data1);

            int statusCode = conn.getResponseCode();
            if (statusCode == 200) {
                int contentLength = conn.getContentLength();
                InputStream is = conn.getInputStream();

                byteArray = getBytesFromStream(is);

                // the generated episode is saved as a PDF in Downloads
                if(byteArray.length>1 && Action.equals("generateEpisode")) {
                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    String dest = path.toString();

                    // Builds the file name from date, turning '/' into a space and ':' into '_',
                    // so "a/b:c" becomes "a b_c.pdf".
                    String outputFileName = date.replace('/', ' ');
                    outputFileName = outputFileName.replace(':', '_');
                    outputFileName += ".pdf";
                    // The PDF goes into an ecgreports folder under Downloads; mkdir creates only
                    // that last level.
                    File folder = new File(dest, "ecgreports");
                    if (!folder.exists())
                        folder.mkdir();

                    OutputStream outFile = new FileOutputStream(folder + "/" + outputFileName);
                    outFile.write(byteArray);

                    outFile.flush();
                    outFile.close();

                    outFile.close();
                }
            }

            return byteArray;
        } catch (Exception e) {
            byteArray = new byte[1];
            return byteArray;
        }
    }

    /**
     * Puts one string value per item, so Integer 5 becomes "5", and a repeated key keeps its last
     * value. The loop stops at the first null item and drops every item after it.
     */
    private JSONObject getPostJSON() throws JSONException {

        JSONObject jo = new JSONObject();
        for (KeyValue item : data) {
            if(item != null){
                jo.put(item.getKey(), getStringFormObject(item.getValue()));
            }else{
                break;
            }
        }
        return jo;
    }

    /**
     * Joins "key=value&" pairs without URL encoding. An empty list, or one whose first item is
     * null, leaves params empty, and charAt(-1) then throws StringIndexOutOfBoundsException.
     */
    private String getPostParams() {

        String params = "";
        for (KeyValue item : data) {
            if(item != null){
                params += item.getKey() + "=" + getStringFormObject((item.getValue())) + "&";
            }else{
                break;
            }
        }
        if (params.charAt(params.length()- 1) == '&') {
            params.substring(0, params.length() - 2);
        }
        return params;
    }

    /**
     * byte arrays are decoded with the platform default charset, strings pass through unchanged
     * and other values use toString, so a null value throws NullPointerException.
     */
    private String getStringFormObject(Object obj) {
        String ret;
        if (obj instanceof byte[]) {
            ret = new String((byte[]) obj);
        } else if (obj instanceof String) {
            ret = (String) obj;
        } else {
            ret = obj.toString();
        }

        return ret;
    }

    /**
     * Works like the stream version but reads from an existing reader, joining lines without their
     * breaks.
     */
    private String getStringFromStream(BufferedReader er) throws IOException {
        StringBuilder ret = new StringBuilder();
        String line;
        while ((line = er.readLine()) != null)
            ret.append(line);

        return ret.toString();
    }
}
