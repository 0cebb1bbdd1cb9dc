// Stand-in for the game engine's activity: it shows a plain placeholder view in place of the game's
// renderer and passes its lifecycle to the sdk that PlatformHelper holds, as the engine does.
package com.drararix.x3dgame;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.drararix.x3dgame.lib.IQdSDKAbstract;
import com.drararix.x3dgame.lib.PlatformHelper;

public class X3DGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView placeholder = new TextView(this);
        placeholder.setText("X3DGame");
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.DKGRAY);
        setContentView(placeholder);
    }

    private IQdSDKAbstract sdk() {
        // The sdk serves the activity it was made for, not another game activity.
        return PlatformHelper.getActivity() == this ? PlatformHelper.getSdk() : null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (sdk() != null) sdk()._QdonStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (sdk() != null) sdk()._QdonRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sdk() != null) sdk()._QdonPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sdk() != null) sdk()._QdonResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sdk() != null) sdk()._QdonStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sdk() != null) sdk()._QdonDestory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (sdk() != null) sdk()._QdonNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (sdk() != null) sdk()._QdonActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (sdk() != null) sdk()._QdonConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        if (sdk() != null && sdk()._QdisSdkQuit()) {
            sdk()._QddoSdkQuit(null);
        } else {
            super.onBackPressed();
        }
    }
}
