package pl.norvevia.next.mLink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import pl.norvevia.next.mLink.Activity.LoginActivity;
import pl.norvevia.next.mLink.Activity.SettingsActivity;
import pl.norvevia.next.mLink.Communication.CommunicationData;
import pl.norvevia.next.mLink.Communication.CommunicationService;
import pl.norvevia.next.mLink.Communication.KronosQuestionBuffer;

/**
 * Does the system's part for the app under Robolectric, as Android would on a phone: a fresh
 * process, the launcher's start of LoginActivity, the start of each activity and service that the
 * app asks for, the main looper, the GPS fixes, and the end of the process.
 */
public class AppHost
{
	/**
	 * The back stack, with the top activity last. Loop never removes the first entry, the
	 * launcher's LoginActivity; only Stop does.
	 */
	private final List<ActivityController<? extends Activity>> Activities = new ArrayList<ActivityController<? extends Activity>>();
	private ServiceController<CommunicationService> Service;
	/**
	 * Threads that were alive before this host, so that AppThreads and Stop leave out everything
	 * the app did not start.
	 */
	private final Set<Thread> ThreadsBefore = new HashSet<Thread>(Thread.getAllStackTraces().keySet());

	/** The settings a user would have entered before, and a new process's empty state. */
	public AppHost(String address, int port, String key)
	{
		// A null key turns encryption off and stores an empty key. commit writes before Start
		// runs, so LoginActivity reads these values.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(SettingsActivity.settingsAddress, address)
				.putString(SettingsActivity.settingsPort, String.valueOf(port))
				.putString(SettingsActivity.settingsEncryptionKey, key == null ? "" : key)
				.putBoolean(SettingsActivity.settingsEncryption, key != null)
				.commit();
		// CommunicationData is static, so without this reset the state of an earlier host in the
		// same class loader would carry over.
		CommunicationData.Questions = new KronosQuestionBuffer();
		CommunicationData.ResetCommunication(true);
		CommunicationData.ResetUserInformation();
		CommunicationData.ClientWebConsoleTrackSite = "";
		CommunicationData.IsConsoleAuthorized = false;
		CommunicationData.LogoAgencyChange = false;
		CommunicationData.LogoAgencyDate = 0;
		CommunicationData.LogoAgency = "";
		CommunicationData.Location = null;
		// Without this grant, a permission check for fine location fails under Robolectric, and
		// the tracker gets no fixes.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** The launcher starts LoginActivity. */
	public AppHost Start()
	{
		// setup() takes the activity through create, start, postCreate and resume, and makes it
		// visible.
		Activities.add(Robolectric.buildActivity(LoginActivity.class).setup());
		Loop();
		return this;
	}

	public Activity Top()
	{
		// Throws once Stop has emptied the stack.
		return Activities.get(Activities.size() - 1).get();
	}

	public CommunicationService Service()
	{
		// Throws before the app has started the service and after StopService.
		return Service.get();
	}

	/** Runs what is due on the main looper, then starts and ends what the app asked for. */
	public void Loop()
	{
		// Runs posted work first, so that the start intents it queues are seen in this same pass.
		shadowOf(Looper.getMainLooper()).idle();
		// Taking the intent removes it from the queue. A start that arrives while a service runs
		// is dropped, and onStartCommand is not called again.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (service != null && Service == null)
			Service = Robolectric.buildService(CommunicationService.class, service).create().startCommand(0, 1);
		// One activity at most per pass; a second queued start waits for the next Loop.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (started != null)
			Activities.add(Robolectric.buildActivity(ActivityClass(started), started).setup());
		// Goes from the top down so a removal does not shift entries still to be checked. i > 0
		// keeps the first activity even when it is finishing.
		for (int i = Activities.size() - 1; i > 0; i--)
		{
			if (Activities.get(i).get().isFinishing())
				Activities.remove(i).pause().stop().destroy();
		}
		// Runs what the create and destroy calls above have posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> ActivityClass(Intent intent)
	{
		try
		{
			// Works only for explicit intents; an intent with no component throws a
			// NullPointerException here.
			return (Class<? extends Activity>)Class.forName(intent.getComponent().getClassName());
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Loops until the condition holds; false when the time runs out first. */
	public boolean WaitFor(Callable<Boolean> condition, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
		{
			// Each pass idles the looper; the sleep gives the app's own threads real time to run
			// between checks.
			Loop();
			if (condition.call())
				return true;
			Thread.sleep(20);
		}
		// One last pass after the deadline, so a condition that became true during the final sleep
		// still counts.
		Loop();
		return condition.call();
	}

	public boolean WaitForTop(final Class<? extends Activity> activity, long millis) throws Exception
	{
		return WaitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return activity.isInstance(Top());
			}
		}, millis);
	}

	public boolean WaitForText(final String text, long millis) throws Exception
	{
		return WaitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return Screen().contains(text);
			}
		}, millis);
	}

	/** What a user types on the login screen. */
	public void Login(String login, String password)
	{
		((EditText)Top().findViewById(R.id.loginEditTextLogin)).setText(login);
		((EditText)Top().findViewById(R.id.loginEditTextPassword)).setText(password);
		((Button)Top().findViewById(R.id.loginButtonLogin)).performClick();
		Loop();
	}

	/** The phone's GPS reports a position. */
	public void ReportLocation(double latitude, double longitude)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // past the tracker's 5 s interval
		LocationManager manager = (LocationManager)RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
		Loop();
	}

	/** The texts of the top screen and of an open dialog, a line each; list rows as "- a | b". */
	public String Screen()
	{
		StringBuilder screen = new StringBuilder();
		Collect(Top().getWindow().getDecorView(), screen);
		// Only the most recent dialog is read; an earlier one still open beneath it is not shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
		{
			screen.append("Dialog:\n");
			Collect(dialog.getWindow().getDecorView(), screen);
		}
		return screen.toString();
	}

	private static void Collect(View view, StringBuilder screen)
	{
		// GONE and INVISIBLE views are skipped along with all their children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Tested before ViewGroup, since a ListView is one. Rows come from the adapter, so rows
		// that are not laid out are listed too. A row with the texts A and B becomes "- A | B".
		if (view instanceof ListView)
		{
			Adapter adapter = ((ListView)view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			{
				StringBuilder row = new StringBuilder();
				Collect(adapter.getView(i, null, (ListView)view), row);
				screen.append("- ").append(row.toString().trim().replace("\n", " | ")).append('\n');
			}
		}
		else if (view instanceof CompoundButton)
			screen.append(((CompoundButton)view).isChecked() ? "[on]" : "[off]").append('\n');
		else if (view instanceof TextView)
		{
			CharSequence text = ((TextView)view).getText();
			// An empty EditText shows its hint in angle brackets, so a null hint gives "<null>". A
			// password field shows one bullet for each character.
			if (text.length() == 0 && view instanceof EditText)
				text = "<" + ((EditText)view).getHint() + ">";
			else if (((TextView)view).getTransformationMethod() instanceof PasswordTransformationMethod)
				text = text.toString().replaceAll(".", "•");
			// A TextView with no text adds no line.
			if (text.length() > 0)
				screen.append(text).append('\n');
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				Collect(((ViewGroup)view).getChildAt(i), screen);
		}
	}

	/** The system destroys the service, as it does once the service has stopped itself. */
	public void StopService()
	{
		// Throws if no service is running.
		Service.destroy();
		Service = null;
	}

	/** How many threads of the app are still running. */
	public int AppThreads()
	{
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			// A thread counts while any frame on its stack is in this package tree. A thread
			// sampled between such calls is missed.
			if (!ThreadsBefore.contains(thread) && RunsApp(thread))
				count++;
		}
		return count;
	}

	/** The process ends: its threads stop, as Android would kill them. */
	@SuppressWarnings("deprecation")
	public void Stop()
	{
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			if (!ThreadsBefore.contains(thread) && RunsApp(thread))
				thread.stop();
		}
		while (Activities.size() > 0)
			Activities.remove(Activities.size() - 1).pause().stop().destroy();
		// Service stays set after this, so a second Stop destroys it again.
		if (Service != null)
			Service.destroy();
	}

	private static boolean RunsApp(Thread thread)
	{
		for (StackTraceElement frame : thread.getStackTrace())
		{
			if (frame.getClassName().startsWith("pl.norvevia.next.mLink."))
				return true;
		}
		return false;
	}
}
