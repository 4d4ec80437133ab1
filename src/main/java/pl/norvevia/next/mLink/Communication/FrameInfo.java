/*
 * Holds one received frame's type, info kind, part index and question id, and reaches the service
 * handler as msg.obj under the FrameInfo code.
 */
package pl.norvevia.next.mLink.Communication;

import pl.norvevia.next.mLink.Common.GUID;

public class FrameInfo 
{
	public int Type=0;
	public int Info=0;
	public int Index=0;
	public GUID Id=null;
	
	public FrameInfo(int Type, int Info, int Index, GUID Id)
	{
		this.Type=Type;
		this.Info=Info;
		this.Index=Index;
		this.Id=Id;
	}
}
