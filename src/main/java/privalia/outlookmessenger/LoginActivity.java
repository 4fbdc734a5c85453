/*
 * Builds a login form entirely in code: a navigation bar with icon and title, three stacked input
 * cells for server address, user name and password, a link and a sign-in button, all inside a
 * custom background view. onCreate builds the views and registers a receiver for the "LoginInfo"
 * broadcast, and onPostCreate then fills the fields from values held on the shared database
 * adapter. Tapping sign-in validates the fields, may clear chat history, and starts or restarts
 * the LoginProcess kept on the application object. When the broadcast arrives, the receiver
 * dismisses that process's progress dialog and, if the application reports authentication, stores
 * the credentials and finishes with RESULT_OK.
 */
package privalia.outlookmessenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import database.Column;
import database.DataBaseAdapter;

import panel.BackgroundView;
import panel.NavigationBar;

import service.NetWorkState;

public class LoginActivity extends Activity implements View.OnClickListener
{

	/**
	 * These ids let RelativeLayout rules inside cellGroup refer to sibling views: the user name
	 * cell sits below ADDRESS_CELL_ID, the password cell below USERNAME_CELL_ID, the link below
	 * PASSWORD_CELL_ID and the button below ID_LINK, so the values must stay distinct within
	 * cellGroup.
	 */
	private final short ADDRESS_CELL_ID = 1;
	private final short USERNAME_CELL_ID = 2;
	private final short PASSWORD_CELL_ID = 3;
	private final short ID_LINK = 4;
	private final short ID_SIGNIN = 5;

	private BackgroundView container = null;
	
	private RelativeLayout cellGroup;
	private FrameLayout addressCell, passwordCell, usernameCell;
	private EditText addressText, passwordText, usernameText;
	private Button btn_signin;
	
	private TextView linkTextView;
	
	/**
	 * Pixel sizes read from dimension resources and narrowed to short.
	 */
	private short cellHeight;
	private short padding5;
	private short padding10;
	
	private MyApplication app = null;
	private Display display = null;
	private Resources resources = null;
	private DataBaseAdapter dbAdapter = null;

	private NavigationBar navbar = null;
	private ScrollView scrollView = null;

	private Intent extra = null;

	private Toast toast = null;
	private ContentValues values = null;
	
	private Column column = null;
	
	/**
	 * Shares the value 1 with ADDRESS_CELL_ID, but the image lives in the navigation bar while the
	 * cell lives in cellGroup, and each RelativeLayout resolves its rules among its own children
	 * only.
	 */
	private final short IMAGEVIEW_ID = 1;
	private ImageView imageView = null;
	private MessageReceiver receiver;

	@SuppressLint("ShowToast")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		app = (MyApplication)getApplication();
		resources = getResources();
		extra = getIntent();
		dbAdapter = app.getDataBaseAdapter();
		values = new ContentValues();
		column = dbAdapter.column;
		
		
		// getDimension returns float pixels, and the cast drops the fraction, so 7.5 becomes 7.
		padding5 = (short) resources.getDimension(R.dimen.value_5);
		padding10 = (short) resources.getDimension(R.dimen.value_10);
		
		// One Toast is created here and reused everywhere; callers set its text before show(), so
		// whatever text was set last is what appears.
		toast = Toast.makeText(app, null, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, padding5, padding5);
		
		cellHeight = (short) resources.getDimension(R.dimen.height_cell);
		display = getWindowManager().getDefaultDisplay();

		short width = (short) display.getWidth();
		short height = (short) display.getHeight();
		
		//		pass the context and height, width of the background view
		container = new BackgroundView(app, width, height);
		// The background view is the root, so the navigation bar and the panels below are added to
		// it.
		setContentView(container);

		// Order matters: initPanels creates cellGroup, which initLink and initSignInButton add
		// their views to, and the button's BELOW rule needs the link's id to exist in the same
		// group.
		initNavigationBar();
		initPanels();
		initLink();
		initSignInButton();
		
