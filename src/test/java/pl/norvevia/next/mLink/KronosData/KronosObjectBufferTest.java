/*
 * Checks that objects parsed from one answer part keep their own fields, and that a part that is
 * not XML is refused.
 */
package pl.norvevia.next.mLink.KronosData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the object list (job 4) when one answer part holds several objects. */
@RunWith(RobolectricTestRunner.class)
public class KronosObjectBufferTest
{
	@Test
	public void EachObjectKeepsItsOwnFieldsAndABadPartFails()
	{
		KronosObjectBuffer buffer = new KronosObjectBuffer();
		// Object 3 carries only an Id, so any Name or parameter it showed could only have come
		// from the objects before it.
		assertTrue(buffer.UpdateData("<Data><Object><Id>1</Id><Name>A</Name><Parameters><Parameter><Identifier>36</Identifier><Value>CAL</Value></Parameter></Parameters></Object>"
				+ "<Object><Id>2</Id><Parameters><Parameter><Identifier>x</Identifier><Value>v</Value></Parameter></Parameters></Object>"
				+ "<Object><Id>3</Id></Object></Data>", true, true));
		assertEquals(3, buffer.objectList.size());
		assertEquals("", buffer.objectList.get(2).Name);
		assertFalse(buffer.objectList.get(2).existsParameter(36));

		KronosObjectBuffer unread = new KronosObjectBuffer();
		// Text that is not XML gives false and leaves LastDataCompletition at 0.
		assertFalse(unread.UpdateData("no document", true, true));
		assertEquals(0, unread.LastDataCompletition);
	}
}
