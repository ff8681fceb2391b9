package dranovan.livewallpaper.ads;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class AdItem {
	private String name;
	private String drawableName;
	private String packageName;
	public AdItem(String name,String drawableName,String packageName){
		this.name= name;
		this.drawableName = drawableName;
		this.packageName = packageName;
	}
	
	/**
	 * Looks the drawable up by name among this app's own resources, not the promoted package's;
	 * getIdentifier yields 0 for an unknown name, and the method then returns null.
	 */
	public Drawable loadDrawable(Context context){
		int resId = 0;
		try {
			resId= context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
		}catch(Resources.NotFoundException e){
			e.printStackTrace();
		}
		if(resId == 0){
			return null;
		}
		return context.getResources().getDrawable(resId);
		
	}
	public String getName(){
		return name;
	}
	public String getPackageName(){
		return packageName;
	}
	public String getMarketUrl(){
		return "market://details?id="+packageName;		
	}
	public boolean isValid(){
		if(this.name != null && this.drawableName != null && this.packageName!= null ){
			return true;			
		}
		return false;
	}

}
