/*
 * Builds one avatar row: the constructor inflates the avatar layout into this view and sets the
 * image resource the caller passes in, which avatarRes also keeps.
 */
package app.loader;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weldanix.HumanJapaneseLite.R;

public final class AvatarView extends RelativeLayout {
    int avatarRes = 0;
    private CreateUserActivity activity = null;

    public AvatarView(CreateUserActivity activity, int avatarRes) {
        super(activity);
        this.activity = activity;
        this.avatarRes = avatarRes;
        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mInflater != null) {
            // Inflating with this as the root attaches the layout's views to the row, so the
            // findViewById call below searches them.
            mInflater.inflate(LayoutRes.avatar, this);
        }
        ((ImageView) findViewById(R.id.imgAvatarListAvatar)).setImageResource(avatarRes);
    }
}
