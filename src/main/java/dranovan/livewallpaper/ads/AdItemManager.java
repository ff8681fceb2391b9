/*
 * Reads the bundled ad list from a raw resource once, at construction, and hands out random
 * entries from it. Entries whose package is this app are dropped, so the app never promotes
 * itself. pickRandomItem records its result in currentItem. pickNewItem reads currentItem before
 * drawing, so it can avoid returning the same entry twice in a row.
 */
package dranovan.livewallpaper.ads;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import dranovan.livewallpaper.photoslide.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

public class AdItemManager {
	private Context context;
	private ArrayList<AdItem> items;
	private AdItem currentItem;
	public AdItemManager(Context context){
		items = new ArrayList<AdItem>();
		this.context = context;
		loadItems();		
	}
	
	/**
	 * Each line must hold at least three comma-separated fields; extra fields are ignored. Entries
	 * are appended, so another call adds a second copy of the list.
	 */
	public void loadItems(){
		BufferedReader in= null;		
		try {
			
			String line;
			Resources res = context.getResources();
			in = new BufferedReader(new InputStreamReader(res.openRawResource(R.raw.ad_item_list), "UTF-8"));

			// each line: name,drawableName,packageName
			while ((line = in.readLine()) != null) {
				  String[] split = line.split(",");
				  AdItem item = new AdItem(split[0],split[1],split[2]);				 
				  if(!context.getPackageName().equals(item.getPackageName()))
					  items.add(item);					  
			}
			in.close();
			
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	public ArrayList<AdItem> getItems(){
		return items;
	}
	/**
	 * Needs a non-empty list, because Random.nextInt(0) throws IllegalArgumentException.
	 */
	public AdItem pickRandomItem(){
		Random random = new Random();
		AdItem item = items.get(random.nextInt(items.size()));
		while(!item.isValid()){
			item = items.get(random.nextInt(items.size()));
			Log.v("pick AdItem","while");
		}
		
		currentItem= items.get(random.nextInt(items.size()));
		return currentItem;
	}
	
	/**
	 * Compares by reference: with items A and B and current A, it redraws until B comes up. With a
	 * single item the loop is skipped, so it cannot spin forever.
	 */
	public AdItem pickNewItem(){
		AdItem lastItem = currentItem;
		AdItem item = pickRandomItem();
		while(item == lastItem && items.size() > 1){
			item = pickRandomItem();
		}
		return item;
		
	}
	

}
