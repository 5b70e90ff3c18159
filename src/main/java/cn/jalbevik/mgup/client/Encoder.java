package cn.jalbevik.mgup.client;

/**
 * Encodes the password of a login (2004) or a registration (2002). Nothing in the client says
 * what the encoding is, and the server must apply the same one to the plain password it hands
 * out in 2516, so this is the plainest form: the password is sent as it is.
 */
public final class Encoder {
	public final String encode(String password) {
		return password;
	}
}
