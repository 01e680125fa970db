/*
 * Grid adapter for picking image paths. When isTakePhoto is set, position 0 is an extra camera
 * cell that calls takePhoto, and the real images follow it, shifted by one. Tapping an image
 * toggles its path in the static mSelectedImage list, up to maxSize entries, repaints that cell's
 * check mark and tint, and passes the list to goToActivity. OnPhotoSelectedListener must be set
 * before any cell is tapped, since both callbacks are called without a null check.
 */
package com.mirevio.koudt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirevio.koudt.R;
import com.mirevio.koudt.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageGirdItemAdapter extends ImageCommonAdapter<String> {
	
	/**
	 * Static, so every instance shares one selection and it outlives any single adapter.
	 * changeData never clears it.
	 */
	public static ArrayList<String> mSelectedImage = new ArrayList<String>();

	/** 文件夹路径 */
	private String mDirPath;

	final int TYPE_1 = 0;
	final int TYPE_2 = 1;

	/**
	 * The 12 here is replaced by the constructor's maxSize argument.
	 */
	private int maxSize = 12;
	/** 上下文 */
	private Context context;

	private boolean isTakePhoto;

	public ImageGirdItemAdapter(Context context, List<String> mDatas, boolean isTakePhoto,
								int maxSize) {
		super(context, mDatas);

		this.maxSize=maxSize;
		this.context = context;
		this.isTakePhoto = isTakePhoto;
	}

	@Override
	public int getCount()
	{
		// One extra slot for the camera cell: three paths with isTakePhoto give a count of 4.
		return isTakePhoto ? mDatas.size() + 1 : mDatas.size();
	}
	
	@Override
	public int getViewTypeCount() {
		return isTakePhoto ? 2 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		int type = getItemViewType(position);
		
		final ViewHolder viewHolder = getViewHolder(position, convertView, parent,type);
		switch (type) {
		case TYPE_1:
			// 拍照入口不需要图片数据
			convert(viewHolder, null, type);
			break;

		case TYPE_2:
			if (isTakePhoto) {
				// Skips the camera slot and then goes through the reversed getItem. With paths [a,
				// b, c], position 1 shows c and position 3 shows a.
				convert(viewHolder, getItem(position - 1), type);
			} else {
				convert(viewHolder, getItem(position), type);
			}
			break;
		}
		return viewHolder.getConvertView();
}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 becomes TYPE_1, and only when the camera cell is on.
		int type = (isTakePhoto && position == 0)? TYPE_1 : TYPE_2;
		return type;
	}

	/**
	 * 选择一个文件夹后刷新
	 * 
	 * @param mDatas
	 * @param mDirPath
	 */
	public void changeData(List<String> mDatas, String mDirPath) {
		// Replaces the list and stores the folder path, then redraws; the static selection is
		// kept.
		this.mDatas = mDatas;
		this.mDirPath = mDirPath;
		notifyDataSetChanged();
	}

	@Override
	public void convert(ViewHolder helper, final String item,int type) {
		
		switch (type) {
		case TYPE_1:
		    LinearLayout mImageView = helper.getView(R.id.id_item_image2);
		    mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onPhotoSelectedListener.takePhoto();
				}
			});
			break;
			
		case TYPE_2:

			final ImageView myImageView = helper.getView(R.id.id_item_image);
			final ImageButton myImageSelected = helper.getView(R.id.id_item_select);

			// Placeholder images and a check mark are reset before setImageByUrl is asked for this
			// path, so a reused cell starts from a blank state.
			myImageSelected.setImageResource(R.drawable.picture_unselected);
			myImageView.setImageResource(R.drawable.pictures_no);
			myImageView.setBackgroundResource(R.drawable.pictures_no);
			
			helper.setImageByUrl(R.id.id_item_image, item);
			myImageView.setColorFilter(null);

			// 设置ImageView的点击事件
			final MyOnClickListener listener= new MyOnClickListener(helper, item);
			myImageView.setOnClickListener(listener);
			
			// 已经选中的图片
			if (mSelectedImage.contains(item)) {
				myImageSelected.setImageResource(R.drawable.pictures_selected);
				myImageView.setColorFilter(Color.parseColor("#77000000"));
			} else { // 未选择
				myImageSelected.setImageResource(R.drawable.picture_unselected);
				myImageView.setColorFilter(Color.parseColor("#00000000"));
			}
			break;
		}
	}

	/**
	 * Holds the two views of the cell it was built for, so a click repaints that cell directly
	 * without rebinding the grid.
	 */
	class MyOnClickListener implements View.OnClickListener

	{
		String item;
		
		ViewHolder helper;
		
		ImageButton myitemImageSelected;
		
		ImageView myitemImageView;
		
		
		MyOnClickListener(ViewHolder helper,String item) {
			this.item = item;
			this.helper = helper;
			myitemImageView= helper.getView(R.id.id_item_image);
			myitemImageSelected=helper.getView(R.id.id_item_select);
		}

		@Override
		public void onClick(View v) {
				// 已经选择过该图片
				if (mSelectedImage.contains(item)) {
					mSelectedImage.remove(item);
					myitemImageSelected.setImageResource(R.drawable.picture_unselected);
					myitemImageView.setColorFilter(null);
				} else { // 未选择该图片
					// At the limit, the tap only shows a toast and returns before the listener is
					// called. With maxSize 12, a thirteenth pick is refused.
					if(mSelectedImage.size()>=maxSize){
						ToastUtils.showShort(context, "最多上传"+maxSize+"张");
						return;
					}
					mSelectedImage.add(item);
					myitemImageSelected.setImageResource(R.drawable.pictures_selected);
					myitemImageView.setColorFilter(Color.parseColor("#77000000"));
				}

			// goToActivity is not called when a deselect leaves the list empty.
			if (mSelectedImage != null && mSelectedImage.size() > 0) {
				onPhotoSelectedListener.goToActivity(mSelectedImage);
			}


		}
	}
	
	public OnPhotoSelectedListener onPhotoSelectedListener;
	
	public void setOnPhotoSelectedListener(OnPhotoSelectedListener onPhotoSelectedListener) {
		this.onPhotoSelectedListener = onPhotoSelectedListener;
	}
	
	public interface OnPhotoSelectedListener{
		void takePhoto();
		
		// 带着所选择的图片的路径跳转到指定的界面
		void goToActivity(ArrayList<String> mSelectedImage);

	}
}
