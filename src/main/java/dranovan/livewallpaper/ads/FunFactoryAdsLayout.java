/*
 * Shows a one-app promotion banner and opens its target when tapped. At construction it picks a
 * random bundled ad and, if mobile data or Wi-Fi is connected, requests remote promotion data; the
 * promotion image is then downloaded on a worker thread. Every outcome ends in a message to
 * handler, which records whether the remote promotion is usable and calls showAd. showAd fills the
 * views from either the promotion or the bundled ad. A tap logs the click by URL and then opens
 * clickUrl with ACTION_VIEW.
 */
package dranovan.livewallpaper.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.a.a;
import com.a.a.a.d;
import com.a.a.a.h;

import dranovan.livewallpaper.photoslide.R;
import dranovan.livewallpaper.photoslide.category.ImageUtils;

import java.util.Locale;

public class FunFactoryAdsLayout extends RelativeLayout {
	private TextView appNameView;
	private ImageView appImageView;
	private AdItem currentItem;
	private AdItemManager itemManager;
	/**
	 * Written by the download thread; showAd reads it only after handler has received message 1.
	 */
	Bitmap promotionBitmap;
	boolean promotionLoaded;
	LiveWallPaperJsonClass.SelfPromotionInfo promotionInfo;
	String clickUrl;
	Context context;
	
	public FunFactoryAdsLayout(Context context) {
		super(context);
		this.context = context;
		initAds();
	}
	public FunFactoryAdsLayout(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		initAds();
	}
	
	/**
	 * The handler field is initialized before either constructor body runs, so
	 * getSelfPromotionInfo may send to it at once when there is no network.
	 */
	private void initAds(){
		itemManager = new AdItemManager(context);
		currentItem = itemManager.pickRandomItem();		
		getSelfPromotionInfo();
	}
	
	/**
	 * Inflates ad_layout into this view and chooses the source by promotionLoaded. clickUrl is
	 * captured here, so the click listener opens whatever was shown.
	 */
	public void showAd(){
		final LayoutInflater inflater = LayoutInflater.from(context);	
		final View v = inflater.inflate(R.layout.ad_layout, this);
		appNameView = v.findViewById(R.id.app_name);
		appImageView = v.findViewById(R.id.app_image);
		
		if(promotionLoaded){
			appNameView.setText(promotionInfo.getName());
			appImageView.setImageBitmap(promotionBitmap);
			
			clickUrl = promotionInfo.getClickUrl();
		} else {
			appNameView.setText(currentItem.getName());
			// loadDrawable returns null for an unknown drawable name, which leaves the image view
			// without a background.
			appImageView.setBackgroundDrawable(currentItem.loadDrawable(context));
			clickUrl = currentItem.getMarketUrl();
		}
		this.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				a client = new a();
				long curTime = System.currentTimeMillis();
				String deviceId = ImageUtils.getAndroidIdHash(context);
				
				// report the click before opening the target
				String url = "http://log.wallpaper.example/log/self_promo_click.xlg?"+						
						"package="+context.getPackageName()+
						"&device_id="+deviceId+
						"&time="+Long.toString(curTime);
						
				client.a(url, new d());
				
				Intent intent = new Intent(
						android.content.Intent.ACTION_VIEW,
						Uri.parse(clickUrl));
				context.startActivity(intent);
			}
		});		
		
	}
	
	/**
	 * Only changes currentItem; the views keep showing the old ad until showAd runs again.
	 */
	public void nextAd(){
		currentItem = itemManager.pickNewItem();
	}
	
	public void getSelfPromotionInfo(){
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);	
		
		// Either network type being connected is enough; otherwise the bundled ad is shown at once
		// through message 0.
		if ((mobileNetwork != null && mobileNetwork.isConnected())
				|| (wifiNetwork != null && wifiNetwork.isConnected())) {
			a client = new a();
			String packageName = context.getPackageName();
			String language = Locale.getDefault().getLanguage();
			h params = new h();
			params.a("package", packageName);
			params.a("language", language);
			
			client.b("http://api.wallpaper.example/api/self_promotion.php",params, new d(){

				@Override
				public void a(String res) {
					super.a(res);
					LiveWallPaperJsonClass.SelfPromotionData spd = 
							(LiveWallPaperJsonClass.SelfPromotionData) LiveWallPaperJsonParser.parse(res,LiveWallPaperJsonClass.SelfPromotionData.class.getName());
					
					// Any result other than T (case-insensitive) falls back to the bundled ad; on
					// T only the first info entry is used.
					if(spd.getResult().equalsIgnoreCase("T")){
						
						promotionInfo = spd.getInfoList().get(0);
						
						// load the promotion image off the main thread
						new Thread(){
							@Override
							public void run(){
								promotionBitmap = ImageUtils.downloadBitmap(promotionInfo.getImageUrl());
								// A failed download falls back to the bundled ad instead of
								// showing an empty image.
								if(promotionBitmap == null){
									handler.sendEmptyMessage(0);
								} else {
									handler.sendEmptyMessage(1);
								}
								interrupt();
							}
						}.start();
						
						
					}else {
						handler.sendEmptyMessage(0);
					}
				}
				@Override
				public void a(Throwable error, String response) {
					super.a(error, response);					
					handler.sendEmptyMessage(0);
				
				}
				
			});
			
		}else {
			handler.sendEmptyMessage(0);
		}		
	}
	
	// 0: show a bundled ad, 1: show the downloaded promotion
	Handler handler = new Handler(){
		// Handler() binds to the looper of the thread that builds the view, so showAd runs on that
		// thread even when the download thread sends the message.
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			
			switch(msg.what){
			
			case 0:
				promotionLoaded = false;
				break;
			case 1:
				promotionLoaded = true;
				break;
			}
			showAd();
		}
	};
	

}
