/*
 * Base for adapters whose getItem counts from the end of mDatas, so position 0 is the last
 * element. getViewHolder picks one of two item layouts by a type value and hands inflation or
 * reuse to ViewHolder.get. Subclasses call it from getView and then fill the holder through
 * convert.
 */
package com.mirevio.koudt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mirevio.koudt.R;

import java.util.List;

public abstract class ImageCommonAdapter<T> extends BaseAdapter{
	protected Context mContext;
	protected List<T> mDatas;
	protected LayoutInflater mInflater;

	public ImageCommonAdapter(Context context, List<T> mDatas)
	{
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mDatas = mDatas;
	}

	@Override
	public T getItem(int position)
	{
		// Reverses the order: with mDatas [a, b, c], getItem(0) is c and getItem(2) is a. Throws
		// when position is outside 0 to size-1.
		return mDatas.get(mDatas.size() - 1 - position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	final int TYPE_1 = 0;
	final int TYPE_2 = 1;

	protected ViewHolder getViewHolder(int position, View convertView,ViewGroup parent,int type)
	{
		// Any type other than TYPE_1 or TYPE_2 falls back to the item_getphoto_takepicture layout.
		int mItemLayoutId = R.layout.item_getphoto_takepicture;
		
		switch (type)
		{
			case TYPE_1:
				mItemLayoutId = R.layout.item_getphoto_showpicture;
				break;
			case TYPE_2:
				mItemLayoutId = R.layout.item_getphoto_takepicture;
				break;
		}
		
		return ViewHolder.get(mContext, convertView, parent,
				mItemLayoutId, position);
	}
	
	/**
	 * 将convert暴露出去
	 * @param helper
     * @param item
     */
	public abstract void convert(ViewHolder helper, T item,int type);
}
