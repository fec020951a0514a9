/*
 * Receives a block of 1000-byte frames from a device over a Bluetooth RFCOMM server socket, stores
 * them in order in listaECGByte and sends back an acknowledgement. start() reports what=0 and
 * launches AcceptThread, which waits for one client, reports what=1 and calls connected().
 * connected() replaces the listener with ConnectedThread, which reads frames until a type-2 frame
 * arrives or 127 frames are read, reporting what=2 after each. When all expected frames validate,
 * it acknowledges, reports what=3 and, a second later, what=4; failures report what=-1. The thread
 * fields are only changed inside methods or blocks synchronized on this object.
 */
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.UUID;

public class ReanibexReceiver {

    /**
     * Model name; "R500" selects the secondary service UUID when the listener is created.
     */
    private String model;
    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private AcceptThread mAcceptThread;
    private ConnectedThread mConnectedThread;

    /**
     * Frame slots indexed by frame type and position. setVersion allocates a new array of
     * total_frames rows of 1000 bytes at the start of each transfer, and getListaByte returns that
     * array reference.
     */
    private byte[][] listaECGByte;

    public ReanibexReceiver(Context context, Handler mHandler, String model) {
        this.model = model;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        this.mHandler = mHandler;
        // Blocks the constructing thread, calling enable() repeatedly until the adapter reports it
        // is enabled.
        while (!mAdapter.isEnabled()){
            mAdapter.enable();
        }
    }

    /**
     * Devuelve las tramas ECG recibidas.
     */
    public synchronized byte[][] getListaByte(){return listaECGByte;}

    /**
     * A second call while a listener exists keeps that listener rather than starting another; any
     * existing connection is cancelled first.
     */
    public synchronized void start() {
        Message message = new Message();
        message.what = 0;
        mHandler.sendMessage(message);
        if (mConnectedThread != null) {
            mConnectedThread.cancel(); mConnectedThread = null;
        }
        if (mAcceptThread == null) {
            mAcceptThread = new AcceptThread(model);
            mAcceptThread.start();
        }
    }

    /**
     * Runs on the listener thread once accept() has returned. Cancelling mAcceptThread here closes
     * the server socket, so only one client is served per start().
     */
    public synchronized void connected(BluetoothSocket socket, BluetoothDevice device) throws Exception {
        if (mConnectedThread != null) {mConnectedThread.cancel(); mConnectedThread = null;}
        if (mAcceptThread != null) {mAcceptThread.cancel(); mAcceptThread = null;}
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
    }

    public synchronized void stop() {
        if (mConnectedThread != null) {mConnectedThread.cancel(); mConnectedThread = null;}
        if (mAcceptThread != null) {mAcceptThread.cancel(); mAcceptThread = null;}
    }

    private class AcceptThread extends Thread {
        private BluetoothServerSocket mmServerSocket = null;
        private String defaultUUID = "00001101-0000-1000-8000-00805F9B34FB";
        private String secondaryUUID = "00001102-0000-1000-8000-00805F9B34FB";

        /**
         * If registering the service record named "g" throws, mmServerSocket stays null and run()
         * reports what=-1 instead of accepting.
         */
        public AcceptThread(String model) {
            String uuid;
            if(model.equals("R500")){
                uuid = secondaryUUID;
            }else{
                uuid = defaultUUID;
            }
            try {
                mmServerSocket = mAdapter.listenUsingRfcommWithServiceRecord("g",UUID.fromString(uuid));
            } catch (IOException e) {
                Log.e("Bluetooth", "listen() failed", e);
            }
        }

        public void run() {
            try {
                if (mmServerSocket == null) {
                    dropAcceptThread();
                    Message message = new Message();
                    message.what = -1;
                    mHandler.sendMessage(message);
                }
                else {
                    readSocket();
                }
            } catch (Exception e) {
                dropAcceptThread();
                Message message = new Message();
                message.what = -1;
                mHandler.sendMessage(message);
            }
        }

        /**
         * A failed listener forgets itself before reporting what=-1, so a later start() makes a
         * new one.
         */
        private void dropAcceptThread() {
            synchronized (ReanibexReceiver.this) {
                if (mAcceptThread == this) mAcceptThread = null;
            }
        }

        /**
         * accept() blocks until a client connects, and the loop repeats only on a null socket.
         * After what=1, connected() runs on this thread and cancels this listener once accept()
         * has already returned.
         */
        private void readSocket() throws Exception {
            BluetoothSocket socket;
            do {
                socket = mmServerSocket.accept();
            } while(socket == null);
            Message message = new Message();
            message.what = 1;
            mHandler.sendMessage(message);
            connected(socket, socket.getRemoteDevice());
        }

