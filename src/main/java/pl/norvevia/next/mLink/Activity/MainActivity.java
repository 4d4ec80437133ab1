/*
 * Runs the main screen, which shows the user's objects and acts on the chosen one. It reads
 * everything from CommunicationData: the object buffer, the user's details and the question queue.
 * The objects, menu and command lists are rebuilt in place from the object at index Selected. Taps
 * queue questions: choosing an object, long-tapping a command, and the options menu. Broadcasts
 * from the service then refresh the affected lists or set the status text. Every failure while
 * queueing is shown in Status instead of propagating.
 */
package pl.norvevia.next.mLink.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import pl.norvevia.next.mLink.Adapter.CommandItemAdapter;
import pl.norvevia.next.mLink.Adapter.MenuItemAdapter;
import pl.norvevia.next.mLink.Class.ItemMenu;
import pl.norvevia.next.mLink.Class.SignalsGroup;
import pl.norvevia.next.mLink.Common.AccountsBaseAdapter;
import pl.norvevia.next.mLink.Common.AccountsListViewItem;
import pl.norvevia.next.mLink.Common.Consts;
import pl.norvevia.next.mLink.Common.MyCustomBaseAdapter;
import pl.norvevia.next.mLink.Common.MyListViewItem;
import pl.norvevia.next.mLink.Common.MyWebView;
import pl.norvevia.next.mLink.Common.Settings;
import pl.norvevia.next.mLink.Common.TimeFunctions;
import pl.norvevia.next.mLink.Communication.CommunicationConsts;
import pl.norvevia.next.mLink.Communication.CommunicationData;
import pl.norvevia.next.mLink.Communication.QuestionFactory;
import pl.norvevia.next.mLink.KronosData.KronosCommandData;
import pl.norvevia.next.mLink.KronosData.KronosObjectData;
import pl.norvevia.next.mLink.R;

/**
 * The user's objects with their distances, the chosen object's menu (distance, direction, signal
 * groups), its commands, its image and the user's details.
 */
public class MainActivity extends Activity
{
	/**
	 * Broadcasts reach this screen's Receiver only when their action equals this string.
	 */
	public static final String action = "pl.norvevia.next.mLink.MAIN";

	/**
	 * Ids of the GEO and Test switch rows of the command list; the server's command ids are
	 * numbers.
	 */
	public static final String GEOId = "GEO";
	public static final String TestId = "TEST";

	/**
	 * Options-menu ids, used both when the menu is built and in onOptionsItemSelected. They are
	 * package-visible so the tests can click items by id.
	 */
	static final int MenuPicture = 1;
	static final int MenuLeash = 2;
	static final int MenuRemoteAccessTime = 3;
	static final int MenuTrackSite = 4;
	static final int MenuLogout = 5;

	private TextView Connection;
	private TextView Status;
	private ImageView ObjectImage;
	/**
	 * Each adapter is built on one of these list instances. The Refresh methods clear and refill
	 * the same list and then notify the adapter, so the lists are never replaced.
	 */
	private final ArrayList<AccountsListViewItem> ObjectItems = new ArrayList<AccountsListViewItem>();
	private final ArrayList<ItemMenu> MenuItems = new ArrayList<ItemMenu>();
	private final ArrayList<KronosCommandData> CommandItems = new ArrayList<KronosCommandData>();
	private AccountsBaseAdapter ObjectsAdapter;
	private MenuItemAdapter MenuAdapter;
	private CommandItemAdapter CommandsAdapter;
	/**
	 * Index into CommunicationData.ObjectBuffer.objectList, which ObjectItems mirrors row for row;
	 * 0 until the user taps an object.
	 */
	private int Selected = 0;

	/**
	 * Callback for AskNumbers. It may throw, and AskNumbers puts the message in Status.
	 */
	private interface NumbersListener
	{
		void onNumbers(int[] numbers) throws Exception;
	}

