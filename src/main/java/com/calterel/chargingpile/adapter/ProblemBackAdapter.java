/*
 * Binds problem types to checkboxes, one per list item, and stores the checked state by position
 * in a SparseArray that the caller both passes in and reads back. Checking one box clears all the
 * others and redraws every row, so at most one position is ever true.
 */
package com.calterel.chargingpile.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.calterel.chargingpile.R;
import com.calterel.chargingpile.javabean.ProblemBean;

import java.util.ArrayList;

/**
 * Grid of problem types. The checked state of each position is kept in the caller's SparseArray;
 * only one type is checked at a time, since the feedback sends only the last one chosen.
 */
public class ProblemBackAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * The list and checkedArray are the caller's objects; keys in checkedArray are positions in
     * this list, so the two must change together.
     */
    private ArrayList<ProblemBean> list;
    private SparseArray<Boolean> checkedArray;

    public ProblemBackAdapter(Context context, ArrayList<ProblemBean> list, SparseArray<Boolean> checkedArray) {
        this.list = list;
        this.checkedArray = checkedArray;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.problem_type_item, parent, false);
            holder = new ViewHolder();
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.problem_type_cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.checkbox.setText(list.get(position).pro_name);
        // The listener is detached before setChecked, so a recycled view's old listener cannot
        // fire and write state for the position it showed before.
        holder.checkbox.setOnCheckedChangeListener(null);
        // A position with no entry in the array counts as unchecked.
        holder.checkbox.setChecked(checkedArray.get(position, false));
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //单选：选中一项时清掉其它项
                if (isChecked) {
                    // Example: position 2 is checked and the user taps 5; the array is cleared and
                    // then holds only {5: true}. Unchecking just stores false for that position.
                    checkedArray.clear();
                }
                checkedArray.put(position, isChecked);
                // Rebinding the visible rows redraws the box that was checked before as unchecked.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public class ViewHolder {
        public CheckBox checkbox;
    }
}
