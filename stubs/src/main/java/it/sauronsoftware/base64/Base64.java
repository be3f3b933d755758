package it.sauronsoftware.base64;

/**
 * Stand-in for the sauronsoftware Base64 library (not served by Maven Central): standard Base64
 * without line breaks, handed on to the JDK's java.util.Base64.
 */
public class Base64 {

	public static byte[] encode(byte[] bytes) {
		return java.util.Base64.getEncoder().encode(bytes);
	}

	public static byte[] decode(byte[] bytes) {
		return java.util.Base64.getDecoder().decode(bytes);
	}
}
