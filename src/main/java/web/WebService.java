/*
 * Client for a remote service in which each public call turns its arguments into a KeyValue list,
 * runs a SecureHttpRest task and blocks until the JSON or byte result arrives, returning null on
 * failure. Episode payloads are built by reading an episode XML file and three sibling XML files
 * from disk and wrapping them in one data element. Encrypted calls seal data in a libsodium Box
 * from the device private key to the server public key, under a fresh 24-byte random nonce sent
 * hex-encoded beside it. receiveEpisodes first fetches and decrypts a token, then re-encrypts it
 * to request episodes.
 */
package web;

import Crypt.ManagePairKey;
import Crypt.Signature;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.abstractj.kalium.crypto.Box;
import org.abstractj.kalium.crypto.Random;
import org.abstractj.kalium.encoders.Hex;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.KeyValue;

public class WebService {

	private String NAMESPACE = null;
	/**
	 * The constructor always replaces this default with its network argument.
	 */
	private String URL = "https://cloud.example/";
	private Context ctx;

	public WebService(String nameSpace, String network, Context c) {
		ctx = c;
		NAMESPACE = nameSpace;
		URL = network;
	}


	public JSONObject activarCodigo(final String mobile, final String code) {
		List<KeyValue> nV = new ArrayList<KeyValue>();
		nV.add(new KeyValue("licence", mobile));
		nV.add(new KeyValue("code", code));
		// Each call makes its own single-thread pool; shutdown right after submit still lets the
		// queued task run, and future.get blocks the caller until it finishes.
		ExecutorService pool = Executors.newFixedThreadPool(1);
		Future future = pool.submit(new SecureHttpRest(URL, "licence", 0,
				nV, ctx));
		pool.shutdown();
		JSONObject o = null;
		try {
			// Any execution error or interruption is printed and turns into a null result.
			o = (JSONObject) future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}
	
	public JSONObject activarCodigoEncrypt(final String mobile, final String code) {
		List<KeyValue> nV = new ArrayList<KeyValue>();
		Signature signature = null;
		try {
			// If the signature cannot be built from the code, no request is sent and null is
			// returned.
			signature = new Signature(code, ctx);
		} catch (Exception e) {
			return null;
		}

		nV.add(new KeyValue("licence", mobile));
		nV.add(new KeyValue("sa", signature.getSalt()));
		nV.add(new KeyValue("p", signature.getPuk()));
		nV.add(new KeyValue("si", signature.getSign()));
		ExecutorService pool = Executors.newFixedThreadPool(1);
		Future future = pool.submit(new SecureHttpRest(URL, "licenceValidation", 0,
				nV, ctx));
		pool.shutdown();
		JSONObject o = null;
		try {
			o = (JSONObject) future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}

	public JSONObject getHospitalList(final String mobile, final boolean sentParams) {
		List<KeyValue> nV = new ArrayList<KeyValue>();
		nV.add(new KeyValue("mobile", mobile));
		ExecutorService pool = Executors.newFixedThreadPool(1);
		Future future = pool.submit(new SecureHttpRest(URL, "hospitalList", 0,
				nV, sentParams));
		pool.shutdown();
		JSONObject o = null;
		try {
			o = (JSONObject) future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}

	public JSONArray receiveEpisodes(String mobileId, String clientId, String lastEpisodeId) {
		// Two round trips are made: the token comes from receiveToken, then it is sent back
		// re-encrypted under a new nonce.
		byte[] tokenBytes = getToken(mobileId, clientId);
		if (tokenBytes == null)
			return null;
		Random r = new Random();
		byte[] nonce = r.randomBytes(24);
		byte[] data = encryptData(tokenBytes, nonce);
		List<KeyValue> nV = new ArrayList<KeyValue>();
		nV.add(new KeyValue("clientID", clientId));
		nV.add(new KeyValue("mobileID", mobileId));
		nV.add(new KeyValue("episodeID", lastEpisodeId));
		nV.add(new KeyValue("token", (new Hex()).encode(data)));
		nV.add(new KeyValue("nonce", (new Hex()).encode(nonce)));


		ExecutorService pool = Executors.newFixedThreadPool(1);
		Future future = pool.submit(new SecureHttpRest(URL, "receiveEpisodesEncrypt", 0,
				nV, ctx));
		pool.shutdown();
		JSONObject o = null;
		JSONArray array = null;
		try {
			o = (JSONObject) future.get();
			// A null response ends the call; any later failure, including decryptData returning
			// null so that new String throws, falls to the catch and leaves array null.
			if (o == null) {
				return null;
			}
			// The response carries hex ciphertext under episodes and a hex nonce; the plain bytes
			// are parsed as a JSON array using the platform default charset.
			byte[] dec = decryptData(o.getString("episodes"), o.getString("nonce"));
			String s = new String(dec);
			array = new JSONArray(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	private byte[] getToken(String mobileId, String clientId) {
		JSONObject o = requestToken(mobileId, clientId);
		if (o == null)
			return null;
		byte[] retorno = null;
		try {
			// The decoded token is ciphertext followed by its 24-byte nonce: for 56 bytes, bytes 0
			// to 31 are data and 32 to 55 the nonce. Fewer than 24 bytes makes length negative,
			// and the allocation then throws NegativeArraySizeException, which this catch does not
			// handle.
			byte[] tokenBytes = (new Hex()).decode(o.getString("token"));
			int length = tokenBytes.length - 24;
			byte[] nonce = new byte[24];
			byte[] data = new byte[length];
			System.arraycopy(tokenBytes, 0, data, 0, length);
			System.arraycopy(tokenBytes, length, nonce, 0, 24);
			// Holds the plain token, or null when decryption fails.
			retorno = decryptData(data, nonce);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retorno;

	}


	private JSONObject requestToken(String mobileId, String clientId) {
		List<KeyValue> nV = new ArrayList<KeyValue>();
		nV.add(new KeyValue("clientID", clientId));
		nV.add(new KeyValue("mobileID", mobileId));
		ExecutorService pool = Executors.newFixedThreadPool(1);
		Future future = pool.submit(new SecureHttpRest(URL, "receiveToken", 0,
				nV, ctx));
		pool.shutdown();
		JSONObject o = null;
		try {
			o = (JSONObject) future.get();
			if (o == null)
				return null;
			else
				return o;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public JSONObject sendEpisodeEncrypt(final String path, final String fileName,
			String clientId, String mobileId) {
		List<KeyValue> nV = getAddParamsEncrypt(path, fileName, clientId, mobileId);
		if(nV == null)
			return null;
		ExecutorService pool = Executors.newFixedThreadPool(1);
		Future future = pool.submit(new SecureHttpRest(URL, "sendEpisodeEncrypt", 1, nV,
				ctx));
		pool.shutdown();
		JSONObject o = null;
		try {
			o = (JSONObject) future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}

	public JSONObject sendEpisode(final String path, final String fileName,
			String clientId, String mobileId, String license) {
		List<KeyValue> nV = getAddParams(path, fileName, clientId, mobileId, license);
		if(nV == null)
			return null;
		ExecutorService pool = Executors.newFixedThreadPool(1);
		Future future = pool.submit(new SecureHttpRest(URL, "sendEpisode", 1, nV,
				ctx));
		pool.shutdown();
		JSONObject o = null;
		try {
			o = (JSONObject) future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}

	public List<KeyValue> getAddParams(String path, String fileName, String clientId, String mobileId, String license) {
		// Drops the last four characters as the extension: ep1.xml gives ep1, so the siblings read
		// are ep1.DatosEnvio.xml, ep1.DatosPaciente.xml and ep1.DatosInter.xml. A name shorter
		// than four characters throws.
		String fileName1 = fileName.substring(0, fileName.length()-4);
		String f0 = this.getData(path, fileName);
		String f1 = this.getData(path, fileName1 + ".DatosEnvio.xml");
		String f2 = this.getData(path, fileName1 + ".DatosPaciente.xml");
		String f3 = this.getData(path, fileName1 + ".DatosInter.xml");
		// File contents are joined with no separator; an unreadable file adds an empty string
		// instead of stopping the call.
		String data = "<data>" + f0 + f1 + f2 + f3 + "</data>";
		List<KeyValue> nV = new ArrayList<KeyValue>();
		nV.add(new KeyValue("data", data));
		nV.add(new KeyValue("clientID", clientId));
		nV.add(new KeyValue("mobileID", mobileId));
		nV.add(new KeyValue("license", license));
		return nV;
	}
	
	public byte[] sendEpisodePDF(String path, String fileName, String pdfPath, String clientId,
			String mobileId, String license) {
		List<KeyValue> nV = getAddParamsPDF(path, fileName, clientId, mobileId, license);
		if(nV == null)
			return null;
		ExecutorService pool = Executors.newFixedThreadPool(1);
		// The result is cast to raw bytes rather than JSON, and pdfPath is handed to the task
		// unchanged.
		Future future = pool.submit(new SecureHttpRest(URL, "generateEpisode", 3, nV,
				ctx, pdfPath));
		pool.shutdown();
		byte[] o = null;
		try {
			o = (byte[]) future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}
	
	public List<KeyValue> getAddParamsPDF(String path, String fileName, String clientId,
			String mobileId, String license) {
		String fileName1 = fileName.substring(0, fileName.length()-4);
		String f0 = this.getData(path, fileName);
		String f1 = this.getData(path, fileName1 + ".DatosEnvio.xml");
		String f2 = this.getData(path, fileName1 + ".DatosPaciente.xml");
		String f3 = this.getData(path, fileName1 + ".DatosInter.xml");
		String data = "<data>" + f0 + f1 + f2 + f3 + "</data>";
		List<KeyValue> nV = new ArrayList<KeyValue>();
		nV.add(new KeyValue("data", data));
		nV.add(new KeyValue("clientID", clientId));
		nV.add(new KeyValue("mobileID", mobileId));
		nV.add(new KeyValue("license", license));
		// The payload matches getAddParams, with a fixed language and type added.
		nV.add(new KeyValue("lang", "it"));
		nV.add(new KeyValue("type", 1));
		return nV;
	}
	
	public List<KeyValue> getAddParamsEncrypt(String path, String fileName, String clientId, String mobileId) {
		String fileName1 = fileName.substring(0, fileName.length()-4);
		String f0 = this.getData(path, fileName);
		String f1 = this.getData(path, fileName1 + ".DatosEnvio.xml");
		String f2 = this.getData(path, fileName1 + ".DatosPaciente.xml");
		String f3 = this.getData(path, fileName1 + ".DatosInter.xml");
		String data = "<data>" + f0 + f1 + f2 + f3 + "</data>";
		Random r = new Random();
		byte[] nonce  = r.randomBytes(24);
		List<KeyValue> nV = new ArrayList<KeyValue>();
		// A failed encryption returns null, and sendEpisodeEncrypt then sends nothing.
		byte[] dataEncrypted = this.encryptData(data, nonce);
		if(dataEncrypted != null) {
			nV.add(new KeyValue("data", (new Hex()).encode(dataEncrypted)));
			nV.add(new KeyValue("clientID", clientId));
			nV.add(new KeyValue("mobileID", mobileId));
			nV.add(new KeyValue("nonce", (new Hex()).encode(nonce)));
		}
		else
			return null;
		return nV;
	}

	public JSONObject updateEpisode(String path, String file, String clientId,
			String mobileId, String aquisitionTime, int type, String licence) {
		// The month is shifted down by one before the parameters are built, as fixDate shows.
		aquisitionTime = fixDate(aquisitionTime);
		List<KeyValue> nV = getUpdateParams(path, file, clientId, mobileId, aquisitionTime, type, licence);
		if(nV == null)
			return null;
		ExecutorService pool = Executors.newFixedThreadPool(1);
		Future future = pool.submit(new SecureHttpRest(URL, "updateEpisode", 1, nV,
				ctx));
		pool.shutdown();
		JSONObject o = null;
		try {
			o = (JSONObject) future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * Expects year-month-day, a slash, then the rest: x-07-y/z splits into x-07-y and z, month 07
	 * becomes 6, is padded to 06, and gives x-06-y/z. Month 01 gives 00. Input with no slash or
	 * fewer than three date parts throws, and any text after a second slash is dropped.
	 */
	private String fixDate(String aquisitionTime) {
		String[] div = aquisitionTime.split("/");
		String[] fecha = div[0].split("-");
		// parseInt drops the leading zero, so a single-digit result is padded again below.
		String report = Integer.toString(Integer.parseInt(fecha[1]) - 1);
		if (report.length() == 1)
			report = "0" + report;
		report = fecha[0] + "-" + report + "-" + fecha[2] + "/" + div[1];
		return report;
	}

	public List<KeyValue> getUpdateParams(String path, String file, String clientId, String mobileId, 
			String aquisitionTime, int type) {
		String f0 = this.getData(path, file);
		List<KeyValue> nV = new ArrayList<KeyValue>();
		nV.add(new KeyValue("data", f0));
		nV.add(new KeyValue("clientID", clientId));
		nV.add(new KeyValue("mobileID", mobileId));
		nV.add(new KeyValue("type", type));
		nV.add(new KeyValue("acqusitionTime", aquisitionTime));
		return nV;
	}
	
	public List<KeyValue> getUpdateParamsEncrypt(String path, String file, String clientId, String mobileId, 
			String aquisitionTime, int type) {
		String f0 = this.getData(path, file);
		Random r = new Random();
		// Each call draws a fresh nonce, just as getAddParamsEncrypt does.
		byte[] nonce = r.randomBytes(24);
		List<KeyValue> nV = new ArrayList<KeyValue>();
		byte[] dataEncrypted = this.encryptData(f0, nonce);
		if(dataEncrypted != null) {
			nV.add(new KeyValue("data", (new Hex()).encode(dataEncrypted)));
			nV.add(new KeyValue("clientID", clientId));
			nV.add(new KeyValue("mobileID", mobileId));
			nV.add(new KeyValue("type", type));
			nV.add(new KeyValue("acqusitionTime", aquisitionTime));
			nV.add(new KeyValue("nonce", (new Hex()).encode(nonce)));
		}
		else
			return null;
		return nV;
	}
	
	public List<KeyValue> getUpdateParams(String path, String file, String clientId, String mobileId, 
			String acquisitionTime, int type, String licence) {
		String f0 = this.getData(path, file);
		List<KeyValue> nV = new ArrayList<KeyValue>();
		if(f0 != null) {
			nV.add(new KeyValue("data", f0));
			nV.add(new KeyValue("clientID", clientId));
			nV.add(new KeyValue("mobileID", mobileId));
			nV.add(new KeyValue("type", type));
			nV.add(new KeyValue("acquisitionTime", acquisitionTime));
			nV.add(new KeyValue("license", licence));
		}
		else
			return null;
		return nV;
	}
	
	private String getData(String sdPath, String xmlFileName) {
		String fileContent = "";
		String line = null;
		try {
			// Path and name are joined directly, so sdPath must end with a separator.
			File f = new File(sdPath + xmlFileName);
			FileReader fr = new FileReader(f);
			BufferedReader br = new BufferedReader(fr);
			// Line breaks are dropped, so the result is the file's lines run together.
			while ((line = br.readLine()) != null) 
				fileContent += line;
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileContent;
	}

	private byte[] encryptData(String message, byte[] nonce) {
		// Keys are restored on every call, and the same server-public and device-private pair
		// serves both encryption and decryption.
		ManagePairKey m = new ManagePairKey(ctx);
		try {
			m.restoreKeys();
			Box box = new Box(m.getServerPuKey(), m.getPrivateKey(), new Hex());
			// getBytes uses the platform default charset, which must match how the receiving side
			// decodes.
			return box.encrypt(nonce, message.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private byte[] encryptData(byte[] message, byte[] nonce) {
		ManagePairKey m = new ManagePairKey(ctx);
		try {
			m.restoreKeys();
			Box box = new Box(m.getServerPuKey(), m.getPrivateKey(), new Hex());
			return box.encrypt(nonce, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private byte[] decryptData(String message, String nonce) {
		// Both arguments are hex strings, decoded before the box is opened.
		return decryptData((new Hex()).decode(message), (new Hex()).decode(nonce));
	}

	private byte[] decryptData(byte[] message, byte[] nonce) {
		ManagePairKey m = new ManagePairKey(ctx);
		try {
			m.restoreKeys();
			Box box = new Box(m.getServerPuKey(), m.getPrivateKey(), new Hex());
			return box.decrypt(nonce, message);
		} catch (Exception e) {
			// Any failure to open the box, such as a wrong nonce or altered data, is logged and
			// yields null.
			e.printStackTrace();
			Log.e("YOUR_APP_LOG_TAG", "I got an error", e);
		}

		return null;
	}
}
