/*
 * Plain holder for a time, a title and a body; it has no behaviour.
 */
package unnamed;

final class StoredRecord {
    long timeMillis;
    String title;
    String body;

    StoredRecord(MasterApprenticeScreen screen) {
    }
}
