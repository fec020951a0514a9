package web;

import android.content.Context;

import java.security.GeneralSecurityException;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Apache HttpClient whose HTTPS trusts only the app's own CA, the key store SelfSocket builds.
 */
public class SelfHttpClient extends DefaultHttpClient {

	public SelfHttpClient(Context context) {
		try {
			SSLSocketFactory factory = new SSLSocketFactory(SelfSocket.getInstance(context).getStore());
			getConnectionManager().getSchemeRegistry().register(new Scheme("https", factory, 443));
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
	}
}
