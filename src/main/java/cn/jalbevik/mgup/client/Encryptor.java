package cn.jalbevik.mgup.client;

/**
 * Encrypts a new password before it is sent (10497). Nothing in the client says what the
 * encryption is, and the server must be able to apply it as well, so this is the plainest form:
 * the password is sent as it is.
 */
public final class Encryptor {
	public final String encrypt(String password) {
		return password;
	}
}
