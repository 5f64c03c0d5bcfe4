package com.fenbevik.multitodo;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.fenbevik.multitodo.db.DBATodo;
import com.fenbevik.multitodo.db.DataTodo;

import java.util.ArrayList;
import java.util.List;

public class TitleListFragment extends BaseFragment
        implements TitleItemTouchHelper.RecyclerItemTouchHelperListener, TitleItemTouchHelper.OnStartDragListener {
    public static final String TAG = "TitleListFragment";
    private OnTitleListFragmentInteractionListener mListener;
    /**
     * Replaced by a new instance on every successful updateList, so no code should hold on to an
     * older adapter.
     */
    private TitleRecyclerViewAdapter adapter;
    private LinearLayout layoutHistory;
    private RecyclerView recyclerView;
    private FloatingActionButton buttonAdd;
    private ImageButton buttonAddTask;
    private List<DataTodo> list;
    private TextView textEmpty;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Each left swipe overwrites it with the swiped item's order value, and the undo action writes
     * that value back before inserting the item again.
     */
    private Long deletedItemOrder = 0L;
    /**
     * Kept so that onStartDrag can begin a drag when the adapter reports a touch on a row's sort
     * handle.
     */
    private ItemTouchHelper helper;

    public static TitleListFragment newInstance() {
        TitleListFragment fragment = new TitleListFragment();
        return fragment;
    }

    public TitleListFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // ダイアログ復帰
        DialogFragment fragment = (DialogFragment) getChildFragmentManager()
                .findFragmentByTag("InputTitleDialogFragment");
        // A dialog restored after the activity is recreated has no OK listener set, so it is
        // closed and not shown.
        if (fragment != null) {
            fragment.dismiss();
        }
        // The delete-all dialog's OK listener is not reattached either.
        fragment = (DialogFragment) getChildFragmentManager().findFragmentByTag("MessageDialogFragment");
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_deleteall) {
            showDeleteAllDialog();
        }
        // Returns true for every item, including ones other than delete-all, so no item is passed
        // on to other handlers.
        return true;
    }

    // 新規タイトルインプットダイアログ表示
    public void showInputTitleDialog() {
        showInputTitleDialog(null);
    }

    // タイトルインプットダイアログ表示
    public void showInputTitleDialog(DataTodo data) {
        final InputTitleDialogFragment dialog;
        if (data == null) {
            dialog = InputTitleDialogFragment.getInstance();
        } else {
            dialog = InputTitleDialogFragment.getInstance(data);
        }
        dialog.setOkClickListener(new InputTitleDialogFragment.OkClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The listener decides between add and edit from getData() and not from the data
                // argument; a null result means a new title.
                String inputText = dialog.getInputText();
                DataTodo myData = dialog.getData();
                if (myData == null) {
                    DataTodo newData = new DataTodo();
                    newData.setText(inputText);
                    insertItem(newData);
                } else {
                    myData.setText(inputText);
                    DbUtils.updateItem(getContext(), myData);
                }
                // Reloads even after an edit, so the changed text is shown from the database and
                // not from the edited object.
                updateList();
            }
        });
        dialog.show(getChildFragmentManager(), "InputTitleDialogFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter is not created here; onResume creates it through updateList.
        View view = inflater.inflate(R.layout.fragment_history_titlelist, container, false);
        // View
        layoutHistory = view.findViewById(R.id.layoutHistory);
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        textEmpty = view.findViewById(R.id.textEmpty);
        // タスク追加ボタン
        buttonAdd = view.findViewById(R.id.buttonAdd);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInputTitleDialog();
            }
        });
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // タッチ操作
        TitleItemTouchHelper callback = new TitleItemTouchHelper(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, this);
        helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
        // Admob
        LinearLayout layoutAd = view.findViewById(R.id.layoutAd);
        // adView is not declared in this class; the new ad view is placed inside the layoutAd
        // container.
        adView = new AdView(getActivity());
        layoutAd.addView(adView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // リスト再読み込み
        updateList();
        dispEmptyViews();
        setTitle(getString(R.string.app_name));
    }

    @Override
    public void onPause() {
        recyclerView.clearFocus();
        // 空の項目を削除する
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            DataTodo data = adapter.getItem(i);
            if (data.getText() == null) {
                DbUtils.deleteItem(getActivity(), data);
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface makes attach fail with a RuntimeException.
        if (context instanceof OnTitleListFragmentInteractionListener) {
            mListener = (OnTitleListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnTitleListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    // 項目追加
    public long insertItem() {
        return insertItem(null);
    }

    // 項目追加
    public long insertItem(DataTodo data) {
        // 未入力項目を削除
        int count = adapter.getItemCount();
        // Titles with null or empty text are deleted before the new one is inserted; this pass
        // reads the adapter's list before the reload.
        for (int i = 0; i < count; i++) {
            DataTodo delData = adapter.getItem(i);
            if (TextUtils.isEmpty(delData.getText())) {
                DbUtils.deleteItem(getActivity(), delData);
            }
        }
        // Returns the id given by DbUtils.insertItem, after the list has been reloaded and
        // scrolled to the top.
        long id = DbUtils.insertItem(getActivity(), data);
        //他の項目に設定されている順番値をインクリメントする
        DbUtils.updateCountUpAll(getActivity());
        updateList();
        recyclerView.scrollToPosition(0);
        dispEmptyViews();
        return id;
    }

    // タイトルRecyclerView表示切り替え
    private void dispEmptyViews() {
        // Shows the empty message only when the current adapter has no items.
        if (adapter.getItemCount() > 0) {
            textEmpty.setVisibility(View.GONE);
        } else {
            textEmpty.setVisibility(View.VISIBLE);
        }
    }


    // データリストを更新する
    private void updateList() {
        // DB連動ListViewにデータを割り当て
        DBATodo db = new DBATodo(getActivity());
        try {
            db.readDataBase();
            list = db.findTitleList();
            // If reading fails, the exception is printed and the previous adapter stays attached,
            // or none, if this was the first call.
            adapter = new TitleRecyclerViewAdapter(getContext(), list, mListener, this);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.closeDataBase();
        }
    }

    // データリストにユーザー選択アイテムがあるかをチェックする
    private boolean checkItemChecked() {
        // Checks every item without stopping at the first match; true if any item's isEditable()
        // returns true.
        boolean result = false;
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            DataTodo data = adapter.getItem(i);
            if (data.isEditable()) {
                result = true;
            }
        }
        return result;
    }

    // 「すべて削除」メニュー
    private void showDeleteAllDialog() {
        // When at least one item is checked, only those items are deleted, at once and without a
        // confirmation dialog.
        if (checkItemChecked()) { // チェックされた項目が存在する
            // 選択されたアイテムすべてを削除
            int count = adapter.getItemCount();
            for (int i = 0; i < count; i++) {
                DataTodo data = adapter.getItem(i);
                if (data.isEditable()) {
                    DbUtils.deleteItem(getActivity(), data);
                    adapter.notifyItemRemoved(i);
                }
            }
            // Reloading from the database replaces the adapter, so the view shows what is stored,
            // whatever the per-index notifications above did.
            updateList();
            dispEmptyViews();
            adapter.notifyDataSetChanged();
        } else {
            // When nothing is checked, deletion of every title waits for the dialog's positive
            // button.
            MessageDialogFragment dialog = MessageDialogFragment.getInstance(
                    getString(R.string.dialog_deleteall_title),
                    getString(R.string.dialog_deleteall_message),
                    getString(R.string.dialog_buttonall_delete),
                    getString(R.string.dialog_button_cancel)
            );
            dialog.setOkClickListener(new MessageDialogFragment.OkClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // アイテムすべてを削除
                    int count = adapter.getItemCount();
                    // Deletes every title that the adapter held when the dialog's button was
                    // pressed.
                    for (int i = 0; i < count; i++) {
                        DataTodo data = adapter.getItem(i);
                        DbUtils.deleteItem(getActivity(), data);
                        adapter.notifyItemRemoved(i);
                    }
                    updateList();
                    dispEmptyViews();
                    adapter.notifyDataSetChanged();
                }
            });
            dialog.show(getChildFragmentManager(), "MessageDialogFragment");
        }
    }


    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, final int pos) {
        if (viewHolder instanceof TitleRecyclerViewAdapter.ViewHolder) {
            final DataTodo deletedItem = ((TitleRecyclerViewAdapter.ViewHolder) viewHolder).mItem;
            // Any direction other than RIGHT counts as a left swipe and deletes; RIGHT only
            // changes the colour.
            if (direction != ItemTouchHelper.RIGHT) {//右スワイプ以外（左スワイプ）の場合のみ表示
                deletedItem.setDeleted(true);
                // バックアップ順番
                deletedItemOrder = deletedItem.getOrder();
                // The title is deleted from the database and removed from the list before the
                // Snackbar appears, so undo has to insert it again.
                DbUtils.deleteItem(getActivity(), deletedItem);
                adapter.removeItem(pos);
                Snackbar snackbar;
                // LENGTH_INDEFINITE keeps the undo action available until the Snackbar is
                // dismissed or replaced.
                snackbar = Snackbar.make(coordinatorLayout, getString(R.string.toast_delete_message), Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.action_undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // リストに復元
                        deletedItem.setOrder(deletedItemOrder);
                        // Inserted again with the order value saved at the time of the swipe, so
                        // it returns to its earlier place when the list is sorted by order.
                        DbUtils.insertItem(getActivity(), deletedItem);
                        deletedItem.setDeleted(false);
                        adapter.notifyItemInserted(pos);
                        DBATodo db = new DBATodo(getActivity());
                        try {
                            db.readDataBase();
                            // Any exception while reloading is ignored; the database is still
                            // closed in finally.
                            ArrayList<DataTodo> newList = db.findTitleList();
                            adapter.updateList(newList);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        } finally {
                            db.closeDataBase();
                        }
                        dispEmptyViews();
                    }
                });
                snackbar.setActionTextColor(Color.YELLOW);
                snackbar.show();
                //ソフトキーボード非表示
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                // Moves the title to its next colour and saves it; the reload below shows the new
                // colour.
                deletedItem.nextColor();
                DbUtils.updateItem(getActivity(), deletedItem);
            }
            // Runs after both branches; the list is read from the database again and every row is
            // rebound with notifyDataSetChanged.
            DBATodo db = new DBATodo(getActivity());
            try {
                db.readDataBase();
                ArrayList<DataTodo> newList = db.findTitleList();
                adapter.updateList(newList);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            } finally {
                db.closeDataBase();
            }
            dispEmptyViews();
        }
    }

    @Override
    public void notifyItemMoved(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target, int fromPos, int toPos) {
        // The two holders are the dragged row and the row it passes over; each move is handled as
        // one swap.
        DataTodo itemFrom = ((TitleRecyclerViewAdapter.ViewHolder) viewHolder).mItem;
        DataTodo itemTo = ((TitleRecyclerViewAdapter.ViewHolder) target).mItem;
        long tmpOrder = itemFrom.getOrder();
        // For example, a dragged title with order 3 over a title with order 5 ends with order 5,
        // and the other with order 3.
        itemFrom.setOrder(itemTo.getOrder());
        itemTo.setOrder(tmpOrder);
        // DB格納
        DBATodo db = new DBATodo(getActivity());
        try {
            db.loadDataBase();
            db.update(itemFrom);
            db.update(itemTo);
            ArrayList<DataTodo> newList = db.findTitleList();
            // Only the list reference is replaced here; notifyItemMoved below moves the row on
            // screen.
            adapter.updateList(newList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.closeDataBase();
        }
        adapter.notifyItemMoved(fromPos, toPos);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter when a row's sort handle is touched, so a drag can start without a
        // long press.
        helper.startDrag(viewHolder);
    }

    // インターフェイス
    public interface OnKeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }
    // This interface must be implemented by activities that contain this
    // fragment to allow an interaction in this fragment to be communicated
    // to the activity and potentially other fragments contained in that
    // activity.
    public interface OnTitleListFragmentInteractionListener {
        void onTitleSelected(int position, DataTodo data);
        void onTitleChanged(int position, DataTodo data);
    }

}
