/*
 * Shows QBUser opponents as rows with a name and a checkbox, and keeps a shared selected list that
 * the checkboxes add to and remove from. The owner reads that list through getSelected to start a
 * call. notifyData swaps in a fresh user list and carries each selection over to the new user with
 * the same id. addSelected picks the first user without touching any checkbox.
 */
package com.raltetec.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.amy.appsguruluckyvideocall.R;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.List;

public class OpponentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Public and returned as-is by getSelected, so callers share the same list object that the
     * checkbox listeners edit.
     */
    public List<QBUser> selected = new ArrayList<QBUser>();
    private List<QBUser> opponents;
    private LayoutInflater inflater;

    public OpponentsAdapter(Context context, List<QBUser> users) {
        this.opponents = users;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Rebuilds the selection against the new list by id. For example, selected ids {5, 9} and new
     * ids {3, 5} leave only the new user 5 selected. Ids missing from the new list drop out, and a
     * new user is added once for each selected entry that has its id.
     */
    public void notifyData(List<QBUser> users){
        if (selected.size() > 0) {
            List<QBUser> newselected = new ArrayList<QBUser>();
            for (int j = 0; j < users.size(); j++) {
                for (int i = 0; i < selected.size(); i++) {
                    // getId returns a boxed Integer, so equals compares values rather than object
                    // identity.
                    if (selected.get(i).getId().equals(users.get(j).getId()))
                        newselected.add(users.get(j));
                }
            }
            // Clearing and refilling, rather than assigning newselected, keeps the list object
            // that getSelected callers already hold.
            selected.clear();
            selected.addAll(newselected);
        }
        opponents = users;
        notifyDataSetChanged();
    }

    public List<QBUser> getSelected() {
        return selected;
    }
    /**
     * Selects the first user of the current list. It only changes the data, and the checkbox shows
     * the change at the next bind.
     */
    public void addSelected() {
        selected.add(opponents.get(0));
    }

    @Override
    public int getItemCount() {
        return opponents.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions, so a row's id changes whenever the list order changes.
        return position;
    }

    private int getNumber(List<QBUser> opponents, QBUser user) {
        return opponents.indexOf(user);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.video_raw, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderItem, int position) {
        final ViewHolder holder = ((ViewHolder)holderItem);
        final QBUser user = opponents.get(position);
        if (user != null) {
            holder.opponentsName.setText(user.getFullName());
            // The listener is detached before setChecked. Otherwise, on a recycled holder, the
            // previous row's listener would fire and add or remove the wrong user in selected.
            holder.opponentsRadioButton.setOnCheckedChangeListener(null);
            // The checked state and background both come from selected.contains(user), so a rebind
            // always matches the selection.
            holder.opponentsRadioButton.setChecked(selected.contains(user));
            holder.opponentsRadioButton.setBackgroundResource(selected.contains(user) ? R.drawable.ivchecked : android.R.color.transparent);
            holder.opponentsRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @SuppressLint("NewApi")
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each listener edits selected for the user bound in this call, and it keeps
                    // the background in step without a rebind.
                    if (isChecked){
                        selected.add(user);
                        holder.opponentsRadioButton.setBackgroundResource(R.drawable.ivchecked);
                    }else {
                        selected.remove(user);
                        holder.opponentsRadioButton.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                    }
                }
            });
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView opponentsName;
        CheckBox opponentsRadioButton;
        public ViewHolder(View v) {
            super(v);
            this.opponentsName = v.findViewById(R.id.txName);
            this.opponentsRadioButton = v.findViewById(R.id.opponentsCheckBox);
        }
    }
}
