/*
 * An AsyncTask that shows the host activity's indeterminate progress indicator before its
 * background step and hides it afterwards. The background step returns true.
 */
package privalia.outlookmessenger;

import android.app.Activity;
import android.os.AsyncTask;

import service.OmChatService;

public class Login extends AsyncTask<Object, Object, Boolean>{

	private Activity activity = null;
	private OmChatService chatService = null;
	
	/**
	 * This constructor leaves activity null, so executing a task made with it fails in
	 * onPreExecute; use the two-argument form.
	 */
	public Login(){
		
	}
	
	public Login(Activity list, OmChatService service){
		activity = list;
		chatService = service;
	}
	
	@Override
	protected void onPreExecute() {
		activity.setProgressBarIndeterminateVisibility(true);
	}

	@Override
	protected Boolean doInBackground(Object ... params) {
		
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		activity.setProgressBarIndeterminateVisibility(false);
	}
}
