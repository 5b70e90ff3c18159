/*
 * Plain field holder for one message: type, expiry, sender, text.
 */
package unnamed;

final class MailRecord {
    byte type;
    long expiry;
    String sender;
    String text;
}
