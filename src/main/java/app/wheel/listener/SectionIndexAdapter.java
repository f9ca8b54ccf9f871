/*
 * Makes a wrapped ExtendedListAdapter section-indexable by passing it to BaseListAdapter and
 * forwarding all three SectionIndexer methods to it.
 */
package app.wheel.listener;

import android.content.Context;
import android.widget.SectionIndexer;

import com.caldelio.common.components.BaseListAdapter;

public class SectionIndexAdapter extends BaseListAdapter implements SectionIndexer {
	public SectionIndexer indexer;
	
	public SectionIndexAdapter(Context context, ExtendedListAdapter adapter) {
		super(context, adapter);
		// The cast fails at construction if the adapter does not implement SectionIndexer.
		indexer = (SectionIndexer) adapter;
	}
	@Override
	public int getPositionForSection(int section) {
		return indexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int location) {
		return indexer.getSectionForPosition(location);
	}

	@Override
	public Object[] getSections() {
		return indexer.getSections();
	}
}
