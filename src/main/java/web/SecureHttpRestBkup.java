/*
 * Performs the same three request kinds as a Callable: type 0 is a GET, type 1 a JSON POST and
 * type 2 a form POST. The two POSTs go through an Apache HttpClient. call parses the reply text
 * into a JSONObject and returns null for any other type code or for an exception from sendGet or
 * from parsing. For URLs containing a fixed substring, the GET uses the SelfSocket factory and the
 * POSTs use a SelfHttpClient built from context in place of DefaultHttpClient.
 */
package web;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.KeyValue;

public class SecureHttpRestBkup implements Callable<Object> {

	private Context context;
	/**
	 * Only sendGet applies these, and only after the second constructor sets timeOut; sendPostJSON
	 * sets its own 10000 ms connect timeout.
	 */
	private int setTimeOut = 5000, readTimeOut = 10000;
    private boolean timeOut=false;
    private String URL, Action;
	private int type;
	private List<KeyValue> data;
	
	public SecureHttpRestBkup(String URL, String action, int type, List<KeyValue> data, Context context) {
		this.URL = URL;
		this.Action = action;
		this.type = type;
		this.data = data;
		this.context = context;
	}

    /**
     * This constructor leaves context null; context is read only on the custom socket and custom
     * client paths.
     */
    public SecureHttpRestBkup(String URL, String action, int type, List<KeyValue> data, boolean sendTimeOut) {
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
			} else if (type == 1) {
				result = sendPostJSON();
				return new JSONObject(result);
			} else if (type == 2) {
				result = sendPost();
				return new JSONObject(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private String sendGet() throws Exception {
		String ret = null;
		String params = getRequestParams(data);
		// Create connection
        HttpURLConnection connection = (HttpURLConnection) new URL(URL + Action + params).openConnection();
        connection.setRequestMethod("GET");
        // A non-HTTPS URL containing this substring makes the cast throw, and call then returns
        // null.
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
	
	private String getRequestParams(List<KeyValue> data) throws UnsupportedEncodingException {
		StringBuilder ret = new StringBuilder();
		ret.append("?");
		// Appends "key=value&" for each item, with values encoded as UTF-8 and keys left raw; the
		// trailing '&' is kept and an empty list gives "?".
		for(KeyValue item : data){
			ret.append(item.getKey()).append("=").append(URLEncoder.encode(String.valueOf(item.getValue()), "UTF-8")).append("&");
		}
		return ret.toString();
	}
	
	private String getStringFromStream(InputStream is) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line;
		// Line breaks are dropped as the lines are joined.
		while ((line = br.readLine()) != null)
			sb.append(line);
		
		return sb.toString();
	}
	
	private String sendPost() {
		String text = "";
		BufferedReader reader = null;

		try {
			HttpClient client = new DefaultHttpClient();
			if(URL.contains("rxyl")){
				client = new SelfHttpClient(context);
			}
			
			HttpPost post = new HttpPost(URL + Action);
	        // Form parameters are URL-encoded by UrlEncodedFormEntity, as the GET query string is.
	        List<NameValuePair> nameValuePairs = getPostParams();
	        post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        
			// Turns on Expect: 100-continue, so the client may wait for the server to accept the
			// request before it sends the body.
			post.getParams().setBooleanParameter("http.protocol.expect-continue", true);

	        // execute HTTP post request
	        HttpResponse response = null;
			response = client.execute(post);
			reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			// The body is read whatever the status code. Only an exception replaces it with the
			// fixed error JSON, after its message is printed.
			StringBuffer sb = new StringBuffer(getStringFromStream(reader));
			reader.close();
			text = sb.toString();
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			text = "{\"error\": 0}";
		}
		return text;	
	}
	
	private String sendPostJSON() {
		String ret = "{\"error\": 0}";
		
		HttpClient client = new DefaultHttpClient();
		if(URL.contains("rxyl")){
			client = new SelfHttpClient(context);
		}
		HttpResponse httpResponse;
		
		// Only the connect timeout is set, to 10000 ms, on the client's parameters.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		try {
			
			httpResponse = postJson(client);
			// postJson either returns a response or throws, so in practice the error JSON comes
			// only from the catch.
			if(httpResponse != null){
				ret = getStringFromStream(httpResponse.getEntity().getContent());
			}
		} catch (Exception e) {
			ret = "{\"error\": 0}";
		}
		
		return ret;
	}
	
	private HttpResponse postJson(HttpClient client) throws Exception {

		HttpResponse httpResponse;
        HttpPost e = new HttpPost(URL + Action);
        String json = getPostJSON().toString();
        StringEntity se = new StringEntity(json);
        se.setContentType(new BasicHeader("Content-Type", "application/json"));
        e.setEntity(se);
        httpResponse = client.execute(e);
        
        return httpResponse;
    }
	
	/**
	 * Every value becomes a JSON string through getStringFormObject, and the loop stops at the
	 * first null item.
	 */
	private JSONObject getPostJSON() throws JSONException {
		
		JSONObject jo = new JSONObject();
		for(KeyValue item : data){
			if(item != null){
				jo.put(item.getKey(), getStringFormObject(item.getValue()));
			}else{
				break;
			}
		}
		return jo;
	}

	private List<NameValuePair> getPostParams() {
		
		List<NameValuePair> ret = new ArrayList<NameValuePair>();
		for(KeyValue item : data){
			if(item != null){
				// Integer values go through toString directly and every other type through
				// getStringFormObject. A null value throws NullPointerException at getClass, and
				// the loop stops at the first null item.
				if(item.getValue().getClass().equals(Integer.class)){
					ret.add(new BasicNameValuePair(item.getKey(), item.getValue().toString()));
				}else{
					ret.add(new BasicNameValuePair(item.getKey(), getStringFormObject((item.getValue()))));
				}
			}else{
				break;
			}
		}
		return ret;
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
			ret = (String)obj;
		} else {
			ret = obj.toString();
		}
		
		return ret;
	}

	private String getStringFromStream(BufferedReader er) throws IOException {
		StringBuilder ret = new StringBuilder();
		
		String line;
		while ((line = er.readLine()) != null)
			ret.append(line);
		
		return ret.toString();
	}
}
