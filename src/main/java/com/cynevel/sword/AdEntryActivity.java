/*
 * Connects a Unity game to the kyview ad SDK. Each public entry point posts its work to the UI
 * thread, requests or shows a banner, interstitial, native or video ad under key1, and relays the
 * SDK callbacks to Unity as UnitySendMessage calls on the object named by SDKCALLBACK. onCreate
 * must run first, because every other method casts the context field to Activity, and that field
 * is null until onCreate sets it. Interstitials need requestInstl before showInstl, and videos
 * need requestVideo before showVideo. The native-ad fields hold the views and the ad from the
 * latest addNativeAd call.
 */
package com.cynevel.sword;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kyview.InitConfiguration;
import com.kyview.interfaces.AdViewBannerListener;
import com.kyview.interfaces.AdViewInstlListener;
import com.kyview.interfaces.AdViewNativeListener;
import com.kyview.interfaces.AdViewVideoListener;
import com.kyview.manager.AdViewBannerManager;
import com.kyview.manager.AdViewInstlManager;
import com.kyview.manager.AdViewNativeManager;
import com.kyview.manager.AdViewVideoManager;
import com.kyview.natives.NativeAdInfo;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;

public class AdEntryActivity extends UnityPlayerActivity {
	
	/**
	 * Every request in this class uses this single key; keySet wraps it in an array for the
	 * manager init calls.
	 */
	public final static String key1 = "YOUR_ADVIEW_SDK_KEY";
	public static final String[] keySet = new String[] { key1 };
    /**
     * Set to this in onCreate and read by every other method.
     */
    private Context context = null;
    private final String TAG = "AdEntryActivity";
    /**
     * Target object name for each UnitySendMessage call; the Unity scene needs a GameObject with
     * this name whose methods match the message names sent below.
     */
    private final String SDKCALLBACK = "GameRoot";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);  
    // 初始化配置 初始化Banner广告管理类  初始化Video广告管理类获得Activity 
    	this.context=this;
        // Sets test run mode, updates on every start and closable banners. Only the banner and
        // video managers receive this configuration here.
        InitConfiguration initConfiguration = new InitConfiguration.Builder(AdEntryActivity.this)
                .setRunMode(InitConfiguration.RunMode.TEST)
                .setUpdateMode(InitConfiguration.UpdateMode.EVERYTIME)
                .setBannerCloseble(InitConfiguration.BannerSwitcher.CANCLOSED)
                .build();
     AdViewBannerManager.getInstance(this).init(initConfiguration,keySet);
     AdViewVideoManager.getInstance(this).init(initConfiguration,keySet);
    }
    
//添加横幅Banner广告
    public void addBannerAd(){
    	((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() { 
            	// Clears and re-requests the banner for key1 before the banner view is fetched
            	// again from the manager and attached.
            	CodeLayout(key1);	
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                // Pins the banner to the top of the content frame.
                layoutParams.gravity = Gravity.TOP;
                AdEntryActivity.this.addContentView(AdViewBannerManager.getInstance(context).getAdViewLayout(context, key1), layoutParams);
            }
        });

    }
    
     public void CodeLayout(String s)
    {
    	View adView = AdViewBannerManager.getInstance(context).getAdViewLayout(context,s);
    	// The key becomes the view's tag, so onAdClose can find the view with findViewWithTag.
    	adView.setTag(s);
        if(adView!=null)
        {
            ViewGroup viewGroup = ((Activity)context).findViewById(android.R.id.content);
            // Detaches the banner view if it is already in the content root. addContentView would
            // throw IllegalStateException if it were given a view that still has a parent.
            for(int i=0;i<viewGroup.getChildCount();i++)
            {
                if(viewGroup.getChildAt(i)==adView)
                {
                    viewGroup.removeView(adView);	
                }
            }
        }

        // Only display, close and click events reach Unity; ready and failed events are dropped.
        AdViewBannerManager.getInstance(context).requestAd(context,s, new AdViewBannerListener() {
            @Override
            public void onAdReady(String s) {
            }

            @Override
            public void onAdFailed(String s) {
            }

            @Override
            public void onAdDisplay(String s) {
                UnityPlayer.UnitySendMessage(SDKCALLBACK, "OnBannerAdDisplay", "");
            }

            @Override
            public void onAdClose(String s) {
                // Removes the banner by its tag, the ad key, before telling Unity that it closed.
                ViewGroup viewGroup = ((Activity)context).findViewById(android.R.id.content);
                if(viewGroup != null)
                {
                    viewGroup.removeView(viewGroup.findViewWithTag(s));
                }
        	    UnityPlayer.UnitySendMessage(SDKCALLBACK, "OnBannerAdClosed", "");
            }

            @Override
            public void onAdClick(String s) {
               UnityPlayer.UnitySendMessage(SDKCALLBACK, "OnBannerAdClick", "");
            }
        });
    }


