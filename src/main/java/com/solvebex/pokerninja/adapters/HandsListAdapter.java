/*
 * Turns a sorted set of int arrays into list rows of up to five CardViews each. The constructor
 * copies the set's elements, in the set's iteration order, into a list so that a position can
 * index them. getView inflates a row or reuses a recycled one, keeps the row's five card views in
 * a ViewHolder stored as the view's tag, and resets every card's state and padding. It then fills
 * the cards from the array starting at index 1 and hides each slot past the array's end.
 */
package com.solvebex.pokerninja.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvebex.pokerninja.R;
import com.solvebex.pokerninja.custom_views.CardView;

import java.util.ArrayList;
import java.util.SortedSet;

public class HandsListAdapter extends BaseAdapter {

    /**
     * Holds references to the set's arrays, not copies, in sorted order; the list is never changed
     * after construction.
     */
    private ArrayList<int[]> mItemsSet = new ArrayList<int[]>();

    private LayoutInflater mInflater;

    private int mCardPadding;

    public HandsListAdapter(Context context, SortedSet<int[]> objectsArray, int cardPadding) {
        super();
        for (int[] o : objectsArray) {
            mItemsSet.add(o);
        }
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        mInflater = ((Activity) context).getLayoutInflater();
        mCardPadding = cardPadding;
    }

    @Override
    public int getCount() {
        return mItemsSet.size();
    }

    @Override
    public int[] getItem(int position) {
        return mItemsSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, which stays stable because the list never changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is created only on inflation; a recycled row keeps the tag it got then, so
        // the lookups below run once per row view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.hands_list_item_layout, parent, false);
            ViewHolder holder = new ViewHolder();
            convertView.setTag(holder);
            holder.cv0 = convertView.findViewById(R.id.cv_0);
            holder.cv1 = convertView.findViewById(R.id.cv_1);
            holder.cv2 = convertView.findViewById(R.id.cv_2);
            holder.cv3 = convertView.findViewById(R.id.cv_3);
            holder.cv4 = convertView.findViewById(R.id.cv_4);
        }

        int[] hand = getItem(position);
        // Every card is reset to state 0 and given the padding, because a recycled row still
        // carries the previous hand's settings.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.cv0.setCardState(0);
        viewHolder.cv1.setCardState(0);
        viewHolder.cv2.setCardState(0);
        viewHolder.cv3.setCardState(0);
        viewHolder.cv4.setCardState(0);

        viewHolder.cv0.setPadding(mCardPadding);
        viewHolder.cv1.setPadding(mCardPadding);
        viewHolder.cv2.setPadding(mCardPadding);
        viewHolder.cv3.setPadding(mCardPadding);
        viewHolder.cv4.setPadding(mCardPadding);

        // the cards of the hand start at index 1
        viewHolder.cv0.setCard(hand[1]);
        viewHolder.cv1.setCard(hand[2]);
        // Worked example: an array of length 4 holds cards at indexes 1 to 3, so cv2 shows hand[3]
        // while cv3 and cv4 are hidden. Every array needs at least 3 elements, or hand[2] is out
        // of bounds.
        if (hand.length < 4) {
            viewHolder.cv2.setVisibility(View.INVISIBLE);
        } else {
            // Visibility is set in both branches because a recycled row may have hidden this slot
            // for a shorter hand.
            viewHolder.cv2.setVisibility(View.VISIBLE);
            viewHolder.cv2.setCard(hand[3]);
        }
        if (hand.length < 5) {
            viewHolder.cv3.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.cv3.setVisibility(View.VISIBLE);
            viewHolder.cv3.setCard(hand[4]);
        }
        if (hand.length < 6) {
            viewHolder.cv4.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.cv4.setVisibility(View.VISIBLE);
            viewHolder.cv4.setCard(hand[5]);
        }
        return convertView;
    }

    /**
     * Caches the five card views of one row so that scrolling avoids repeated findViewById calls.
     */
    private static class ViewHolder {
        public CardView cv0;
        public CardView cv1;
        public CardView cv2;
        public CardView cv3;
        public CardView cv4;
    }
}
