/*
 * Keeps a Kalium key pair and a server public key as hex strings and saves them as secret-key
 * entries in a password-protected keystore file in app-private storage. The constructor makes sure
 * a random pid preference exists, and that pid serves as both the store password and the entry
 * password. generatePair creates fresh keys and writes a new keystore holding only "pik" and
 * "puk". storeServerPuk reopens that file and adds "server", so it must follow generatePair, and
 * restoreKeys reads all three entries back into the fields the getters return. update rewrites a
 * keystore protected by fixed passwords so that it is protected by the pid.
 */
package Crypt;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.spec.SecretKeySpec;

import org.abstractj.kalium.crypto.Random;
import org.abstractj.kalium.encoders.Hex;
import org.abstractj.kalium.keys.KeyPair;

import utilities.PreferenceUtils;

public class ManagePairKey{
    /**
     * Field initializers run before the constructor body, so these hold the pid as stored at
     * construction time; generate overwrites both when it creates a new pid.
     */
    private String storePassword = PreferenceUtils.getString("pid");
    private String keyPassword = PreferenceUtils.getString("pid");
    private String publicKey, privateKey, serverPuk;
    private Context context;


    public ManagePairKey(Context context){
        this.context=context;
        // Must run before any keystore call so that the passwords are a real pid and not an empty
        // or placeholder preference value.
        generate();
    }

    // Creates a random pid (used as keystore password) if none is stored yet
    private void generate() {

        try {
            // A stored value of "" or the literal "pid" counts as having no pid yet.
            if(PreferenceUtils.getString("pid").equals("") || PreferenceUtils.getString("pid")==null || PreferenceUtils.getString("pid").equals("pid")) {
                // Hex gives two characters per byte, so 16 random bytes become a 32-character
                // password.
                String pid = new Hex().encode(new Random().randomBytes(16));
                PreferenceUtils.setString("pid", pid);
                this.storePassword = pid;
                this.keyPassword = pid;
            }
        }catch(Exception e){
            // The exception is logged and swallowed, and the passwords keep the values read by the
            // field initializers.
            Log.e("Blue","Error using Hex",e);
        }


    }

    public void generatePair() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {


        // Generate keys
        KeyPair keyPair = new KeyPair();
        // These strings must be hex, because storeKeyPair hex-decodes them into the raw bytes it
        // stores.
        this.privateKey = keyPair.getPrivateKey().toString();
        this.publicKey = keyPair.getPublicKey().toString();

        // Writes the file at once and replaces any earlier trans.keystore, including a stored
        // "server" entry.
        storeKeyPair(this.context);
    }


    private void storeKeyPair(Context context) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {


        // Create a new empty KeyStore
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // A null stream makes load create an empty keystore, so nothing from an existing file is
        // kept.
        keyStore.load(null, this.storePassword.toCharArray());

        // Store keys
        SecretKeySpec privateKeySpec = new SecretKeySpec(new Hex().decode(this.privateKey), "AES");
        // The "AES" label only lets the raw key bytes be wrapped as a SecretKeyEntry; this class
        // runs no AES operation with them.
        SecretKeySpec publicKeySpec = new SecretKeySpec(new Hex().decode(this.publicKey), "AES");
        // One password protects both entries, and restoreKeys and update read them back with
        // keyPassword.
        KeyStore.PasswordProtection password = new KeyStore.PasswordProtection(this.keyPassword.toCharArray());
        KeyStore.SecretKeyEntry pik = new KeyStore.SecretKeyEntry(privateKeySpec);
        KeyStore.SecretKeyEntry puk = new KeyStore.SecretKeyEntry(publicKeySpec);
        keyStore.setEntry("pik", pik, password);
        keyStore.setEntry("puk", puk, password);

        // MODE_PRIVATE writes the file from the start, so its previous contents are replaced.
        FileOutputStream fos = this.context.getApplicationContext().openFileOutput("trans.keystore", Context.MODE_PRIVATE);
        keyStore.store(fos, this.storePassword.toCharArray());
        fos.close();

    }


