package unnamed;

/**
 * One mail: a row of the inbox (20810) or the opened mail (20812) in MailScreen. status is 0 for
 * unread and 1 for read; flag is above 0 when the mail has an attachment.
 */
final class MailItem {
    long mailId;
    long senderId;
    String sender;
    String title;
    String body;
    byte status;
    byte flag;

    /**
     * [guess] No packet field marks a GM mail. The inbox row and the opened mail share only the id
     * and the sender name, and a reply to such a mail goes to the GM call form, so a mail whose
     * sender name starts with "GM" is taken as one.
     */
    boolean isGmMail() {
        return sender != null && sender.startsWith("GM");
    }
}
