/*
 * Wires an activity's section list. It creates a SectionAdapter and attaches it, with the given
 * click listener, to the ListView. The adapter is kept in a static field so that find can later
 * map a position back to a Section.
 */
package com.cyvotia.app702455.section;

import android.app.Activity;
import android.widget.ListView;

import com.cyvotia.app702455.R;
import com.cyvotia.app702455.config.Section;

public final class Sections {

    private static SectionAdapter adapter;

    public static final void initSections(Activity source, SectionOnClickListener listener) {
        ListView sectionList = (ListView) source.findViewById(R.id.section_list);
        initSections(source, sectionList, listener);
    }

    public static final void initSections(Activity source, ListView sectionList, SectionOnClickListener listener) {
        adapter = new SectionAdapter(source);
        sectionList.setAdapter(adapter);
        sectionList.setOnItemClickListener(listener);
    }

    /**
     * Reads from the adapter of the most recent initSections call in any activity, and source is
     * not consulted. initSections must have run before this is called.
     */
    public static final Section find(Activity source, int position) {
        return (Section) adapter.getItem(position);
    }
}
