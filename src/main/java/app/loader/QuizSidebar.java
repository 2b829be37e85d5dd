/*
 * A LinearLayout that fills itself from the quiz_sidebar layout when either constructor runs, and
 * keeps a reference to the panel found in that layout.
 */
package app.loader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.weldanix.HumanJapaneseLite.R;

public class QuizSidebar extends LinearLayout {
	private Context context;
	MasterTheQuestionView masterPanel;

	public QuizSidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public QuizSidebar(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {

		this.context = context;
		// Inflate the sidebar layout
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With no inflater service, nothing is inflated, and findViewById below then leaves
		// masterPanel null.
		if (inflater != null) {
			inflater.inflate(R.layout.quiz_sidebar, this);
		}
		masterPanel = findViewById(R.id.pnlMasterTheQuestionVertical);
	}
}
