/*
 * Each avatar gets its own listener, which copies that avatar's resource id into the screen's
 * selection field and shows the same image in the preview.
 */
package app.loader;

import android.view.View;

/**
 * Makes the tapped avatar the chosen one on the user screen.
 */
final class AvatarClickListener implements View.OnClickListener {
    private CreateUserActivity activity;
    /**
     * The avatar's resource is read when tapped, not when the listener is built, so later changes
     * to it still apply.
     */
    private AvatarView avatar;

    AvatarClickListener(CreateUserActivity activity, AvatarView avatar) {
        this.activity = activity;
        this.avatar = avatar;
    }

    @Override
    public final void onClick(View v) {
        this.activity.avatarResId = this.avatar.avatarRes;
        this.activity.avatarView.setImageResource(this.avatar.avatarRes);
    }
}
