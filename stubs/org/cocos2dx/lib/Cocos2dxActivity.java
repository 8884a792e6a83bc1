// Stand-in for the Cocos2d-x engine's activity: a plain Activity, so that the app's MainActivity runs without the engine.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
