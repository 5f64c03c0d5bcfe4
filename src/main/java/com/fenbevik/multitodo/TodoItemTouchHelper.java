package com.fenbevik.multitodo;

import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class TodoItemTouchHelper extends ItemTouchHelper.SimpleCallback{

    /**
     * Receives every completed move and swipe; onMove and onSwiped call it without a null check,
     * so it must be set.
     */
    private RecyclerItemTouchHelperListener listener;

    /**
     * Callbacks through which gesture results reach the list owner, which then updates storage and
     * the adapter.
     */
    public interface RecyclerItemTouchHelperListener {

        void onSwiped(RecyclerView.ViewHolder viewHolder,int direction, int position);
        void notifyItemMoved(RecyclerView.ViewHolder viewHolder,RecyclerView.ViewHolder viewHolder2, int position, int position2);
    }

    public interface OnStartDragListener {
        /**
         * 指定した位置のアイテムを持って、ドラッグを開始させるときに呼び出される。
         *
         * @param viewHolder ドラッグを開始するViewHolder
         */
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * dragDirs and swipeDirs are ItemTouchHelper direction flags, for example UP|DOWN for dragging
     * and LEFT|RIGHT for swiping.
     */
    public TodoItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;

    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

        // Both adapter positions are read before notifying, so the listener gets the source and
        // destination of this single step; returning true tells ItemTouchHelper the move was
        // applied.
        int position1 = viewHolder.getAdapterPosition();
        int position2 = target.getAdapterPosition();
        listener.notifyItemMoved(viewHolder,target,position1,position2);

        return true;

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // The holder is null when a gesture ends with no row selected, so only an actual selection
        // marks the foreground.
        if (viewHolder != null) {
            final LinearLayout viewForeground = ((TodoRecyclerViewAdapter.ViewHolder) viewHolder).viewForeground;
            getDefaultUIUtil().onSelected(viewForeground);
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // Outside a swipe nothing is drawn over the row.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            final LinearLayout viewForeground = ((TodoRecyclerViewAdapter.ViewHolder) viewHolder).viewForeground;
            getDefaultUIUtil().onDrawOver(c, recyclerView, viewForeground, dX, dY, actionState, isCurrentlyActive);
        }
    }



    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        TodoRecyclerViewAdapter.ViewHolder holder = (TodoRecyclerViewAdapter.ViewHolder) viewHolder;
        final LinearLayout viewForeground = holder.viewForeground;
        View imageSort = holder.imageSort;
        // Brings back the sort handle and the edit text that a leftward swipe set to INVISIBLE.
        imageSort.setVisibility(View.VISIBLE);
        holder.mEditText.setVisibility(View.VISIBLE);
        getDefaultUIUtil().clearView(viewForeground);
    }

    //ここでswipe中のイベント検知
    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        TodoRecyclerViewAdapter.ViewHolder holder = (TodoRecyclerViewAdapter.ViewHolder) viewHolder;
        final LinearLayout viewForeground = holder.viewForeground;
        final View viewBackground = holder.viewBackground;
        final View imageSort = holder.imageSort;
        final View mEditText = holder.mEditText;
        final TextView textDeleteRight = holder.textDeleteRight;

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

            // A right swipe (dX > 0) reveals the background view and keeps the sort handle. A left
            // swipe (dX < 0) shows the delete label and hides the handle. At dX == 0 the previous
            // visibilities are kept.
            if (dX > 0) {
                textDeleteRight.setVisibility(View.GONE);
                viewBackground.setVisibility(View.VISIBLE);
                imageSort.setVisibility(View.VISIBLE);
            } else if (dX < 0) {
                textDeleteRight.setVisibility(View.VISIBLE);
                viewBackground.setVisibility(View.GONE);
                imageSort.setVisibility(View.INVISIBLE);
            }
            // The edit text copies the handle's state, so it is hidden exactly during a left
            // swipe.
            mEditText.setVisibility(imageSort.getVisibility());

            // 要素の移動
            getDefaultUIUtil().onDraw(canvas, recyclerView, viewForeground, dX, dY, actionState, isCurrentlyActive);
        } else {
            // A dragged row moves as a whole.
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        // The holder's current adapter position is passed on so the listener can remove or update
        // the right row.
        listener.onSwiped(viewHolder,direction,viewHolder.getAdapterPosition());
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // Delegates unchanged, so relative direction flags are resolved against the layout
        // direction as in the base class.
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }





}
