/*
 * Shows the crash report that FoundationActivity's exception handler passes in the "Error" extra,
 * prefixed with a fixed message.
 */
package com.talrero.maintenancehandheldapp;

import android.os.Bundle;
import android.widget.TextView;

public class ErrorHandler extends FoundationActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.errorhandler);

        TextView err = (TextView)findViewById(R.id.TextView02);

        err.setText("App Got Crashed " + getIntent().getExtras().getString("Error").toString());
      }
}
