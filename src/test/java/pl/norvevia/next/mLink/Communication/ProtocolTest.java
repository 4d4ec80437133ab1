/*
 * Protocol cases run against the server that ServerTest starts before each test and stops, with
 * the app, after it; one case checks frame CRCs alone, two drive the app through AppHost.
 */
package pl.norvevia.next.mLink.Communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

import pl.norvevia.next.mLink.AppHost;
import pl.norvevia.next.mLink.R;
import pl.norvevia.next.mLink.ServerTest;
import pl.norvevia.next.mLink.Activity.MainActivity;
import pl.norvevia.next.mLink.Common.Crc;
import pl.norvevia.next.mLink.Common.KronosFrame;

public class ProtocolTest extends ServerTest
{
	@Test
	public void CrcsOfAFrameWrittenAfterAnotherCoverThatFrameAlone() throws Exception
	{
		byte[] buffer = new byte[200];
		KronosFrame frame = new KronosFrame();
		frame.frameType = 2;
		frame.frameDirection = 1;
		frame.setBody("<Data><Login>jan</Login></Data>");
		int second = frame.FillBytes(buffer, 0);
		int end = frame.FillBytes(buffer, second);
		byte[] header = Arrays.copyOfRange(buffer, second, second + 24);
		byte[] body = Arrays.copyOfRange(buffer, second + 24, end);
		// FillBytes returns the offset just past the frame written, so these checks see only the
		// second copy and its CRCs must not cover the first.
		assertEquals(Crc.GetCRC(header, 0, 22), header[22]);
		assertEquals(Crc.GetCRC(body, 0, body.length), header[23]);
	}

	@Test
	public void NackForAnUnknownConsoleRegistersTheConsoleAgain() throws Exception
	{
		Host = new AppHost("127.0.0.1", Server.Port(), null);
		// Set after the AppHost constructor has cleared the console state, so the app starts under
		// an id that the new server connection never registered.
		CommunicationData.ConsoleId = "{stale}";
		CommunicationData.IsConsoleAuthorized = true;
		Host.Start();
		Host.Login("jan", "haslo1");
		assertTrue(Host.Screen(), Host.WaitForText("Connected. Enter your login and password.", 10000));
		assertNotEquals("{stale}", CommunicationData.ConsoleId);
	}

	@Test
	public void TimedOutCommandIsShown() throws Exception
	{
		MainActivity main = LoggedIn("jan", "haslo1");
		ListView objects = (ListView)main.findViewById(R.id.mainListViewObjects);
		objects.performItemClick(null, 1, 1);
		assertTrue(Host.Screen(), Host.WaitForText("- Zablokuj koła", 10000));
		ListView commands = (ListView)main.findViewById(R.id.mainListViewCommands);
		commands.getOnItemLongClickListener().onItemLongClick(commands, null, 2, 2);
		// Moves command 3's send time back by 200 so that the app's timeout check fires sooner.
		CommunicationData.communicationThread.Commands.GetCommand("3").SendTime -= 200;
		assertTrue(Host.Screen(), Host.WaitForText("Zablokuj koła: Timeout", 15000));
	}
}
