package org.cocos2dx.cpp;

/**
 * The game's activity, as the cocos2d-x project template names it.
 */
public class AppActivity extends BaseGameActivity {
}
