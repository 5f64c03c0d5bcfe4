/*
 * Drives MainActivity end to end under Robolectric. Each test starts it and acts on it through
 * clicks, dialog buttons, menu items, editor actions and the RecyclerView's ItemTouchHelper
 * callback. It then checks both the rows on screen and the rows DBATodo reads back. Each action is
 * followed by idle() so that the work it queued on the main looper has run, and list() lays the
 * RecyclerView out before any row is fetched. Swipes and drags call the touch callback directly
 * instead of faking finger motion.
 */
package com.fenbevik.multitodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevik.multitodo.db.DBATodo;
import com.fenbevik.multitodo.db.DBHelper;
import com.fenbevik.multitodo.db.DataTodo;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The app in use: lists and tasks, each run started from MainActivity as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiTodoTest {
    /**
     * Kept so that tests can pause, resume, recreate or destroy the same activity.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Must be read again from the controller after recreate(), which builds a new MainActivity
     * instance.
     */
    private MainActivity activity;

    // DBHelper keeps its first Context in a static field; each test has a new Application.
    @After
    public void forgetDatabase() throws Exception {
        // Reads the private static field by name, so renaming it in DBHelper makes every test fail
        // here with NoSuchFieldException.
        Field field = DBHelper.class.getDeclaredField("dbHelper");
        field.setAccessible(true);
        field.set(null, null);
    }

    private void start() {
        // setup() takes the activity through create, start, resume and visible, as a launch does.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void idle() {
        // Runs the tasks now queued on the main looper, such as fragment commits and posted work
        // caused by a click, so that the assertions after it see their effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list() {
        RecyclerView list = activity.findViewById(R.id.list);
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition returns null. A 2000px height leaves room for the few
        // rows these tests create.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private RecyclerView.ViewHolder row(int position) {
        // Lays the list out again on each call, so the holder reflects adapter changes made since
        // the last lookup.
        return list().findViewHolderForAdapterPosition(position);
    }

    private TitleRecyclerViewAdapter.ViewHolder titleHolder(int position) {
        return (TitleRecyclerViewAdapter.ViewHolder) row(position);
    }

    private String titleRow(int position) {
        return titleHolder(position).mTextText.getText().toString();
    }

    private TodoRecyclerViewAdapter.ViewHolder taskRow(int position) {
        return (TodoRecyclerViewAdapter.ViewHolder) row(position);
    }

    private int rowCount() {
        // Counts the adapter's items rather than the children on screen.
        return list().getAdapter().getItemCount();
    }

    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private AlertDialog latestDialog() {
        // The cast fails if the latest dialog shown is not an android.app.AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(AlertDialog dialog, int button) {
        // getButton returns the buttons only once the dialog is showing, which the idle() after
        // opening it ensures.
        dialog.getButton(button).performClick();
        idle();
    }

    private void addList(String name) {
        activity.findViewById(R.id.buttonAdd).performClick();
        // The dialog fragment is shown by a queued commit, so the looper must run before the
        // latest dialog is read.
        idle();
        AlertDialog dialog = latestDialog();
        titleField(dialog).setText(name);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private EditText titleField(AlertDialog dialog) {
        // AlertDialog puts a view given to setView inside its android.R.id.custom frame, so the
        // title EditText is that frame's first child.
        return (EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
    }

    private void openList(int position) {
        // A tap on the title text opens that list; a long press on it starts a rename instead.
        titleHolder(position).mTextText.performClick();
        idle();
    }

    private EditText taskInput() {
        return activity.findViewById(R.id.editAddTask);
    }

    private void addTask(String text) {
        taskInput().setText(text);
        activity.findViewById(R.id.buttonAddTask).performClick();
        idle();
    }

    // Opens the one list "Shop" after adding the tasks given, the last at the top.
    private void startInShopWith(String... tasks) {
        // For example, startInShopWith("c", "b", "a") leaves a, b, c from top to bottom.
        start();
        addList("Shop");
        openList(0);
        for (String task : tasks) {
            addTask(task);
        }
    }

    private void back() {
        // Goes through the back dispatcher, which pops the back stack entry added when a list was
        // opened.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    private void deleteAllMenu() {
        // Chooses the item from the activity's options menu, as a tap in the action bar would.
        shadowOf(activity).clickMenuItem(R.id.menu_deleteall);
        idle();
    }

    private ItemTouchHelper.Callback touchCallback() throws Exception {
        RecyclerView list = list();
        // ItemTouchHelper attaches itself to the RecyclerView as an item decoration, so it is
        // found among the decorations and its callback is read from the private field mCallback.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
                field.setAccessible(true);
                return (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(i));
            }
        }
        // Reached only when the shown list has no ItemTouchHelper attached.
        throw new AssertionError("no touch helper");
    }

    private void swipe(int position, int direction) throws Exception {
        // Calls onSwiped directly, so the app's swipe handling runs without the settle animation.
        touchCallback().onSwiped(row(position), direction);
        idle();
    }

    private void drag(int from, int to) throws Exception {
        // The boolean returned by onMove is ignored, and the checks look only at the stored and
        // shown order afterwards.
        touchCallback().onMove(list(), row(from), row(to));
        idle();
    }

    // Selects the row and draws it as ItemTouchHelper does while it is swiped or dragged by dX, dY.
    private void draw(int position, float dX, float dY, int actionState) throws Exception {
        // onSelectedChanged comes first so that the callback sees the row as selected before it is
        // drawn; isCurrentlyActive is passed as true.
        touchCallback().onSelectedChanged(row(position), actionState);
        touchCallback().onChildDraw(new Canvas(), list(), row(position), dX, dY, actionState, true);
    }

    private void undo() {
        // Clicks the action button of the Snackbar that a swipe delete shows, by its id in the
        // Material library.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
    }

    private List<DataTodo> storedTitles() {
        DBATodo db = new DBATodo(activity);
        // Opens the database for reading on a separate DBATodo and closes it, so the checks see
        // what was written rather than what the adapter holds.
        db.readDataBase();
        List<DataTodo> titles = db.findTitleList();
        db.closeDataBase();
        return titles;
    }

    private List<DataTodo> storedTasks() {
        // Uses the first stored title, which is the only list in the tests that call this.
        DataTodo title = storedTitles().get(0);
        DBATodo db = new DBATodo(activity);
        db.readDataBase();
        List<DataTodo> tasks = db.findTodoList(title);
        db.closeDataBase();
        return tasks;
    }

    @Test
    public void startShowsEmptyListsWithAppNameAndAdArea() {
        start();
        assertEquals("MultiTodo", activity.getTitle().toString());
        assertNotNull(fragment(TitleListFragment.TAG));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textEmpty).getVisibility());
        assertTrue(((ViewGroup) activity.findViewById(R.id.layoutAd)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void addButtonAddsListAtTheTop() {
        start();
        addList("Shop");
        addList("Work");
        assertEquals(2, rowCount());
        assertEquals("Work (0)", titleRow(0));
        assertEquals("Shop (0)", titleRow(1));
        assertEquals(View.GONE, activity.findViewById(R.id.textEmpty).getVisibility());
    }

    @Test
    public void longPressRenamesListAndCancelKeepsIt() {
        start();
        addList("Shop");
        titleHolder(0).mTextText.performLongClick();
        idle();
        AlertDialog dialog = latestDialog();
        assertEquals("Shop", titleField(dialog).getText().toString());
        titleField(dialog).setText("Food");
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Shop (0)", titleRow(0));

        titleHolder(0).mTextText.performLongClick();
        idle();
        dialog = latestDialog();
        titleField(dialog).setText("Food");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Food (0)", titleRow(0));
        assertEquals("Food", storedTitles().get(0).getText());
    }

    @Test
    public void tapOpensListAndBackShowsUncheckedCount() {
        startInShopWith("milk", "eggs");
        assertNotNull(fragment(TodoListFragment.TAG));
        assertEquals("Shop", activity.getTitle().toString());
        taskRow(0).mCheckBox.performClick();
        idle();
        back();
        assertEquals("MultiTodo", activity.getTitle().toString());
        assertEquals("Shop (1)", titleRow(0));
    }

    @Test
    public void swipeRightRecoloursList() throws Exception {
        start();
        addList("Shop");
        swipe(0, ItemTouchHelper.RIGHT);
        assertEquals(1, storedTitles().get(0).getColorIndex());
        TitleRecyclerViewAdapter.ViewHolder holder = titleHolder(0);
        assertEquals(activity.getColor(R.color.list_bgcolors_red),
                ((ColorDrawable) holder.viewForeground.getBackground()).getColor());
    }

    @Test
    public void swipeLeftDeletesListAndUndoPutsItBack() throws Exception {
        start();
        addList("C");
        addList("B");
        addList("A");
        draw(1, -50, 0, ItemTouchHelper.ACTION_STATE_SWIPE);
        touchCallback().clearView(list(), row(1));
        assertEquals(View.VISIBLE, titleHolder(1).mTextText.getVisibility());
        swipe(1, ItemTouchHelper.LEFT);
        assertEquals(2, rowCount());
        assertEquals(2, storedTitles().size());
        assertEquals("C (0)", titleRow(1));
        undo();
        assertEquals(3, rowCount());
        assertEquals("B (0)", titleRow(1));
        assertEquals("B", storedTitles().get(1).getText());
    }

    @Test
    public void dragReordersListsAndSavesTheOrder() throws Exception {
        start();
        addList("B");
        addList("A");
        // A drag drawn 40px down moves the row by exactly that translationY.
        draw(0, 0, 40, ItemTouchHelper.ACTION_STATE_DRAG);
        assertEquals(40f, row(0).itemView.getTranslationY(), 0f);
        // Moving A from row 0 to row 1 stores B first, and the order still holds once the activity
        // is paused and resumed.
        drag(0, 1);
        assertEquals("B", storedTitles().get(0).getText());
        assertEquals("A", storedTitles().get(1).getText());
        controller.pause().resume();
        idle();
        assertEquals("B (0)", titleRow(0));
    }

    @Test
    public void deleteAllMenuAsksThenRemovesEveryList() {
        start();
        addList("Shop");
        addList("Work");
        deleteAllMenu();
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, rowCount());
        deleteAllMenu();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rowCount());
        assertTrue(storedTitles().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textEmpty).getVisibility());
    }

    @Test
    public void addButtonAndNextAddTasksAtTheTopAndEmptyInputAddsNothing() {
        startInShopWith("milk");
        taskInput().setText("eggs");
        taskInput().onEditorAction(EditorInfo.IME_ACTION_NEXT);
        idle();
        assertEquals(2, rowCount());
        assertEquals("eggs", taskRow(0).mEditText.getText().toString());
        assertEquals("milk", taskRow(1).mEditText.getText().toString());
        assertEquals("", taskInput().getText().toString());

        addTask("");
        assertEquals(2, rowCount());
        assertEquals(2, storedTasks().size());
        assertNull(taskInput().getTag());
    }

    @Test
    public void tapOnTaskEditsItAndEmptySubmitDeletesIt() {
        startInShopWith("milk", "eggs");
        taskRow(1).mEditText.requestFocus();
        idle();
        assertEquals("milk", taskInput().getText().toString());
        addTask("butter");
        assertEquals(2, rowCount());
        assertEquals("butter", storedTasks().get(1).getText());

        taskRow(0).mEditText.requestFocus();
        idle();
        assertEquals("eggs", taskInput().getText().toString());
        addTask("");
        assertEquals(1, rowCount());
        assertEquals("butter", storedTasks().get(0).getText());
    }

    @Test
    public void checkboxGreysAndStrikesTaskAndUncheckRestoresIt() {
        startInShopWith("milk");
        taskRow(0).mCheckBox.performClick();
        idle();
        EditText text = taskRow(0).mEditText;
        assertTrue(storedTasks().get(0).isEditable());
        assertEquals(Color.GRAY, text.getCurrentTextColor());
        assertTrue((text.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        taskRow(0).mCheckBox.performClick();
        idle();
        text = taskRow(0).mEditText;
        assertFalse(storedTasks().get(0).isEditable());
        assertEquals(activity.getColor(R.color.colorText), text.getCurrentTextColor());
        assertEquals(0, text.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Test
    public void swipeRightRecoloursTask() throws Exception {
        startInShopWith("milk");
        swipe(0, ItemTouchHelper.RIGHT);
        swipe(0, ItemTouchHelper.RIGHT);
        assertEquals(2, storedTasks().get(0).getColorIndex());
    }

    @Test
    public void swipeLeftDeletesTaskAndUndoPutsItBack() throws Exception {
        startInShopWith("milk", "eggs");
        draw(0, -50, 0, ItemTouchHelper.ACTION_STATE_SWIPE);
        touchCallback().clearView(list(), row(0));
        assertEquals(View.VISIBLE, taskRow(0).mEditText.getVisibility());
        swipe(0, ItemTouchHelper.LEFT);
        assertEquals(1, rowCount());
        assertEquals(1, storedTasks().size());
        undo();
        assertEquals(2, rowCount());
        assertEquals("eggs", taskRow(0).mEditText.getText().toString());
    }

    @Test
    public void dragReordersTasksAndTheListFollows() throws Exception {
        startInShopWith("c", "b", "a");
        draw(0, 0, 40, ItemTouchHelper.ACTION_STATE_DRAG);
        assertEquals(40f, row(0).itemView.getTranslationY(), 0f);
        drag(0, 1);
        assertEquals("b", storedTasks().get(0).getText());
        assertEquals("a", storedTasks().get(1).getText());
        assertEquals("b", ((TodoRecyclerViewAdapter) list().getAdapter()).getItem(0).getText());
        taskRow(0).mEditText.requestFocus();
        idle();
        assertEquals("b", taskInput().getText().toString());
        assertEquals("b", taskRow(0).mEditText.getText().toString());
    }

    @Test
    public void deleteAllMenuDeletesCheckedTasksAtOnceElseAsksForAll() {
        startInShopWith("milk", "eggs", "tea");
        taskRow(1).mCheckBox.performClick();
        idle();
        deleteAllMenu();
        assertEquals(2, rowCount());
        assertEquals("tea", storedTasks().get(0).getText());
        assertEquals("milk", storedTasks().get(1).getText());

        deleteAllMenu();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rowCount());
        assertTrue(storedTasks().isEmpty());
    }

    @Test
    public void relaunchShowsTheSameListsAndTasks() {
        startInShopWith("milk");
        controller.pause().stop().destroy();
        start();
        assertEquals("Shop (1)", titleRow(0));
        openList(0);
        assertEquals("milk", taskRow(0).mEditText.getText().toString());
    }

    @Test
    public void recreationKeepsTheEditedTaskAndTheDeleteAllDialog() {
        startInShopWith("milk", "eggs");
        taskRow(1).mEditText.requestFocus();
        idle();
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals("milk", taskInput().getText().toString());
        addTask("butter");
        assertEquals(2, storedTasks().size());
        assertEquals("butter", storedTasks().get(1).getText());

        deleteAllMenu();
        AlertDialog asked = latestDialog();
        controller.recreate();
        activity = controller.get();
        idle();
        assertNotSame(asked, latestDialog());
        assertTrue(latestDialog().isShowing());
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rowCount());
        assertTrue(storedTasks().isEmpty());
    }

    @Test
    public void messageDialogDefaultsToDeleteAndCancelAndHidesAnEmptyButton() {
        start();
        MessageDialogFragment.getInstance("title", "text").show(activity.getSupportFragmentManager(), null);
        idle();
        assertEquals("Delete", latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        MessageDialogFragment.getInstance("title", "text", "", "Cancel").show(activity.getSupportFragmentManager(), null);
        idle();
        assertEquals(View.GONE, latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void openKeyboardHidesAdBannerAndClosedShowsIt() {
        startInShopWith();
        View root = activity.getWindow().getDecorView();
        View layoutAd = activity.findViewById(R.id.layoutAd);
        // The keyboard takes 300px of the window: the root view stands that much below the visible frame.
        root.layout(0, 0, root.getWidth(), root.getHeight() + 300);
        // Dispatching a global layout runs the listener that compares the root with the visible
        // frame.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, layoutAd.getVisibility());
        // Restoring the height makes the next layout pass show the banner again.
        root.layout(0, 0, root.getWidth(), root.getHeight() - 300);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, layoutAd.getVisibility());
    }
}
