/*
 * Static values, open to change, that the request and image code read: the app id, the signing
 * key, the API address and the image prefix. setServer rewrites both addresses together, so they
 * always name the same host.
 */
package com.quamevan.cuse.settings;

/**
 * Where the shop API lives and the keys its requests carry. The addresses point at this machine;
 * they are fields, not constants, so a test can point them at its own server.
 */
public class Setting {

	public static String apiId = "cuse-android";

	/** Shared with the server; SimpleTokenUtil signs each call with it. */
	public static String secret = "c7a1f0e2cuse";

	/** Every call is a form POST to this one address. */
	public static String api_url = "http://127.0.0.1:8080/api";

	/** Image fields in the replies are relative paths; this goes in front of them. */
	public static String image_url = "http://127.0.0.1:8080/";

	/** Points both addresses at a server on the given host and port. */
	public static void setServer(String hostAndPort) {
		api_url = "http://" + hostAndPort + "/api";
		image_url = "http://" + hostAndPort + "/";
	}
}
