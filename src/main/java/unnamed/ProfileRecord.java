/*
 * Plain field holder for a named entry with level, price and timestamp.
 */
package unnamed;

final class ProfileRecord {
    String name;
    String description;
    byte level;
    byte quality;
    byte count;
    short price;
    long timestamp;
}
