/*
 * Holds the string keys for configuration entries, grouped as identity, NAT traversal with STUN,
 * network and PCSCF settings, and media codecs. Each constant's value is the same as its own name.
 */
package org.fenvavia.ngn.utils;

/**
 * Keys of the entries that INgnConfigurationService stores.
 */
public class NgnConfigurationEntry {
	public static final String IDENTITY_IMPI = "IDENTITY_IMPI";
	public static final String IDENTITY_IMPU = "IDENTITY_IMPU";
	public static final String IDENTITY_PASSWORD = "IDENTITY_PASSWORD";

	/**
	 * Changing a string value here leaves any entry already stored under the old key unreachable.
	 */
	public static final String NATT_USE_STUN = "NATT_USE_STUN";
	public static final String NATT_STUN_DISCO = "NATT_STUN_DISCO";
	public static final String NATT_STUN_SERVER = "NATT_STUN_SERVER";

	public static final String NETWORK_PCSCF_HOST = "NETWORK_PCSCF_HOST";
	public static final String NETWORK_PCSCF_PORT = "NETWORK_PCSCF_PORT";
	public static final String NETWORK_REALM = "NETWORK_REALM";
	public static final String NETWORK_REGISTRATION_TIMEOUT = "NETWORK_REGISTRATION_TIMEOUT";
	public static final String NETWORK_USE_EARLY_IMS = "NETWORK_USE_EARLY_IMS";
	public static final String NETWORK_USE_3G = "NETWORK_USE_3G";

	public static final String MEDIA_CODECS = "MEDIA_CODECS";
}
