/*
 * Adapter for a search-prompt list whose items are maps; each row shows the string stored under
 * "searcherPromptItemText". The generic item list is cast to a list of maps at construction, and
 * the count, the items and the rows are all read from that cast list.
 */
package net.zalvavik.activity.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.zalvavik.R;

public class CityEditTextAdapter<T> extends ArrayAdapter<T>{
	
	private Context mContext ;
	
	private List<HashMap<String, Object>> mList  ;
	
	private int mLayoutFile ;
	
	private EditText mEditText ;
	
	private ListView mListView ;
	
	class ViewHolder{
		
		TextView mKey;  
		
		TextView mCount ;
		
	}

	public CityEditTextAdapter(Context context, int textViewResourceId,
			List<T> objects ,EditText editText ,ListView listView) {
		super(context, textViewResourceId, objects);
		this.mContext = context ;
		// Unchecked cast: the objects must really be HashMap<String, Object> entries, or getView
		// fails when it reads them.
		this.mList = (List<HashMap<String, Object>>) objects;
		this.mLayoutFile = textViewResourceId ;
		this.mEditText = editText ;
		this.mListView = listView ;
	}
	

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return (T) mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflated without a parent; a holder is created once per new row and fetched from the
			// tag on recycled rows.
			convertView = LayoutInflater.from(mContext).inflate(mLayoutFile, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.mKey = (TextView) convertView.findViewById(R.id.searcherPromptItemTextView);
		viewHolder.mCount = (TextView) convertView.findViewById(R.id.searcherPromptItemCount);
		HashMap<String, Object> mHashmap = mList.get(position);
		// The value under this key must be a String, since it is cast before display.
		viewHolder.mKey.setText((String)mHashmap.get("searcherPromptItemText"));
		return convertView;
	}

}
