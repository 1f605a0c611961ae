// Small replacement for the outside sectioned list adapter com.foound.widget.AmazingAdapter:
// a BaseAdapter and SectionIndexer whose getView builds the row with getAmazingView and then
// binds its section header, shown when the row is the first of its section.
package com.foound.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getAmazingView(position, convertView, parent);
        boolean startsSection = getPositionForSection(getSectionForPosition(position)) == position;
        bindSectionHeader(view, position, startsSection);
        return view;
    }

    protected abstract void onNextPageRequested(int page);

    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    public abstract void configurePinnedHeader(View header, int position, int alpha);
}
