package defib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/*
 * Stand-in part of the host: Robolectric's Bluetooth adapter shadow, which also keeps each server
 * socket the app listens on, so that the defibrillator stand-in can connect to it.
 */
@Implements(BluetoothAdapter.class)
public class ShadowAdaptadorBluetooth extends ShadowBluetoothAdapter {

	/** Server sockets in the order the app opened them; the last one is listening. */
	public final List<BluetoothServerSocket> servidores = new CopyOnWriteArrayList<>();

	@Implementation
	@Override
	protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
		BluetoothServerSocket servidor = super.listenUsingRfcommWithServiceRecord(name, uuid);
		servidores.add(servidor);
		return servidor;
	}
}
