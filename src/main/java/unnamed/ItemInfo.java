/*
 * Holds an item's serial, text fields, icon path and unlocked flag.
 */
package unnamed;

final class ItemInfo
{
      long      serial;
      String    title;
      String    summary;
      String    iconPath;
      String    description;
      String    detail;
      boolean   unlocked;
}
