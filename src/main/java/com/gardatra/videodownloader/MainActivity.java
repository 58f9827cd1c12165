/*
 * Hosts a navigation drawer whose rows pick which screen fills the content frame. Each pick
 * replaces the frame with a fresh OptionsFragment that carries the position as an argument. The
 * fragment's onCreateView then builds that screen: the home page with shortcut links, a Browser, a
 * MediaLibrary, a DownloadManger, an external developer page or the how-to page. Activity fields
 * hold the shared state: currentOption drives which action items show and how back behaves,
 * jsonstring feeds the download action, and lasturl carries the browser's last address into the
 * next Browser. Switching screens tears down the previous browser and download manager.
 */
package com.gardatra.videodownloader;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.GalraLor.mDroidMedia.VideoDownloaderPmd.R;
import com.dortero.android.ratemyapp.RateMyApp;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends Activity {

	/**
	 * These three are overwritten from OptionsFragment.onCreateView's parameters each time a
	 * screen is built.
	 */
	LayoutInflater inflater;
	ViewGroup container;
	Bundle savedInstanceState;
	View rootView;
	private String[] mOptionTitles;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private RateMyApp rate;
	private TextView tvGallery, tvHowTo, tvSearchVideo, tvShare;
	public Menu globalMenu = null;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * These hold drawer positions, or 9 for the how-to page. selectItem shifts the current value
	 * into prevOption, so back from the browser can return to the screen before it.
	 */
	private int prevOption, currentOption;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	/**
	 * This is JSON array text of found video links, stored through setJSONString. The empty string
	 * means nothing has been found yet, which the download action checks.
	 */
	private String jsonstring = "";
	private Browser browser = null;
	private DownloadManger downloadManager = null;
	private MediaLibrary mediaLib = null;
	/**
	 * This is the browser's address, saved in selectItem when a Browser is torn down and handed to
	 * the next Browser built.
	 */
	private String lasturl = "";
	int count = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The inner OptionsFragment can't be rebuilt from saved state, so none is handed on.
		super.onCreate(null);
		setContentView(R.layout.activity_main);

		// Both titles start as the activity title. The drawer toggle swaps between them as the
		// drawer opens and closes.
		mTitle = mDrawerTitle = getTitle();
		mOptionTitles = getResources().getStringArray(R.array.menu_array);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// Set the drawer shadow.
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.drawer_list_item, mOptionTitles));
		// Set the drawer item click event.
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// Let the action bar home button open and close the drawer.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Each open or close calls invalidateOptionsMenu, so onPrepareOptionsMenu runs again and
		// hides the content action items while the drawer is open.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {
			@Override
			public void onDrawerClosed(View view) {
				getActionBar().setTitle(mTitle);
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				getActionBar().setTitle(mDrawerTitle);
				invalidateOptionsMenu();
			}
		};

		// Set the drawer toggle as the DrawerListener.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// No fragment is restored, so home is selected on every start.
		selectItem(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		globalMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// If the nav drawer is open, hide action items related to the content
		// view
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		// The download action shows only on the browser screen (currentOption 1) with the drawer
		// closed. action_others is hidden in every branch.
		if (!drawerOpen) {
			if (currentOption == 1) {
				menu.findItem(R.id.action_download).setVisible(true);
				menu.findItem(R.id.action_others).setVisible(false);

			} else {
				menu.findItem(R.id.action_download).setVisible(false);
				menu.findItem(R.id.action_others).setVisible(false);

			}
		} else {
			menu.findItem(R.id.action_download).setVisible(false);
			menu.findItem(R.id.action_others).setVisible(false);

		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;

		// Home button taps are offered to the toggle first, and it opens or closes the drawer.
		if (mDrawerToggle.onOptionsItemSelected(item))
			return handled;

		switch (item.getItemId()) {

		case R.id.action_download:
			Log.d("Cabbage","JSon String:"+jsonstring);
			// For example, "[\"u1\",\"u2\"]" parses to two entries, and only u1 is passed to
			// browser.openDialog.
			if (!jsonstring.equals("")){
				
				try {
					JSONArray jsondata=new JSONArray(jsonstring);
					// Only the first found link is offered for download.
					// A malformed string only logs the JSONException, and nothing is downloaded.
					if (jsondata.length()>0){
						Log.d("Cabbage","downloading json item 0");
						browser.openDialog(jsondata.getString(0));
					}
					

					
					} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}else{
				
				Toast.makeText(getApplicationContext(), "No Video Link Found Yet.",
						Toast.LENGTH_LONG).show();
				
			}
			
			break;

		default:
			// Items not handled here go to the framework, and its result is returned.
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * As an inner class, the fragment writes straight into the enclosing activity's fields. It
	 * builds the screen for the position stored under ARG_OPTION_NUMBER.
	 */
	public class OptionsFragment extends Fragment {
		public static final String ARG_OPTION_NUMBER = "option_number";
		private Context context;

		public OptionsFragment(Context context) {
			this.context = context;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// rootView is reset first, so position 4, or any position with no case, returns null
			// and leaves the frame empty.
			rootView = null;
			MainActivity.this.inflater = inflater;
			MainActivity.this.container = container;
			MainActivity.this.savedInstanceState = savedInstanceState;    
			// The arguments must be set before the fragment is added, as both selectItem and the
			// how-to click do.
			int i = getArguments().getInt(ARG_OPTION_NUMBER);

			switch (i) {
			case 0:
				rootView = inflater.inflate(R.layout.fragment_home, container,
						false);
				rate = new RateMyApp(rootView.getContext(), "Our Application", 0,2);

				rate.setMessage("We need your support to maintain this app, would you kindly Rate and Review it? \nSupport with Review and STARS!");
				rate.setTextSize(16);
				rate.start();
				
				

				MainActivity.this.setTitle("Home");
				tvGallery=(TextView)rootView.findViewById(R.id.tvVideoGallery);
				tvSearchVideo=(TextView)rootView.findViewById(R.id.tvSearchVideo);
				tvHowTo=(TextView)rootView.findViewById(R.id.tvHowTo);
				tvShare=(TextView)rootView.findViewById(R.id.tvShare);
				
				tvGallery.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						selectItem(2);
					}
				});
				tvHowTo.setOnClickListener(new View.OnClickListener() {
					
				@Override
					public void onClick(View v) {
		
						 // Position 9 is not a drawer row, so the fragment is committed here
						 // directly instead of through selectItem. For that reason currentOption
						 // is set inside case 9 rather than by selectItem, and prevOption is left
						 // unchanged.
						 Fragment fragment = new OptionsFragment(
								 MainActivity.this);
								Bundle args = new Bundle();
								args.putInt(OptionsFragment.ARG_OPTION_NUMBER,9);
								fragment.setArguments(args);
						
								FragmentManager fragmentManager = getFragmentManager();
								fragmentManager.beginTransaction()
										.replace(R.id.content_frame, fragment)
										.disallowAddToBackStack().commit();
					

					}
				});
				tvSearchVideo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MainActivity.this.selectItem(1);
					}
				});
				tvShare.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
       
						// This is a plain-text share carrying a store link built from the package
						// name. The chooser lets the user pick the target app, and it is started
						// through the context given to the fragment.
						Intent i = new Intent(android.content.Intent.ACTION_SEND);
						        i.setType("text/*");
						        String shareBody = "I found this useful app to download any kind of videos from any websites. You can try this app by download here: market://details?id="+getPackageName();
						        i.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
						        context.startActivity(Intent.createChooser(i, "Share App to"));
						
						
					}
				});
				
				

				break;
			case 1:
				// Passing lasturl lets the new browser reopen the page saved when the previous one
				// was torn down.
				browser=new Browser(inflater,container,MainActivity.this,lasturl);
				rootView=browser.initBrowser();
				break;

			case 2:
				mediaLib=new MediaLibrary(inflater,container,MainActivity.this);
				rootView=mediaLib.initMediaLibrary();
				break;
			case 3:
				downloadManager=new DownloadManger(inflater,container,MainActivity.this);
				rootView=downloadManager.initDownloadManager();
				break;
			case 4:
				// This opens an external page and leaves rootView null. Any exception, such as no
				// app being able to handle the link, is swallowed, and selectItem has already set
				// currentOption to 4, so back returns home.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(getResources().getString(
									R.string.Developer_Page))));
				} catch (Exception ex) {

				}
				break;
			case 9:
				rootView = inflater.inflate(R.layout.fragment_howto, container,
						false);
				AdView adView = (AdView) rootView.findViewById(R.id.adMob1);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
				
			
				MainActivity.this.setTitle("How to Use");
				currentOption = 9;
				
				break;
				
	
			}
		
			// This re-runs onPrepareOptionsMenu so the download action's visibility matches the
			// screen just built.
			MainActivity.this.invalidateOptionsMenu();

			return rootView;
		}	
		
	}

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}

	/**
	 * commit() only schedules the transaction, so the teardown below runs before the new
	 * fragment's onCreateView. The saved lasturl is therefore ready when a new Browser is created.
	 */
	private void selectItem(int position) {
		Fragment fragment = new OptionsFragment(MainActivity.this);
		Bundle args = new Bundle();
		args.putInt(OptionsFragment.ARG_OPTION_NUMBER, position);
		fragment.setArguments(args);

		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment)
				.disallowAddToBackStack().commit();
		
		

		// For example, going from home (0) to the browser (1) gives prevOption 0 and currentOption
		// 1, so back with no page history returns home.
		prevOption = currentOption;
		currentOption = position;

		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerList);
		
		// The browser's current address is read before the reference is dropped, so the next
		// Browser can resume there.
		if (browser!=null){
			browser.destroyWebview();
			lasturl=browser.getCurrentUri();
			browser=null;
		}
		if (downloadManager!=null){
			// The progress thread is stopped before the download manager reference is released.
			downloadManager.stopProgressThread();
			downloadManager=null;
		}
		
	
		
	}

	@Override
	public void setTitle(CharSequence title) {
		// Every title set is kept in mTitle, which the drawer restores when it closes.
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// This aligns the toggle indicator with the drawer's state once the activity has finished
		// creating.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * This stores the text that the download action parses as a JSON array.
	 */
	public void setJSONString(String jsonstring){
		this.jsonstring=jsonstring;
	}
	
	@Override
	public void onBackPressed() {
		// On the browser, back walks the static Browser.webview history and falls back to
		// prevOption once that history is empty. On home, the default back behaviour runs.
		// Anywhere else, such as how-to (9), back returns home.
		if (currentOption==1){
			if (Browser.webview.canGoBack())
				Browser.webview.goBack();
			else
				selectItem(prevOption);
		}else if(currentOption==0){
			super.onBackPressed();
		}else{
			selectItem(0);}
	}
}
