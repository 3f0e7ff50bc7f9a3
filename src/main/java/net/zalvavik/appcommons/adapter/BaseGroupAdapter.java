package net.zalvavik.appcommons.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseGroupAdapter<T> extends BaseAdapter {
	Context mContext;
	List<T> mGroup = null;
	List<List<T>> mGroups = null;

	public BaseGroupAdapter(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * How many items are in the data set represented by this Adapter.
	 * 
	 * @return Count of items.
	 */
	public int getCount() {

		return mGroup == null ? 0 : mGroup.size();
	}

	/**
	 * Get the data item associated with the specified position in the data set.
	 * 
	 * @param position
	 *            Position of the item whose data we want within the adapter's
	 *            data set.
	 * @return The data at the specified position.
	 */
	public Object getItem(int position) {
		return mGroup.get(position);
	}

	/**
	 * Get the row id associated with the specified position in the list.
	 * 
	 * @param position
	 *            The position of the item within the adapter's data set whose
	 *            row id we want.
	 * @return The id of the item at the specified position.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Indicates whether the item ids are stable across changes to the
	 * underlying data.
	 * 
	 * @return True if the same id always refers to the same object.
	 */
	public boolean hasStableIds() {
		// The ids are positions, so they do not stay with their items.
		return false;
	}

	/**
	 * Returns true if this adapter doesn't contain any data. This is used to
	 * determine whether the empty view should be displayed. A typical
	 * implementation will return getCount() == 0 but since getCount() includes
	 * the headers and footers, specialized adapters might want a different
	 * behavior.
	 * 
	 * @return True if this adapter doesn't contain any data.
	 */
	public boolean isEmpty() {
		return mGroup == null ? true : mGroup.isEmpty();
	}

	public void setGroup(List<T> group) {
		mGroup = group;
		notifyDataSetChanged();
	}

	public void setSubGroup(List<List<T>> groups) {
		this.mGroups = groups;
		notifyDataSetChanged();
	}

	/**
	 * Appends group, first dropping from the tail two-thirds of the current list (index size/3
	 * upward) items equal to an incoming one. At most maxNum are dropped: 5 when 10 or more
	 * arrive, otherwise size/3. With 7 incoming, maxNum is 2, so a third match stays.
	 */
	public void addGroup(List<T> group) {
		if (group == null) {
			return;
		}
		if (mGroup != null) {
			int maxNum = 0;
			if (group.size() >= 10) {
				maxNum = 5;
			} else {
				maxNum = group.size() / 3;
			}
			// Walking downward keeps removals from shifting indexes not yet visited. The lower
			// bound size/3 is recomputed as the list shrinks.
			for (int i = mGroup.size() - 1; i >= mGroup.size() / 3; i--) {
				for (int j = 0; j < group.size(); j++) {
					if (mGroup.get(i).equals(group.get(j))) {
						maxNum--;
						if (maxNum >= 0) {
							mGroup.remove(i);
						}
						break;
					}
				}
			}
			mGroup.addAll(group);
		} else {
			// The passed list becomes the adapter's list by reference, so later adds and clears
			// change the caller's list too.
			mGroup = group;
		}
		notifyDataSetChanged();
	}

	/**
	 * Removes every existing item equal to an incoming one, then puts the whole group at the
	 * front.
	 */
	public void addGroupFromHeader(List<T> group) {
		if (group == null) {
			return;
		}
		if (mGroup != null) {
			for (int i = mGroup.size() - 1; i >= 0; i--) {
				for (int j = 0; j < group.size(); j++) {
					if (mGroup.get(i).equals(group.get(j))) {
						mGroup.remove(i);

						break;
					}
				}
			}

			mGroup.addAll(0, group);
		} else {
			mGroup = group;
		}
		notifyDataSetChanged();
	}

	public List<T> getGroup() {
		return mGroup;
	}

	public List<List<T>> getSubGroup() {
		return mGroups;
	}

	/**
	 * Clears the shared list in place. A null list is left null and no change is notified.
	 */
	public void clearAllData() {
		if (mGroup != null) {
			mGroup.clear();
			notifyDataSetChanged();
		}
	}

}