        public void cancel() {
            try {
                mmServerSocket.close();
            } catch (Exception e) {
                Log.e("Blue", "Error cancelling Accept thread");
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        /**
         * Number of frames that passed validation in the current transfer; it is printed on error.
         */
        private int leidos = 0;
        private int version = 2;
        /**
         * Expected frame count. setVersion sets it to 127 for version 3 and 124 otherwise, and
         * receiveData sizes its buffer's initial capacity from whatever value it holds when
         * called.
         */
        private int total_frames = 124;

        public ConnectedThread(BluetoothSocket socket) throws Exception {
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) { }
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        /**
         * Whether receiveData finishes or throws, the socket is closed and stop() clears both
         * thread fields, so each connection carries a single transfer.
         */
        public void run() {
            Message message = new Message();
            leidos = 0;
            try{
                receiveData(message);
            } catch (Exception e) {
                System.out.println("error trama: " + leidos);
                Message errorMessage = new Message();
                errorMessage.what = -1;
                mHandler.sendMessage(errorMessage);
                ReanibexReceiver.this.stop();
            }
            cancel();
            ReanibexReceiver.this.stop();
        }

        private void writeFile(byte[] bytes) {
            String fileLocation;
            try {
                fileLocation = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
                String fileName = System.currentTimeMillis() + ".bin";
                File dir = new File(fileLocation, "bexencardioscoop");
                if(!dir.exists())
                    dir.mkdir();
                OutputStream outputStream = new FileOutputStream(dir + "/" + fileName);
                outputStream.write(bytes);
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Red", "Error getting frames", e);
            }
        }

        /**
         * Phase one reads raw 1000-byte frames into one buffer until a frame starts AA AA 02 or
         * 127 frames are read. Phase two splits the buffer back into 1000-byte frames and
         * validates them in order.
         */
        private void receiveData(Message message) throws Exception {
            version = 2;
            byte[] trama0 = new byte[1000];
            int i = 0;
            int j = 0;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream((total_frames + 5) * 1000);
            int maxFrames = 127;
            byte[] aux;
            do {
                Log.i("BT Reanibex", "Num Packages " + j );
                aux = getFrame();
                if (aux == null)  {
                    errorTramaMsg(message);
                    return;
                }
                buffer.write(aux);
                readTramaMsg(message, j);
                j++;
                // The byte value -86 equals (byte)0xAA, so this matches a frame starting AA AA
                // with type byte 2, which ends the read loop.
                if (aux[0] == -86 && aux[1] == -86 && aux[2] == 2) {
                    i = 1;
                }
            }
            while (i == 0 && j < maxFrames);
            // Each chunk is exactly 1000 bytes because getFrame returns only complete frames or
            // null, so the copy never runs past the end.
            aux = buffer.toByteArray();
            for (int counter = 0; counter < aux.length; counter += 1000) {
                byte[] trama = new byte[1000];
                System.arraycopy(aux, counter, trama, 0, 1000);
                // The first frame sets the version, the frame count and a fresh listaECGByte
                // before any frame is stored. A copy of it is kept for the model check in
                // sendFrameOK.
                if (counter == 0) {
                    setVersion(trama);
                    System.arraycopy(trama,0,trama0,0,1000);
                }
                // The first invalid frame stops the transfer with what=-1. If the buffer runs out
                // before leidos reaches total_frames (for example, 100 valid frames when 124 are
                // expected), the method returns without acknowledging or reporting.
                if(!tratarTrama(trama)) {
                    errorTramaMsg(message);
                    break;
                }
                leidos++;
                if (leidos == total_frames) {
                    sendFrameOK(trama0);
                    correctTramaMsg(message);
                    return;
                }
            }
        }

        /**
         * Version 3 is recognised by bytes 16–17 being 03 00. Bytes 15–16 being 03 00, or any
         * other pattern, gives version 2 with 124 frames.
         */
        private void setVersion(byte[] trama) {
            if(trama[16] == 0x03 && trama[17] == 0x00) {
                version = 3;
                total_frames = 127;
                listaECGByte = new byte[total_frames][1000];

            } else if (trama[15] == 0x03 && trama[16] == 0x00) {
                version = 2;
                total_frames = 124;
                listaECGByte = new byte[total_frames][1000];
            } else {
                version = 2;
                total_frames = 124;
                listaECGByte = new byte[total_frames][1000];
            }
        }

        private void errorTramaMsg(Message message) {
            System.out.println("error trama: " + leidos);
            Message errorMessage = new Message();
            errorMessage.what = -1;
            mHandler.sendMessage(errorMessage);
        }

        /**
         * Progress report: what=2 with the zero-based frame index boxed in obj, sent for each raw
         * frame as it is read, before validation.
         */
        private void readTramaMsg(Message message, Integer j) {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = j;
            mHandler.sendMessage(msg);
        }

        /**
         * Sleeps the connection thread for one second between the what=3 and what=4 reports.
         */
        private void correctTramaMsg(Message message) throws InterruptedException {
            Message msg = new Message();
            msg.what = 3;
            mHandler.sendMessage(msg);
            Thread.sleep(1000);
            Message saveMessage = new Message();
            saveMessage.what = 4;
            mHandler.sendMessage(saveMessage);
        }

        /**
         * Turns any failure in read into null, which receiveData treats as a broken transfer and
         * reports as what=-1.
         */
        private byte[] getFrame() {
            try {
                return read(1000);
            } catch (Exception e) { 
                e.printStackTrace();
                Log.e("Red", "Error getting frames", e);
                return null;
            }
        }

        /**
         * Returns a new array of the same length with the bytes from toIndex shifted to the front
         * and the tail left as zero. For example, toIndex 10 on 1000 bytes copies 990 bytes and
         * zeroes the last 10; a toIndex at or past the length gives all zeros.
         */
        public byte[] discardUpToFixedSize(byte[] byteBuffer, int toIndex) {
            byte[] returnBuffer = new byte[byteBuffer.length];
            if(toIndex <= 0){
                System.arraycopy(byteBuffer,0,returnBuffer,0,byteBuffer.length);
            }else if(toIndex >= byteBuffer.length){
                return returnBuffer;
            } else{
                System.arraycopy(byteBuffer,toIndex,returnBuffer,0,byteBuffer.length-toIndex);
            }
            return returnBuffer;
        }

        /**
         * Fills N bytes, tolerating up to six consecutive end-of-stream results. count resets
         * after any other read result, and the seventh consecutive -1 gives up and returns null.
         */
        private byte[] read(int N) {
            try {
                byte[] buffer = new byte[N]; //DECLARE A BUFFER
                int bytesT = 0;
                int count = 0;
                while (bytesT < N) {
                    int nBytes = mmInStream.read(buffer, bytesT, N - bytesT);
                    if(nBytes == -1 && count == 6){
                        bytesT = -1;
                        break;
                    }
                    if(nBytes == -1 && count < 6) {
                        count++;
                    } else {
                        bytesT = bytesT + nBytes;
                        Log.i("BT Reanibex", "NumBytes Read: " + bytesT );
                        if(bytesT == N){
                            for(int i=0; i<bytesT; i++){
                                if(i != 0 && i != N-1){
                                    // Resynchronises on a start marker: when AA AA appears after
                                    // position 0, the earlier bytes are dropped and bytesT
                                    // shrinks, so the outer loop reads the shortfall. For example,
                                    // a marker at index 10 keeps 990 bytes and 10 more are read.
                                    // Skipping index N-1 keeps buffer[i+1] in bounds.
                                    if(buffer[i] == (byte)-86 && buffer[i+1] == (byte)-86){
                                        buffer = discardUpToFixedSize(buffer,i);
                                        bytesT = bytesT - i;
                                    }
                                }
                            }
                        }
                        count = 0;
                    }
                }
                if (bytesT != N) {
                    Log.i("BT Reanibex", "NumBytes Not Matching " + bytesT );
                    return null;
                }
                return buffer;
            } catch (IOException e) { 
                e.printStackTrace();
                Log.e("Red", "Error getting frames", e);
                return null;
            }
        }

        private int checkRepeatData(byte[] data) {
            for (int i=0; i<data.length-1; i++) {
                if (data[i] == -86 && data[i+1] == -86) {
                    return 1;
                }
            }
            return 0;
        }

        /**
         * Each write blocks for two seconds afterwards, so acknowledging delays the what=3 report
         * by that time.
         */
        public void write(byte[] bytes) throws Exception {
            mmOutStream.write(bytes);
            Thread.sleep(2000);
        }

        /**
         * The socket is closed in finally even when closing a stream fails.
         */
        public void cancel() {
            try {
                mmInStream.close();
                mmOutStream.close();
            } catch (IOException e) {
                Log.e("Blue", "close() of connect streams failed", e);
            } finally {
                try {
                    mmSocket.close();
                } catch (IOException e) {
                    Log.e("Blue", "close() of connect socket failed", e);
                }
            }
        }

        /**
         * Any exception, including an out-of-range position from processFrame, counts as an
         * invalid frame.
         */
        private boolean tratarTrama(byte[] trama){
            try {
                if (tramaCorrecta(trama)){
                    processFrame(trama);
                    return true;
                }
            } catch(Exception e){
                return false;
            }
            return false;
        }

        /**
         * Byte 2 is the frame type: 0 goes to slot 0, 1 to slot position+1, and 2 to the last
         * slot; other types pass but are not stored. With 124 slots, position 5 lands in slot 6,
         * and positions 0 to 122 are accepted.
         */
        private void processFrame(byte[] trama) {
            switch(trama[2]) {
                case 0x00:
                    listaECGByte[0] = trama;
                    break;
                case 0x01:
                    int posicion = getPosicion(trama);
                    if (posicion < 0 || posicion + 1 >= listaECGByte.length) {
                        throw new IllegalArgumentException("Frame position out of range: " + posicion);
                    }
                    listaECGByte[posicion+1] = trama;
                    break;
                case 0x02:
                    listaECGByte[total_frames-1] = trama;
                    break;
            }
        }

        /**
         * Reads a 4-byte big-endian signed position starting at byte 4 for version 3 and byte 3
         * for version 2. For example, 00 00 00 05 gives 5, and a set top bit in the first byte
         * gives a negative value that processFrame rejects.
         */
        private int getPosicion(byte[] trama) {
            byte[] posTrama = new byte[4];
            if(version == 3) {
                posTrama[0] = trama[4]; posTrama[1] = trama[5];
                posTrama[2] = trama[6]; posTrama[3] = trama[7];
            } else {
                posTrama[0] = trama[3]; posTrama[1] = trama[4];
                posTrama[2] = trama[5]; posTrama[3] = trama[6];
            }
            return byteArrayToInt(posTrama);
        }

        private boolean tramaCorrecta(byte[] trama) {
            try {
                //0xAA 0xAA - 2B Inicio
                if(version == 2) {
                    return tramaCorrectaV2(trama);
                } else if(version == 3) {
                    return tramaCorrectaV3(trama);
                } else return false;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Blue", "Error parsing stamp values", e);
                return false;
            }
        }

        /**
         * Version 2 layout: AA AA at bytes 0–1, BB BB at 997–998 and the checksum at 999.
         */
        private boolean tramaCorrectaV2(byte[] trama) throws Exception {
            Boolean cabecera1 = (trama[0] == (byte)0xAA);
            Boolean cabecera2 = (trama[1] == (byte)0xAA);
            Boolean cola1 = (trama[997] == (byte)0xBB);
            Boolean cola2 = (trama[998] == (byte)0xBB);
            cabecera1 = cabecera1 & cabecera2;
            cola1 = cola1 & cola2;
            if(cabecera1 & cola1) {
                return comprobarChecksum(trama);
            } else {
                return false;
            }
        }

        /**
         * Version 3 layout: AA AA at bytes 0–1, BB BB at 996–997 and the checksum at 998; byte 999
         * is not checked.
         */
        private boolean tramaCorrectaV3(byte[] trama) throws Exception {
            Boolean cabecera1 = (trama[0] == (byte)0xAA);
            Boolean cabecera2 = (trama[1] == (byte)0xAA);
            Boolean cola1 = (trama[996] == (byte)0xBB);
            Boolean cola2 = (trama[997] == (byte)0xBB);
            cabecera1 = cabecera1 & cabecera2;
            cola1 = cola1 & cola2;
            if(cabecera1 & cola1) {
                return comprobarChecksumV3(trama);
            } else {
                return false;
            }
        }

        /**
         * Accepts byte 999 if it equals the low byte of the sum or its two's complement. For
         * example, a sum of 0x2D2 has low byte 0xD2, so either 0xD2 or 0x2E passes, since 0xD2 +
         * 0x2E wraps to 0.
         */
        private boolean comprobarChecksum(byte[] trama) throws Exception {
            int suma = 0;
            for (int i=0; i<trama.length-1; i++) {
                suma = suma + (trama[i] & 0xFF); // 0xFF byte a int lo convierte unsigned
            }
            byte cs2 = (byte) ((byte)suma + trama[999]);
            boolean res =  (cs2 == 0);
            res = (trama[999] == (byte)suma) | res;
            return res;
        }

        /**
         * Sums bytes 0–997 as signed values. Only the low 8 bits are used, and they match those of
         * an unsigned sum; byte 998 passes when it equals that low byte or its negation.
         */
        private boolean comprobarChecksumV3(byte[] trama) throws Exception {
            int suma = 0;
            for (int i=0; i<trama.length-2; i++) {
                suma = suma + trama[i];
            }
            byte byBas = (byte)(suma & 0xFF); //Asi coges sólo los últimos 8 bits y le haces igual a un byte
            byBas = (byte)(0 - byBas);
            byte cs2 = (byte)(trama[998] + byBas);
            boolean res = (cs2 == 0);
            res = (trama[998] == byBas) | res;
            return res;
        }

        private int byteArrayToInt(byte[] b) {
            return new BigInteger(b).intValue();
        }

        /**
         * Model text in the first frame selects a 24-byte acknowledgement; otherwise a 1000-byte
         * one is built in the layout of the detected version.
         */
        private void sendFrameOK(byte[] trama) throws Exception {
            if(isR500(trama)) {
                sendFrame(24,21);
            } else {
                if(version == 3) {
                    sendFrameOK800V3();
                } else {
                    sendFrameOK800();
                }
            }
        }

        /**
         * The bytes before index 999 sum to 0x2D2, whose low byte is 0xD2, so the 0x2E at 999
         * satisfies the same rule comprobarChecksum applies.
         */
        private void sendFrameOK800() throws Exception {
            byte[] trama = new byte[1000];
            trama[0] = (byte)0xAA; trama[1] = (byte)0xAA;
            trama[2] = (byte)0x06; trama[3] = (byte)0x01;
            trama[4] = (byte)0x00;
            trama[5] = (byte)0x00;
            trama[6] = (byte)0x00;
            trama[7] = (byte)0x01;
            for (int i=8; i<997; i++) {
                trama[i] = (byte)0x00;
            }
            trama[997] = (byte)0xBB; trama[998] = (byte)0xBB; trama[999] = (byte)0x2E;
            write(trama);
        }

        /**
         * Same content as the version 2 acknowledgement, with the trailer moved one byte earlier
         * to match the version 3 layout.
         */
        private void sendFrameOK800V3() throws Exception {
            byte[] trama = new byte[1000];
            trama[0] = (byte)0xAA; trama[1] = (byte)0xAA;
            trama[2] = (byte)0x06; trama[3] = (byte)0x01;
            trama[4] = (byte)0x00;
            trama[5] = (byte)0x00;
            trama[6] = (byte)0x00;
            trama[7] = (byte)0x01;
            for (int i=8; i<996; i++) {
                trama[i] = (byte)0x00;
            }
            trama[996] = (byte)0xBB; trama[997] = (byte)0xBB; trama[998] = (byte)0x2E;
            write(trama);
        }

        /**
         * Indices 21–23 are written directly, so tamTrama must be at least 24; the loop zero-fills
         * only from byte 8 up to tamCorte.
         */
        private void sendFrame(int tamTrama, int tamCorte) throws Exception {
            byte[] trama = new byte[tamTrama];
            trama[0] = (byte)0xAA; trama[1] = (byte)0xAA;
            trama[2] = (byte)0x06; trama[3] = (byte)0x01;
            trama[4] = (byte)0x00;
            trama[5] = (byte)0x00;
            trama[6] = (byte)0x00;
            trama[7] = (byte)0x01;
            for (int i=8; i<tamCorte; i++) {
                trama[i] = (byte)0x00;
            }
            trama[21] = (byte)0xBB; trama[22] = (byte)0xBB; trama[23] = (byte)0x2E;
            write(trama);
        }

        /**
         * Decodes bytes 25–40 of the first frame with the platform default charset and searches
         * the resulting text for the model name.
         */
        private boolean isR500(byte[] framesRed) throws Exception {
            byte[] res = new byte[16];
            for(int i=0; i<16; i++) {
                res[i] = framesRed[i+25];
            }
            String modelText = new String(res);
            if (modelText.contains("Reanibex 500") || modelText.contains("Reanibex 500EMS")) {
                return true;
            } else {
                return false;
            }
        }
    }

}
