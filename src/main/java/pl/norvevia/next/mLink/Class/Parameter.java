/*
 * Pairs an integer identifier with a string value; the empty constructor leaves Identifier 0 and
 * Value null.
 */
package pl.norvevia.next.mLink.Class;

public class Parameter
{
	public int Identifier;
	public String Value;
	
	public Parameter() {}
	
	public Parameter(int aIdentifier, String aValue)
	{
		Identifier = aIdentifier;
		Value = aValue;
	}
}
