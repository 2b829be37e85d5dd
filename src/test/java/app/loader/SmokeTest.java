package app.loader;

import static org.junit.Assert.*;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appStarts() {
        JapaneseApplication app = (JapaneseApplication) RuntimeEnvironment.getApplication();
        assertEquals(11, app.database.getChapters().size());
        assertNotNull(app.startupModule);
    }
}
