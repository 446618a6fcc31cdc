/*
 * Shows one MMS image, passed as the serializable "mms" extra, in a ViewPager and lets the user
 * accept or cancel it. The image comes from its embedded bytes or from the image loader's disc
 * cache by URL. A GIF decode is tried first, with a plain bitmap as the fallback. Confirm writes
 * the image to a temp file in the app's files directory. It then returns that file Uri as the
 * result when "tag_request_content" is 1, and otherwise opens ComposeMessageActivity with it as
 * "mms_uri".
 */
package com.welravia.SmsHelper.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.data.MmsData;
import com.welravia.SmsHelper.ui.ComposeMessageActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

@SuppressLint("DefaultLocale")
public class ClassicMmsBrowseActivity extends BaseActivity {

	private boolean mIsReuqestContent;
	private ViewPager mViewPager;
	private Button mCancelBtn;
	private Button mConfirmBtn;
	
	private final ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mDisplayImageOptions;
	
	private List<MmsData>datas = new ArrayList<MmsData>();
	
	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Result mode is on only when the extra equals exactly 1; a missing extra defaults to 0.
		mIsReuqestContent = getIntent().getIntExtra("tag_request_content",0)==1;
		// Disc caching is enabled so that a downloaded image can later be found through
		// getDiscCache, which is the copy the confirm button uses for URL-only images.
		mDisplayImageOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_menu_picture)
		.showImageForEmptyUri(R.drawable.ic_menu_picture)
		.showImageOnFail(R.drawable.ic_menu_picture)
		.cacheOnDisc()
		.build();
		
		setContentView(R.layout.activity_mms_browse);
		
		initViews();
	}
	
	private void initViews(){		
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		
		// datas holds exactly this one entry, and ConfirmListener reads index 0.
		MmsData mms = (MmsData) getIntent().getSerializableExtra("mms");
		
		datas.add(mms);
		
		List<View>items = buildPagerItemView(datas);
		
		if(items.size() == 0){
			finish();
		}else{
			mViewPager.setAdapter(new MmsPagerAdapter(items));
			
			mCancelBtn = (Button) findViewById(R.id.btn_cancel);
			mCancelBtn.setOnClickListener(new ExitListener());
			
			mConfirmBtn = (Button) findViewById(R.id.btn_ok);
			mConfirmBtn.setOnClickListener(new ConfirmListener());
		}
	}
	
	/**
	 * 构建页面。使用GifDrawable能完美的显示gif动画效果 
	 */
	@SuppressWarnings("deprecation")
	private List<View>buildPagerItemView(List<MmsData>datas){
		List<View>views = new ArrayList<View>();

		for(MmsData data : datas){
			View pageView = getLayoutInflater().inflate(R.layout.page_mms_view,null);
			GifImageView imageView = (GifImageView) pageView.findViewById(R.id.mms_image);
			
			byte[]iconBytes = data.getIcon();
			
			// GifDrawable throws IOException for bytes that are not GIF. In that case the bytes
			// are decoded again as an ordinary bitmap, and a failure there leaves the
			// placeholder-less view empty.
			if(iconBytes != null){//获取了当前图片字节对象，小图片
				
				try {
					imageView.setImageDrawable(new GifDrawable(iconBytes));
				} catch (IOException e) {
					try {
						Bitmap iconBitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
						imageView.setImageBitmap(iconBitmap);
					} catch (Exception e2) {
					}
				}
				
			}else{//仅获得了图片的url地址，较大图
				
		    	// The disc cache file for the URL is used directly when it is already present.
		    	File file = mImageLoader.getDiscCache().get(data.getIconUrl());
		    	
		    	if (file != null && file.exists()) {//缓存存在
		    		
		    		try {
		    			GifDrawable drawable = new GifDrawable(file);
		    			imageView.setImageDrawable(drawable);
					} catch (IOException e1) {
						try {
				    		Bitmap iconBitmap = BitmapFactory.decodeFile(file.getPath());
				    		imageView.setImageBitmap(iconBitmap);
						} catch (Exception e2) {
						}
					}
		    		
		    	}else{//缓存不存在	
		    		
		    		// This loads asynchronously and shows the stub image until it is done; the
		    		// result also lands in the disc cache.
		    		mImageLoader.displayImage(data.getIconUrl(), imageView, mDisplayImageOptions, null);
		    	}
			}
			
			views.add(pageView);
		}
		
		return views;
	}
	
	/**
	 * Reads the whole file one byte at a time into an array. Returns null if opening or reading
	 * fails.
	 */
	private byte[]file2Bytes(File file){
		byte[]imgBytes = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream is;
		try {
			is = new FileInputStream(file);
			while(true){
				int ch = is.read();
				if(ch != -1){
					baos.write(ch);
				}else{
					break;
				}
			}
			imgBytes = baos.toByteArray();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return imgBytes;
	}
	
	private class ExitListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			finish();
		}
	}
	
	private class ConfirmListener implements View.OnClickListener{
		/**
		 * The fixed names mean each confirm overwrites the previous temp file of the same type.
		 */
		private final static String MMS_TEMP_NAME = "mms_temp.jpeg";//缓存的彩信临时命名，jpeg类型
		private final static String MMS_GIF_TEMP_ANME = "mms_temp.gif";//缓存的彩信临时命名，gif类型
		
		@SuppressLint("DefaultLocale")
		private boolean isGifImage(String url){
			return url.toLowerCase(Locale.ROOT).endsWith("gif");
		}

		@Override
		@SuppressLint("NewApi")
		public void onClick(View v) {
			
			MmsData data = datas.get(0);
			
			byte[]imgBytes = data.getIcon();//小图
			
			// Embedded bytes are written straight to the temp file. The extension comes from the
			// icon URL, not from the bytes themselves.
			if(imgBytes != null){//小图
								
				System.out.println("length1=" +imgBytes.length);
				
				String temp = MMS_TEMP_NAME;
				
				try {
					if(isGifImage(data.getIconUrl())){
						temp = MMS_GIF_TEMP_ANME;
					}else{
						temp = MMS_TEMP_NAME;
					}
					
					// The file is opened in the app's private files directory with world-readable
					// mode.
					FileOutputStream fos = openFileOutput(temp,Context.MODE_WORLD_READABLE);
					fos.write(imgBytes);
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ClassicMmsBrowseActivity.this, "无法选择该图片!", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// This rebuilds the same path that openFileOutput wrote to, so the Uri points at
				// the file just saved.
				String mmsTempPath = getFilesDir().getAbsolutePath() 
						+ File.separator + temp;
				File file = new File(mmsTempPath);
				
				file.setExecutable(true);
				System.out.println("length2=" +file.length());
				System.out.println("path=" + file);
				
				Uri uri = Uri.fromFile(file);
				doAction(uri);
			}else{//大图
				
				// This path works only once the image loader has stored the download in the disc
				// cache; otherwise the user sees the failure toast.
				File imageFile = mImageLoader.getDiscCache().get(data.getIconUrl());
				
				if(imageFile != null && imageFile.exists()){
					File mmsFile = copyImage(imageFile);
					if(mmsFile == null){
						Toast.makeText(ClassicMmsBrowseActivity.this, "无法选择该图片!", Toast.LENGTH_SHORT).show();
						return;
					}
				
					Uri uri = Uri.fromFile(mmsFile);
					doAction(uri);
				}else{
					Toast.makeText(ClassicMmsBrowseActivity.this, "无法选择该图片!", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		/**
		 * Copies the cached file in 1024-byte chunks into the matching temp name. Returns null if
		 * the source cannot be opened or copying fails, and the finally block closes both streams
		 * again.
		 */
		private File copyImage(File cacheImgFile){
			InputStream is;
			String temp = MMS_TEMP_NAME;
			try {
				is = new FileInputStream(cacheImgFile);
				FileOutputStream fos = null;
				try {
					if(isGifImage(cacheImgFile.getPath())){
						temp = MMS_GIF_TEMP_ANME;
					}else{
						temp = MMS_TEMP_NAME;
					}
					fos = openFileOutput(temp,Context.MODE_WORLD_READABLE);
					byte[]buffer = new byte[1024];
					int length = -1;
					while(true){
						length = is.read(buffer);
						if(length == -1){
							break;
						}
						fos.write(buffer, 0, length);
					}
					fos.close();
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				} finally {
					try {
						if(fos != null){
							fos.close();
						}
					} catch (IOException e) {
					}
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			}
			
			String mmsTempPath = getFilesDir().getAbsolutePath() 
					+ File.separator + temp;
			File file = new File(mmsTempPath);
			
			return file;
		}
		
		/**
		 * In result mode the Uri is handed back to the caller and this activity closes. Otherwise
		 * the composer is started and this activity stays open.
		 */
		private void doAction(Uri uri){
			
			System.out.println("test_uri=" + uri);
			
			if(mIsReuqestContent){
				System.out.println("AAAAAAAAA");
				
				Intent intent = new Intent();
				intent.setData(uri);
				setResult(RESULT_OK, intent);
				finish();
			}else{
				System.out.println("BBBBBBBBB");

				Intent intent = new Intent(ClassicMmsBrowseActivity.this, ComposeMessageActivity.class);
				intent.putExtra("mms_uri", uri);
				startActivity(intent);
			}
		}
	}
	/**
	 * Holds the views built in advance. instantiateItem adds the view for a position and returns
	 * that view as its key, which isViewFromObject compares by identity.
	 */
	private class MmsPagerAdapter extends PagerAdapter{

		private List<View>mItems;
		
		public MmsPagerAdapter(List<View>items){
			this.mItems = items;
		}
		
		@Override
		public int getCount() {
			return mItems.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(mItems.get(position));
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(mItems.get(position));
			return mItems.get(position);
		}
	}
}
