package com.rd.veuisdk.ui;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * The contracts of the kit's draggable strips: the adapter of their cells and the drag listener.
 */
public final class DraggableGridView {
    private DraggableGridView() {
    }

    public interface DragAdapter {
        View getView(int position, View convertView, ViewGroup parent);

        int getItemCount();

        /** The cell at from was dropped at to: the data moves the same way. */
        void onItemMoved(int from, int to);

        /** The dragged cell came to rest at position. */
        void onItemDropped(int position);

        void registerDataSetObserver(DataSetObserver observer);

        void unregisterDataSetObserver(DataSetObserver observer);
    }

    public interface OnDragListener {
        void onDragStarted(int position, View view);

        void onDragFinished();
    }
}
