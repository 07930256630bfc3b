/*
 * Lists the distinct group names stored in the database and lets the user open or swipe-delete
 * them. onResume reloads the names each time the screen comes back, opening and closing the
 * database around the query. An empty result shows a dialog that finishes the activity. Tapping a
 * row starts GroupPostActivity with the name as the "value" extra. A swiped row leaves the adapter
 * at once with one undo, and its rows are deleted from the database only when the undo is
 * discarded.
 */
package dev.env.grouppro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.timroes.swipetodismiss.SwipeDismissList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class GroupFolderActivity extends Activity {

	DataBaseHelpher db;
	ListView list;
	ArrayAdapter<String> aa;
	/**
	 * Backs the adapter aa, so removing or inserting through aa also changes this list and keeps
	 * click positions matching it.
	 */
	ArrayList<String> arr_value = new ArrayList<String>();
	ArrayList<String> arr_removegroup = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.groupfolderlayout);
		db = new DataBaseHelpher(GroupFolderActivity.this);
		list = findViewById(R.id.gf_list);
		// SINGLE_UNDO keeps one pending deletion; a new swipe discards the previous one, which
		// runs its database delete.
		SwipeDismissList swipe = new SwipeDismissList(list, callback,
				SwipeDismissList.UndoMode.SINGLE_UNDO);
		swipe.setSwipeDirection(SwipeDismissList.SwipeDirection.START);
		swipe.setAutoHideDelay(200);
		swipe.setRequireTouchBeforeDismiss(true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes arr_value, which holds the names in the adapter's order.
				startActivity(new Intent(GroupFolderActivity.this,
						GroupPostActivity.class).putExtra("value",
						arr_value.get(position)));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared so that returning to the screen does not add the names a second time.
		arr_value.clear();
		db.openDB();
		Cursor c = db.retriveGroups();
		if (c.moveToFirst()) {
			do {
				String name = c.getString(c.getColumnIndex("name"));
				Log.i("name", name);
				arr_value.add(name);
				arr_removegroup.add(name);
			} while (c.moveToNext());

		}
		c.close();
		db.close();
		// With no names the adapter is not set and the dialog ends the screen instead.
		if (arr_value.size() == 0) {
			alert();
		} else {
			aa = new ArrayAdapter<String>(GroupFolderActivity.this,
					android.R.layout.simple_list_item_1, arr_value);
			list.setAdapter(aa);
		}
	}

	public void alert() {
		AlertDialog.Builder alert = new AlertDialog.Builder(
				GroupFolderActivity.this);

		alert.setTitle("No Data!");
		alert.setMessage("Please create group first.");
		// Not cancellable, so the Ok button, which finishes the activity, is the only way out.
		alert.setCancelable(false);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		alert.create().show();
	}

	SwipeDismissList.OnDismissCallback callback = new SwipeDismissList.OnDismissCallback() {

		// Gets called whenever the user deletes an item.
		public SwipeDismissList.Undoable onDismiss(AbsListView listView,
				final int position) {
			// Read before removal, so undo and discard both know which name was swiped.
			final String deleteItem = aa.getItem(position);
			aa.remove(deleteItem);
			return new SwipeDismissList.Undoable() {
				// Restore the item
				public void undo() {
					// Add the deleted item to the adapter again.
					aa.insert(deleteItem, position);
				}

				// The deletion is final, remove the group from the database.
				@Override
				public void discard() {
					super.discard();
					// The database was closed at the end of onResume, so it is opened again just
					// for this delete.
					db.openDB();
					db.deleteCreateGroup(deleteItem);
					db.close();
				}
			};
		}
	};

	
	public void createGroup(ArrayList<String> arr_group) {
		File f = new File(Environment.getExternalStorageDirectory()
				+ "/FBGroup/group.txt");

		f.delete();

		FileWriter fw;
		try {
			fw = new FileWriter(
					Environment.getExternalStorageDirectory() + "/FBGroup/group.txt");
			// Writes the list without its enclosing brackets
			fw.write(arr_group.toString().substring(1,
					arr_group.toString().length() - 1)+",");
			fw.flush();
			fw.close();

		} catch (IOException e) {
			// A write failure is only logged, and the old file has already been deleted.
			e.printStackTrace();
		}

	}
	public String readGroup() {

		StringBuilder text = new StringBuilder();

		try {
			BufferedReader br = new BufferedReader(new FileReader(
					Environment.getExternalStorageDirectory()
							+ "/FBGroup/group.txt"));
			String line;

			// readLine drops line breaks, so the lines are joined with no separator between them.
			while ((line = br.readLine()) != null) {
				text.append(line);

			}
			br.close();
		} catch (IOException e) {

		}
		// Returns an empty string when the file is missing or cannot be opened.
		return text.toString();
	}
	
}
