/*
 * Holds blacklist, whitelist and keyword rules read from the anti-harassment content provider and
 * answers lookups against them. init builds one static AntiHarassCache. The cache registers a
 * content observer and loads every row into a map keyed by row id on a background thread; each
 * provider change reloads the whole map. get and getCheck dispatch on type 1 (black), 2 (white) or
 * 3 (keyword) to the cache's linear scans. init must run first, because both dereference the
 * static cache.
 */
package com.welravia.SmsHelper.data;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.welravia.SmsHelper.data.provider.AppDatas;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AntiHarassData {

	
	private Long id;
	private String target;
	private int type;
	
	/**
	 * Shared by all lookups; created once by init and replaced only through setsAntiHarassCache.
	 */
	private static AntiHarassCache sAntiHarassCache;
	
	
	public static void init(Context context) {
		// Repeated init calls keep the first cache and its context.
		if (sAntiHarassCache == null) {
			sAntiHarassCache = new AntiHarassCache(context);
		}
	}
	
	private AntiHarassData() {
	}
	
	/**
	 * For a type outside 1 to 3 the result is a fresh instance with a null target and type 0; for
	 * types 1 to 3 it is the cache's match or null.
	 */
	public static AntiHarassData get(int type, String target){
		AntiHarassData antiHarassData = new AntiHarassData();
		
		switch(type){
		//黑名单
			case 1:
				antiHarassData = sAntiHarassCache.getBlack(target);
				break;
		//白名单
			case 2:
				antiHarassData = sAntiHarassCache.getWhite(target);
				break;
		//关键字
			case 3:
				antiHarassData = sAntiHarassCache.getKeyWord(target);
				break;
			default:
				;
		}
		return antiHarassData;
	}
	
	/**
	 * Gives true only when the cache finds a rule of the given type; unknown types give false.
	 */
	public static boolean getCheck(int type, String target){
		boolean result = false;
		
		switch(type){
		//黑名单
			case 1:
				if(sAntiHarassCache.getBlack(target) != null){
					result = true;
				}
				else{
					result = false;
				}
				break;
		//白名单
			case 2:
				if(sAntiHarassCache.getWhite(target) != null){
					result = true;
				}
				else{
					result = false;
				}
				break;
		//关键字
			case 3:
				if(sAntiHarassCache.getKeyWord(target) != null){
					result = true;
				}
				else{
					result = false;
				}
				break;
			default:
				;
		}
		return result;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public static AntiHarassCache getsAntiHarassCache() {
		return sAntiHarassCache;
	}

	public static void setsAntiHarassCache(AntiHarassCache sAntiHarassCache) {
		AntiHarassData.sAntiHarassCache = sAntiHarassCache;
	}




	/**
	 * Lookups and fill are synchronized on the cache instance, so a lookup waits while fill is
	 * replacing the entries.
	 */
	static class AntiHarassCache {
		
		private static final String[] AntiHarass_PROJECTION = new String[] { //
			"_id", //0
			"target", //1 
			"type", //2
	};
	
		/**
		 * These indexes follow the column order of AntiHarass_PROJECTION.
		 */
		private static final int ID_COLUMN = 0;
		private static final int TARGET_COLUMN = 1;
		private static final int TYPE_COLUMN = 2;
		
		final Context mContext;
		
		private final Map<String, AntiHarassData> mCache = new HashMap<String, AntiHarassData>();
		/**
		 * The Handler is bound to the looper of the thread that builds the cache, and observer
		 * callbacks are delivered through it.
		 */
		private Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				System.out.println("handleMessage......");
				super.handleMessage(msg);
			}
		};
		
		AntiHarassCache(Context context){
			mContext = context;
			// notifyForDescendants is true, so changes to any URI under the anti-harass URI also
			// trigger a reload.
			mContext.getContentResolver().registerContentObserver(
					AppDatas.CONTENT_ANTI_HARASS_URI, true,
					new AntiHarassContentObserver(mHandler));
			// init returns before loading finishes, so lookups made right after construction may
			// see an empty map.
			init();
		}
		
		/**
		 * 依据原手机号码州查找黑名单
		 * @param target
		 * @return
		 */
		public synchronized AntiHarassData getBlack(String target){
			AntiHarassData antiData = null;
			Set<String> key = mCache.keySet();
			
			System.out.println("isBlack:"+mCache);
			// Entries are visited in HashMap order, so when several rules match, which one is
			// returned is not fixed.
			for(Iterator it=key.iterator();it.hasNext();){
				String keyStr = (String)it.next();
				antiData = this.mCache.get(keyStr);
				System.out.println("isBlack=type:"+antiData.type+ "number："+target+"keyStr:"+keyStr+"target："+antiData.target);
				System.out.println("isBlack result:"+((antiData.type==1)&&(antiData.target.replace("-", "").replace(" ", "").equals(target.replace("-", "").replace(" ", "")))));

				// Both the stored target and the queried number pass through Contact.get(...,
				// true).getNumber() before comparison, so matching uses the contact's number
				// rather than the raw strings; the first type-1 match ends the scan.
				String targetOld = Contact.get(antiData.target, true).getNumber();
				if(((antiData.type==1)&&(targetOld.equals(Contact.get(target, true).getNumber())))){
					break;
				}
				else{
					// Resetting to null makes a scan with no match return null rather than the
					// last entry visited.
					antiData = null;
				}
				
			}

			return antiData;
		}

		/**
		 * 依据原手机号码州查找白名单
		 * @param target
		 * @return
		 */
		public synchronized AntiHarassData getWhite(String target){
			AntiHarassData antiData = null;
			Set<String> key = mCache.keySet();
			System.out.println("isWhite:"+mCache);
			for(Iterator it=key.iterator();it.hasNext();){
				String keyStr = (String)it.next();
				antiData = this.mCache.get(keyStr);
				System.out.println("isWhite=number："+target+"keyStr:"+keyStr+"target："+antiData.target);
				System.out.println("isWhite result:"+((antiData.type==2)&&(antiData.target.replace("-", "").replace(" ", "").equals(target.replace("-", "").replace(" ", "")))));

				String targetOld = Contact.get(antiData.target, true).getNumber();
				// Same normalized-number comparison as getBlack, restricted to type-2 rules.
				if(((antiData.type==2)&&(targetOld.equals(Contact.get(target, true).getNumber())))){
					break;
				}
				else{
					antiData = null;
				}
			}

			return antiData;
		}
		
		/**
		 * 依据短信内容查找关键字
		 * @param content
		 * @return
		 */
		public synchronized AntiHarassData getKeyWord(String content){
			AntiHarassData antiData = null;
			Set<String> key = mCache.keySet();
			System.out.println("isKeyWord:"+mCache);
			for(Iterator it=key.iterator();it.hasNext();){
				String keyStr = (String)it.next();
				antiData = this.mCache.get(keyStr);
				if(antiData.type==3){
					System.out.println("isKeyWord=content："+content+"keyStr:"+keyStr+"target："+antiData.target);
					System.out.println("isKeyWord result:"+content.indexOf(antiData.target));
					boolean found = false;
					// A keyword rule's target may hold several space-separated words; the rule
					// matches if any non-empty word occurs in content. Example: "loan  win" splits
					// into "loan", "" and "win", and matches "you win".
					for (String word : antiData.target.split(" ")) {
						found = found || (word.length() > 0 && content.indexOf(word) != -1);
					}
					if(!found){
						antiData = null;
					}
					else{
						break;
					}
				}
				else{
					antiData = null;
				}
			}
			return antiData;
		}
		
		
		private void init() {

			System.out.println("init.....");
			// Loading runs on a new thread, including reloads started from onChange, so the
			// provider query does not block the caller.
			new Thread(new Runnable() {
				public void run() {
					fill();
				}    
			}).start();
		}
		
		
		
		final synchronized void fill() {
			Cursor c = mContext.getContentResolver().query(
					AppDatas.CONTENT_ANTI_HARASS_URI, AntiHarass_PROJECTION, null, null, null);

			// Clearing and refilling happen under the lock, so a lookup never sees a partly built
			// map.
			mCache.clear();
			while (c.moveToNext()) {
				AntiHarassData AntiHarass = new AntiHarassData();
				AntiHarass.id = c.getLong(ID_COLUMN);//id
				AntiHarass.target = c.getString(TARGET_COLUMN);
				AntiHarass.type = c.getInt(TYPE_COLUMN);

				// Keys are row ids, so rules with the same target remain separate entries.
				mCache.put(String.valueOf(AntiHarass.id), AntiHarass);
			}
			c.close();
			
		}
		
		private class AntiHarassContentObserver extends ContentObserver {

			public AntiHarassContentObserver(Handler handler) {
				super(handler);
			}

			@Override
			public void onChange(boolean selfChange) {
				init();
			}
			
		}
		
		
	}
}
