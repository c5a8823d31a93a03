/*
 * Supplies a Gallery with one ImageView per image file path, decoding the file only when that
 * position's view is requested. Each view is as wide as the screen, with its height set to keep
 * the image's aspect ratio.
 */
package com.lorrino.android.regencytheatres.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
	int mGalleryItemBackground;
	private Context mContext;
	private ArrayList<String> imageFiles;
	private int screenWidth;
	private int screenHeight;

	public ImageAdapter(Context c, ArrayList<String> images, int screenwidth,
			int screenheight) {
		mContext = c;
		imageFiles = images;
		screenWidth = screenwidth;
		screenHeight = screenheight;
	}

	public int getCount() {
		return imageFiles.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new ImageView is built and the file decoded on every call; convertView is not reused. The
	 * height scales the image to the screen width, multiplying before dividing so integer division
	 * loses less. Example: screenWidth 480 and an 800x600 image give 480 * 600 / 800 = 360. A file
	 * that fails to decode (a null bitmap) or has zero width throws here and falls through to the
	 * catch.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(mContext);

		try {
			Bitmap image = BitmapFactory.decodeFile(imageFiles.get(position));
			int desiredImageHeight = screenWidth * image.getHeight()
					/ image.getWidth();
			imageView.setImageBitmap(image);
			imageView.setLayoutParams(new Gallery.LayoutParams(screenWidth,
					desiredImageHeight));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure this position shows an empty view of the screen's size.
			imageView.setLayoutParams(new Gallery.LayoutParams(screenWidth, screenHeight));
		}
		return imageView;

	}
}
