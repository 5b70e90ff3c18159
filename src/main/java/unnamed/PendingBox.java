package unnamed;

/**
 * A MessageBox request queued while another box is visible; kind tells which show method
 * queued it: 0 show, 1 showList, 2 showReport.
 */
final class PendingBox {
    byte kind;
    String firstText, secondText, thirdText;
    String[] lines;
    byte type, requestType;
    int timeout;
    boolean defaultYes;

    PendingBox(String title, String message, byte type) {
        kind = 0;
        firstText = title;
        secondText = message;
        this.type = type;
    }

    PendingBox(String title, String[] items, byte type) {
        kind = 1;
        firstText = title;
        lines = items;
        this.type = type;
    }

    PendingBox(byte requestType, int timeout, String message, String okButton, String cancelButton, boolean defaultYes, byte type) {
        kind = 2;
        this.requestType = requestType;
        this.timeout = timeout;
        firstText = message;
        secondText = okButton;
        thirdText = cancelButton;
        this.defaultYes = defaultYes;
        this.type = type;
    }
}
