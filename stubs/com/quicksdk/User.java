// Stand-in for the channel SDK's sign-in: a plain dialog asks for an account name. A name signs in
// with a new token, an empty name fails, and the cancel button cancels.
package com.quicksdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {
    private static final User INSTANCE = new User();

    public static User getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        final EditText name = new EditText(activity);
        name.setId(android.R.id.edit);
        name.setHint("账号");
        new AlertDialog.Builder(activity).setTitle("登录").setView(name).setCancelable(false)
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String userName = name.getText().toString().trim();
                        if (userName.isEmpty()) {
                            QuickSDK.getInstance().loginNotifier.onFailed("账号为空", "");
                        } else {
                            String uid = String.valueOf(userName.hashCode() & Integer.MAX_VALUE);
                            QuickSDK.getInstance().loginNotifier.onSuccess(
                                    new UserInfo(uid, userName, UUID.randomUUID().toString()));
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        QuickSDK.getInstance().loginNotifier.onCancel();
                    }
                }).show();
    }

    public void doLogin(Activity activity) {
        login(activity);
    }

    public void logout(Activity activity) {
        Log.i(Sdk.TAG, "logout");
        QuickSDK.getInstance().logoutNotifier.onSuccess();
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo info, boolean isCreateRole) {
        Log.i(Sdk.TAG, "setGameRoleInfo " + isCreateRole + " " + info);
    }
}
