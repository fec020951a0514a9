/*
 * Groups shared constants as nested interface fields: action name strings under ACTION and one
 * notification number under NOTIFICATION_ID. Callers read them as, for example,
 * Constants.ACTION.OK.
 */
package utilities;

public class Constants {
    /**
     * Fields declared in an interface are implicitly public, static and final, so each string is a
     * fixed constant even without the final keyword.
     */
    public interface ACTION {
        public static String WAITING = "com.bexencardio.receiver.BluetoohtReceiver.Waiting";
        public static String CONNECTION_ERROR = "com.bexencardio.receiver.BluetoohtReceiver.Error";
        public static String OK = "com.bexencardio.receiver.BluetoohtReceiver.OK";
        public static String START_RECEIVING = "com.bexencardio.receiver.BluetoohtReceiver.Start_Receiving";
        public static String SAVING = "com.bexencardio.receiver.BluetoohtReceiver.Saiving";
        public static String ALREADY_SAVED = "com.bexencardio.receiver.BluetoohtReceiver.Already_save";
        public static String FINISHING = "com.bexencardio.receiver.BluetoohtReceiver.Finishing";
        public static String RECEIVING_DATA = "com.bexencardio.receiver.BluetoohtReceiver.Receiving_Data";
    }

    public interface NOTIFICATION_ID {
        public static int FOREGROUND_SERVICE = 101;
    }
}
