package com.weldanix.HumanJapaneseCore;

import app.loader.JapaneseApplication;

public class HumanJapaneseLiteApplication extends JapaneseApplication {

    /**
     * Always true here; ChapterListActivity passes this as the sneak-preview flag for every row.
     */
    @Override
    public final boolean isFreeVersion() {
        return true;
    }
}
