package pl.norvevia.next.mLink.KronosTypes;

/**
 * KInt32 (Kronos Implementation)
 *
 */
public class KInt32 {
  //------------------------------------------------------------------------
  //
  //                            P r i v a t e
  //
  //------------------------------------------------------------------------

  //------------------------------------------------------------------------
  //
  //                            P u b l i c
  //
  //------------------------------------------------------------------------

  public int      Value;

  public KInt32() {
    Value = 0;
  }

  public KInt32(int _value) {
    Value = _value;
  }

  /**
   * The argument must be an Integer. Any other type, including another KInt32, throws
   * ClassCastException, and null throws NullPointerException.
   */
  public boolean equals(Object _value) {
    return (Value == ((Integer) _value).intValue());
  }

  public String toString() {
    return (Integer.toString(Value));
  }
};
