package org.cocos2dx.cpp;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Cocos2d-x activity with a GameHelper for the Google Play games client.
 */
public class BaseGameActivity extends Cocos2dxActivity {

    protected GameHelper mHelper;

    /**
     * Creates the helper on first use.
     */
    public GameHelper getGameHelper() {
        if (mHelper == null) {
            mHelper = new GameHelper(this);
        }
        return mHelper;
    }

    public boolean isSignedIn() {
        return getGameHelper().isSignedIn();
    }
}
