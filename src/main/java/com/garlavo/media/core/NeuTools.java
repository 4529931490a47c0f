/*
 * Loads the neutools native library, keeps its Context for native init, and turns the native key
 * string into KeyData. Call loadLibrary before init, because init passes the Context stored there,
 * which is null until then.
 */
package com.garlavo.media.core;

import android.content.Context;

import java.io.Serializable;

public class NeuTools {
	private static Context gContext = null;

	public static boolean loadLibrary(Context context) {
		gContext = context;
		boolean isOk = false;
		try {
			System.loadLibrary("neutools");
			isOk = true;
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			NLog.exception(e);
		}
		return isOk;
	}

	public static boolean init() {
		return jni_init(gContext);
	}

	/**
	 * Needs at least 7 characters, and the first must parse as type 1. The character at index 1 is
	 * skipped, and the rest must split on ';' into exactly three parts. Example: "1?aa;bb;cc"
	 * gives public aa, device bb, private cc. Any other shape returns null, and decryptKey is
	 * never set here.
	 */
	public static KeyData generateKeyData(String id) {
		KeyData keyData = null;
		String strKeyData = jni_generateKeyData(id);
		if (strKeyData.length() >= 7) {
			int type = Util.String2int(strKeyData.substring(0, 1));
			if (type == 1) {
				String[] values = strKeyData.substring(2).split(";");
				if (values.length == 3) {
					keyData = new KeyData();
					keyData.publicKey = values[0];
					keyData.deviceKey = values[1];
					keyData.privateKey = values[2];
				}
			}
		}
		return keyData;
	}

	/**
	 * Native code calls this to pass each parsed subtitle entry to LibSRT.
	 */
	protected static void onSrtParsedData(int srt, long from, long to, String text) {
		LibSRT.onSrtParsedData(srt, from, to, text);
	}

	protected native static boolean jni_init(Context context);

	private native static String jni_generateKeyData(String id);

	protected native static int jni_srtCreate(String fileName, String encoding);

	protected native static void jni_srtDestroy(int srt);

	protected native static int jni_srtReset(int srt);

	protected native static void jni_srtRead(int srt, long position);

	protected native static void jni_term();

	public static class KeyData implements Serializable {
		private static final long serialVersionUID = 6851987326888654173L;

		public String publicKey = "";
		public String deviceKey = "";
		public String privateKey = "";
		public String decryptKey = "";
	}
}
