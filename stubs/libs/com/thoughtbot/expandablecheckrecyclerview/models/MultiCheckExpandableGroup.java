// Stand-in for thoughtbot expandablecheckrecyclerview's
// com.thoughtbot.expandablecheckrecyclerview.models.MultiCheckExpandableGroup (the library is not
// served): a group whose children can each be checked, any number at once.
package com.thoughtbot.expandablecheckrecyclerview.models;

import android.os.Parcel;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class MultiCheckExpandableGroup<T> extends ExpandableGroup<T> {

    /** Whether each child is checked, in item order; all unchecked at first. */
    public boolean[] selectedChildren;

    public MultiCheckExpandableGroup(String title, List<T> items) {
        super(title, items);
        selectedChildren = new boolean[getItemCount()];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeBooleanArray(selectedChildren);
    }
}
