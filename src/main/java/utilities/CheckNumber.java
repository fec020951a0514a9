/*
 * Keeps a random identifier in the "pid" preference. checkNum reports whether a usable value is
 * stored. changeNum replaces it with 16 random bytes written as hex, then calls update on a
 * ManagePairKey built from the context.
 */
package utilities;

import Crypt.ManagePairKey;

import android.content.Context;

import org.abstractj.kalium.crypto.Random;
import org.abstractj.kalium.encoders.Hex;

public final class CheckNumber {

    public CheckNumber(){

    }

    /**
     * The result is true only when the stored value is not empty, not a single space and not the
     * literal text "pid". The context argument is not read.
     */
    public static boolean checkNum(Context context) {
        String number = PreferenceUtils.getString("pid");
        if (!number.equals("")&&!number.equals(" ")&&number!=null) {
            if(!number.equals("pid")){
                return true;
            }
        }
        return false;
    }

    public static void changeNum(Context context){
        Random rand = new Random();
        byte[] num = rand.randomBytes(16);
        Hex hex = new Hex();
        String hexString = hex.encode(num);
        PreferenceUtils.setString("pid", hexString);
        ManagePairKey km = new ManagePairKey(context);
        km.update();
    }

}
