/*
 * Shows each file in the external-storage image folder as a page in a swipeable viewer. The pages
 * come in the reverse of the order that File.list returns, and a title shows "current/total". The
 * adapter creates an ImageView for a page by decoding its file when the pager asks for it, and
 * removes that view when the page is dropped. The page-change listener keeps the title in step and
 * logs scroll events.
 */
package com.telvitor.ble_bracelet_04.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.constant.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 浏览本地保存的图片
 */
public class BrowseImageActivity extends Activity {
	/**
	 * File names are appended directly to this path, so Constants.IMAGES_PATH must end with a
	 * separator for the joined paths to point inside the folder.
	 */
	private final String IMAGES_DIR = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + Constants.IMAGES_PATH;
	private ViewPager mViewPager;
	private ViewPagerAdapter mAdapter;
	private TextView txt_title, tv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setContentView(R.layout.activity_browse_images);

		txt_title = (TextView) findViewById(R.id.browse_images_title);
		tv_back = (TextView) findViewById(R.id.browse_images_tv_back);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mAdapter = new ViewPagerAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(pageChangeListener);

		File file = new File(IMAGES_DIR);
		// list() returns null if the folder is missing or unreadable. In that case, or with no
		// pictures, the pager stays empty and the title is not set.
		String[] imageNames = file.list();
		if (imageNames != null && imageNames.length > 0) {
			// Walking from the last index down reverses the listing: if list() returns [a, b, c],
			// the pages show c, b, a.
			for (int i = imageNames.length - 1; i > -1; i--) {// 从后往前遍历所有图片文件的名字
				mAdapter.addImage(IMAGES_DIR + imageNames[i]);
			}
			// The pager opens on position 0, so the title starts as "1/n".
			txt_title.setText(1 + "/" + mAdapter.getCount());
		}

		tv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// Positions are zero-based, so selecting position 2 of 5 pages shows "3/5".
			int numb = arg0 + 1;
			txt_title.setText(numb + "/" + mAdapter.getCount());
			Log.i("", "onPageSelected() - " + numb);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			Log.i("", "onPageScrolled() - arg0 = " + arg0 + ", arg1 = " + arg1
					+ ", arg2 = " + arg2);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			Log.i("", "onPageScrollStateChanged() - " + arg0);
		}
	};

	private class ViewPagerAdapter extends PagerAdapter {
		/**
		 * Holds the image paths in page order; the page count is the size of this list.
		 */
		private List<String> pathList;

		public ViewPagerAdapter() {
			pathList = new ArrayList<String>();
		}

		public void addImage(String imagePath) {
			// A path already in the list is skipped and the pager is not notified.
			if (!pathList.contains(imagePath)) {
				pathList.add(imagePath);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return pathList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the ImageView itself as the page key, so a view matches only
			// its own object.
			return arg0 == arg1;
		}

		@SuppressWarnings("deprecation")
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView temp = new ImageView(BrowseImageActivity.this);
			try {
				// decodeFile returns null for a file that is not an image, and that page then
				// shows nothing.
				Bitmap bitmap = BitmapFactory.decodeFile(pathList
						.get(position));
				temp.setImageBitmap(bitmap);
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			container.addView(temp);

			return temp;

		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same ImageView that instantiateItem added for this position.
			container.removeView((View) object);
		}

	}

}