//请求插屏    
    public void requestInstl(){
    	((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() { 
            	instlLayout(key1);
            }
        });

    }
    
    public void instlLayout(String s)
    {
        // Each callback logs and sends a matching message; OnReceivedAd tells the game that
        // showInstl can now display something.
        AdViewInstlManager.getInstance(context).requestAd(context,s, new AdViewInstlListener() {
			
			@Override
			public void onAdRecieved(String arg0) {
				 Log.i(TAG, "onReceivedAd");
				 UnityPlayer.UnitySendMessage(SDKCALLBACK, "OnReceivedAd", "");
			}
			
			@Override
			public void onAdFailed(String arg0) {
				Log.i(TAG, "onReceivedAdFailed");
				UnityPlayer.UnitySendMessage(SDKCALLBACK, "OnReceivedAdFailed", "");
			}
			
			@Override
			public void onAdDisplay(String arg0) {
				Log.i(TAG, "onDisplayAd");
				UnityPlayer.UnitySendMessage(SDKCALLBACK, "OnDisplayAd", "");
			}
			
			@Override
			public void onAdDismiss(String arg0) {
				Log.i(TAG, "onAdDismiss");
				UnityPlayer.UnitySendMessage(SDKCALLBACK, "OnAdDismiss", "");
			}

			@Override
			public void onAdClick(String arg0) {
				Log.i(TAG, "onClickAd");
				UnityPlayer.UnitySendMessage(SDKCALLBACK, "OnClickAd", "");
			}
		});
        
    }

    public void showInstl()
    {
    	((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() { 
		   // Shows the interstitial that was loaded earlier for key1.
		   AdViewInstlManager.getInstance(context).showAd(context,key1);
            }
        });
        
    }
    
