/*
 * A menu screen that fills its header with fixed texts and opens the intermediate course's store
 * page from its button.
 */
package app.loader;

import android.os.Bundle;
import android.view.View;

import com.weldanix.HumanJapaneseLite.R;

/**
 * Points to the store listing of the next course.
 */
public class OtherAppsActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.menu_other_apps);
        HeaderBar header = (HeaderBar) findViewById(R.id.pnlMenuHeader);
        header.setBackButtonText("Main Menu");
        header.setTitleText("Other Apps");
    }

    /**
     * The public void method taking the pressed View matches the signature a layout onClick
     * attribute requires.
     */
    public void btnOtherShowIntermediate_Pressed(View target) throws Throwable {
        ResourcePackChecker.openIntermediateStore(this, (JapaneseApplication) getApplication());
    }
}
