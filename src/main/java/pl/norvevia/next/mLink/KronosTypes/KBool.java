package pl.norvevia.next.mLink.KronosTypes;

/**
 * KBool (Kronos Implementation)
 *
 */
public class KBool
{
  //------------------------------------------------------------------------
  //
  //                            P r i v a t e
  //
  //------------------------------------------------------------------------

  private boolean value;

  //------------------------------------------------------------------------
  //
  //                            P u b l i c
  //
  //------------------------------------------------------------------------

  public KBool(boolean _value)
  {
    value = _value;
  }

  public boolean getValue()
  {
    return(value);
  }

  /**
   * Changes the value in place, so everything holding this instance sees the new value, unlike
   * with a boxed Boolean.
   */
  public void setValue(boolean _value)
  {
    value = _value;
  }
};
