/*
 * Feeds a list view from a list of MyListViewItem, showing each item's name and value in white in
 * the menu row layout. The list is kept by reference, not copied, so later changes to it show up
 * in the rows it builds.
 */
package pl.norvevia.next.mLink.Common;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pl.norvevia.next.mLink.R;

/** -----------------------------------------------------------   
 *	Adapter listy elementów menu
 *  
 * -----------------------------------------------------------   
 * */
public class MyCustomBaseAdapter extends BaseAdapter {

	 private ArrayList<MyListViewItem> ArrayMyListViewItems;
     private LayoutInflater mInflater;
 
     public MyCustomBaseAdapter(Context context, ArrayList<MyListViewItem> results) {
    	 ArrayMyListViewItems = results;
    	 mInflater = LayoutInflater.from(context);
     }
 
     public int getCount() {
         return ArrayMyListViewItems.size();
     }
 
     public Object getItem(int position) {
         return ArrayMyListViewItems.get(position);
     }
 
     public long getItemId(int position) {
         // The row position doubles as its id, so an item's id changes when earlier items are
         // added or removed.
         return position;
     }
 
     public View getView(int position, View convertView, ViewGroup parent) {
         ViewHolder holder;
         // A row is inflated only when no recycled view is passed in; its two TextViews are looked
         // up once and cached as a ViewHolder tag, and a recycled row is assumed to carry that
         // tag.
         if (convertView == null) {
             convertView = mInflater.inflate(R.layout.menu_layout, null);
             
             holder = new ViewHolder();
             
             holder.txtName = (TextView) convertView.findViewById(R.id.menuLayoutTextViewName);
             holder.txtValue = (TextView) convertView.findViewById(R.id.menuLayoutTextViewValue);
             
             holder.txtName.setTextColor(Color.WHITE);
             holder.txtValue.setTextColor(Color.WHITE);
             
             convertView.setTag(holder);
         } else {
             holder = (ViewHolder) convertView.getTag();
         }
 
         holder.txtName.setText(ArrayMyListViewItems.get(position).getName());
         holder.txtValue.setText(ArrayMyListViewItems.get(position).getValue());
 
         return convertView;
     }
 
     static class ViewHolder {
         TextView txtName;
         TextView txtValue;
     }
}
