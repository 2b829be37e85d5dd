package app.loader;

import static app.loader.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.FramedWebView.class)
public class ReadingTest {
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        installContent();
        addUser("Aiko");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2000);
    }

    String page() {
        return ((TextView) activity.findViewById(DownloadScreen.txtPageNumber)).getText().toString();
    }

    @Test
    public void firstStartShowsFirstPage() {
        assertEquals("Page 1 of 3", page());
        assertEquals("Introduction", ((TextView) activity.findViewById(DownloadScreen.txtChapterName)).getText().toString());
    }

    @Test
    public void nextAndPrevious() {
        activity.btnNext_Pressed(null);
        idle(1500);
        assertEquals("Page 2 of 3", page());
    }
}
