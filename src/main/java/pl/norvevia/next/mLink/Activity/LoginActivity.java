/*
 * Runs the login screen. onCreate keeps the application context in CommunicationData, registers a
 * receiver for this screen's action and starts CommunicationService with an intent also kept in
 * CommunicationData. The login button stores the credentials there and queues an authorization
 * question. The service answers later through broadcasts. AnalyseBroadcast turns each broadcast's
 * "Type" into a status text or the next step: a successful registration queues the accounts
 * question, and a loading account list opens MainActivity.
 */
package pl.norvevia.next.mLink.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import pl.norvevia.next.mLink.Communication.CommunicationConsts;
import pl.norvevia.next.mLink.Communication.CommunicationData;
import pl.norvevia.next.mLink.Communication.CommunicationService;
import pl.norvevia.next.mLink.Communication.QuestionFactory;
import pl.norvevia.next.mLink.R;

/**
 * The launcher: starts the communication service, sends the user's login and opens the main
 * screen once the user's objects are loaded.
 */
public class LoginActivity extends Activity
{
	/**
	 * Broadcasts reach Receiver only when their action equals this string.
	 */
	public static final String action = "pl.norvevia.next.mLink.LOGIN";

	private EditText Login;
	private EditText Password;
	private TextView Status;
	private ImageView Logo;

	/**
	 * A broadcast without a "Type" extra arrives as -1, and "Data" may be null. Both are passed on
	 * unchanged.
	 */
	private final BroadcastReceiver Receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			AnalyseBroadcast(intent.getIntExtra("Type", -1), intent.getStringExtra("Data"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		Login = (EditText)findViewById(R.id.loginEditTextLogin);
		Password = (EditText)findViewById(R.id.loginEditTextPassword);
		Status = (TextView)findViewById(R.id.loginTextViewStatus);
		Logo = (ImageView)findViewById(R.id.loginImageViewLogo);
		findViewById(R.id.loginButtonLogin).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SendLogin();
			}
		});

		// These static fields outlive this activity, and the application context is used so that
		// no activity is held.
		CommunicationData.appContex = getApplicationContext();
		registerReceiver(Receiver, new IntentFilter(action));
		CommunicationData.serviceIntent = new Intent(this, CommunicationService.class);
		startService(CommunicationData.serviceIntent);
	}

	@Override
	protected void onDestroy()
	{
		// Pairs with registerReceiver in onCreate. Skipping it would leak the receiver when the
		// activity is destroyed.
		unregisterReceiver(Receiver);
		super.onDestroy();
	}

	private void SendLogin()
	{
		// The login is trimmed, but the password is kept exactly as typed. A login of only spaces
		// shows the empty-login status and queues nothing.
		String login = Login.getText().toString().trim();
		if (login.length() == 0)
		{
			Status.setText(R.string.status_empty_login);
			return;
		}
		CommunicationData.UserLogin = login;
		CommunicationData.UserPassword = Password.getText().toString();
		// Authorization is cleared before each attempt, so a new login never inherits the previous
		// result.
		CommunicationData.IsUserAuthorized = false;
		try
		{
			// The question only goes onto the queue. The outcome arrives later as a broadcast, so
			// the status says only that logging in has started.
			QuestionFactory.SendQuestionUserAuthFrame(CommunicationData.UserLogin, CommunicationData.UserPassword, CommunicationData.Questions);
			Status.setText(R.string.status_logging_in);
		}
		catch (Exception e)
		{
			Status.setText(getString(R.string.status_error, e.getMessage()));
		}
	}

	/**
	 * Types not listed here are ignored. A failure while queueing or decoding is shown as the
	 * error status rather than thrown out of the receiver.
	 */
	private void AnalyseBroadcast(int Type, String Data)
	{
		try
		{
			switch (Type)
			{
				case CommunicationConsts.CommunicationiInfo.UserRegistration:
					// Chains the next question with the UserId now held in CommunicationData.
					QuestionFactory.SendQuestionUserAccountsFrame(CommunicationData.UserId, CommunicationData.Questions);
					break;
				case CommunicationConsts.CommunicationiInfo.AccountListLoading:
					// Opens a new MainActivity each time this arrives. This screen stays below it,
					// so Back returns here and a second login opens the main screen again.
					startActivity(new Intent(this, MainActivity.class));
					break;
				case CommunicationConsts.CommunicationiInfo.UserNeedRegistration:
					Status.setText(R.string.status_enter_login);
					// The logo is decoded only when LogoAgencyChange is set. decodeByteArray
					// returns null for bytes it cannot read, which clears the image.
					if (CommunicationData.LogoAgencyChange)
					{
						byte[] logo = Base64.decode(CommunicationData.LogoAgency, Base64.DEFAULT);
						Logo.setImageBitmap(BitmapFactory.decodeByteArray(logo, 0, logo.length));
					}
					break;
				case CommunicationConsts.CommunicationiInfo.UserRegistrationFailed:
					Status.setText(R.string.status_login_failed);
					break;
				case CommunicationConsts.CommunicationiInfo.AccountListEmpty:
					Status.setText(R.string.status_no_objects);
					break;
				case CommunicationConsts.CommunicationiInfo.ConnectionNoConnected:
					Status.setText(R.string.status_no_server);
					break;
				case CommunicationConsts.CommunicationiInfo.CommunicationError:
					// Data carries the error text sent with the broadcast.
					Status.setText(getString(R.string.status_error, Data));
					break;
				case CommunicationConsts.CommunicationiInfo.UserUnregister:
					Status.setText(R.string.status_logged_out);
					break;
			}
		}
		catch (Exception e)
		{
			Status.setText(getString(R.string.status_error, e.getMessage()));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(R.string.settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Any menu item opens the settings, because onCreateOptionsMenu adds only one.
		startActivity(new Intent(this, SettingsActivity.class));
		return true;
	}
}
