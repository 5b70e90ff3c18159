/*
 * Pairs a text string with a byte colorIndex; it has no methods.
 */
package unnamed;

final class NameTag
{
      String text;
      byte   colorIndex;
}
