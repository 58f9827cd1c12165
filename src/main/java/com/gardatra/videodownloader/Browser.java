/*
 * Runs an in-app web browser that feeds a video download flow. initBrowser inflates the view,
 * loads the ads and sets up the WebView. After each page finishes, it injects a bundled script
 * that reports found links back through the STDownloader JavaScript bridge. Reported links are
 * kept as a JSON string, pushed to MainActivity, and the first menu icon turns red. openDialog
 * asks for a file name, then videoDownloader queues the link with the system DownloadManager and
 * records it through DownloadHelper. initBrowser must run before any other method, because it
 * assigns the WebView, the address field and the helper.
 */
package com.gardatra.videodownloader;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.GalraLor.mDroidMedia.VideoDownloaderPmd.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.gardatra.videodownloader.database.DownloadHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class Browser 
{
	/**
	 * Static, so the listeners reach it as Browser.webview; each initBrowser call replaces it,
	 * leaving only the newest instance reachable here.
	 */
	public static WebView webview;
	public EditText url;
	private LayoutInflater inflater;
	private ViewGroup container;
	private Context context;
	private MainActivity mainActivity;
	private Button goBtn;
	private String browserurl;
	private DownloadHelper downloader;
	private Dialog dialog;
	/**
	 * jsonstring holds the last link list reported by the page script and is reset to empty on Go
	 * or a confirmed download; filename is the dialog's typed name, and videoDownloader does
	 * nothing while it is empty.
	 */
	private String jsonstring="",filename="";
	/**
	 * Id returned by DownloadManager.enqueue for the latest download, saved as text in the record
	 * so its progress can be queried later.
	 */
	private long refrenceid;
	/**
	 * Field text captured just before the last loadURL call, returned by getPrevUri.
	 */
	private String prevUrl;
	private InterstitialAd mInterstitial;
	/** An address whose host ends in one of these country domains is blocked. */
	private static final String BLOCKED_HOST="(\\w+://)?[^/?#]*\\.(sg|id|us|in)([:/?#].*)?";
	/**
	 * The context must be a MainActivity, since it is cast directly; a non-empty url is the first
	 * page initBrowser loads.
	 */
	public Browser(LayoutInflater inflater,ViewGroup container,Context context,String url)
	{
		this.inflater=inflater;
		this.container=container;
		this.context=context;
		mainActivity=(MainActivity) context;
		browserurl=url;
	}
	
	
	public View initBrowser()
	{
		
		View rootView = inflater.inflate(R.layout.fragment_browser, container, false);
		
		// The interstitial is requested when the view is built, so it can be shown when a download
		// is confirmed in the dialog.
		mInterstitial = new InterstitialAd(rootView.getContext());
		mInterstitial.setAdUnitId(rootView.getContext().getString(R.string.InterstitialUnitId));
		mInterstitial.loadAd(new AdRequest.Builder().build());
		mInterstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			super.onAdLoaded();
			}
		});
		AdView mAdView = (AdView) rootView.findViewById(R.id.adMob1);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		mainActivity.setTitle("Browser");
		downloader=new DownloadHelper(this.context);
		webview=(WebView) rootView.findViewById(R.id.webView);
		url=(EditText) rootView.findViewById(R.id.etUrl);
		goBtn=(Button) rootView.findViewById(R.id.btnGo);
		
		webview.getSettings().setAllowContentAccess(true);
		// JavaScript and DOM storage stay on because the injected script runs inside the page and
		// calls back into Java through the interface registered below.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setLoadsImagesAutomatically(true);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		// Exposes WebAppInterface to page scripts as window.STDownloader; only methods marked
		// @JavascriptInterface are callable from JavaScript.
		webview.addJavascriptInterface(new WebAppInterface(context),"STDownloader");
        webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
            	// Scales the 0 to 100 page progress by 100, so 50 percent is passed as 5000.
            	mainActivity.setProgress(progress * 100);
            }
       });
        // Pressing Go on the keyboard applies the same check as CheckLink, but a rejected address
        // is just ignored here rather than replaced by the placeholder image.
        url.setOnEditorActionListener(new TextView.OnEditorActionListener(){
        	 @Override
		      public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
       		      if (actionId == EditorInfo.IME_ACTION_GO) {
       		    	String urlstring=Browser.this.url.getText().toString();
       		    	// An address passes only if it is non-empty, contains neither youtube nor
       		    	// youtu., and has no blocked host ending; shop.example.in/x is rejected, while
       		    	// example.com/a.in passes because the host part of the pattern stops at the
       		    	// first slash.
       		    	if(urlstring.length()>0 && urlstring.indexOf("youtube")<=-1 && urlstring.indexOf("youtu.")<=-1 && !urlstring.matches(BLOCKED_HOST))
       		    	{
       		    		if(urlstring.indexOf("http:")<=-1 && urlstring.indexOf("https:")<=-1)
       		    		{
       		    			Browser.webview.loadUrl("http://"+urlstring);
       			    		Log.d("STDownloader","URL: www."+urlstring);	
       		    		}
       		    		else
       		    		{
       		    			Browser.webview.loadUrl(urlstring);
       		    			Log.d("STDownloader","URL:"+urlstring);	
       		    		}
	       		    	
	       		    	InputMethodManager imm = (InputMethodManager)Browser.this.mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	       		    	imm.hideSoftInputFromWindow(Browser.this.url.getWindowToken(), 0);
       		    	}
			      }
       		      // Returning false leaves the event unconsumed, so the default editor action
       		      // still runs.
       		      return false;
		     }
	    });

		webview.setWebViewClient(new WebViewClient(){
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String urlS){
	        	Log.d("STDownloader","Page overideurloading :"+urlS);
	        	view.loadUrl(urlS);
	        	url.setText(urlS);
	            return true;
	        }
	        @Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	             Log.d("STDownloader","Page started :"+url);
	        	 // setUrl also updates browserurl for getCurrentUri; the icon is reset because a
	        	 // new page has no grabbed links yet.
	        	 setUrl(url);
	        	 mainActivity.globalMenu.getItem(0).setIcon(R.drawable.ic_menu_download);
	             super.onPageStarted(view, url, favicon);
	        }
	        @Override
	        public void onPageFinished(WebView view, String url){
	        	// The script is injected after the page finishes so the body exists to append it
	        	// to; the script's start function is then scheduled one second later.
	        	injectScriptFile(view,"js/script.js");
	        	view.loadUrl("javascript:setTimeout(start, 1000)");	
	        	Log.d("STDownloader","Page finished :"+url);
	        	// The placeholder image page uses the asset folder as its base, so that base
	        	// reaches the field and is cleared here.
	        	if(Browser.this.url.getText().toString().equals("file:///android_asset/"))
	        		Browser.this.url.setText("");
	        }
			
	    });

		// Loads the constructor address if one was given, otherwise whatever the field already
		// holds.
		if(browserurl!=null && browserurl.length()>0)
			webview.loadUrl(browserurl);
		else
			webview.loadUrl(url.getText().toString());
		goBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Browser.this.jsonstring="";
				Browser.this.mainActivity.setJSONString(jsonstring);
				Browser.this.mainActivity.globalMenu.getItem(0).setIcon(R.drawable.ic_menu_download);
				Browser.this.mainActivity.invalidateOptionsMenu();
				String urlstring=url.getText().toString();
				Browser.this.CheckLink(urlstring);
			}
		});

	return rootView;
	}
	/**
	 * Validates and loads a typed address; a non-empty address that fails the check shows a
	 * bundled image instead, and an empty string does nothing.
	 */
	public void CheckLink(String urlstring)
	{
		if(urlstring.length()>0 && urlstring.indexOf("youtube")<=-1 && urlstring.indexOf("youtu.")<=-1 && !urlstring.matches(BLOCKED_HOST))
		{
			
			if(urlstring.indexOf("http:")<=-1 && urlstring.indexOf("https:")<=-1)
			{
				webview.loadUrl("http://"+urlstring);
				Log.d("STDownloader","URL: www."+urlstring);
			}
			else
			{
				webview.loadUrl(urlstring);
				Log.d("STDownloader","URL:"+urlstring);
			}
			InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(url.getWindowToken(), 0);
		}
		else if(urlstring.length()>0)
		{
			// The base URL lets the relative src file.jpg resolve inside the app's asset folder.
			webview.loadDataWithBaseURL("file:///android_asset/","<img src='file.jpg' style='position:absolute; top:0px; left:0px; width:100%; max-height:100%; border:0;'/>", "text/html", "utf-8",null);
		}
	}
	/**
	 * filename is cleared first, so a cancelled dialog leaves it empty; OK shows the interstitial,
	 * reads the name and starts the download before clearing grabbed links.
	 */
	public void openDialog(String link)
	{
		filename="";
		final String finallink=link;
	    dialog = new Dialog(mainActivity);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(R.layout.layout_download_dialog);
	    dialog.setTitle("Download Video");
	    Button ok = (Button) dialog.findViewById(R.id.btnOk);
	    Button cancel=(Button) dialog.findViewById(R.id.btnCancel);
	    ok.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mInterstitial.show();
				// The name is read at click time; an empty name makes videoDownloader skip
				// silently, while the dialog still closes and the grabbed links are cleared.
				filename=((EditText)dialog.findViewById(R.id.etFileName)).getText().toString();
				Browser.this.videoDownloader(finallink);
				Browser.this.mainActivity.globalMenu.getItem(0).setIcon(R.drawable.ic_menu_download);
				Browser.this.jsonstring="";
				Browser.this.mainActivity.setJSONString(jsonstring);
				dialog.dismiss();
			}
	    });
	    cancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
	    });

	    dialog.show();
	}
	/**
	 * The parent must be a LinearLayout for the cast; afterwards webview still refers to the
	 * destroyed instance until initBrowser runs again.
	 */
	public void destroyWebview()
	{
		((LinearLayout) webview.getParent()).removeView(webview);
		webview.removeAllViews();
		webview.destroy();
	}
	/**
	 * Page JavaScript calls these methods on a WebView background thread rather than the UI
	 * thread, which is why changeDownloadStatus posts its UI work through runOnUiThread.
	 */
	public class WebAppInterface 
	{
	    Context mContext;
	    /** Instantiate the interface and set the context */
	    WebAppInterface(Context c) {
	        mContext = c;
	    }
	    @JavascriptInterface
	    public void showToast(String toast) {
	        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	    }
	    /** Receives the grabbed links from the injected script */
	    @JavascriptInterface
	    public void changeDownloadStatus(final String json) {
	    	jsonstring=json;
	    	Browser.this.mainActivity.setJSONString(jsonstring);
	    	Log.d("Cabbage","running changedownload status json :"+jsonstring);
	    	
	        mainActivity.runOnUiThread(new Runnable(){
				@Override
        	    public void run()
        	    {
        	    	Toast.makeText(mContext, "Link Grabbed. Download Now", Toast.LENGTH_SHORT).show();
        	    	// The red icon marks links ready; Go, a new page or a confirmed download sets
        	    	// it back.
        	    	Browser.this.mainActivity.globalMenu.getItem(0).setIcon(R.drawable.ic_menu_download_red);
        	    }
	        });
	    }
	    @JavascriptInterface
	    public void downloadVideo(String jsonlinks){
	    	Toast.makeText(mContext, jsonlinks, Toast.LENGTH_SHORT).show();
	    	int length=jsonlinks.length();
	    	try {
				
        		  if(length>0)
        		  {
        			  JSONArray jsondata = new JSONArray(jsonlinks);
        			  for(int i=0;i<jsondata.length();i++){
        				  Log.d("Cabbage","downloading json item "+i);
        				  String link=jsondata.getString(i);
        				  videoDownloader(link);
        			  	}
        		   }
	    	}
	    	catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	}
	public void setUrl(String uri)
	{
		url.setText(uri);
		browserurl=uri;
	}
	/**
	 * Records the field text before loading, so getPrevUri returns the address shown before this
	 * call; this path skips the CheckLink check.
	 */
	public void loadURL(String url)
	{
		prevUrl=this.url.getText().toString();
		webview.loadUrl(url);
	}
	
	public String getCurrentUri()
	{
		return browserurl;
	}
	public String getPrevUri()
	{
		return prevUrl;
	}
	/**
	 * Queues the link with the system DownloadManager and saves a record with status downloading,
	 * which DownloadManger later polls by its id. flv links are refused with a toast. With name
	 * clip, link v.mp4?x=1 yields clip.mp4, and an unknown type keeps the bare name clip.
	 */
	public void videoDownloader(String link)
	{
		if(filename.length()>0)
		{
			 String type=getMediaType(link);
			 if(!type.equals("flv")){
					 Uri downloadUri = Uri.parse(link);
					DownloadManager.Request request = new DownloadManager.Request(downloadUri);
					request.setAllowedOverRoaming(false);
					String name=filename+(type.length()>0?"."+type:"");
					request.setTitle(name);
					request.setDescription("Downloading...");
					request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, name);
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);		
					DownloadManager dmanager = (DownloadManager) mainActivity.getSystemService(Context.DOWNLOAD_SERVICE);
					// The id is stored as a string; DownloadManger parses it back with
					// Long.parseLong.
					refrenceid=dmanager.enqueue(request);
					Toast.makeText(mainActivity, "Your download is strated !!", Toast.LENGTH_SHORT).show();
					Downloads download=new Downloads();
					Log.d("Cabbage","name:"+name);
					Log.d("Cabbage","filename:"+filename);
					download.setFileName(name);
					download.setFileRefID(refrenceid+"");
					download.setFileUrl(link);
					download.setFileStatus("downloading");
					// The stored location mirrors the request destination: the public Downloads
					// directory plus the same name.
					File main=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
					download.setFileLocation(main.getAbsolutePath()+File.separator+name);
		
					downloader.addDownloadDetail(download);
				}
				else
				{
					Toast.makeText(context, "FLV file type not supported", Toast.LENGTH_LONG).show();
				}
		}
	}
	/**
	 * Returns the first of mp4, flv or 3gp found anywhere in the address, checked in that order,
	 * so a.flv?alt=b.mp4 counts as mp4; no match gives an empty string.
	 */
	public String getMediaType(String url)
	{
		String type="";
		if(url.indexOf(".mp4")>-1)
			type="mp4";
		else if(url.indexOf(".flv")>-1)
			type="flv";
		else if(url.indexOf(".3gp")>-1)
			type="3gp";
		
		return type;
	}
	/**
	 * Embeds the whole asset Base64-encoded, so quotes and newlines need no escaping inside the
	 * javascript: URL; the page decodes it with atob and appends it to the body. A missing asset
	 * is only printed.
	 */
	private void injectScriptFile(WebView view, String scriptFile) {
	    InputStream input;
	    try {
	        input = context.getAssets().open(scriptFile);
	        byte[] buffer = new byte[input.available()];
	        input.read(buffer);
	        input.close();
	        String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
	        view.loadUrl("javascript:(function() {" +
	                "var parent = document.getElementsByTagName('body').item(0);" +
	                "var script = document.createElement('script');" + 
	                "script.type = 'text/javascript';" + 
	                "script.innerHTML = window.atob('" + encoded + "');" +
	                "parent.appendChild(script)" +
	                "})()");
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	}
}
