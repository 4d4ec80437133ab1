package pl.norvevia.next.mLink;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.norvevia.next.mLink.Activity.MainActivity;
import trackingserver.TrackingServer;

/** Each test runs the app against the tracking server stand-in on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest
{
	protected TrackingServer Server;
	protected AppHost Host;

	@Before
	public void StartServer() throws Exception
	{
		// Port 0 takes a free port. The data path is relative to the working directory, and the
		// null key turns encryption off.
		Server = new TrackingServer(0, "stubs/java/trackingserver/TrackingServer.xml", null);
	}

	@After
	public void StopAll() throws Exception
	{
		// Host is null when a test failed before it started the app.
		if (Host != null)
			Host.Stop();
		Server.Stop();
	}

	protected AppHost StartApp(int port)
	{
		Host = new AppHost("127.0.0.1", port, null);
		return Host.Start();
	}

	/** Logs in on the login screen and waits for the main screen. */
	protected MainActivity LoggedIn(String login, String password) throws Exception
	{
		StartApp(Server.Port());
		Host.Login(login, password);
		// The screen text is the failure message, so a failed wait shows what was on screen.
		assertTrue(Host.Screen(), Host.WaitForTop(MainActivity.class, 15000));
		return (MainActivity)Host.Top();
	}
}
