/*
 * Exercises DBATodo directly on a database opened for writing before each test and closed after
 * it, with rows built by the insert helper. Titles carry pid -1 and tasks carry their title's id
 * as pid. The tests pin down how ids are given, the search filters, title order and unchecked
 * counts, update and countUpAll, nextPid, and DataTodo's colour index cycle.
 */
package com.fenbevik.multitodo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenbevik.multitodo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The database rules the lists and tasks rest on: DBATodo's queries and DataTodo's colour cycle.
 */
@RunWith(RobolectricTestRunner.class)
public class DBATodoTest {
    /**
     * One DBATodo per test, loaded in open() and closed in close().
     */
    private DBATodo db;

    @Before
    public void open() {
        // Each test gets a new Application from Robolectric, so it starts with an empty database.
        db = new DBATodo(RuntimeEnvironment.getApplication());
        db.loadDataBase();
    }

    // DBHelper keeps its first Context in a static field; each test has a new Application.
    @After
    public void close() throws Exception {
        // The database is closed before the static helper is cleared.
        db.closeDataBase();
        Field field = DBHelper.class.getDeclaredField("dbHelper");
        field.setAccessible(true);
        field.set(null, null);
    }

    private long insert(long id, long pid, String text, int checked, long order) {
        // The two arguments between text and checked are always zero here.
        return db.insert(new DataTodo(id, pid, text, 0L, 0, checked, order));
    }

    private DataTodo find(long id) {
        // A pid of -1 leaves pid out of the filter, so only the id matches. get(0) throws if no
        // row has that id.
        return db.search(new DataTodo(id, -1, null, 0L, 0L)).get(0);
    }

    @Test
    public void insertAssignsAnIdOrKeepsTheGivenOneAndRefusesItTwice() {
        // INIT_ID lets the database give ids 1 and 2, and an explicit 10 is kept. A second insert
        // with id 10 returns -1 and leaves c stored.
        assertEquals(1, insert(DataTodo.INIT_ID, -1, "a", 0, 0));
        assertEquals(2, insert(DataTodo.INIT_ID, -1, "b", 0, 0));
        assertEquals(10, insert(10, -1, "c", 0, 0));
        assertEquals(-1, insert(10, -1, "d", 0, 0));
        assertEquals("c", find(10).getText());
    }

    @Test
    public void searchFiltersOnIdAndPidAboveZeroOnly() {
        // A blank DataTodo matches all 3 rows, pid 1 matches the 2 tasks, and pid 1 with id 3
        // matches only task2.
        insert(1, -1, "title", 0, 0);
        insert(2, 1, "task", 0, 0);
        insert(3, 1, "task2", 0, 0);
        assertEquals(3, db.search(new DataTodo()).size());
        DataTodo byPid = new DataTodo();
        byPid.setPid(1);
        assertEquals(2, db.search(byPid).size());
        byPid.setId(3);
        List<DataTodo> both = db.search(byPid);
        assertEquals(1, both.size());
        assertEquals("task2", both.get(0).getText());
    }

    @Test
    public void titleQueryCountsUncheckedTasksAndOrdersBySort() {
        // Titles are ordered by their order value, so idle (1) comes before busy (2). busy counts
        // open and open2 but not the checked done, giving 2, while findTodoList returns all 3
        // tasks.
        insert(1, -1, "busy", 0, 2);
        insert(2, -1, "idle", 0, 1);
        insert(3, 1, "open", 0, 1);
        insert(4, 1, "open2", 0, 2);
        insert(5, 1, "done", 1, 3);
        List<DataTodo> titles = db.findTitleList();
        assertEquals(2, titles.size());
        assertEquals("idle", titles.get(0).getText());
        assertEquals(0, titles.get(0).getChildCount());
        assertEquals("busy", titles.get(1).getText());
        assertEquals(2, titles.get(1).getChildCount());
        assertEquals(3, db.findTodoList(titles.get(1)).size());
    }

    @Test
    public void updateKeepsPidAndCountUpAllRaisesEveryOrder() {
        insert(1, -1, "title", 0, 1);
        insert(2, 1, "task", 0, 5);
        DataTodo task = find(2);
        task.setPid(7);
        task.setText("changed");
        task.setEditable(true);
        assertEquals(1, db.update(task));
        db.countUpAll();
        DataTodo stored = find(2);
        assertEquals(1, stored.getPid());
        assertEquals("changed", stored.getText());
        assertTrue(stored.isEditable());
        assertEquals(6, stored.getOrder());
        assertEquals(2, find(1).getOrder());
    }

    @Test
    public void nextPidIsOneOnAnEmptyTableZeroWithOnlyTitlesElseMaxPlusOne() {
        assertEquals(1, db.nextPid());
        insert(1, -1, "title", 0, 0);
        assertEquals(0, db.nextPid());
        insert(2, 5, "task", 0, 0);
        assertEquals(6, db.nextPid());
    }

    @Test
    public void colourCycleWrapsFromTheLastColourToWhite() {
        DataTodo data = new DataTodo();
        assertEquals(R.color.list_bgcolors_red, data.nextColorRes());
        data.setColorIndex(6);
        assertEquals(R.color.list_bgcolors_gray, data.getColorRes());
        assertEquals(R.color.list_bgcolors_white, data.nextColorRes());
        data.nextColor();
        assertEquals(0, data.getColorIndex());
    }
}
