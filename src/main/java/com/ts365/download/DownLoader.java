/*
 * Collects image URLs and turns each into a Photo. It decodes a cached file when IconManager
 * returns a non-empty path, and otherwise downloads the image and stores the bitmap with setIcon.
 * The photo list persists between calls: once it holds at least as many photos as there are URLs,
 * a later call replays them to the listener with no network access.
 */
package com.ts365.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ts365.data.Photo;
import com.ts365.logic.IconManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class DownLoader {
	int downloadNo=0;
	private int nType;
	private List<String> imgUrl=null;
	private List<Photo> photos=null;

	/**
	 * count only sizes the photo list; type is just stored.
	 */
	public DownLoader(int count,int type) {
		System.out.println("count=="+count);
		setnType(type);
		imgUrl= new ArrayList<String>();
		photos = new ArrayList<Photo>(count);
		
	}
	
	/**
	 * index is only logged; the order of calls sets each URL's position.
	 */
	public void addItem(String url,int index) {

		System.out.println("index ="+index+";url ="+url);
		imgUrl.add(url);
	}

	public List<Photo> downLoadImage(Photo.PhotoDownloadListener listener) {
		Log.i("photos", "" + photos.size());
		InputStream is = null;
		
		if (photos.size()<imgUrl.size()){
			
			System.out.println("LEN================"+imgUrl.size());
			for (int i = 0; i < imgUrl.size(); i++) {
				Bitmap bmp;
				try{
				if (imgUrl.get(i)!=null &&imgUrl.size() !=0){
				String filePath = IconManager.getInstance().getIcon(imgUrl.get(i));
				System.out.println("=="+"filePath=" + filePath);
				// An empty path means the image is not cached yet.
				if (filePath.length() <=0 ) {
					Log.e("BD", "DownLoader" + " : " + "imgUrl.get("+i+")"+ " = " + imgUrl.get(i));
					URL url = new URL(imgUrl.get(i));
					URLConnection conn = url.openConnection();
					conn.setConnectTimeout(5000);
					conn.connect();
					is = conn.getInputStream();
					bmp = BitmapFactory.decodeStream(is);
					IconManager.getInstance().setIcon(imgUrl.get(i),
							bmp);
					System.out.println("=====================http url================");

				} else {
					System.out.println("=====================url================");
					bmp = BitmapFactory.decodeFile(filePath);
				}
				// The Photo is named by its position, for example "3".
				Photo photo = new Photo(bmp, "" + i);
				
				listener.onPhotoDownloadListener(i, photo);
				photos.add(photo);
				}}catch (Exception e) {
					continue;
				}finally{
					if (is!=null)
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
				
			}
			}
		else{
			// Replays the stored photos with their positions.
			for(int i=0;i<photos.size();i++){
				listener.onPhotoDownloadListener(i, photos.get(i));
			}
		}
		return photos;
	}

	public void setnType(int nType) {
		this.nType = nType;
	}

	public int getnType() {
		return nType;
	}
	
}
