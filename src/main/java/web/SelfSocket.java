/*
 * Builds a TLS socket factory that trusts a single X.509 CA certificate read from the app's
 * assets. getInstance creates the shared instance, loads the certificate into an in-memory
 * KeyStore and initializes an SSLContext from that store, so the store must exist before the
 * factory is built.
 */
package web;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SelfSocket { 

	private static SelfSocket instance;
	private Context context;
 
	private KeyStore store = null;
	private SSLSocketFactory socketFactory = null;
 
	public static SelfSocket getInstance(Context context) {
		// A null store means the last certificate load failed, so the instance is rebuilt and the
		// load retried; otherwise the context passed in is ignored.
		if (instance == null || instance.store == null) {
			instance = new SelfSocket();
			try {
				instance.context = context;
				instance.buildKeyStore();
				instance.buildSocketFactory(instance.store);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
 
		return instance;
	}
 
	private void buildKeyStore() throws IOException {
		InputStream in = null;
		try {
			// Encapsulates our trusted certificate authority (CA) certs
			in = context.getAssets().open("root_ca19.cert"); 
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Certificate ca = cf.generateCertificate(in);
 
			// Create a KeyStore containing our trusted CAs
			store = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null arguments creates an empty store; without this step
			// setCertificateEntry throws.
			store.load(null, null);
			store.setCertificateEntry("ca", ca);
 
		} catch (CertificateException e) {
			throw new IOException(e);
		} catch (KeyStoreException e) {
			throw new IOException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}
 
	private void buildSocketFactory(KeyStore store) {
 
		String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		TrustManagerFactory tmf = null;
		try {
			tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
			// Trust managers built from this store accept only chains that lead to the asset
			// certificate.
			tmf.init(store);
			SSLContext context = SSLContext.getInstance("TLS");
			// Null key managers mean no client certificate is offered, and null randomness selects
			// the default source.
			context.init(null, tmf.getTrustManagers(), null);
			socketFactory = context.getSocketFactory();
		} catch (KeyStoreException e) {
			// Any failure here leaves socketFactory null while store stays set, so getInstance
			// will not rebuild it.
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
	}
 
	public KeyStore getStore() {
		return store;
	}
 
	public SSLSocketFactory getSocketFactory() {
		return socketFactory;
	}
}
