/*
 * Stores a byte as an unsigned value from 0 to 255 in a short, masking every input to its low
 * eight bits, so byte -1 reads back as 255.
 */
package pl.norvevia.next.mLink.KronosTypes;

/**
 * KByte (Kronos Implementation)
 *
 */
public class KByte
{
  //------------------------------------------------------------------------
  //
  //                            P r i v a t e
  //
  //------------------------------------------------------------------------

  private short  value;

  //------------------------------------------------------------------------
  //
  //                            P u b l i c
  //
  //------------------------------------------------------------------------

  public KByte()
  {
    value = 0;
  }

  public KByte(byte _value)
  {
    value = (short) (_value & 0xFF);
  }

  public boolean equals(Object _value)
  {
    // Expects a Short, as the cast fails for any other type, and compares only its low eight bits,
    // so Short 256 equals a KByte holding 0.
    return (value == ((short)(((Short) _value).shortValue() & 0x00FF)));
  }

  public String toString()
  {
    return(Short.toString(value));
  }

  public short getValue()
  {
    return(value);
  }

  public void setValue(short _value)
  {
    // Extra high bits are dropped, so 300 is stored as 44.
    value = (short) (_value & 0xFF);
  }
};
