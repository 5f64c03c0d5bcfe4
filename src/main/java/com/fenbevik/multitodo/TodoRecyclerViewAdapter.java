/*
 * Binds a list of DataTodo rows to RecyclerView rows, showing each item's first text line, its
 * color, and the next color behind it, with gray struck-through text for checked items. Touching
 * the sort icon starts a drag through the start-drag listener, and focusing the text reports the
 * row's position and item to the fragment listener. Toggling a checkbox posts work to a Handler
 * that restyles the text, saves the item and reloads mValues from the database as the rows whose
 * pid equals dataParent's id. It then redraws the whole list, so setDataParent must be called
 * before any toggle for the reload to find that list's rows.
 */
package com.fenbevik.multitodo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevik.multitodo.db.DBATodo;
import com.fenbevik.multitodo.db.DataTodo;

import java.util.List;

public class TodoRecyclerViewAdapter extends RecyclerView.Adapter<TodoRecyclerViewAdapter.ViewHolder> {

    /**
     * List the adapter reads by position; it is replaced by updateList and by the reload after a
     * toggle, and changed in place by removeItem.
     */
    private List<DataTodo> mValues;
    /**
     * Its id selects which rows the reload after a checkbox toggle returns, since they are the
     * rows whose pid equals it.
     */
    private DataTodo dataParent;
    private final TodoListFragment.OnListFragmentInteractionListener mListener;
    private final TodoItemTouchHelper.OnStartDragListener mStartDragListener;
    private final Context mContext;
    public boolean isInputable = false;

    public TodoRecyclerViewAdapter(Context context, List<DataTodo> itemList, TodoListFragment.OnListFragmentInteractionListener listener, TodoItemTouchHelper.OnStartDragListener startDragListener) {
        mContext = context;
        mValues = itemList;
        mListener = listener;
        mStartDragListener = startDragListener;
    }

    public void setDataParent(DataTodo dataParent) {
        this.dataParent = dataParent;
    }
    /**
     * Only the reference is swapped and nothing is notified here, so the RecyclerView shows the
     * new list only after a notify call.
     */
    public void updateList(List<DataTodo> list) {
        mValues = list;
    }

    @Override
    public TodoRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates this same layout, whatever viewType is.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_history_todo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        final String text = holder.mItem.getText();
        // Only the text before the first newline is shown, so "Buy milk\nat noon" displays "Buy
        // milk"; empty or null text is set as it is.
        if (!TextUtils.isEmpty(text)) {
            final String[] arr = text.split("\n");
            final String body = arr[0];
            holder.mEditText.setText(body);
        } else {    // == empty
            holder.mEditText.setText(text);
        }

        int color = holder.mItem.getColorRes();
        // nextColorRes wraps from the last color-table entry back to the first, so the background
        // always differs from the foreground when the table has more than one entry.
        int color_next = holder.mItem.nextColorRes();
        holder.viewForeground.setBackgroundColor(mContext.getResources().getColor(color));
        holder.viewBackground.setBackgroundColor(mContext.getResources().getColor(color_next));

        holder.mEditText.setVisibility(View.VISIBLE);

        // A touch-down on the sort icon starts the drag at once; returning true consumes that down
        // event, and other actions fall through.
        holder.imageSort.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mStartDragListener.onStartDrag(holder);
                    return true;
                }
                return false;
            }
        });

        holder.mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            //上位のFragmentにフォーカスされたことを知らせる
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // The row's current position, which a drag may have changed since binding.
                    mListener.onInputCancel(holder.getAdapterPosition(), holder.mItem);
                }
            }
        });

        // A recycled holder still carries the previous row's listener, and the setChecked below
        // would fire it and write the old item to the database, so it is detached first.
        holder.mCheckBox.setOnCheckedChangeListener(null);

        // Styling at bind time matches what the toggle Runnable applies: checked items are gray
        // and struck through, others use colorText without the strike flag.
        TextPaint paint = holder.mEditText.getPaint();
        if (holder.mItem.isEditable()) {
            holder.mEditText.setTextColor(Color.GRAY);
            paint.setFlags(holder.mEditText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            paint.setAntiAlias(true);
        } else {
            int pcolor = mContext.getResources().getColor(R.color.colorText);
            holder.mEditText.setTextColor(pcolor);
            paint.setFlags(holder.mEditText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        holder.mCheckBox.setChecked(holder.mItem.isEditable());
        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
                // The posted Runnable runs on this thread's looper after the check-change callback
                // has returned, so the list refresh happens outside that callback.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        TextPaint paint = holder.mEditText.getPaint();
                        if (isChecked) {
                            holder.mEditText.setTextColor(Color.GRAY);
                            paint.setFlags(holder.mEditText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            paint.setAntiAlias(true);
                        } else {
                            int pcolor = mContext.getResources().getColor(R.color.colorText);
                            holder.mEditText.setTextColor(pcolor);
                            paint.setFlags(holder.mEditText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        }

                        // The new state is saved before the reload so the reload reads it back.
                        holder.mItem.setEditable(isChecked);
                        DbUtils.updateItem(mContext, holder.mItem);

                        // mValuesを更新するが、引き数のリストの状態であることを想定しているので最初から取り出し直す
                        DBATodo db = new DBATodo(mContext);
                        // If reading fails, mValues keeps the old list while the saved change
                        // stays, and the database is closed in every case.
                        try {
                            db.readDataBase();
                            mValues = db.findTodoList(dataParent);
                        } catch (Exception ex) {

                        } finally {
                            db.closeDataBase();
                        }

                        // The reload can change every row and its order, so the whole list is
                        // refreshed instead of one item.
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Only the in-memory list changes; no database call is made here.
     */
    public void removeItem(int pos) {
        mValues.remove(pos);
        notifyItemRemoved(pos);
    }

    public DataTodo getItem(int pos) {
        return mValues.get(pos);
    }

    /**
     * Looks up each row's child views once per inflated view; mItem is reassigned on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final CheckBox mCheckBox;
        public final EditText mEditText;
        public final RelativeLayout viewBackground;
        public final LinearLayout viewForeground;
        public final TextView textDeleteRight;
        public final ImageView imageSort;

        // DBからそのまま拾ったデータ
        public DataTodo mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mCheckBox = view.findViewById(R.id.checkBox);
            mEditText = view.findViewById(R.id.editText);
            viewBackground = view.findViewById(R.id.view_background);
            viewForeground = view.findViewById(R.id.view_foreground);
            textDeleteRight = view.findViewById(R.id.textDeleteRight);
            imageSort = view.findViewById(R.id.imageSort);
        }
    }
}
