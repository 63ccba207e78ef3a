/*
 * Shows the fyincompany layout and closes the activity when its cancel button is pressed.
 */
package com.zenvilio.followme.fcmy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zenvilio.followme.R;

public class FyInCompany extends Activity {
	
	private Button fyCancelButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fyincompany);
		fyCancelButton = (Button) findViewById(R.id.fycancelbutton);
		fyCancelButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				FyInCompany.this.finish();
			}
		});
	}
}
