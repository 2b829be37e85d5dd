package app.loader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.weldanix.HumanJapaneseLite.R;

/**
 * Common base that slides screens out to the right on back, unless skipBackTransition is set.
 */
public abstract class BaseActivity extends Activity
{
	boolean skipBackTransition = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	public void btnBack_Pressed(@SuppressWarnings("UnusedParameters") View view)
	{
		finish();

		// This must run right after finish() for the transition to replace the default one.
		if (!skipBackTransition)
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		if (!skipBackTransition)
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
