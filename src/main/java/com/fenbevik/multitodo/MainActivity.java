package com.fenbevik.multitodo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenbevik.multitodo.db.DataTodo;

/**
 * The app's start: shows the list of lists, and a list's tasks in its place on the back stack.
 */
public class MainActivity extends AppCompatActivity
        implements TitleListFragment.OnTitleListFragmentInteractionListener, TodoListFragment.OnListFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            // Adding under TitleListFragment.TAG is what lets onTitleChanged find this fragment
            // later.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, TitleListFragment.newInstance(), TitleListFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onTitleSelected(int position, DataTodo data) {
        // addToBackStack lets Back undo this replace and bring the title list back, instead of
        // finishing the activity.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, TodoListFragment.newInstance(data), TodoListFragment.TAG)
                .addToBackStack(null)
                .commit();
    }

    /**
     * The cast has no null check, so this needs the title fragment to be attached under its tag.
     */
    @Override
    public void onTitleChanged(int position, DataTodo data) {
        ((TitleListFragment) getSupportFragmentManager().findFragmentByTag(TitleListFragment.TAG))
                .showInputTitleDialog(data);
    }

    @Override
    public void onInputCancel(int position, DataTodo data) {
        ((TodoListFragment) getSupportFragmentManager().findFragmentByTag(TodoListFragment.TAG))
                .onInputCancel(position, data);
    }
}
