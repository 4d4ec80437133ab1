/*
 * Robolectric tests of the login screen, run against the Server and Host helpers inherited from
 * ServerTest. Each test starts the app on a port, types a login through Host and waits, with a
 * timeout in milliseconds, for screen text or for a given top activity. The tests cover the logo,
 * wrong and empty logins, a user without objects, a missing server, a port change in the settings
 * and the service binder.
 */
package pl.norvevia.next.mLink.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.preference.EditTextPreference;
import android.widget.ImageView;

import java.util.concurrent.Callable;

import org.junit.Test;

import pl.norvevia.next.mLink.ImLinkService;
import pl.norvevia.next.mLink.R;
import pl.norvevia.next.mLink.ServerTest;
import pl.norvevia.next.mLink.Common.Settings;
import pl.norvevia.next.mLink.Communication.CommunicationData;

public class LoginTest extends ServerTest
{
	@Test
	public void RegisteredConsoleShowsLogoAndLoginOpensMainScreen() throws Exception
	{
		StartApp(Server.Port());
		assertTrue(Host.Screen(), Host.WaitForText("Connected. Enter your login and password.", 10000));
		ImageView logo = (ImageView)Host.Top().findViewById(R.id.loginImageViewLogo);
		// A width of 32 shows that a decoded bitmap, not the default image, is in place.
		assertEquals(32, ((BitmapDrawable)logo.getDrawable()).getBitmap().getWidth());

		Host.Login("jan", "haslo1");
		assertTrue(Host.WaitForTop(MainActivity.class, 15000));
	}

	@Test
	public void LoginAfterBackOnTheMainScreenOpensItAgain() throws Exception
	{
		// Back closes the main screen. The same login must then open it again.
		LoggedIn("jan", "haslo1").onBackPressed();
		assertTrue(Host.WaitForTop(LoginActivity.class, 5000));
		Host.Login("jan", "haslo1");
		assertTrue(Host.Screen(), Host.WaitForTop(MainActivity.class, 15000));
	}

	@Test
	public void WrongPasswordIsReported() throws Exception
	{
		StartApp(Server.Port());
		Host.Login("jan", "haslo2");
		assertTrue(Host.Screen(), Host.WaitForText("Wrong login or password.", 10000));
	}

	@Test
	public void UserWithoutObjectsIsReported() throws Exception
	{
		StartApp(Server.Port());
		Host.Login("ewa", "haslo2");
		assertTrue(Host.Screen(), Host.WaitForText("This user has no objects.", 10000));
	}

	@Test
	public void NoServerIsReported() throws Exception
	{
		Server.Stop();
		StartApp(Server.Port());
		// Only the prefix is checked, since the error text that follows comes from the connection
		// failure.
		assertTrue(Host.Screen(), Host.WaitForText("Communication error: ", 10000));
	}

	@Test
	public void EmptyLoginSendsNothing() throws Exception
	{
		StartApp(Server.Port());
		Host.Login("  ", "haslo1");
		assertTrue(Host.Screen().contains("Enter a login."));
		// An empty queue proves the trimmed, empty login sent nothing.
		assertEquals(0, CommunicationData.Questions.Count());
	}

	@Test
	public void ChangedPortReachesSettingsAndTheConnectionRestarts() throws Exception
	{
		// Chooses a port that differs from the server's, so the first connection fails.
		StartApp(Server.Port() == 1 ? 2 : 1);
		assertTrue(Host.WaitForText("Communication error: ", 10000));
		shadowOf(Host.Top()).clickMenuItem(0);
		Host.Loop();
		EditTextPreference port = (EditTextPreference)((SettingsActivity)Host.Top()).findPreference(SettingsActivity.settingsPort);
		// The validator must refuse a value with a letter in it.
		assertTrue(!port.getOnPreferenceChangeListener().onPreferenceChange(port, "80a"));

		String value = String.valueOf(Server.Port());
		assertTrue(port.getOnPreferenceChangeListener().onPreferenceChange(port, value));
		// Storing the text fires onSharedPreferenceChanged, which copies the port into Settings
		// and restarts the connection.
		port.setText(value);
		assertEquals(Server.Port(), Settings.ConnectionPort);
		Host.Top().finish();
		assertTrue(Host.Screen(), Host.WaitForText("Connected. Enter your login and password.", 10000));
	}

	@Test
	public void ServiceBinderAnswersAndStopsTheService() throws Exception
	{
		StartApp(Server.Port());
		IBinder binder = Host.Service().onBind(new Intent());
		ImLinkService service = ImLinkService.Stub.asInterface(binder);
		assertTrue(service.isServiceConnected());
		service.stopService();
		assertTrue(shadowOf(Host.Service()).isStoppedBySelf());
		Host.StopService();
		// After the service stops, no thread of the app may remain.
		assertTrue(Host.WaitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return Host.AppThreads() == 0;
			}
		}, 10000));
	}
}
