/*
 * Connects the title list's drag and swipe gestures to a listener and draws each row while it is
 * being swiped. onMove and onSwiped pass the adapter positions on to
 * RecyclerItemTouchHelperListener, which changes the data. The draw and clear callbacks work on
 * the row's foreground layout, so the background view underneath shows as the row slides. Every
 * callback except convertToAbsoluteDirection and onSelectedChanged casts the holder to
 * TitleRecyclerViewAdapter.ViewHolder, so this callback only works with that adapter.
 */
package com.fenbevik.multitodo;

import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class TitleItemTouchHelper extends ItemTouchHelper.SimpleCallback {
    private RecyclerItemTouchHelperListener listener;

    /**
     * dragDirs and swipeDirs are ItemTouchHelper direction flags; the title list passes UP|DOWN
     * for drag and LEFT|RIGHT for swipe.
     */
    public TitleItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPos = viewHolder.getAdapterPosition();
        int toPos = target.getAdapterPosition();
        // Called once for each neighbouring row the dragged row passes, so a long drag arrives as
        // a series of single moves.
        listener.notifyItemMoved(viewHolder, target, fromPos, toPos);
        // Returning true tells ItemTouchHelper the move is accepted, so it keeps tracking the drag
        // from the new position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read when the swipe finishes, and the listener uses it to remove the row
        // from the adapter.
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // viewHolder is null when a drag or swipe ends, so nothing is cast then.
        if (viewHolder != null) {
            LinearLayout viewForeground = ((TitleRecyclerViewAdapter.ViewHolder) viewHolder).viewForeground;
            getDefaultUIUtil().onSelected(viewForeground);
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Only swipes draw over the row here; a drag uses the default drawing done by
        // super.onChildDraw.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            LinearLayout viewForeground = ((TitleRecyclerViewAdapter.ViewHolder) viewHolder).viewForeground;
            getDefaultUIUtil().onDrawOver(c, recyclerView, viewForeground, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs when the gesture ends or is cancelled, so the row goes back to its resting layout.
        TitleRecyclerViewAdapter.ViewHolder holder = (TitleRecyclerViewAdapter.ViewHolder) viewHolder;
        LinearLayout viewForeground = holder.viewForeground;
        // Restores the sort handle and the title that a left swipe hid.
        holder.imageSort.setVisibility(View.VISIBLE);
        holder.mTextText.setVisibility(View.VISIBLE);
        // Puts the foreground back at its resting position after a swipe moved it.
        getDefaultUIUtil().clearView(viewForeground);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        TitleRecyclerViewAdapter.ViewHolder holder = (TitleRecyclerViewAdapter.ViewHolder) viewHolder;
        LinearLayout viewForeground = holder.viewForeground;
        View viewBackground = holder.viewBackground;
        View imageSort = holder.imageSort;
        View mTextText = holder.mTextText;
        TextView textDeleteRight = holder.textDeleteRight;
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // A right swipe keeps the sort handle and the title visible and shows the background,
            // which the adapter fills with the item's next colour.
            if (dX > 0) {//右へスワイプ
                textDeleteRight.setVisibility(View.GONE);
                viewBackground.setVisibility(View.VISIBLE);
                imageSort.setVisibility(View.VISIBLE);
            } else if (dX < 0) {//左へスワイプ
                // A left swipe shows the delete text and hides the colour background; the sort
                // handle becomes INVISIBLE and keeps its space.
                textDeleteRight.setVisibility(View.VISIBLE);
                viewBackground.setVisibility(View.GONE);
                imageSort.setVisibility(View.INVISIBLE);
            }
            // The title follows the sort handle, so it is VISIBLE for a right swipe and INVISIBLE
            // for a left swipe; when dX is exactly 0, both keep the state from the previous frame.
            mTextText.setVisibility(imageSort.getVisibility());
            // Only the foreground layout is moved, so the background and delete views stay in
            // place beneath it.
            getDefaultUIUtil().onDraw(c, recyclerView, viewForeground, dX, dY, actionState, isCurrentlyActive);
        } else {
            // A dragged row moves as a whole.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    // Interfaces
    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int pos);
        void notifyItemMoved(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target, int fromPos, int toPos);
    }

}
