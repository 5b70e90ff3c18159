/*
 * Holds a timestamp together with a byte kind and a text label.
 */
package unnamed;

final class TimedEntry
{
      long      timestamp;
      byte      kind;
      String    label;
}
