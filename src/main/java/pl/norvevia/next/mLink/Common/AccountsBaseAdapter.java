/*
 * Feeds AccountsListViewItem entries into a list as rows with two texts, name and value. Rows are
 * reused through a ViewHolder kept in each view's tag. View lookups and text color setup therefore
 * run only when a row is first inflated, and later calls only replace the two texts.
 */
package pl.norvevia.next.mLink.Common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pl.norvevia.next.mLink.R;

public class AccountsBaseAdapter extends BaseAdapter
{
	/**
	 * Static and held by reference, so a new adapter replaces the list that all existing instances
	 * read.
	 */
	private static ArrayList<AccountsListViewItem> ArrayMyListViewItems;
	private LayoutInflater mInflater;

	public AccountsBaseAdapter(Context context, ArrayList<AccountsListViewItem> Items)
	{
		ArrayMyListViewItems = Items;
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
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup)
	{
		ViewHolder holder;
		if (convertView == null) //konstruujemy nowy widok
		{
			convertView = mInflater.inflate(R.layout.menu_layout, null);

			holder = new ViewHolder();
			
			holder.txtName = (TextView)convertView.findViewById(R.id.menuLayoutTextViewName);
			holder.txtValue = (TextView)convertView.findViewById(R.id.menuLayoutTextViewValue);
			
			// Set only on creation, since recycled rows keep their color.
			holder.txtName.setTextColor(0xffffffff);
			holder.txtValue.setTextColor(0xffffffff);
			
			convertView.setTag(holder);
	    }
		else	//Nie konstruujemy nowego
		{
			holder = (ViewHolder)convertView.getTag();
	    }

		// Both texts are set on every call, overwriting whatever a recycled row last showed.
		holder.txtName.setText(ArrayMyListViewItems.get(i).getName());
		holder.txtValue.setText(ArrayMyListViewItems.get(i).getValue());

		return convertView;
	}

	static class ViewHolder
	{
		TextView txtName;
		TextView txtValue;
	}
}
