package com.fenbevik.multitodo;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.fenbevik.multitodo.db.DBATodo;
import com.fenbevik.multitodo.db.DataTodo;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the
 * {@link OnListFragmentInteractionListener} interface.
 */
public class TodoListFragment extends BaseFragment implements TodoItemTouchHelper.RecyclerItemTouchHelperListener, TodoItemTouchHelper.OnStartDragListener {

    public static final String TAG = "TodoListFragment";
    private static final String TAG_DIALOG_DELETE_ALL = "TAG_DIALOG_DELETE_ALL";
    /**
     * Saved-state key for the item currently loaded into the entry field.
     */
    private static final String TAG_OBJECT_EDITTEXT = "TAG_OBJECT_EDITTEXT";
    /**
     * Argument key under which newInstance stores the parent DataTodo that onCreate reads back.
     */
    private static final String ARGS_DATA = "data";

    private RecyclerView recyclerView;
    private TextView textEmpty;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout layoutAd;
    private LinearLayout layoutHistory;

    private OnListFragmentInteractionListener mListener;
    private MenuItem menuDelete;
    private TodoRecyclerViewAdapter adapter;
    /**
     * Last keyboard state seen by the layout listener, so it reacts only to changes.
     */
    private boolean alreadyOpen;
    /**
     * Rows of the current parent as last read by updateList; onCreateOptionsMenu reads it to show
     * or hide delete-all.
     */
    private List<DataTodo> list;
    /**
     * Parent whose children are listed; updateList, insertItem and onResume need it, so the
     * fragment must be created through newInstance.
     */
    private DataTodo dataParent;
    /**
     * Entry field; its tag is the DataTodo being edited, or null when a new task is being typed.
     */
    private EditText editAddTask;
    private ImageButton buttonAddTask;
    /**
     * Kept so onStartDrag can start a drag on a given row.
     */
    private ItemTouchHelper helper;
    /**
     * Order value given to a row restored by undo; it is set from the swiped item and incremented
     * by each insertItem call.
     */
    private Long deletedItemOrder = 0l;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;


