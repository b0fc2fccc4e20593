/*
 * A BaseAdapter that merges header rows into another adapter's rows. Sections name base positions,
 * and each header occupies list position firstPosition plus the number of headers before it. Every
 * call first checks for a header with headerAt, and passes anything else on to the base adapter
 * through basePosition. Headers get their own view type, are not clickable, and change of the base
 * adapter is forwarded so the list refreshes.
 */
package talsalio;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Wraps a list adapter and shows a header row before the first item of each section. Positions of
 * the other rows map through it to the base adapter.
 */
public class SectionedListAdapter extends BaseAdapter {
    private final BaseAdapter baseAdapter;
    private final LayoutInflater inflater;
    private final int headerLayout;
    private final int headerTextId;
    /**
     * Empty by default, so until setSections runs the adapter mirrors the base row for row.
     */
    private Section[] sections = new Section[0];

    /**
     * firstPosition is a position in the base adapter, not in the merged list.
     */
    public static class Section {
        final int firstPosition;
        final CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    public SectionedListAdapter(Context context, BaseAdapter baseAdapter, int headerLayout, int headerTextId) {
        this.baseAdapter = baseAdapter;
        this.inflater = LayoutInflater.from(context);
        this.headerLayout = headerLayout;
        this.headerTextId = headerTextId;
        // Forwards base data changes so getCount and header positions are recomputed by the list.
        baseAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    /** Sections in order of their first position in the base adapter. */
    public void setSections(Section[] sections) {
        // Positions must be ascending; headerAt and basePosition both rely on that order.
        this.sections = sections;
        notifyDataSetChanged();
    }

    /** The section whose header stands at this list position, or -1. */
    private int headerAt(int position) {
        // The i-th header is shifted by the i headers above it: sections at base 0 and 3 put
        // headers at list 0 and 4.
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].firstPosition + i == position) {
                return i;
            }
        }
        return -1;
    }

    private int basePosition(int position) {
        int headersBefore = 0;
        // Counts headers above position. With headers at 0 and 4, position 5 has 2 before it and
        // maps to base 3.
        while (headersBefore < sections.length && sections[headersBefore].firstPosition + headersBefore < position) {
            headersBefore++;
        }
        return position - headersBefore;
    }

    @Override
    public int getCount() {
        // One extra row per section.
        return baseAdapter.getCount() + sections.length;
    }

    @Override
    public Object getItem(int position) {
        int header = headerAt(position);
        return header >= 0 ? sections[header].title : baseAdapter.getItem(basePosition(position));
    }

    @Override
    public long getItemId(int position) {
        int header = headerAt(position);
        // Header ids count down from Integer.MAX_VALUE, so base ids must stay below that range to
        // keep ids distinct.
        return header >= 0 ? Integer.MAX_VALUE - header : baseAdapter.getItemId(basePosition(position));
    }

    @Override
    public int getViewTypeCount() {
        // The type just past the base's types is reserved for headers, so header and item views
        // are never recycled into each other.
        return baseAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return headerAt(position) >= 0 ? baseAdapter.getViewTypeCount() : baseAdapter.getItemViewType(basePosition(position));
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers ignore taps.
        return headerAt(position) < 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int header = headerAt(position);
        if (header < 0) {
            return baseAdapter.getView(basePosition(position), convertView, parent);
        }
        // Because headers have their own view type, a non-null convertView here is always an
        // earlier header view.
        View view = convertView != null ? convertView : inflater.inflate(headerLayout, parent, false);
        ((TextView) view.findViewById(headerTextId)).setText(sections[header].title);
        return view;
    }
}
