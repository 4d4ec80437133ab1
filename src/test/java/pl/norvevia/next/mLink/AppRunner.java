package pl.norvevia.next.mLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): Android is the host here and Robolectric its stand-in, so this runs
 * mLink as a phone would, against the server at -Dmlink.address and -Dmlink.port, and prints what
 * the top screen shows each time it changes, until -Dmlink.seconds run out. Optional:
 * -Dmlink.key (encryption on, with this key), -Dmlink.gps=LATITUDE,LONGITUDE (the phone's
 * position), -Dmlink.login and -Dmlink.password (typed in and sent, as a user would).
 * Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner
{
	@Test
	public void Run() throws Exception
	{
		AppHost host = new AppHost(System.getProperty("mlink.address", "127.0.0.1"), Integer.parseInt(System.getProperty("mlink.port", "8521")), System.getProperty("mlink.key"));
		host.Start();
		long start = System.currentTimeMillis();
		long end = start + 1000L * Integer.parseInt(System.getProperty("mlink.seconds", "60"));
		String gps = System.getProperty("mlink.gps");
		if (gps != null)
			host.ReportLocation(Double.parseDouble(gps.split(",")[0]), Double.parseDouble(gps.split(",")[1]));
		String shown = "";
		// Starts as true when no login is given, so nothing is ever typed.
		boolean typed = System.getProperty("mlink.login") == null;
		while (System.currentTimeMillis() < end)
		{
			host.Loop();
			// The class name is part of the screen text, so a change of activity is printed even
			// when the texts match.
			String screen = host.Top().getClass().getSimpleName() + "\n" + host.Screen();
			if (!screen.equals(shown))
			{
				System.out.printf("==== %.1f s: %s%n", (System.currentTimeMillis() - start) / 1000.0, screen);
				shown = screen;
			}
			// Types the login once, the first time the login prompt shows.
			if (!typed && screen.contains(host.Top().getString(R.string.status_enter_login)))
			{
				host.Login(System.getProperty("mlink.login"), System.getProperty("mlink.password", ""));
				typed = true;
			}
			Thread.sleep(100);
		}
		host.Stop();
	}
}