    /**
     * The parent goes into the arguments bundle so it is restored with the fragment after
     * recreation.
     */
    public static TodoListFragment newInstance(DataTodo data) {

        TodoListFragment fragment = new TodoListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGS_DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * インスタンス生成
     */
    public TodoListFragment() {


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments dataParent stays null, while updateList and onResume rely on it.
        if (arguments != null) {
            dataParent = (DataTodo) arguments.getSerializable(ARGS_DATA);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // After recreation, an existing delete-all dialog is closed and shown again through
        // showDeleteAllDialog, which attaches an OK listener bound to this instance. When any
        // editable rows exist, showDeleteAllDialog deletes them directly instead of showing a
        // dialog.
        MessageDialogFragment fragmentDialog = (MessageDialogFragment) getChildFragmentManager().findFragmentByTag(TAG_DIALOG_DELETE_ALL);
        if (fragmentDialog != null) {
            fragmentDialog.dismiss();
            showDeleteAllDialog();
        }
        updateList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_todolist, container, false);
        layoutHistory = view.findViewById(R.id.layoutHistory);
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        textEmpty = view.findViewById(R.id.textEmpty);
        editAddTask = view.findViewById(R.id.editAddTask);
        buttonAddTask = view.findViewById(R.id.buttonAddTask);
        // Tapping the add button saves the field's text, either as a new task or as the new text
        // of the tagged item.
        buttonAddTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //新しいタスクを保存
                String taskText = editAddTask.getText().toString();

                insertItem(taskText);
            }
        });

        editAddTask.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                // On focus, the cursor moves to the end of the current text.
                if (isFocus) {
                    editAddTask.setSelection(editAddTask.getText().length());
                }
            }
        });
        editAddTask.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME Next key saves in the same way as the add button; returning true
                // consumes the action so focus does not move on.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    String taskText = editAddTask.getText().toString();
                    insertItem(taskText);
                    return true;
                }
                return false;
            }
        });
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decoration);

        // Rows can be dragged up and down and swiped either way, and this fragment receives the
        // results.
        TodoItemTouchHelper simpleCallback = new TodoItemTouchHelper(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT, this);

        helper = new ItemTouchHelper(simpleCallback);
        helper.attachToRecyclerView(recyclerView);

        RelativeLayout layout = view.findViewById(R.id.layoutTodo);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editAddTask.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editAddTask, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        updateList();

        layoutAd = view.findViewById(R.id.layoutAd);
        adView = new AdView(getActivity());
        layoutAd.addView(adView);
        //キーボードの開閉を検知し、開いた場合はバナーを消す
        keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final int defaultKeyboardHeightDP = 100;
            // The threshold is 148 dp from Lollipop on and 100 dp before.
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
            private final Rect rect = new Rect();

            @Override
            public void onGlobalLayout() {
                // キーボードの高さロジックはアプリに埋め込む定数であるEstimatedKeyboardDP
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, layoutHistory.getResources().getDisplayMetrics());
                // The visible frame shrinks when the keyboard covers the window, so heightDiff is
                // the covered height. For example, a 1920 px root with a visible frame of 0..1000
                // gives 920 px, which exceeds the 296 px that 148 dp makes at density 2, so the
                // keyboard counts as open.
                layoutHistory.getWindowVisibleDisplayFrame(rect);
                //キーボードの高さを計算
                int heightDiff = layoutHistory.getRootView().getHeight() - (rect.bottom - rect.top);
                //キーボードの高さを超えている場合はキーボードが開いていると判定
                final boolean isShown = heightDiff >= estimatedKeyboardHeight;

                // キーボード状態に変化がない場合、何もしない
                if (isShown == alreadyOpen) {
                    return;
                }
                // Opening hides the banner and shows the cursor; closing reverses both.
                alreadyOpen = isShown;

                // Report Keyboard Status
                if (alreadyOpen) {
                    layoutAd.setVisibility(View.GONE);
                    editAddTask.setCursorVisible(true);

                } else {
                    layoutAd.setVisibility(View.VISIBLE);
                    editAddTask.setCursorVisible(false);

                }
            }
        };
        layoutHistory.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        // Runs after the views exist, so the saved edit item can be placed on editAddTask.
        restoreItemSelected(savedInstanceState);
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the empty label and the menu each time the fragment returns.
        dispEmptyViews();

        setTitle(dataParent.getText());

    }


    @Override
    public void onPause() {
        recyclerView.clearFocus();
        // Before pausing, rows whose text is still null are removed from storage; the adapter is
        // not refreshed here.
        int max = adapter.getItemCount();
        for (int i = 0; i < max; i++) {
            DataTodo item = adapter.getItem(i);
            if (item.getText() == null) {
                DbUtils.deleteItem(getActivity(), item);
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The listener sits in the window's observer, which outlives this view. The view is already
        // detached here, so the window's observer is reached through the activity's decor view.
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnListFragmentInteractionListener, which is passed to
        // each new adapter; otherwise attaching fails with a RuntimeException.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the activity is no longer referenced.
        mListener = null;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared before inflating, so this fragment's items replace any already
        // present.
        menu.clear();
        inflater.inflate(R.menu.menu_list, menu);
        menuDelete = menu.findItem(R.id.menu_deleteall);
        // Delete-all is shown only when the list has rows; menuDelete is kept so dispEmptyViews
        // can toggle it later.
        menuDelete.setVisible(!list.isEmpty());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_deleteall) {
            showDeleteAllDialog();
        }
        // Returns true for every item, so any selection counts as handled here whatever its id.
        return true;
    }

    public void insertItem() {
        // Takes the null-text path: with no tag it only resets the field, and with a tag it
        // deletes the tagged item.
        insertItem(null);

    }


    public void insertItem(String text) {

        // Rows with null or empty text are first removed from storage so blank rows do not pile
        // up; the adapter is not re-read until updateList below.
        int max = adapter.getItemCount();
        for (int i = 0; i < max; i++) {
            DataTodo item = adapter.getItem(i);
            if (TextUtils.isEmpty(item.getText())) {
                DbUtils.deleteItem(getActivity(), item);
            }
        }

        Object tag = editAddTask.getTag();
        DataTodo todo = new DataTodo();
        // With no tag, a new child of dataParent with order 1 is inserted, unless the text is
        // empty, in which case only the field is reset.
        if (tag == null) {
            DataTodo data = new DataTodo();
            data.setPid(dataParent.getId());
            data.setText(text);
            data.setOrder(1L);
            if (TextUtils.isEmpty(text)) {
                editAddTask.setText(null);
                editAddTask.setTag(null);
                recyclerView.clearFocus();
            } else {
                DbUtils.insertItem(getActivity(), data);
            }
        } else {
            // With a tag, the tagged item gets the new text and is updated, or it is deleted when
            // the text is empty.
            DataTodo data = (DataTodo) tag;
            data.setText(text);
            if (TextUtils.isEmpty(text)) {
                DbUtils.deleteItem(getActivity(), data);
            } else {
                DbUtils.updateItem(getActivity(), data);
            }

        }
        // Runs on every path, including empty input; the list is then reloaded and scrolled to the
        // top, and the field is reset with focus back on it.
        DbUtils.updateCountUpAll(getActivity());
        deletedItemOrder++;

        updateList();
        recyclerView.scrollToPosition(0);
        dispEmptyViews();

        editAddTask.setText(null);
        editAddTask.setTag(null);
        recyclerView.clearFocus();
        editAddTask.requestFocus();

    }

    private void dispEmptyViews() {
        // Shows the empty label and hides delete-all when the adapter has no rows; menuDelete is
        // null until the menu is created, hence the checks.
        if (adapter.getItemCount() > 0) {
            textEmpty.setVisibility(View.GONE);
            if (menuDelete != null) {
                menuDelete.setVisible(true);
            }
        } else {
            textEmpty.setVisibility(View.VISIBLE);
            if (menuDelete != null) {
                menuDelete.setVisible(false);
            }
        }


    }

    /**
     * Builds a new adapter over a fresh read of dataParent's children and installs it, replacing
     * the adapter field. On failure the previous adapter and list remain and the error is only
     * printed; the database is closed in every case.
     */
    private void updateList() {
        DBATodo dbaTodo = new DBATodo(getActivity());
        try {
            dbaTodo.readDataBase();
            list = dbaTodo.findTodoList(dataParent);
            adapter = new TodoRecyclerViewAdapter(getContext(), list, mListener, this);
            adapter.setDataParent(dataParent);
            recyclerView.setAdapter(adapter);
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            dbaTodo.closeDataBase();
        }
    }

    /**
     * Returns true as soon as one row is editable, and false for an empty list.
     */
    private boolean checkItemChecked() {
        int max = adapter.getItemCount();
        for (int i = 0; i < max; i++) {
            DataTodo data = adapter.getItem(i);
            if (data.isEditable()) return true;
        }
        return false;
    }


    /**
     * Delete-all works in one of two ways. If any rows are editable, only those are deleted at
     * once and the entry field is cleared. If none are, a confirmation dialog deletes every row
     * when OK is pressed.
     */
    private void showDeleteAllDialog() {
        if (checkItemChecked()) {
            int maxCount = adapter.getItemCount();
            for (int i = 0; i < maxCount; i++) {
                DataTodo data = adapter.getItem(i);
                if (data.isEditable()) {
                    DbUtils.deleteItem(getActivity(), data);
                    adapter.notifyItemRemoved(i);
                }

            }

            // Reloading installs a new adapter that matches storage after the deletions.
            updateList();
            dispEmptyViews();
            adapter.notifyDataSetChanged();
            editAddTask.setTag(null);
            editAddTask.setText(null);

        } else {
            final MessageDialogFragment fragmentDialog
                    = MessageDialogFragment.getInstance(getString(R.string.dialog_deleteall_title),
                    getString(R.string.dialog_deleteall_message),
                    getString(R.string.dialog_buttonall_delete),
                    getString(R.string.dialog_button_cancel));
            // The OK listener reads the adapter field at click time, so it deletes whatever rows
            // are current at that moment.
            fragmentDialog.setOkClickListener(new MessageDialogFragment.OkClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int max = adapter.getItemCount();
                    for (int i = 0; i < max; i++) {
                        DataTodo item = adapter.getItem(i);
                        DbUtils.deleteItem(getActivity(), item);
                        adapter.notifyItemRemoved(i);
                    }
                    updateList();
                    dispEmptyViews();
                    adapter.notifyDataSetChanged();
                }
            });
            // The tag lets onActivityCreated find this dialog after recreation.
            fragmentDialog.show(getChildFragmentManager(), TAG_DIALOG_DELETE_ALL);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, final int position) {

        // Holders of any other type are ignored.
        if (viewHolder instanceof TodoRecyclerViewAdapter.ViewHolder) {
            // get the removed item to display it in snack bar
            final DataTodo deletedItem = ((TodoRecyclerViewAdapter.ViewHolder) viewHolder).mItem;
            // Every direction except RIGHT deletes: the item is flagged, its order is remembered
            // for undo, and it is removed from storage and from the adapter.
            if (direction != ItemTouchHelper.RIGHT) {
                deletedItem.setDeleted(true);
                deletedItemOrder = deletedItem.getOrder();
                DbUtils.deleteItem(getActivity(), deletedItem);

                // remove the item from recycler view
                adapter.removeItem(position);

                // showing snack bar with Undo option
                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, getString(R.string.toast_delete_message), Snackbar.LENGTH_INDEFINITE);
                // The snackbar is indefinite, so undo stays offered until it is dismissed or
                // replaced.
                snackbar.setAction(R.string.action_undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // undo is selected, restore the deleted item

                        deletedItem.setOrder(deletedItemOrder);
                        // Undo re-inserts the same object with the order held in deletedItemOrder
                        // at click time, so an insertItem call in between raises that value by
                        // one; the list is then re-read from storage.
                        DbUtils.insertItem(getActivity(), deletedItem);
                        deletedItem.setDeleted(false);
                        adapter.notifyItemInserted(position);

                        DBATodo dba = new DBATodo(getActivity());
                        try {
                            dba.readDataBase();
                            ArrayList<DataTodo> list = dba.findTodoList(dataParent);
                            adapter.updateList(list);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        } finally {
                            dba.closeDataBase();
                        }
                        dispEmptyViews();
                    }
                });
                snackbar.setActionTextColor(Color.YELLOW);
                snackbar.show();
                // The field is cleared and untagged so the deleted item is not left loaded for
                // editing, and the keyboard is hidden.
                editAddTask.setText(null);
                editAddTask.setTag(null);

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                // swipe to the right changes the item's color
                deletedItem.nextColor();
                // A right swipe cycles the item's color and saves it.
                DbUtils.updateItem(getActivity(), deletedItem);
            }
            // Both directions end by re-reading the list into the existing adapter; a read failure
            // is ignored and the adapter keeps its rows.
            DBATodo dba = new DBATodo(getActivity());
            try {
                dba.readDataBase();
                ArrayList<DataTodo> list = dba.findTodoList(dataParent);
                adapter.updateList(list);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            } finally {
                dba.closeDataBase();
            }
            dispEmptyViews();


        }


    }

    @Override
    public void notifyItemMoved(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder2, int position, int position2) {
        // A drag step swaps the two items' order values (orders 3 and 5 become 5 and 3), writes
        // both, and reloads the adapter's list before announcing the move.
        DataTodo data1 = ((TodoRecyclerViewAdapter.ViewHolder) viewHolder).mItem;
        DataTodo data2 = ((TodoRecyclerViewAdapter.ViewHolder) viewHolder2).mItem;

        long swappedOrder = data1.getOrder();
        data1.setOrder(data2.getOrder());
        data2.setOrder(swappedOrder);
        DBATodo dba = new DBATodo(getActivity());
        try {
            dba.loadDataBase();
            dba.update(data1);
            dba.update(data2);
            ArrayList<DataTodo> list = dba.findTodoList(dataParent);
            adapter.updateList(list);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dba.closeDataBase();
        }

        adapter.notifyItemMoved(position, position2);


    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Starts a drag through the helper created in onCreateView, so it must not be called
        // before that.
        helper.startDrag(viewHolder);

    }

    public void onInputComplete() {
        // Turns the adapter's inputable flag off and rebinds all rows.
        adapter.isInputable = false;
        adapter.notifyDataSetChanged();
    }

    public void onInputStarted(DataTodo data) {
        // Loads an existing item into the entry field; with the tag set, the next insertItem
        // updates this item instead of adding one.
        editAddTask.setTag(data);
        editAddTask.setText(data.getText());

    }

    public void onInputCancel(int position, DataTodo data) {
        // Like onInputStarted, except that a null item leaves the text unchanged and makes the
        // next save a new insert. It then moves focus to the entry field, shows the keyboard and
        // rebinds the row at position.
        editAddTask.setTag(data);
        if (data != null) {
            editAddTask.setText(data.getText());
        }
        editAddTask.requestFocus();
        recyclerView.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editAddTask, InputMethodManager.SHOW_IMPLICIT);
        adapter.notifyItemChanged(position);
        return;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnListFragmentInteractionListener {

        void onInputCancel(int position, DataTodo data);
    }



    public interface OnKeyboardVisibilityListener {

        void onVisibilityChanged(boolean visible);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the tagged edit item, or null, so restoreItemSelected can put it back after
        // recreation.
        outState.putSerializable(TAG_OBJECT_EDITTEXT, (DataTodo) editAddTask.getTag());
    }

    /**
     * 項目の選択状態を復元
     *
     * @param savedInstanceState
     */
    private void restoreItemSelected(Bundle savedInstanceState) {
        DataTodo item = null;
        if (savedInstanceState != null) {

            item = (DataTodo) savedInstanceState.getSerializable(TAG_OBJECT_EDITTEXT);
        }
        // Only a non-null saved item replaces the tag; with no saved state the tag stays as it is.
        if (item != null) {
            if (editAddTask != null) {
                editAddTask.setTag(item);
            }

        }
    }


}
