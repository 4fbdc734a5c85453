/*
 * Shows one user's details. onCreate builds a layout sized from the default display and fills it
 * using the user id extra from the launching intent. onResume and onPause set and clear the
 * application's applicationOpen flag while this activity is in the foreground.
 * onConfigurationChanged redraws the layout background.
 */
package privalia.outlookmessenger;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

public class UserInfoActivity extends Activity{

	private MyApplication app = null;
	private UserInfoLayout layout_userInfo = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		app = (MyApplication)getApplication();
		
		layout_userInfo = new UserInfoLayout(this, getWindowManager().getDefaultDisplay());
		setContentView(layout_userInfo.getView());
		layout_userInfo.fillData(getIntent().getStringExtra("privalia.outlookmessenger.userid"));
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		app.applicationOpen = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		app.applicationOpen = false;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		layout_userInfo.reDrawBackground();
	}
}