		app.netWorkState = NetWorkState.UNKNOWN;
		
//		create the receiver
		receiver = new MessageReceiver();
		// The receiver reacts only to the "LoginInfo" action; it is unregistered in onDestroy,
		// pairing each registration with one removal.
		IntentFilter filter = new IntentFilter("LoginInfo");
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) 
	{
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate has built every EditText, which fillData writes into.
		fillData();
	}

	private void fillData()
	{
		// These adapter fields are the same ones saveSettings overwrites after a successful login,
		// so a later visit shows the last accepted credentials.
		addressText.setText(dbAdapter.serverAddress);
		usernameText.setText(dbAdapter.userName);
		passwordText.setText(dbAdapter.passWord);
	}
	
	private void initLink()
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// Centres the link under the password cell, and the sign-in button is then anchored below
		// this link through ID_LINK.
		params.addRule(RelativeLayout.BELOW, PASSWORD_CELL_ID);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = padding5;
		
		
		linkTextView = new TextView(this);
		linkTextView.setLayoutParams(params);
		linkTextView.setId(ID_LINK);
		linkTextView.setTextSize(16);
		// LinkMovementMethod makes the anchor in the HTML text respond to taps.
		linkTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
		linkTextView.setText(
				Html.fromHtml("<a href='http://www.chatapp.example'>www.chatapp.example</a>"));
		
		cellGroup.addView(linkTextView);
	}
	
	private void initSignInButton()
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(short)resources.getDimension(R.dimen.height_btn_signin));
		
		params.addRule(RelativeLayout.BELOW, ID_LINK);
		params.topMargin = padding10;
		
		btn_signin = new Button(this);
		
		btn_signin.setLayoutParams(params);
		btn_signin.setId(ID_SIGNIN);
		
		btn_signin.setBackgroundResource(R.drawable.button_selector);
		btn_signin.setText("LogIn");
		btn_signin.setTextColor(Color.WHITE);
		btn_signin.setOnClickListener(this);
		
		cellGroup.addView(btn_signin);
	}
	
	//	init the navigation bar
	private void initNavigationBar()
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// Places the title to the right of the icon with IMAGEVIEW_ID, vertically centred; these
		// params are handed to the NavigationBar constructor.
		params.addRule(RelativeLayout.RIGHT_OF, IMAGEVIEW_ID);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.leftMargin = padding5;
		
		short imageWidth = (short)resources.getDimension(R.dimen.widht_navbar_image_login);
		short imageHeight = (short) resources.getDimension(R.dimen.height_navbar_image_login);
		
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				imageWidth, imageHeight);
		
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageParams.leftMargin = padding5;
		
		imageView = new ImageView(this);
		imageView.setId(IMAGEVIEW_ID);
		imageView.setLayoutParams(imageParams);
		imageView.setImageResource(R.drawable.icon_launcher);
		
		navbar = new NavigationBar(this, params);
		navbar.addView(imageView);
		navbar.setTitle(resources.getString(R.string.app_name));
		
		container.addView(navbar);
	}
	
	@Deprecated
	private void hideKeyBoard()
	{
		// Requests that the soft keyboard start hidden for this window.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver( receiver );
		
		resources = null;
		display = null;
		
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The shared flag is true only while this screen is between onResume and onPause.
		app.applicationOpen  = true;
		
	}

	@Override
	public void onPause()
	{
		super.onPause();
		app.applicationOpen = false;
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		try
		{
			// Re-reads the display size after a configuration change such as rotation and
			// invalidates the background view so it redraws at the new size; any exception is
			// ignored.
			container.height = (short) display.getHeight();
			container.width = (short) display.getWidth();
			container.invalidate();

		}
		catch(Exception e)
		{

		}
		

	}

	@Override
	public void onClick(View v)
	{
		// The navigation bar's left button cancels the screen.
		if(v == navbar.leftbarbutton )
		{
			this.setResult(Activity.RESULT_CANCELED);
			finish();
		}
		else if(v == btn_signin)
		{
			// Refuses to start another login while the application is already authenticated.
			if(app.authentication)
			{
				toast.setText("Already Signed In. Please Sign Out");
				toast.show();
			}
			else
			{
				// On failure validate has already set the toast text, so the else branch only
				// needs to show it.
				if(validate())
				{
					app.netWorkState = NetWorkState.UNKNOWN;
					// Index 0 is the address, 1 the user name and 2 the password; the history
					// check below uses that order.
					String[] info = {addressText.getText().toString(),
							usernameText.getText().toString(),
							passwordText.getText().toString()};
					
//					clear the chat history when the server or user changes
					if(dbAdapter.serverAddress != null)
					{
						// Runs only when an address is already stored. The comparison ignores
						// case, so stored "Host" and typed "host" keep the history, while a
						// different server or user name deletes it.
						if(!info[0].equalsIgnoreCase(dbAdapter.serverAddress) ||
								!info[1].equalsIgnoreCase(dbAdapter.userName))
						{
							dbAdapter.deleteChatHistory();
						}
					}
					
					// At most one LoginProcess is kept on the application. A new one starts when
					// none exists, when the previous one has FINISHED and app.authenticating is
					// false, or when the previous one was interrupted; in every other state the
					// tap does nothing.
					if(app.loginprocess == null)
					{
						app.loginprocess = new LoginProcess(LoginActivity.this, false, null, null);
						app.loginprocess.execute(info);
					}
					else
					{
						if(app.loginprocess.getStatus() == LoginStatus.FINISHED)
						{
							if(!app.authenticating)
							{
								app.loginprocess = null;
								app.loginprocess = new LoginProcess(LoginActivity.this, false, null, null);
								app.loginprocess.execute(info);
							}
						}
						else if(app.loginprocess.isInterrupted())
						{
							app.loginprocess = null;
							app.loginprocess = new LoginProcess(LoginActivity.this, false, null, null);
							app.loginprocess.execute(info);
						}
					}
				}
				else
				{
					toast.show();
				}
			}
		}
	}

	private boolean validate()
	{
		// Checks address, then user name, then password, so only the first empty field's message
		// is set; comparing to "" ignoring case is simply an emptiness test, and a field holding
		// only spaces passes.
		boolean valid = false;
		final String empty = "";
		if(addressText.getText().toString().equalsIgnoreCase(empty))
			toast.setText("Server Host/IP is Empty");
		else if(usernameText.getText().toString().equalsIgnoreCase(empty))
			toast.setText("UserName is Empty");
		else if(passwordText.getText().toString().equalsIgnoreCase(empty))
			toast.setText("Password is Empty");
		else valid = true;

		return valid;
	}
	

	private void saveSettings()
	{
		// Copies the typed text onto the adapter's fields, which the insert or update then reads,
		// and opens the database first.
		dbAdapter.serverAddress = addressText.getText().toString();
		dbAdapter.userName = usernameText.getText().toString();
		dbAdapter.passWord = passwordText.getText().toString();
		dbAdapter.open();
		// The "privalia.outlookmessenger.add" extra chooses between a new settings row and an
		// update; when it is absent the default false selects the update.
		if(extra.getBooleanExtra("privalia.outlookmessenger.add", false))
			insertSettings();
		else
			updateSettings();
	}

	private void insertSettings()
	{
		// The shared ContentValues is cleared so no keys from an earlier call remain; the keys are
		// the settings column names.
		values.clear();
		values.put("address", dbAdapter.serverAddress);
		values.put("username", dbAdapter.userName);
		values.put("password", dbAdapter.passWord);

		try
		{
			dbAdapter.insertSettings(values);

		}
		catch (Exception e)
		{
			// An insert failure is logged and swallowed, so the receiver still shows its success
			// toast and finishes.
			Log.v("Insert error occur", "insertSettings()-LoginActivity.java"+e.getMessage());
			e.printStackTrace();
		}

	}

	private void updateSettings()
	{
		values.clear();
		values.put("address", dbAdapter.serverAddress);
		values.put("username", dbAdapter.userName);
		values.put("password", dbAdapter.passWord);
		// Unlike the insert, a failure here propagates to the receiver's catch block, which then
		// skips the toast and finish().
		dbAdapter.updateSettings(values);

	}
	
	private void initPanels()
	{
		cellGroup = new RelativeLayout(this);
		cellGroup.setPadding(padding10, padding10, padding10, padding10);
		
		scrollView = new ScrollView(LoginActivity.this);
		scrollView.addView(cellGroup, LinearLayout.LayoutParams.MATCH_PARENT,
				ScrollView.LayoutParams.MATCH_PARENT);
		
		// On tablets the form sits in a horizontal row with weights 0.8, 2.4 and 0.8, a total of
		// 4.0, so the scroll view gets 60% of the width and each empty side view 20%.
		if(app.isTablet)
		{
			LinearLayout layout_child = new LinearLayout(LoginActivity.this);
			layout_child.setOrientation(LinearLayout.HORIZONTAL);
			container.addView(layout_child,
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT, 0.8f);
			View view_empty1 = new View(LoginActivity.this);		
			layout_child.addView(view_empty1, params);
			
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT, 2.4f);	
			layout_child.addView(scrollView, params1);
			
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT, 0.8f);
			View view_empty2 = new View(LoginActivity.this);
			layout_child.addView(view_empty2, params2);
		}
		else
		{
			container.addView(scrollView,
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
		}
		
		
		// Each cell gets fresh params of the shared cell height; the lower cells are placed BELOW
		// the previous one with a topMargin of -1 so adjacent borders overlap by one pixel.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, cellHeight);
		
		addressCell = new FrameLayout(this);
		// The top, middle and bottom backgrounds give the three stacked cells their single-group
		// look.
		addressCell.setBackgroundResource(R.drawable.cell_top);
		addressCell.setPadding(padding5, padding5, padding5, padding5);
		addressCell.setId(ADDRESS_CELL_ID);
		addressCell.setLayoutParams(params);
		cellGroup.addView(addressCell);
		
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, cellHeight);
		params.addRule(RelativeLayout.BELOW, ADDRESS_CELL_ID);
		params.topMargin = -1;
		
		usernameCell = new FrameLayout(this);
		usernameCell.setBackgroundResource(R.drawable.cell_middle);
		usernameCell.setPadding(padding5, padding5, padding5, padding5);
		usernameCell.setId(USERNAME_CELL_ID);
		usernameCell.setLayoutParams(params);
		cellGroup.addView(usernameCell);
		
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, cellHeight);
		params.addRule(RelativeLayout.BELOW, USERNAME_CELL_ID);
		params.topMargin = -1;
		
		passwordCell = new FrameLayout(this);
		passwordCell.setBackgroundResource(R.drawable.cell_bottom);
		passwordCell.setPadding(padding5, padding5, padding5, padding5);
		passwordCell.setId(PASSWORD_CELL_ID);
		passwordCell.setLayoutParams(params);
		cellGroup.addView(passwordCell);	
		
		addressText = new EditText(this);
		addressText.setBackgroundResource(R.drawable.white_bg);
		addressText.setHint("Server Host/IP");
		addressText.setSingleLine(true);
		addressText.setEllipsize(TextUtils.TruncateAt.END);
		addressText.setHorizontallyScrolling(true);
		addressText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		addressCell.addView(addressText,
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		
		usernameText = new EditText(this);
		usernameText.setBackgroundResource(R.drawable.white_bg);
		usernameText.setHint("User Name");
		usernameText.setSingleLine(true);
		usernameText.setEllipsize(TextUtils.TruncateAt.END);
		usernameText.setHorizontallyScrolling(true);
		usernameText.setTextColor(Color.BLACK);
		usernameText.setCursorVisible(true);
		usernameText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		usernameCell.addView(usernameText,
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		passwordText = new EditText(this);
		passwordText.setBackgroundResource(R.drawable.white_bg);
		passwordText.setHint("Password");
		passwordText.setSingleLine(true);
		passwordText.setHorizontallyScrolling(true);
		passwordText.setEllipsize(TextUtils.TruncateAt.END);
		passwordText.setTextColor(Color.BLACK);
		passwordText.setCursorVisible(true);
		passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// The input type is plain text, and this transformation method is what masks the typed
		// characters.
		passwordText.setTransformationMethod(new PasswordTransformationMethod());
		passwordCell.addView(passwordText,
				FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.MATCH_PARENT);
	}
	

	/**
	 * Non-static inner class so it can reach app, toast and the activity's settings methods.
	 */
	public class MessageReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context arg0, Intent arg1)
		{
//			dismiss the progress dialog
			try
			{
				// Wrapped in try so a missing login process or dialog only prints a stack trace
				// and does not stop the authentication check below.
				app.loginprocess.progressDialog.dismiss();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			try
			{				
				// Nothing happens unless the application reports authentication; a failed login
				// leaves the screen open for another attempt.
				if(app.authentication)
				{
					saveSettings();
					toast.setText("Authentication Successful.");
					toast.show();
					LoginActivity.this.setResult(Activity.RESULT_OK);
					finish();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}

	}
}
