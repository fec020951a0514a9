/*
 * Produces and checks a keyed hash that ties a public key to a piece of data. The two-argument
 * constructor creates and stores a new key pair through ManagePairKey, then derives an HMAC-SHA1
 * key from a fresh BCrypt hash of the data and uses it to sign the public key string. getPuk,
 * getSalt and getSign expose the parts a verifier needs, and checkPuk repeats the derivation with
 * a given salt and compares the hex signatures.
 */
package Crypt;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.abstractj.kalium.encoders.Hex;
import org.mindrot.jbcrypt.BCrypt;

public class Signature {
    private String publicKey;
    private String sign;
    private String salt=null;
    public Signature(){}

    public Signature(String data, Context context) throws Exception {
        // This must come first because generateSign signs this.publicKey, which this call sets; it
        // also replaces the stored keystore.
        this.generateKeyPar(context);
        SecretKey sk = generateSecretKey(data);
        this.sign =generateSign(sk);
    }

    private void generateKeyPar(Context context) throws Exception{
        ManagePairKey mpk = new ManagePairKey(context);
        mpk.generatePair();
        this.publicKey = mpk.getPublicKey();
    }

    public String getPuk(){
        return this.publicKey;
    }

    public String getSalt(){
        return this.salt;
    }

    public String getSign(){
        return this.sign;
    }

    // Derives a key from the BCrypt hash of the data (without the salt prefix)
    private SecretKey generateSecretKey(String data) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {
        // gensalt returns a new salt on each call, so the same data gives a different key and
        // signature each time, and the salt must be kept with the signature.
        salt = BCrypt.gensalt();
        String hash = BCrypt.hashpw(data, salt);
        // hashpw returns the salt followed by the hash, so removing the salt leaves only the hash
        // characters as key material.
        hash=hash.replace(salt, "");
        SecretKey secretKey = new SecretKeySpec(hash.getBytes("UTF-8"), "AES");
        return secretKey;
    }

    // HMAC-SHA1 of the public key, hex encoded
    private String generateSign(SecretKey sk) throws NoSuchAlgorithmException, InvalidKeyException {
        String salida = "";

        SecretKeySpec secretKey = new SecretKeySpec(sk.getEncoded(), "HmacSHA1");
        byte[] rawHmac;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(secretKey);

        // getBytes uses the platform default charset, and checkPuk does the same, so both sides
        // must share that charset.
        rawHmac = mac.doFinal(this.publicKey.getBytes());
        salida = new String(new Hex().encode(rawHmac));

        return salida;
    }

    public boolean checkPuk(String salt, String publicKey, String signature, String data){
        try {
            this.salt=salt;
            String hash = BCrypt.hashpw(data, this.salt);
            hash=hash.replace(this.salt,"");
            SecretKey sKey = new SecretKeySpec(hash.getBytes("UTF-8"), "AES");
            SecretKeySpec secretKey = new SecretKeySpec(sKey.getEncoded(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(secretKey);
            String gen_sign = new Hex().encode(mac.doFinal(publicKey.getBytes()));

            // The hex strings are compared with equals; any exception, such as a malformed salt,
            // makes the method return false.
            if(signature.equals(gen_sign)){
                return true;
            } else{
                return false;
            }
        }catch(Exception e){
            return false;
        }


    }
}
