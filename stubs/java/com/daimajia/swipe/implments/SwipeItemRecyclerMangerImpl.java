// Stand-in for the AndroidSwipeLayout library: keeps at most one row of a RecyclerSwipeAdapter
// open, restores each row's state when a recycled view is bound, and closes all rows on request.
package com.daimajia.swipe.implments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.HashSet;
import java.util.Set;

public class SwipeItemRecyclerMangerImpl {
    private final RecyclerSwipeAdapter<?> adapter;
    private final Set<SwipeLayout> layouts = new HashSet<>();
    private int openPosition = RecyclerView.NO_POSITION;

    public SwipeItemRecyclerMangerImpl(RecyclerSwipeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    public void bindView(View view, int position) {
        SwipeLayout layout = view.findViewById(adapter.getSwipeLayoutResourceId(position));
        if (layout == null) return;
        layouts.add(layout);
        layout.setOnOpenChangeListener((changed, open) -> {
            if (open) {
                openPosition = position;
                for (SwipeLayout other : layouts) if (other != changed) other.close();
            } else if (openPosition == position) {
                openPosition = RecyclerView.NO_POSITION;
            }
        });
        if (openPosition == position) layout.open();
        else layout.close();
    }

    public void closeAllItems() {
        openPosition = RecyclerView.NO_POSITION;
        for (SwipeLayout layout : layouts) layout.close();
    }
}
