/*
 * Shows the girlll layout as a screen of its own, with no further behavior.
 */
package us.TalviVan.SexyGirlfriend;

import android.app.Activity;
import android.os.Bundle;

public class Girlll extends Activity{

	@Override
	protected void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.girlll);
	}
}
