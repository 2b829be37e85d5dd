/*
 * A RelativeLayout that inflates the menu header into itself when built from XML, then offers
 * setters for its back button, title and action button texts.
 */
package app.loader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldanix.HumanJapaneseLite.R;

/**
 * Header of the menu screens: a back button, a title and an action button that shows only once it
 * has a text. The buttons call btnBack_Pressed and btnAction_Pressed on the screen.
 */
public final class HeaderBar extends RelativeLayout {
    public HeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header's children exist only after this inflation; each setter looks its view up by
        // id on every call.
        if (inflater != null)
            inflater.inflate(LayoutRes.menu_header, this);
    }

    public void setBackButtonText(String text) {
        ((Button) findViewById(R.id.btnBack)).setText(text);
    }

    public void setTitleText(String text) {
        ((TextView) findViewById(R.id.txtMenuTitle)).setText(text);
    }

    public void setActionButtonText(String text) {
        Button action = (Button) findViewById(R.id.btnAction);
        action.setText(text);
        // Visibility is set on every call, so any text, even an empty one, makes the action button
        // visible.
        action.setVisibility(View.VISIBLE);
    }
}
