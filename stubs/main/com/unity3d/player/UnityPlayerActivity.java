// Stand-in for Unity's UnityPlayerActivity: a plain Activity the game's activity extends.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the Activity setup runs here, unlike Unity's own onCreate, which also creates a
        // UnityPlayer and sets it as the content view.
        super.onCreate(savedInstanceState);
    }
}
