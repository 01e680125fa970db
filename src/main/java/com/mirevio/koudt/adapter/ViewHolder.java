/*
 * Adapters call get inside getView to either inflate a new row or recover the holder from a
 * recycled one. They then fetch child views through getView, which looks each id up once and
 * caches it for that row.
 */
package com.mirevio.koudt.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * ListView/GridView 通用的 ViewHolder，保存在 convertView 的 tag 里
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();
    private View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Tagging the row with its holder is what lets get recover it when the row comes back as
        // convertView.
        mConvertView.setTag(this);
    }

    /**
     * position is not used. A recycled row must have been built by this class, or the cast of its
     * tag fails.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    /** url 为相册里图片的本地路径 **/
    public ViewHolder setImageByUrl(int viewId, String url) {
        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(url), (ImageView) getView(viewId));
        return this;
    }
}
