/*
 * Runs after the QuickSdk splash and decides whether to go straight to MainActivity or first show
 * an agreement dialog and ask for storage and phone-state permissions. onSplashStop reads a flag
 * through SPUtil; while it is not true on Android 6 and later, _ShowDialog shows a dialog whose
 * three links open documents in a browser. Accepting calls _AddPermisson, and
 * onRequestPermissionsResult starts MainActivity only when both permissions are held, while
 * declining exits the process. The flag is set when a result arrives and cleared again on refusal,
 * so it ends true only when both are granted.
 */
package com.drararix.x3dgame;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.quicksdk.QuickSdkSplashActivity;
import com.drararix.platform.SPUtil;

public class SplashActivity extends QuickSdkSplashActivity {
    /**
     * Ties onRequestPermissionsResult to the request made in _AddPermisson; results with any other
     * code are ignored here.
     */
    public static final int REQUEST_PERMISSIONS_CODE = 1003;
    /**
     * Key of the flag that, once true, skips the dialog and the permission request on later
     * launches.
     */
    public static final String IS_CHECK_PERMISSION = "is_check_permssion";

    /**
     * Created on the first call to _ShowDialog and reused after that.
     */
    private Dialog mProtocalDialog = null;

    /**
     * Each document opens in a browser when its matching link in the dialog is tapped or
     * long-pressed.
     */
    private static final String LINK1 = "https://docs.example/doc/user-agreement";
    private static final String LINK2 = "https://docs.example/doc/privacy-policy";
    private static final String LINK3 = "https://docs.example/doc/child-privacy";

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }

    @Override
    public void onSplashStop() {
        Log.d("SplashActivity", "onSplashStop");
        // onRequestPermissionsResult calls getInstance without calling init, so it depends on this
        // call having run first.
        SPUtil.init(this);
        // Below Android 6, permissions are granted at install, so the dialog is skipped. For
        // example, a launch on Android 10 before both permissions were granted shows the dialog,
        // while a launch after they were granted goes straight to MainActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !SPUtil.getInstance().getBoolean(IS_CHECK_PERMISSION)) {
            Log.d("SplashActivity", "onSplashStop _ShowDialog");
            _ShowDialog();
        } else {
            Log.d("SplashActivity", "onSplashStop MainActivity");
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // finish removes the splash, so Back from the game does not return to it.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            // An empty result array means the request was interrupted, so the flag is not set at
            // this point.
            if (grantResults.length > 0) {
                SPUtil.getInstance().putBoolean(IS_CHECK_PERMISSION, true);
            }
            // Checks the current permission state instead of reading grantResults, so both
            // permissions must be held whatever the array reports.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.d("SplashActivity", "onRequestPermissionsResult MainActivity");
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(this, "请给予外部存储的权限，否则无法正常游戏", Toast.LENGTH_SHORT).show();
                Log.d("SplashActivity", "onRequestPermissionsResult _AddPermisson");
                // Clearing the flag brings the dialog back on a later launch. Meanwhile the
                // request repeats while the system may still ask; a permission denied for good
                // would be refused again at once, without end.
                SPUtil.getInstance().putBoolean(IS_CHECK_PERMISSION,false);
                // Asks again only while the system would show a rationale for at least one of the
                // two permissions; when neither qualifies, no request is made and the activity
                // stays on the splash.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    _AddPermisson();
                }
            }
        }
    }

    private void _ShowDialog() {
        if (mProtocalDialog == null) {
            mProtocalDialog = new Dialog(this);

        }

        // Removes the default dialog background so only the inflated layout is drawn.
        Window window = mProtocalDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = View.inflate(this, com.gy.game.R.layout.dialog_protocol, null);
        // Each Link styles its bracketed title inside a TextView and opens its document on a click
        // or long press; the three links differ only in text and target.
        Link link1 = new Link("《用户协议》")
                .setTextColor(Color.parseColor("#308CF4"))
                .setTextColorOfHighlightedLink(Color.parseColor("#0D3D0C"))
                .setHighlightAlpha(.4f)
                .setUnderlined(false)
                .setBold(true)
                .setOnLongClickListener(new Link.OnLongClickListener() {
                    @Override
                    public void onLongClick(String clickedText) {
                        openLink(LINK1);
                    }
                })
                .setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String clickedText) {
                        openLink(LINK1);
                    }
                });

        Link link2 = new Link("《隐私协议》")
                .setTextColor(Color.parseColor("#308CF4"))
                .setTextColorOfHighlightedLink(Color.parseColor("#0D3D0C"))
                .setHighlightAlpha(.4f)
                .setUnderlined(false)
                .setBold(true)
                .setOnLongClickListener(new Link.OnLongClickListener() {
                    @Override
                    public void onLongClick(String clickedText) {
                        openLink(LINK2);
                    }
                })
                .setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String clickedText) {
                        openLink(LINK2);
                    }
                });
        Link link3 = new Link("《儿童隐私保护指引》")
                .setTextColor(Color.parseColor("#308CF4"))
                .setTextColorOfHighlightedLink(Color.parseColor("#0D3D0C"))
                .setHighlightAlpha(.4f)
                .setUnderlined(false)
                .setBold(true)
                .setOnLongClickListener(new Link.OnLongClickListener() {
                    @Override
                    public void onLongClick(String clickedText) {
                        openLink(LINK3);
                    }
                })
                .setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String clickedText) {
                        openLink(LINK3);
                    }
                });
        TextView tv1 = view.findViewById(com.gy.game.R.id.tv_protocol1);
        // LinkBuilder matches the Link text within the TextView's current text, so the layout text
        // must contain the exact title for the styling and clicks to apply.
        LinkBuilder.on(tv1).addLink(link1).build();
        TextView tv2 = view.findViewById(com.gy.game.R.id.tv_protocol2);
        LinkBuilder.on(tv2).addLink(link2).build();
        TextView tv3 = view.findViewById(com.gy.game.R.id.tv_protocol3);
        LinkBuilder.on(tv3).addLink(link3).build();

        Button tv_yes = view.findViewById(com.gy.game.R.id.tv_yes);
        Button tv_cancel = view.findViewById(com.gy.game.R.id.tv_cancel);
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first; the permission result then decides whether MainActivity starts.
                mProtocalDialog.dismiss();
                // 请求权限
                _AddPermisson();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProtocalDialog.dismiss();
                // Declining ends the whole process instead of just finishing the activity, so the
                // game never starts without acceptance.
                System.exit(0);
            }
        });
        mProtocalDialog.setContentView(view);
        // Back and outside taps cannot close the dialog, so the two buttons are the only way out.
        mProtocalDialog.setCancelable(false);
        mProtocalDialog.show();
    }

    private void _AddPermisson() {
        // Both permissions go in one request, so a single onRequestPermissionsResult call reports
        // both.
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        };
        ActivityCompat.requestPermissions(
                this,
                permissions,
                REQUEST_PERMISSIONS_CODE
        );
    }


    public void openLink(String link) {
        // Hands the URL to whichever app handles ACTION_VIEW for it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        startActivity(browserIntent);
    }
}