//添加原生广告
    NativeAdInfo nativeAdInfo;
    /**
     * Filled by each addNativeAd call, so a later call rebinds them to the newest inflated layout.
     */
    TextView title,desc,logo;
    WebView icon;
    /**
     * Icon page template; the image_path token is replaced with the ad's icon URL, and the image
     * stretches to fill the WebView.
     */
    public static String HTML = "<meta charset='utf-8'><style type='text/css'>* { padding: 0px; margin: 0px;}a:link { text-decoration: none;}</style>" 
    		+ "<div  style='width: 100%; height: 100%;'>"+"<img src=\"image_path\" width=\"100%\" height=\"100%\" ></div>";
    public void addNativeAd() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() { 

            // Each call builds and attaches a new light-blue container, so repeated calls stack
            // several native ad frames in the content root.
            FrameLayout adContainer = new FrameLayout(context);
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            adContainer.setLayoutParams(containerParams);
            adContainer.setBackgroundColor(Color.parseColor("#dbedff"));
            // Gravity is set after setLayoutParams, but it is the same params object that
            // addContentView receives, so bottom placement still applies.
            containerParams.gravity = Gravity.BOTTOM;
            AdEntryActivity.this.addContentView(adContainer, containerParams);
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with no parent, then attached to the container below.
            final View nativeView = inflater.inflate(R.layout.native_ad_item, null);
            title = nativeView.findViewById(R.id.title);
            icon = nativeView.findViewById(R.id.icon);
            desc = nativeView.findViewById(R.id.desc);
            logo = nativeView.findViewById(R.id.logo);
            adContainer.addView(nativeView);
            // Asks for one ad. When the list holds several ads, each loop pass rewrites the same
            // views and nativeAdInfo, so the last ad stays shown, and Unity gets one OnAdRecieved
            // per ad.
            AdViewNativeManager.getInstance(context).requestAd(context, key1, 1, new AdViewNativeListener() {
                @Override
                public void onAdRecieved(String arg0, ArrayList listAD) {
                    for (int i = 0; i < listAD.size(); i++) {
                        nativeAdInfo = (NativeAdInfo) listAD.get(i);
                        Log.i("原生信息：", "data.descript: " + nativeAdInfo.getDescription() + "\ndata.icon: " + nativeAdInfo.getIconUrl() + "\ndata.title:" + nativeAdInfo.getTitle());
                        
                        
                        title.setText(nativeAdInfo.getTitle());
                        desc.setText(nativeAdInfo.getDescription());                       
                        icon.setVerticalScrollBarEnabled(false);  
                        icon.setHorizontalScrollBarEnabled(false); 
                        // With no icon URL, the WebView keeps whatever it showed before.
                        if(nativeAdInfo.getIconUrl()!=null){
					String html = HTML.replace("image_path", nativeAdInfo.getIconUrl());
					icon.loadData(html, "text/html; charset=UTF-8", null);
                        }
                        logo.setVisibility(View.VISIBLE);
                        // Hands the bound view to the ad object when it is shown.
                        nativeAdInfo.onDisplay(nativeView);
                        UnityPlayer.UnitySendMessage(SDKCALLBACK, "OnAdRecieved", "");
                    }
                }

				@Override
				public void onAdFailed(String arg0) {
					UnityPlayer.UnitySendMessage(SDKCALLBACK, "OnAdFailed", "");
				}

				@Override
				public void onAdStatusChanged(String arg0, int arg1) {
					
				}
            });
            
            // Clicks go to the most recent ad. A click before any ad arrives is ignored, since
            // nativeAdInfo is still null.
            nativeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if(nativeAdInfo!=null){
                        nativeAdInfo.onClick(arg0);
                    }
                }
            });
            }
        });

    }
 
//    视频    
    public void requestVideo(){
    	((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() { 
            	videoLayout(key1);
            }
        });

    }  
        public void videoLayout(String s)
    {
    	// The Boolean given to onAdPlayEnd is not passed on, and every message sends an empty
    	// string as its argument.
    	AdViewVideoManager.getInstance(context).requestAd(context, s, new AdViewVideoListener() {
			
			@Override
			public void onAdReady(String arg0) {
				Log.i(TAG, "OnVideoAdReady");
				UnityPlayer.UnitySendMessage(SDKCALLBACK, "OnVideoAdReady", "");
			}
			
			@Override
			public void onAdRecieved(String arg0) {
				Log.i(TAG, "OnVideoAdRecieved");
				UnityPlayer.UnitySendMessage(SDKCALLBACK, "OnVideoAdRecieved", "");
			}
			
			@Override
			public void onAdPlayStart(String arg0) {
				UnityPlayer.UnitySendMessage(SDKCALLBACK, "OnVideoAdPlayStart", "");
			}
			
			@Override
			public void onAdPlayEnd(String arg0, Boolean arg1) {
				Log.i(TAG, "OnVideoAdEnd");
				UnityPlayer.UnitySendMessage(SDKCALLBACK, "OnVideoAdPlayEnd", "");
			}
			
			@Override
			public void onAdFailed(String arg0) {
				UnityPlayer.UnitySendMessage(SDKCALLBACK, "OnVideoAdFailed", "");
			}
			
			@Override
			public void onAdClose(String arg0) {
				UnityPlayer.UnitySendMessage(SDKCALLBACK, "OnVideoAdClose", "");
			}
		});

    }
        
//    播放视频广告
        
        public void showVideo()
        {
        	((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() { 
                	// Plays the video requested earlier under key1. The game should wait for
                	// OnVideoAdReady before calling this.
                	AdViewVideoManager.getInstance(context).playVideo(context, key1);
                }
            });

        }
}
