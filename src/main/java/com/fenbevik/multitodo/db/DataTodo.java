package com.fenbevik.multitodo.db;

import android.text.format.DateFormat;

import com.fenbevik.multitodo.R;

import java.io.Serializable;

public class DataTodo implements Serializable {

    /**
     * INIT_ID marks an item not yet saved, which makes the insert leave _id to autoincrement.
     */
    private long id = INIT_ID;
    /**
     * -1 marks a top-level list; an item's pid holds its list's id.
     */
    private long pid = -1;
    /**
     * With the default -1, search adds no index condition, since only values above 0 filter.
     */
    private long index = -1;
    private String text;
    private long datetime;
    private int colorIndex;
    private boolean editable = false;
    private long order = 0;

    private boolean deleted = false;
    private long childCount = 0;


    public static final int INIT_ID = -1;

    public final int EDITABLE_OFF = 0;
    public final int EDITABLE_ON = 1;

    /**
     * colorIndex must stay within 0 to 6 here, because the getters index this array without a
     * range check.
     */
    private static final int[] colors = {
            R.color.list_bgcolors_white,
            R.color.list_bgcolors_red,
            R.color.list_bgcolors_yellow,
            R.color.list_bgcolors_green,
            R.color.list_bgcolors_lightblue,
            R.color.list_bgcolors_purple,
            R.color.list_bgcolors_gray,
    };

    public DataTodo() {
    }

    /**
     * colorIndex stays 0, the first color, and editable stays false.
     */
    public DataTodo(long _id, long _pid, long _index, String _text, long _datetime, long _order) {
        this.id = _id;
        this.pid = _pid;
        this.index = _index;
        this.text = _text;
        this.datetime = _datetime;
        this.order = _order;
        //TODO - 色を同期しないと
    }

    public DataTodo(long _id, long _pid, long _index, String _text, long _datetime, int _colorIndex, int _editable, long _order) {
        this.id = _id;
        this.pid = _pid;
        this.index = _index;
        this.text = _text;
        this.datetime = _datetime;
        this.colorIndex = _colorIndex;
        // Only EDITABLE_ON (1) gives true; 0 or any other value gives false.
        this.setEditable(_editable);
        this.order = _order;
    }
    public DataTodo(long _id, long _pid, long _index, String _text, long _datetime, int _colorIndex, int _editable, long _order, long _child_cnt) {
        this.id = _id;
        this.pid = _pid;
        this.index = _index;
        this.text = _text;
        this.datetime = _datetime;
        this.colorIndex = _colorIndex;
        this.setEditable(_editable);
        this.order = _order;
        this.childCount = _child_cnt;
    }

    public DataTodo(long _id, long _pid, String _text, long _datetime, long _order) {
        this.id = _id;
        this.pid = _pid;
        this.text = _text;
        this.datetime = _datetime;
        this.order = _order;
    }

    public DataTodo(long _id, long _pid, String _text, long _datetime, int _colorIndex, int _editable, long _order) {
        this.id = _id;
        this.pid = _pid;
        this.text = _text;
        this.datetime = _datetime;
        this.colorIndex = _colorIndex;
        this.setEditable(_editable);
        this.order = _order;
    }

    public void setId(long id) {
        this.id = id;
    }
    public long getId() {
        return this.id;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }
    public long getPid() {
        return this.pid;
    }

    public void setIndex(long index) {
        this.index = index;
    }
    public long getIndex() {
        return this.index;
    }

    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }

    public long getDatetime() {
        return datetime;
    }
    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public int getColorRes() {
        return colors[colorIndex];
    }
    public int nextColorRes() {
        // Index 6, the last entry, gives entry 0; index 2 gives entry 3.
        return colors[(colorIndex+1 < colors.length) ? colorIndex+1 : 0];
    }
    public void nextColor() {
        // Steps through 0 to 6 and wraps from 6 back to 0.
        this.colorIndex++;
        if (this.colorIndex >= colors.length) this.colorIndex = 0;
    }
    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }
    public boolean isEditable() {
        return editable;
    }
    public void setEditable(boolean editable) {
        this.editable = editable;
    }
    public int getEditable() {
        return this.editable ? EDITABLE_ON : EDITABLE_OFF;
    }
    public void setEditable(int editableValue) {
        this.editable = (editableValue == EDITABLE_ON);
    }

    public int getColorIndex() {
        return this.colorIndex;
    }
    public long getOrder() {
        return this.order;
    }
    public void setOrder(long order) {
        this.order = order;
    }
    public boolean isDeleted() {
        return deleted;
    }
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
    public long getChildCount() {
        return this.childCount;
    }
    public String getDateString() {
        // datetime is read as epoch milliseconds and formatted in the device's time zone.
        return DateFormat.format("yyyy/MM/dd kk:mm", this.datetime).toString();
    }
}
