/*
 * Supplies list rows for KronosCommandData entries, reusing row views through a ViewHolder kept in
 * each view's tag. Header entries become grey centered captions. Other entries show an optional
 * icon and an optional switch. A click on the switch sends a broadcast carrying the switch's new
 * state, so the adapter itself never changes the list data.
 */
package pl.norvevia.next.mLink.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import pl.norvevia.next.mLink.Activity.MainActivity;
import pl.norvevia.next.mLink.Communication.CommunicationConsts;
import pl.norvevia.next.mLink.KronosData.KronosCommandData;
import pl.norvevia.next.mLink.R;

public class CommandItemAdapter extends BaseAdapter
{
	/**
	 * Static, so every instance shares one list, and building a new adapter replaces the list that
	 * earlier adapters read. The list is held by reference, not copied.
	 */
	private static ArrayList<KronosCommandData> ArrayMyListViewItems;
	private LayoutInflater mInflater;

	public CommandItemAdapter(Context context, ArrayList<KronosCommandData> CommandList)
	{
		ArrayMyListViewItems = CommandList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return ArrayMyListViewItems.size();
	}

	@Override
	public Object getItem(int i)
	{
		return ArrayMyListViewItems.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		// The position doubles as the row id.
		return i;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup viewGroup)
	{
		final ViewHolder holder;
		final int position = i;
		
		if (convertView == null) //konstruujemy nowy widok
		{
			convertView = mInflater.inflate(R.layout.command_item, null);

			holder = new ViewHolder();
			
			holder.llCommand 	= (LinearLayout)convertView.findViewById(R.id.linearLayoutCommand);
			holder.txtName 		= (TextView)convertView.findViewById(R.id.textViewCommand);
			holder.ivImage 		= (ImageView)convertView.findViewById(R.id.imageViewCommand);
			holder.switchCommand = (Switch)convertView.findViewById(R.id.switchCommand);
			
			convertView.setTag(holder);
	    }
		else	//Nie konstruujemy nowego
		{
			holder = (ViewHolder)convertView.getTag();
	    }

		// Every visual property is set again on each call because a recycled view may still carry
		// another row's background, gravity and visibility.
		holder.txtName.setText(ArrayMyListViewItems.get(i).Name);
		
		if (ArrayMyListViewItems.get(i).header)
		{
			holder.llCommand.setBackgroundColor(Color.rgb(100, 100, 100));
			holder.txtName.setGravity(Gravity.CENTER);
			holder.ivImage.setVisibility(View.GONE);
			holder.switchCommand.setVisibility(View.GONE);
		}
		else
		{
			holder.txtName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

			holder.llCommand.setBackgroundColor(Color.rgb(0, 0, 0));
			
			// -1 marks "no icon"; any other value is passed on as a drawable resource id.
			if (ArrayMyListViewItems.get(i).Image != -1)
			{
				holder.ivImage.setVisibility(View.VISIBLE);
				holder.ivImage.setImageResource(ArrayMyListViewItems.get(i).Image);
			}
			else
			{
				holder.ivImage.setVisibility(View.GONE);
			}
			
			if (ArrayMyListViewItems.get(i).showSwitch)
			{
				holder.switchCommand.setVisibility(View.VISIBLE);
				holder.switchCommand.setChecked(ArrayMyListViewItems.get(i).state);
			}
			else
			{
				holder.switchCommand.setVisibility(View.GONE);
			}
			
			// Each bind installs a new listener, replacing the one a recycled switch had. The
			// captured position ties the click to the row bound here.
			holder.switchCommand.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{					
					// Read inside onClick, after the switch has already toggled, so this is the
					// new state.
					boolean state = holder.switchCommand.isChecked();					
					
					Intent intent = new Intent(MainActivity.action);
					
					// Only the GEO and Test ids get a Type extra; any other id sends a broadcast
					// with State alone.
					if (ArrayMyListViewItems.get(position).Id.equals(MainActivity.GEOId))
						intent.putExtra("Type", CommunicationConsts.CommunicationiInfo.SetObjectArea);
					else if (ArrayMyListViewItems.get(position).Id.equals(MainActivity.TestId))
						intent.putExtra("Type", CommunicationConsts.CommunicationiInfo.SetTestingMode);
					
					intent.putExtra("State", state);

					// Sent through the context held by the inflater built in the constructor.
					mInflater.getContext().sendBroadcast(intent);
				}
			});
			
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder
	{
		LinearLayout llCommand;
		TextView txtName;
		ImageView ivImage;
		Switch switchCommand;
	}
}
