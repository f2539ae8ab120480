package com.talrero.dbviewer;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrero.maintenanceframework.MySQLiteHelper;

import java.util.ArrayList;

/**
 * Database viewer for managers. A query typed in runs on the app database through
 * MySQLiteHelper.getData; the resulting rows are shown in a table under the status message
 * ("Success" or the error text). The views are built in code.
 */
public class AndroidDatabaseManager extends Activity {
	
	private EditText queryEntryField;
	private TextView statusField;
	private TableLayout resultTable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		queryEntryField = new EditText(this);
		queryEntryField.setHint("SQL query, e.g. select * from Users");
		mainLayout.addView(queryEntryField);
		
		Button runQueryButton = new Button(this);
		runQueryButton.setText("Run query");
		runQueryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runQuery(queryEntryField.getText().toString());
			}
		});
		mainLayout.addView(runQueryButton);
		
		statusField = new TextView(this);
		mainLayout.addView(statusField);
		
		resultTable = new TableLayout(this);
		HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
		horizontalScrollView.addView(resultTable);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(horizontalScrollView);
		mainLayout.addView(scrollView);
		
		setContentView(mainLayout);
	}
	
	/**
	 * getData returns the result cursor (null when there are no rows or the query failed), left on
	 * its first row, and a cursor with the status message.
	 */
	void runQuery(String query) {
		
		resultTable.removeAllViews();
		
		MySQLiteHelper dbHelper = new MySQLiteHelper(this);
		ArrayList<Cursor> cursors = dbHelper.getData(query);
		Cursor resultCursor = cursors.get(0);
		Cursor statusCursor = cursors.get(1);
		
		if (statusCursor != null && statusCursor.moveToLast())
			statusField.setText(statusCursor.getString(0));
		
		if (resultCursor != null) {
			
			TableRow headerRow = new TableRow(this);
			for (String columnName : resultCursor.getColumnNames())
				headerRow.addView(newCell(columnName));
			resultTable.addView(headerRow);
			
			do {
				TableRow row = new TableRow(this);
				for (int i = 0; i < resultCursor.getColumnCount(); i++)
					row.addView(newCell(resultCursor.getString(i)));
				resultTable.addView(row);
			} while (resultCursor.moveToNext());
			
			resultCursor.close();
		}
		
		dbHelper.close();
	}
	
	private TextView newCell(String text) {
		TextView cell = new TextView(this);
		cell.setText(text);
		cell.setPadding(8, 4, 8, 4);
		return cell;
	}
}