    public void storeServerPuk(String serverPuk) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {


        this.serverPuk =serverPuk;

        // The file must already exist from generatePair; otherwise openFileInput throws
        // FileNotFoundException, which is an IOException.
        FileInputStream fis = this.context.getApplicationContext().openFileInput("trans.keystore");



        KeyStore.PasswordProtection password = new KeyStore.PasswordProtection(this.keyPassword.toCharArray());

        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load existing key store
        keyStore.load(fis, this.storePassword.toCharArray());
        fis.close();

        // Store
        SecretKeySpec serverPukSpec = new SecretKeySpec(new Hex().decode(this.serverPuk), "AES");
        KeyStore.SecretKeyEntry server = new KeyStore.SecretKeyEntry(serverPukSpec);

        // setEntry replaces any earlier "server" entry, and the "pik" and "puk" entries loaded
        // from the file are written back unchanged.
        keyStore.setEntry("server", server, password);

        FileOutputStream fos = this.context.getApplicationContext().openFileOutput("trans.keystore", Context.MODE_PRIVATE);
        keyStore.store(fos, this.storePassword.toCharArray());
        fos.close();
    }



    public void restoreKeys() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, UnrecoverableKeyException {


        FileInputStream fis = this.context.getApplicationContext().openFileInput("trans.keystore");
        Key pik,puk,server;

        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(fis, this.storePassword.toCharArray());
        fis.close();

        // A key password that does not match makes getKey throw UnrecoverableKeyException, and
        // update relies on that failure.
        pik = keyStore.getKey("pik", this.keyPassword.toCharArray());
        puk = keyStore.getKey("puk", this.keyPassword.toCharArray());
        // All three entries are expected here, so storeServerPuk needs to have run first.
        server = keyStore.getKey("server", this.keyPassword.toCharArray());

        // getEncoded returns raw bytes, so encoding them as hex restores the form that the store
        // methods decode.
        this.privateKey = new Hex().encode(pik.getEncoded());
        this.publicKey = new Hex().encode(puk.getEncoded());
        this.serverPuk = new Hex().encode(server.getEncoded());

    }



    // Reads the keystore with the old passwords and stores it again protected with the pid
    public void update(){

        try {
            // restoreKeys succeeds only if the file is protected by these two fixed values. If it
            // throws, nothing is written and the passwords go back to the pid.
            this.storePassword = "password";
            this.keyPassword = "hola";

            this.restoreKeys();
            // From here the pid passwords apply, so the keystore built below is protected by the
            // pid.
            this.storePassword = PreferenceUtils.getString("pid") ;
            this.keyPassword = this.storePassword;




            // The whole keystore is rebuilt in one pass so that all three entries are written
            // under the same pid password.
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Create a new empty KeyStore
            keyStore.load(null, this.storePassword.toCharArray());


            // Store keys
            SecretKeySpec privateKeySpec = new SecretKeySpec(new Hex().decode(this.privateKey), "AES");
            SecretKeySpec publicKeySpec = new SecretKeySpec(new Hex().decode(this.publicKey), "AES");
            KeyStore.PasswordProtection password = new KeyStore.PasswordProtection(this.keyPassword.toCharArray());
            KeyStore.SecretKeyEntry pik = new KeyStore.SecretKeyEntry(privateKeySpec);
            KeyStore.SecretKeyEntry puk = new KeyStore.SecretKeyEntry(publicKeySpec);
            keyStore.setEntry("pik", pik, password);
            keyStore.setEntry("puk", puk, password);


            // Store server public key
            SecretKeySpec serverPukSpec = new SecretKeySpec(new Hex().decode(this.serverPuk), "AES");
            KeyStore.SecretKeyEntry server = new KeyStore.SecretKeyEntry(serverPukSpec);
            keyStore.setEntry("server", server, password);

            // Overwriting the file replaces the keystore that was protected by the fixed
            // passwords.
            FileOutputStream fos = this.context.getApplicationContext().openFileOutput("trans.keystore", Context.MODE_PRIVATE);
            keyStore.store(fos, this.storePassword.toCharArray());
            fos.close();
           }catch (UnrecoverableKeyException e){
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, so later calls on this object use the pid even after a
                // failed restore.
                this.storePassword = PreferenceUtils.getString("pid");
                this.keyPassword = this.storePassword;
            }

    }

    public String getPublicKey(){
        // Null until generatePair or restoreKeys has run.
        return this.publicKey;
    }

    public String getPrivateKey(){
        return this.privateKey;
    }

    public String getServerPuKey(){
        // Null until storeServerPuk or restoreKeys has run.
        return this.serverPuk;
    }

}
