// Stand-in for thoughtbot expandablerecyclerview's
// com.thoughtbot.expandablerecyclerview.models.ExpandableGroup (the library is not served): a
// titled group of child items, written to a Parcel with its title and items.
package com.thoughtbot.expandablerecyclerview.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ExpandableGroup<T> implements Parcelable {

    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The items must be values a Parcel can write (Parcelable, Serializable, strings...). */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeList(items == null ? null : new ArrayList<>(items));
    }
}
