/*
 * Robolectric tests of the main screen after a login, using the inherited Server and Host helpers.
 * Host.ReportLocation changes the phone's position, and Server.SetObjectField and ObjectField
 * change and read objects on the server. Each check waits, with a timeout, for text on the screen
 * or for a server field. The tests cover the lists, commands with and without the number dialog,
 * the two switches, the options menu, logout and a dropped user.
 */
package pl.norvevia.next.mLink.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.norvevia.next.mLink.R;
import pl.norvevia.next.mLink.ServerTest;
import pl.norvevia.next.mLink.Communication.CommunicationData;
import pl.norvevia.next.mLink.Communication.QuestionFactory;
import pl.norvevia.next.mLink.KronosData.KronosCommandData;

public class MainTest extends ServerTest
{
	private ListView List(MainActivity main, int id)
	{
		return (ListView)main.findViewById(id);
	}

	/**
	 * Waits until the row is listed, finds it by Name, and calls the long-click listener directly.
	 * Host.Loop then runs the queued work.
	 */
	private void LongTap(MainActivity main, String command) throws Exception
	{
		assertTrue(Host.Screen(), Host.WaitForText("- " + command, 10000));
		ListView commands = List(main, R.id.mainListViewCommands);
		int row = 0;
		while (!((KronosCommandData)commands.getItemAtPosition(row)).Name.equals(command))
			row++;
		commands.getOnItemLongClickListener().onItemLongClick(commands, null, row, row);
		Host.Loop();
	}

