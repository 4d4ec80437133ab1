/*
 * Turns ItemMenu entries into rows of name, value and optional icon. Header entries are drawn as
 * grey centered captions without icon or value. getView inflates a fresh row on every call and
 * ignores the recycled view, so each row starts from the layout's defaults.
 */
package pl.norvevia.next.mLink.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pl.norvevia.next.mLink.Class.ItemMenu;
import pl.norvevia.next.mLink.R;

public class MenuItemAdapter extends BaseAdapter
{
	/**
	 * Static and held by reference, so all instances read the list passed to the most recent
	 * constructor.
	 */
	private static ArrayList<ItemMenu> Items;
	private LayoutInflater mInflater;

	public MenuItemAdapter(Context context, ArrayList<ItemMenu> Items)
	{
		MenuItemAdapter.Items = Items;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return Items.size();
	}

	@Override
	public Object getItem(int i)
	{
		return Items.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup)
	{
		ViewHolder holder;

		convertView = mInflater.inflate(R.layout.menu_item, null);

		holder = new ViewHolder();
		
		holder.txtName = (TextView)convertView.findViewById(R.id.textViewName);
		holder.txtValue = (TextView)convertView.findViewById(R.id.textViewValue);
		holder.ivMenu = (ImageView)convertView.findViewById(R.id.imageViewMenu);
		
		// Opaque white text, drawn on the black or grey backgrounds set below.
		holder.txtName.setTextColor(0xffffffff);
		holder.txtValue.setTextColor(0xffffffff);
		
		holder.llMenu = (LinearLayout)convertView.findViewById(R.id.linearLayoutMenu);
		
		convertView.setTag(holder);

		// Header rows show only Name; Value is left unset and hidden.
		if (Items.get(i).Header)
		{
			holder.llMenu.setBackgroundColor(Color.rgb(100, 100, 100));
			holder.txtName.setGravity(Gravity.CENTER);
			holder.txtName.setText(Items.get(i).Name);
			holder.ivMenu.setVisibility(View.GONE);
			holder.txtValue.setVisibility(View.GONE);
		}
		else
		{
			holder.txtName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			holder.llMenu.setBackgroundColor(Color.rgb(0, 0, 0));
			holder.txtName.setText(Items.get(i).Name);
			holder.txtValue.setText(Items.get(i).Value);	
			// Hidden first and shown only when Image is not -1, the value ItemMenu uses for "no
			// image".
			holder.ivMenu.setVisibility(View.GONE);

			if (Items.get(i).Image != -1)
			{
				holder.ivMenu.setVisibility(View.VISIBLE);
				holder.ivMenu.setImageResource(Items.get(i).Image);
			}
		}

		return convertView;
	}

	static class ViewHolder
	{
		LinearLayout llMenu;
		TextView txtName;
		TextView txtValue;
		ImageView ivMenu;
	}
}