	private final BroadcastReceiver Receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				// Any exception while handling a broadcast ends up as the status text.
				AnalyseBroadcast(intent);
			}
			catch (Exception e)
			{
				Status.setText(e.getMessage());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Connection = (TextView)findViewById(R.id.mainTextViewConnection);
		Status = (TextView)findViewById(R.id.mainTextViewStatus);
		ObjectImage = (ImageView)findViewById(R.id.mainImageViewObject);

		ListView objects = (ListView)findViewById(R.id.mainListViewObjects);
		ObjectsAdapter = new AccountsBaseAdapter(this, ObjectItems);
		objects.setAdapter(ObjectsAdapter);
		objects.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A tap also queues the command-list question, unlike the first choice made in
				// onCreate.
				ChooseObject(position, true);
			}
		});

		MenuAdapter = new MenuItemAdapter(this, MenuItems);
		((ListView)findViewById(R.id.mainListViewMenu)).setAdapter(MenuAdapter);

		ListView commands = (ListView)findViewById(R.id.mainListViewCommands);
		CommandsAdapter = new CommandItemAdapter(this, CommandItems);
		commands.setAdapter(CommandsAdapter);
		commands.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Returning true consumes the long tap, so no click follows it.
				ExecuteCommand(CommandItems.get(position));
				return true;
			}
		});

		// The user's details are read once, here, and no broadcast refreshes them.
		ArrayList<MyListViewItem> user = new ArrayList<MyListViewItem>();
		user.add(new MyListViewItem(getString(R.string.name), CommunicationData.Name));
		user.add(new MyListViewItem(getString(R.string.street), CommunicationData.Street));
		user.add(new MyListViewItem(getString(R.string.number), CommunicationData.Number));
		user.add(new MyListViewItem(getString(R.string.city), CommunicationData.CityName));
		((ListView)findViewById(R.id.mainListViewUser)).setAdapter(new MyCustomBaseAdapter(this, user));

		registerReceiver(Receiver, new IntentFilter(action));
		RefreshObjects();
		// The service asked the first object's commands when the list came.
		ChooseObject(0, false);
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(Receiver);
		super.onDestroy();
	}

	/**
	 * Returns null when the index is past the end. For example, Selected 0 with an empty object
	 * list gives null.
	 */
	private KronosObjectData SelectedObject()
	{
		if (Selected < CommunicationData.ObjectBuffer.objectList.size())
			return CommunicationData.ObjectBuffer.objectList.get(Selected);
		return null;
	}

	private void ChooseObject(int position, boolean askCommands)
	{
		// Selected is stored even when the position is out of range. In that case nothing is
		// queued or redrawn.
		Selected = position;
		KronosObjectData object = SelectedObject();
		if (object == null)
			return;
		try
		{
			// Queues the command list only on a user tap, then always queues the battery level.
			// The lists are redrawn even when queueing failed, because the exception is caught
			// first.
			if (askCommands)
				QuestionFactory.SendQuestionWithIdObject(Consts.FrameType.ftMobileKronosGPSObjectDeviceCommandList, object.Id, CommunicationData.Questions);
			QuestionFactory.SendQuestionGetBateryLevelFrame(object.Id, object.IdObjectDevice, CommunicationData.Questions);
		}
		catch (Exception e)
		{
			Status.setText(e.getMessage());
		}
		RefreshMenu();
		RefreshCommands();
		ShowImage();
	}

	private void RefreshObjects()
	{
		ObjectItems.clear();
		for (KronosObjectData object : CommunicationData.ObjectBuffer.objectList)
			ObjectItems.add(new AccountsListViewItem(object.Name, object.Distance + " m"));
		ObjectsAdapter.notifyDataSetChanged();
	}

	private void RefreshMenu()
	{
		MenuItems.clear();
		KronosObjectData object = SelectedObject();
		if (object != null)
		{
			// Rows of type -1 with the last flag true act as headers: the object's name, then the
			// signal-groups title. Each signal group follows as one row.
			MenuItems.add(new ItemMenu(-1, object.Id, object.Name, "", -1, true));
			MenuItems.add(new ItemMenu(Consts.MenuItemType.mitDistance, object.Id, getString(R.string.distance), object.Distance + " m", android.R.drawable.ic_menu_mylocation));
			MenuItems.add(new ItemMenu(Consts.MenuItemType.mitAngle, object.Id, getString(R.string.angle), Angle(object), android.R.drawable.ic_menu_compass));
			MenuItems.add(new ItemMenu(-1, object.Id, getString(R.string.signal_groups), "", -1, true));
			for (SignalsGroup group : object.SignalsGroups)
				MenuItems.add(new ItemMenu(Consts.MenuItemType.mitSignalGroup, group.Id, group.Name, group.Value, android.R.drawable.ic_menu_info_details));
		}
		MenuAdapter.notifyDataSetChanged();
	}

	/** Bearing from the phone to the object, in whole degrees from north. */
	private String Angle(KronosObjectData object)
	{
		// Shows "-" until the phone has a location or while the object has no position. Otherwise
		// the first position is used.
		if (CommunicationData.Location == null || object.Positions.isEmpty())
			return "-";
		float bearing = CommunicationData.Location.bearingTo(object.Positions.get(0).location);
		// bearingTo gives -180 to 180. Adding 360 and taking the remainder maps that to 0 up to
		// 360, so -90 becomes 270 and 90 stays 90. A value just under 360 rounds to 360.
		return Math.round((bearing + 360) % 360) + "°";
	}

	private void RefreshCommands()
	{
		CommandItems.clear();
		KronosObjectData object = SelectedObject();
		if (object != null)
		{
			// The GEO switch is always row 0 and Test is row 1, with the server's commands after
			// them. Test counts as on while TestingModeTime is above 0.
			CommandItems.add(SwitchRow(GEOId, R.string.geo, object.IsObjectArea));
			CommandItems.add(SwitchRow(TestId, R.string.test, object.TestingModeTime > 0));
			CommandItems.addAll(object.CommandList);
		}
		CommandsAdapter.notifyDataSetChanged();
	}

	private KronosCommandData SwitchRow(String Id, int Name, boolean State)
	{
		// These rows have text ids and showSwitch set, so ExecuteCommand ignores long taps on
		// them.
		KronosCommandData row = new KronosCommandData(Id, getString(Name), "", "", 0, -1);
		row.showSwitch = true;
		row.state = State;
		return row;
	}

	/** Shows the newest image the server sent for the chosen object. */
	private void ShowImage()
	{
		KronosObjectData object = SelectedObject();
		if (object != null && object.Images.size() > 0)
		{
			// The last image in the list is taken as the newest. It is decoded from Base64.
			byte[] image = Base64.decode(object.Images.get(object.Images.size() - 1), Base64.DEFAULT);
			ObjectImage.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
		}
		else
			ObjectImage.setImageResource(android.R.drawable.ic_menu_gallery);
	}

	/** Long tap on a command row; the calibration command first asks for the two pressures. */
	private void ExecuteCommand(final KronosCommandData command)
	{
		final KronosObjectData object = SelectedObject();
		// Switch rows and a missing object do nothing on a long tap.
		if (command.showSwitch || object == null)
			return;
		int calibration = Consts.ParameterIds.ptCalibrationCommandName.getValue();
		// A command counts as calibration only when the object has the calibration parameter and
		// its value equals the command's CommandName. Every other command is sent at once.
		if (object.existsParameter(calibration) && command.CommandName.equals(object.getParameterValue(calibration)))
		{
			AskNumbers(R.string.calibration, new int[] { R.string.high_pressure, R.string.low_pressure }, new NumbersListener()
			{
				@Override
				public void onNumbers(int[] numbers) throws Exception
				{
					SendCommand(object, command, numbers);
				}
			});
		}
		else
		{
			try
			{
				SendCommand(object, command, null);
			}
			catch (Exception e)
			{
				Status.setText(e.getMessage());
			}
		}
	}

	private void SendCommand(KronosObjectData object, KronosCommandData command, int[] pressures) throws Exception
	{
		// Removing before adding keeps one buffer entry per command id, timestamped with the
		// current Unix time. The state text then follows the latest attempt.
		CommunicationData.communicationThread.Commands.RemoveCommandById(command.Id);
		CommunicationData.communicationThread.Commands.AddCommand(command.Id, TimeFunctions.GetUnixNowTime(), object.Id, command.Name);
		if (pressures == null)
			QuestionFactory.SendQuestionExecuteCommand(object.Id, CommunicationData.UserId, command.Id, CommunicationData.Questions);
		else
			QuestionFactory.SendQuestionExecuteCommandCalibration(pressures[0], pressures[1], object.Id, CommunicationData.UserId, command.Id, CommunicationData.Questions);
		// Shows the entry's state at once, before any answer. A later CommandBufferChanged
		// broadcast updates it.
		Status.setText(CommunicationData.communicationThread.Commands.getStateText(command.Id));
	}

	/** A dialog with one number field per label; a field that holds no whole number is refused. */
	private void AskNumbers(int Title, int[] Labels, final NumbersListener listener)
	{
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText[] fields = new EditText[Labels.length];
		for (int i = 0; i < Labels.length; i++)
		{
			fields[i] = new EditText(this);
			fields[i].setHint(Labels[i]);
			fields[i].setInputType(InputType.TYPE_CLASS_NUMBER);
			layout.addView(fields[i]);
		}
		// The dialog must be shown before getButton returns the button. The builder's listener is
		// null and is replaced below, because the builder's own handling dismisses the dialog on
		// every click, which would close it even on a refused field.
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(Title).setView(layout)
				.setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null).show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int[] numbers = new int[fields.length];
				for (int i = 0; i < fields.length; i++)
				{
					try
					{
						// An empty field, text such as "x", or a value beyond the int range throws
						// NumberFormatException. The error is then marked on that field and the
						// dialog stays open.
						numbers[i] = Integer.parseInt(fields[i].getText().toString().trim());
					}
					catch (NumberFormatException e)
					{
						fields[i].setError(getString(R.string.not_a_number));
						return;
					}
				}
				// The dialog is dismissed before the callback, so a failing send still closes it
				// and shows its error in Status.
				dialog.dismiss();
				try
				{
					listener.onNumbers(numbers);
				}
				catch (Exception e)
				{
					Status.setText(e.getMessage());
				}
			}
		});
	}

	private void ShowTrackSite()
	{
		// With no tracking-site address, only a status message is shown.
		if (CommunicationData.ClientWebConsoleTrackSite.length() == 0)
		{
			Status.setText(R.string.no_track_site);
			return;
		}
		WebView web = new WebView(this);
		web.setWebViewClient(new MyWebView());
		web.loadUrl(CommunicationData.ClientWebConsoleTrackSite);
		new AlertDialog.Builder(this).setTitle(R.string.track_site).setView(web).setPositiveButton(android.R.string.ok, null).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, MenuPicture, 0, R.string.picture);
		menu.add(0, MenuLeash, 0, R.string.leash);
		menu.add(0, MenuRemoteAccessTime, 0, R.string.remote_access_time);
		menu.add(0, MenuTrackSite, 0, R.string.track_site);
		menu.add(0, MenuLogout, 0, R.string.logout);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The object is read once for every item. A failure in any branch is shown in Status.
		final KronosObjectData object = SelectedObject();
		try
		{
			switch (item.getItemId())
			{
				case MenuPicture:
					QuestionFactory.SendQuestionGetImageFrame(object.Id, CommunicationData.Questions);
					break;
				case MenuLeash:
					// Each tap toggles the leash and resets its length to the current
					// Settings.DefaultLeashLength. With 50, the status reads "... 50 m".
					object.LeashEnabled = !object.LeashEnabled;
					object.LeashLength = Settings.DefaultLeashLength;
					Status.setText(object.LeashEnabled ? getString(R.string.leash_on, object.Name, object.LeashLength) : getString(R.string.leash_off, object.Name));
					break;
				case MenuRemoteAccessTime:
					AskNumbers(R.string.remote_access_time, new int[] { R.string.time }, new NumbersListener()
					{
						@Override
						public void onNumbers(int[] numbers) throws Exception
						{
							// Remote access time is sent with IdObjectPerson, not the object's Id.
							QuestionFactory.SendQuestionSetRemoteAccessTimeFrame(object.IdObjectPerson, numbers[0], CommunicationData.Questions);
						}
					});
					break;
				case MenuTrackSite:
					ShowTrackSite();
					break;
				case MenuLogout:
					// Queues the unregistration and closes this screen. LoginActivity underneath
					// shows the logged-out status when the service reports it.
					QuestionFactory.SendQuestionUserUnregistrationFrame(CommunicationData.UserId, CommunicationData.Questions);
					finish();
					break;
			}
		}
		catch (Exception e)
		{
			Status.setText(e.getMessage());
		}
		return true;
	}

	private void AnalyseBroadcast(Intent intent) throws Exception
	{
		KronosObjectData object = SelectedObject();
		// A missing "State" extra counts as false.
		boolean state = intent.getBooleanExtra("State", false);
		switch (intent.getIntExtra("Type", -1))
		{
			case CommunicationConsts.CommunicationiInfo.Connection:
				Connection.setText(R.string.connected);
				break;
			case CommunicationConsts.CommunicationiInfo.NoConnection:
				Connection.setText(R.string.not_connected);
				break;
			case CommunicationConsts.CommunicationiInfo.PositionLoading:
			case CommunicationConsts.CommunicationiInfo.MyPosition:
				RefreshObjects();
				// Both kinds of position update redraw distances and the menu, whose direction
				// depends on the phone's location.
				RefreshMenu();
				break;
			case CommunicationConsts.CommunicationiInfo.CommandListLoading:
				RefreshCommands();
				break;
			case CommunicationConsts.CommunicationiInfo.BatteryLevel:
				RefreshMenu();
				RefreshCommands();
				break;
			case CommunicationConsts.CommunicationiInfo.CommandBufferChanged:
				// Data carries the id of the command whose state changed.
				Status.setText(CommunicationData.communicationThread.Commands.getStateText(intent.getStringExtra("Data")));
				break;
			case CommunicationConsts.CommunicationiInfo.ImageFromServer:
				ShowImage();
				break;
			case CommunicationConsts.CommunicationiInfo.SetObjectArea:
				// The local flag is set first so that the rebuilt GEO row shows the new state.
				// Then the change is queued for the server.
				object.IsObjectArea = state;
				QuestionFactory.SendQuestionSetObjectAreaFrame(object.Id, CommunicationData.UserId, state, CommunicationData.Questions);
				RefreshCommands();
				break;
			case CommunicationConsts.CommunicationiInfo.SetTestingMode:
				// The current time turns Test on and 0 turns it off, matching the TestingModeTime
				// > 0 check in RefreshCommands.
				object.TestingModeTime = state ? TimeFunctions.GetUnixNowTime() : 0;
				if (state)
					QuestionFactory.SendQuestionSignalTestFrame(object.HardwareNumber, CommunicationData.Questions);
				else
					QuestionFactory.SendQuestionSignalTestEndFrame(object.HardwareNumber, CommunicationData.Questions);
				RefreshCommands();
				break;
			case CommunicationConsts.CommunicationiInfo.NackUserUnregister:
				// The stored user data is cleared before the screen closes.
				CommunicationData.ResetUserInformation();
				finish();
				break;
		}
	}
}
