/*
 * Lists saved games from the database and opens one when tapped. The readable database is obtained
 * in onStart, which runs before onResume, where the adapter is rebuilt from a fresh query on every
 * resume. The click handler casts the host activity to MainActivity and passes it the row id.
 */
package com.veldavia.corners;

import android.app.Fragment;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class DBFragment extends Fragment {
    private SQLiteDatabase db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_db, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        CheckersDBHelper dbHelper = new CheckersDBHelper(getActivity().getApplicationContext());
        db = dbHelper.getReadableDatabase();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateListView();
    }

    private void updateListView() {
        String[] columns = {CheckersDBHelper.GAMES_WHITE_PLAYER_COLUMN,
                CheckersDBHelper.GAMES_BLACK_PLAYER_COLUMN,
                CheckersDBHelper.GAMES_DATE_COLUMN,
                CheckersDBHelper.GAMES_RESULT_COLUMN};

        // All columns of the games table are queried with no filter or order; SimpleCursorAdapter
        // needs an _id column, whose value arrives as rowID on a click.
        Cursor cursor =  db.query(true,CheckersDBHelper.GAMES_TABLE_NAME,null,null,null,null,null,null,null);

        SimpleCursorAdapter itemAdapter = new SimpleCursorAdapter(getActivity().getApplicationContext(),
                R.layout.db_row,
                cursor,
                columns,
                new int[]{R.id.white_player_column,
                            R.id.black_player_column,
                            R.id.date_column,
                            R.id.result_column},
                0);

        // The list view is looked up in the activity's layout, not in this fragment's inflated
        // view.
        ListView itemsListView = getActivity().findViewById(R.id.list_view);

        itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowID) {
                ((MainActivity)getActivity()).loadGameFromDB(rowID);
            }
        });

        itemsListView.setAdapter(itemAdapter);

    }
}
