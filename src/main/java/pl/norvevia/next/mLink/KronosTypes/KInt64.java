package pl.norvevia.next.mLink.KronosTypes;

/**
 * KInt64 (Kronos Implementation)
 *
 */
public class KInt64 {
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

  public long Value;

  public KInt64() {
    Value = 0;
  }

  public KInt64(long _value) {
    Value = _value;
  }

  /**
   * The argument must be a Long. An Integer or another KInt64 throws ClassCastException rather
   * than returning false.
   */
  public boolean equals(Object _value) {
    return (Value == ((Long) _value).longValue());
  }

  public String toString() {
    return (Long.toString(Value));
  }
};
