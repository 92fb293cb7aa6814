/*
 * Supplies autocomplete suggestions from a list of strings, filtering them case-insensitively by
 * substring. SuggestionFilter snapshots the full list into allItems on first use and builds the
 * matching list off the UI thread. publishResults then swaps that list into items, which getCount,
 * getItem and getView read. When nothing matches, a single localized no-record string becomes the
 * only suggestion.
 */
package app.velrivio;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.amgeneral.amassurance.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings ("rawtypes")
public class SuggestionAdapter extends ArrayAdapter {

	public List<String> items;
	public List<String> allItems;
	public Context context;
	public int layoutResId;
	public SuggestionFilter filter = new SuggestionFilter();

	// The list also goes to ArrayAdapter, but getCount and getItem are overridden to read the
	// items field, which the filter replaces.
	public SuggestionAdapter(Context context, int resource, List<String> items) {
		super(context, resource, items);
		this.items = items;
		this.context = context;
		this.layoutResId = resource;
	}

	@Override
	public String getItem(int position) {
		Log.d("CustomListAdapter", items.get(position));
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	public class SuggestionFilter extends Filter {

		public Object lock = new Object();

		@Override
		public FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			// The first filtering run copies the current items as the unfiltered source; later
			// runs match against this copy, not the narrowed items.
			if (allItems == null) {
				synchronized (lock) {
					allItems = new ArrayList<String>(items);
				}
			}

			if (constraint == null || constraint.length() == 0) {
				synchronized (lock) {
					results.values = allItems;
					results.count = allItems.size();
				}
			} else {
				String query = constraint.toString().toLowerCase();

				ArrayList<String> matchValues = new ArrayList<String>();

				for (String dataItem : allItems) {
					// Both sides are lower-cased, so the query "par" matches "Paris" and
					// "Compare".
					if (dataItem.toLowerCase().contains(query))
						matchValues.add(dataItem);
				}

				results.values = matchValues;
				results.count = matchValues.size();
			}

			// The placeholder sets the count to 1, so publishResults takes the
			// notifyDataSetChanged branch even when nothing matched.
			if (results.count == 0) {
				ArrayList<String> noRecord = new ArrayList<String>();
				noRecord.add(context.getResources().getString(R.string.no_record));
				results.values = noRecord;
				results.count = 1;
			}

			return results;
		}

		@SuppressWarnings ("unchecked")
		@Override
		public void publishResults(CharSequence constraint, FilterResults results) {
			if (results.values != null) {
				items = (ArrayList<String>) results.values;
			} else {
				items = null;

			}

			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}

		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = inflater.inflate(layoutResId, parent, false);
		}
		TextView hintText = (TextView) view.findViewById(R.id.tvHintCompletion);
		hintText.setText(getItem(position));

		return view;
	}

}
