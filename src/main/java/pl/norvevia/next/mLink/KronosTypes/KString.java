package pl.norvevia.next.mLink.KronosTypes;

/**
 * KString (Kronos Implementation)
 *
 */
public class KString {
  //------------------------------------------------------------------------
  //
  //                            P r i v a t e
  //
  //------------------------------------------------------------------------

  private StringBuffer value = new StringBuffer("");

  //------------------------------------------------------------------------
  //
  //                            P u b l i c
  //
  //------------------------------------------------------------------------

  public KString() {

  }

  public KString(String _value) {
    value.append(_value);
  }

  /**
   * Equal to a String or a KString with the same text; anything else, null included, is not
   * equal.
   */
  public boolean equals(Object _value) {
    return ((_value instanceof String || _value instanceof KString) && value.toString().equals(_value.toString()));
  }

  public String toString() {
    return (value.toString());
  }

  public String getValue() {
    return value.toString();
  }

  public void setValue(String _value) {
    // Clearing first makes this a replacement rather than an append. StringBuffer appends null as
    // the text "null".
    value.setLength(0);
    value.append(_value);
  }

  public void append(String _value) {
    value.append(_value);
  }
};
