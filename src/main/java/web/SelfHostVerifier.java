package web;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/*
    Custom Host Verifier: checks the server certificate against a fixed host name,
    so the server can be reached by its ip address.
 */
public class SelfHostVerifier implements HostnameVerifier {

    private String host = "cloud.ecgservice.example";
    @Override
    public boolean verify(String hostname, SSLSession session) {
        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
        return hv.verify(host, session);
    }
}
