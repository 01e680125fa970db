// Stand-in for LargeImageView (com.shizhefei): the app only places it in a layout and sizes/shows it, so a plain ImageView.
package com.shizhefei.view.largeimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class UpdateImageView extends ImageView {

    public UpdateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