	/** Types into the fields of the open dialog and presses OK. */
	private void Answer(String... values)
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's fields are its view's children, in label order.
		ViewGroup fields = (ViewGroup)shadowOf(dialog).getView();
		for (int i = 0; i < values.length; i++)
			((EditText)fields.getChildAt(i)).setText(values[i]);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.Loop();
	}

	@Test
	public void ObjectsAreListedWithDistancesThatFollowThePhoneAndTheServer() throws Exception
	{
		MainActivity main = LoggedIn("jan", "haslo1");
		// Before any phone location, every distance shows 0 m.
		assertTrue(Host.Screen().contains("- Łódź motorowa | 0 m\n- Przyczepa | 0 m"));
		Host.ReportLocation(54.35, 18.64);
		assertTrue(Host.Screen(), Host.Screen().contains("- Łódź motorowa | 650 m\n- Przyczepa | 1711 m"));

		Server.SetObjectField("12", "Latitude", "5435000000");
		Server.SetObjectField("12", "Longitude", "1864000000");
		Server.SetObjectField("12", "PositionChangeTime", "1765000200");
		// Moving object 12 on the server to the phone's position must bring its distance back to 0
		// m.
		assertTrue(Host.Screen(), Host.WaitForText("- Przyczepa | 0 m", 15000));
	}

	@Test
	public void ChoosingAnObjectShowsItsMenuAndCommands() throws Exception
	{
		MainActivity main = LoggedIn("jan", "haslo1");
		Host.ReportLocation(54.35, 18.64);
		assertTrue(Host.Screen(), Host.WaitForText("- Bateria | 87", 10000));
		assertTrue(Host.Screen(), Host.Screen().contains("- Direction | 90°"));

		ListView objects = List(main, R.id.mainListViewObjects);
		// Row 1 chooses the second object, which also queues its command list.
		objects.performItemClick(null, 1, 1);
		assertTrue(Host.Screen(), Host.WaitForText("- Zablokuj koła", 10000));
		assertTrue(Host.Screen(), Host.WaitForText("- Przyczepa\n- Distance | 1711 m\n- Direction | 49°\n- Signal groups\n- Zasilanie | No\n- GEO | [on]\n- Test | [off]\n- Zablokuj koła", 10000));
	}

	@Test
	public void UserDetailsAreShown() throws Exception
	{
		LoggedIn("jan", "haslo1");
		assertTrue(Host.Screen(), Host.Screen().contains("- Name | Jan Żółkiewski\n- Street | Długa\n- Number | 5\n- City | Gdańsk"));
	}

	@Test
	public void LongTapExecutesTheCommandAndShowsItsResult() throws Exception
	{
		MainActivity main = LoggedIn("jan", "haslo1");
		LongTap(main, "Włącz alarm");
		// First comes the state text that SendCommand shows at once. The later text arrives with
		// the command buffer broadcast.
		assertTrue(Host.Screen(), Host.Screen().contains("Włącz alarm: Nie znany stan"));
		assertTrue(Host.Screen(), Host.WaitForText("Włącz alarm: Wykonano", 10000));
	}

	@Test
	public void CalibrationAsksBothPressuresAndSendsThemWithTheCommand() throws Exception
	{
		MainActivity main = LoggedIn("jan", "haslo1");
		LongTap(main, "Kalibracja");
		Answer("120", "x");
		// A second field that is not a number must keep the dialog open.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Answer("120", "80");
		assertTrue(Host.Screen(), Host.WaitForText("Kalibracja: Wykonano", 10000));
	}

	@Test
	public void GeoAndTestSwitchesChangeTheObjectOnTheServer() throws Exception
	{
		MainActivity main = LoggedIn("jan", "haslo1");
		ListView commands = List(main, R.id.mainListViewCommands);
		// Rows 0 and 1 are the GEO and Test switches that RefreshCommands always puts first.
		commands.getAdapter().getView(0, null, commands).findViewById(R.id.switchCommand).performClick();
		commands.getAdapter().getView(1, null, commands).findViewById(R.id.switchCommand).performClick();
		Host.Loop();
		assertTrue(Host.Screen(), Host.Screen().contains("- GEO | [on]\n- Test | [on]"));
		assertTrue(Host.WaitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return "1".equals(Server.ObjectField("11", "IsObjectArea")) && "1".equals(Server.ObjectField("11", "TestingMode"));
			}
		}, 10000));
	}

	@Test
	public void PictureShowsTheObjectsImage() throws Exception
	{
		final MainActivity main = LoggedIn("jan", "haslo1");
		shadowOf(main).clickMenuItem(MainActivity.MenuPicture);
		assertTrue(Host.WaitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				ImageView image = (ImageView)main.findViewById(R.id.mainImageViewObject);
				// Width 24 shows that the image from the server replaced the default icon.
				return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable)image.getDrawable()).getBitmap().getWidth() == 24;
			}
		}, 10000));
	}

	@Test
	public void RemoteAccessTimeReachesTheServer() throws Exception
	{
		MainActivity main = LoggedIn("jan", "haslo1");
		shadowOf(main).clickMenuItem(MainActivity.MenuRemoteAccessTime);
		Answer("30");
		assertTrue(Host.WaitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return "30".equals(Server.ObjectField("11", "RemoteAccessTime"));
			}
		}, 10000));
	}

	@Test
	public void LeashNotifiesWhenTheObjectIsFartherThanTheLeash() throws Exception
	{
		MainActivity main = LoggedIn("jan", "haslo1");
		// The phone stays close to the object, so no notification may appear after the leash is
		// turned on.
		Host.ReportLocation(54.35, 18.6499);
		shadowOf(main).clickMenuItem(MainActivity.MenuLeash);
		assertTrue(Host.Screen().contains("Leash on for Łódź motorowa: 50 m"));
		NotificationManager notifications = (NotificationManager)main.getSystemService(Context.NOTIFICATION_SERVICE);
		Host.ReportLocation(54.35, 18.6495);
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());

		Host.ReportLocation(54.35, 18.64);
		// After the phone moves away, one notification reports the object's name and distance.
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Łódź motorowa", shadowOf(notification).getContentTitle());
		assertEquals("Distance: 650", shadowOf(notification).getContentText());
		assertEquals(Notification.DEFAULT_ALL, notification.defaults);
	}

	@Test
	public void TrackSiteOpensInAWebView() throws Exception
	{
		TrackSiteOpensInAWebView(LoggedIn("jan", "haslo1"));
	}

	private void TrackSiteOpensInAWebView(MainActivity main)
	{
		shadowOf(main).clickMenuItem(MainActivity.MenuTrackSite);
		View view = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("http://localhost:8080/track", shadowOf((WebView)view).getLastLoadedUrl());
	}

	@Test
	public void LogoutReturnsToTheLoginScreen() throws Exception
	{
		MainActivity main = LoggedIn("jan", "haslo1");
		shadowOf(main).clickMenuItem(MainActivity.MenuLogout);
		assertTrue(Host.WaitForTop(LoginActivity.class, 5000));
		assertTrue(Host.Screen(), Host.WaitForText("Logged out.", 10000));
		// Logging out must leave the stored UserId empty.
		assertEquals("", CommunicationData.UserId);

		Host.Login("jan", "haslo1");
		assertTrue(Host.Screen(), Host.WaitForTop(MainActivity.class, 15000));
		// A second login must get a working main screen again.
		TrackSiteOpensInAWebView((MainActivity)Host.Top());
	}

	@Test
	public void UserDroppedByTheServerReturnsToTheLoginScreen() throws Exception
	{
		LoggedIn("jan", "haslo1");
		// A position question for id "999" must end with the login screen on top.
		QuestionFactory.SendQuestionAccountPositionFrame("999", CommunicationData.Questions);
		assertTrue(Host.WaitForTop(LoginActivity.class, 10000));
	}
}
