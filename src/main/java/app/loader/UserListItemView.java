/*
 * Draws one row of the user list by inflating user_list_item into itself and filling it from a
 * User. The activity constructor fills the row at once. The XML constructor only reads the
 * hideBottomSeparator attribute and leaves setUpUserInterface to be called later, so rows built in
 * code always keep their bottom divider.
 */
package app.loader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldanix.HumanJapaneseLite.R;

public class UserListItemView extends RelativeLayout {
	private Context context;
	private boolean hideBottomSeparator;

	User user;

	public UserListItemView(UserListActivity activity, User user, boolean isLoggedOnUser) {
		super(activity);

		this.context = activity;

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (inflater != null) {
			inflater.inflate(LayoutRes.user_list_item, this);
		}

		setUpUserInterface(user, isLoggedOnUser);
	}

	public UserListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (inflater != null) {
			inflater.inflate(LayoutRes.user_list_item, this);
		}

		// Read with no namespace, so the attribute must be written unprefixed in the layout; if it
		// is absent the value is false.
		hideBottomSeparator = attrs.getAttributeBooleanValue(null, "hideBottomSeparator", false);
	}

	public void setUpUserInterface(User user, boolean isLoggedOnUser) {
		this.user = user;

		TextView txtUserListUsername = (TextView) this.findViewById(R.id.txtUserListUsername);
		TextView txtUserListRank = (TextView) this.findViewById(R.id.txtUserListRank);
		TextView txtUserListLevel = (TextView) this.findViewById(R.id.txtUserListLevel);
		TextView txtUserListExperiencePoints = (TextView) this.findViewById(R.id.txtUserListExperiencePoints);
		TextView txtUserListLoggedOnIndicator = (TextView) this.findViewById(R.id.txtUserListLoggedOnIndicator);
		View pnlUserListItemBottomDivider = this.findViewById(R.id.pnlUserListItemBottomDivider);

		ImageView imgUserListAvatar = (ImageView) this.findViewById(R.id.imgUserListAvatar);

		txtUserListUsername.setText(user.username);

		// Every 200 XP is one level and every four levels one rank, clamped to the last name. 1650
		// XP gives level 9 and rank 2, Proficient, while 5000 XP gives level 26 and rank 6,
		// clamped to 5, Master.
		int level = (user.experiencePoints / 200) + 1;
		int rank = (level - 1) / 4;

		if (rank >= User.rankNames.length) {
			rank = User.rankNames.length - 1;
		}

		txtUserListRank.setText(String.format("Rank: %s", User.rankNames[rank]));
		txtUserListLevel.setText(String.format("Level: %d", level));
		txtUserListExperiencePoints.setText(String.format("XP: %d", user.experiencePoints));

		// avatarName is resolved at runtime as a drawable name in this package; getIdentifier
		// returns 0 when no such drawable exists.
		imgUserListAvatar.setImageResource(context.getResources().getIdentifier(user.avatarName,
				"drawable", context.getPackageName()));

		// Views are only hidden here, never shown again, so the row relies on a freshly inflated
		// layout.
		if (!isLoggedOnUser) {
			txtUserListLoggedOnIndicator.setVisibility(View.GONE);
		}

		if (hideBottomSeparator) {
			pnlUserListItemBottomDivider.setVisibility(View.GONE);
		}
	}
}
