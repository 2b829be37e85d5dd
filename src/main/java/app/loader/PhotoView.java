package app.loader;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * One page of the photo viewer: the photo, and a tap on it reported to a listener.
 */
public final class PhotoView extends ImageView implements View.OnClickListener {
    interface OnViewTapListener {
        void onViewTap(View view);
    }

    private OnViewTapListener tapListener;

    public PhotoView(Context context) {
        super(context);
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.tapListener = listener;
        setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        this.tapListener.onViewTap(this);
    }
}
