/*
 * Shows each DataTodo in the title list as a row with a foreground and a background layer.
 * onBindViewHolder puts the first line of the text and the child count in the title, gives the
 * foreground the current colour and the background the next one; a right swipe reveals the
 * background. Touches on a row go to the two listeners: a touch on the sort handle starts a drag,
 * a tap selects the title and a long press asks to edit it. The item list is held by reference, so
 * changes from removeItem show up in the list the fragment passed in.
 */
package com.fenbevik.multitodo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevik.multitodo.db.DataTodo;

import java.util.List;

public class TitleRecyclerViewAdapter extends RecyclerView.Adapter<TitleRecyclerViewAdapter.ViewHolder> {

    private List<DataTodo> mValues;
    private final Context mContext;
    private final TitleListFragment.OnTitleListFragmentInteractionListener mListener;
    private final TitleItemTouchHelper.OnStartDragListener mStartDragListener;
    /**
     * Nothing in this class reads or sets it.
     */
    public boolean isInputable = false;

    public TitleRecyclerViewAdapter(Context context, List<DataTodo> items, TitleListFragment.OnTitleListFragmentInteractionListener listener, TitleItemTouchHelper.OnStartDragListener mStartDragListener) {
        mContext = context;
        mValues = items;
        mListener = listener;
        this.mStartDragListener = mStartDragListener;
    }

    /**
     * Only swaps the list reference; callers must notify the adapter afterwards, as the fragment
     * does.
     */
    public void updateList(List<DataTodo> newList) {
        mValues = newList;
    }

    @Override
    public TitleRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_history_title, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        String text = holder.mItem.getText();
        // With text such as "Shopping\nmilk" and a child count of 4, the title reads "Shopping
        // (4)".
        long count = holder.mItem.getChildCount();
        String newtext;
        if (TextUtils.isEmpty(text)) {
            // A null or empty text is shown as it is, with no count added.
            newtext = text;
            holder.mTextText.setText(newtext);
        } else {
            String[] split = text.split("\n");
            newtext = split[0];
            holder.mTextText.setText(newtext + " (" + count + ")");
        }
        int color = holder.mItem.getColorRes();
        // Used for the background that a right swipe reveals, so the user sees the colour the
        // swipe will set.
        int nextcolor = holder.mItem.nextColorRes();
        holder.viewForeground.setBackgroundColor(mContext.getResources().getColor(color));
        holder.viewBackground.setBackgroundColor(mContext.getResources().getColor(nextcolor));
        // Makes the title visible again in case a recycled row still has it hidden from a swipe.
        holder.mTextText.setVisibility(View.VISIBLE);
        //----------------------- ViewHolderListener --------------------------
        // ドラッグ並び替え
        holder.imageSort.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    // Returning true on ACTION_DOWN consumes the touch, so the drag starts at once
                    // from the handle.
                    mStartDragListener.onStartDrag(holder);
                    return true;
                }
                return false;
            }
        });
        // 1つ選択
        holder.mTextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position when the click happens, not the bound position, so it stays
                // correct after moves and removals.
                mListener.onTitleSelected(holder.getAdapterPosition(), holder.mItem);
            }
        });
        // 編集インプットダイアログ表示
        holder.mTextText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mListener.onTitleChanged(holder.getAdapterPosition(), holder.mItem);
                return true;
            }
        });
        // The checkbox is hidden on every row.
        holder.mCheckBox.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public void removeItem(int position) {
        // Removes the item from the shared list and then notifies the adapter, so the row
        // disappears with an animation.
        mValues.remove(position);
        notifyItemRemoved(position);
    }

    public DataTodo getItem(int position) {
        return mValues.get(position);
    }

    /**
     * Holds the views for one row and its current item; TitleItemTouchHelper and the fragment cast
     * holders to this type to reach these fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final CheckBox mCheckBox;
        public final EditText mEditText;
        public final TextView mTextText;
        public final RelativeLayout viewBackground;
        public final LinearLayout viewForeground;
        public final TextView textDeleteRight;
        public final ImageView imageSort;
        /**
         * Set in each onBindViewHolder call; the swipe and move handlers read it to find the item
         * shown in that row.
         */
        public DataTodo mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            // Every view is looked up once when the holder is created and reused each time the row
            // is bound again.
            mCheckBox = view.findViewById(R.id.checkBox);
            mEditText = view.findViewById(R.id.editText);
            mTextText = view.findViewById(R.id.textText);
            viewBackground = view.findViewById(R.id.view_background);
            viewForeground = view.findViewById(R.id.view_foreground);
            textDeleteRight = view.findViewById(R.id.textDeleteRight);
            imageSort = view.findViewById(R.id.imageSort);
        }
    }
}
