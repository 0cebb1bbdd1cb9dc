/*
 * Adapts the game engine's platform calls onto the QuickSDK library. Construction initialises the
 * SDK and registers its result notifiers, lifecycle overrides forward each Activity event to Sdk,
 * and login, logout, role reporting and payment are sent to User and Payment on the UI thread.
 * Login results come back asynchronously: a login notifier fills the shared mBundle with token,
 * product code and uid, then _QdSdkLoginSuccCallback flattens it into sorted key/value pairs for
 * PlatformHelper.loginResult. The flags isSwitch, isOpenLogin and isOutlogin are shared between
 * the notifiers and the _Qd methods, and decide whether an open-login request resends the
 * switch-account bundle or starts a fresh SDK login.
 */
package com.drararix.platform;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.drararix.x3dgame.lib.IQdSDKAbstract;
import com.drararix.x3dgame.lib.PlatformHelper;
import com.drararix.x3dgame.lib.PlatformInterfaceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
 * Bridges the game's platform interface to QuickSDK. mLoginState is 0 before any login and after a
 * logout, 2 after an SDK login and 1 once role info has been set, and it is reported as-is to
 * PlatformHelper.loginResult.
 */
public class PlatformSdk extends IQdSDKAbstract{
   
    String productCode = "";
    String productKey = "";
    
    
    /**
     * Host Activity; every SDK call, UI-thread post and the final finish() go through it.
     */
    private Activity mContext;

    /**
     * Login parameters handed to the script side; LoginLogic creates it lazily, and later logins
     * and account switches clear and refill it rather than replacing it.
     */
    private Bundle mBundle;
    private int mLoginState = 0;
    boolean isLandscape = false;
    private String RoleLevel = "";
    /**
     * LogUtils writes only while this is true.
     */
    private boolean isDebug = true;
    /**
     * Set when the SDK reports an account switch. The next _QdopenLogin then resends the new
     * bundle instead of opening the login UI, and _Qdlogout does nothing while it is set.
     */
    private boolean isSwitch = false;
    /**
     * Set once the game asks for login and cleared on account switch; the exit dialog's cancel
     * button reopens SDK login only while this is set and nobody is logged in.
     */
    private boolean isOpenLogin = false;
    /**
     * Set when a logout is issued, so a second _Qdlogout sends nothing until _QdopenLogin clears
     * it.
     */
    private boolean isOutlogin = false;
    /**
     * Filled by _QdSendStatistic; of these four, only vip_level is read back, into the payment
     * role info.
     */
    private String create_time = "";
    private String vip_level = "0";
    private String gold = "";
    private String party_name = "";

    public PlatformSdk(Activity context)
    {
        // Must be assigned before _Qdinit, which passes mContext rather than its own parameter to
        // the SDK.
        this.mContext = context;
        // Initialising here means the SDK is set up and notifiers are registered before any
        // lifecycle event is forwarded.
        _Qdinit(context);
    }

    
    /**
     * Registers one notifier per SDK result kind; the init, pay and failure callbacks only log.
     */
    private void initQkNotifiers() {
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                LogUtils("初始化成功");
                Log.e("QuickSDK", "初始化成功");
            }

            @Override
            public void onFailed(String message, String trace) {
                LogUtils("初始化失败");
            }
        });

        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onCancel() {
                LogUtils("用户取消登录");
                // Cancelling while no one is logged in leads to the exit prompt rather than
                // leaving the game without a session.
                if(mLoginState==0){
                    LogUtils("没有登录");
                    showExitDialog();
                }
            }

            @Override
            public void onFailed(String message, String trace) {
                LogUtils("登录失败");
                LogUtils("onFailed:message="+message+";trace="+trace);
                // A failed login reopens login straight away through _QdopenLogin, so the user
                // stays in the login flow until they succeed or cancel.
                _QdopenLogin();
            }

            @Override
            public void onSuccess(UserInfo userInfo) {
                LogUtils("登录成功  "+userInfo.toString());
                if (userInfo != null) {
                    LogUtils("登陆成功\n\rUserID:  " + userInfo.getUID() + "\n\rUserName:  "
                            + userInfo.getUserName());
                    // This value is what loginResult receives from the callback that LoginLogic
                    // triggers.
                    mLoginState = 2;
                    LoginLogic(userInfo);
                }
            }
        });

        /**
         * 注销结果返回
         */
        QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onFailed(String message, String trace) {
                LogUtils("注销失败");
            }

            @Override
            public void onSuccess() {
                LogUtils("logoutNotifier onSuccess");
                LogUtils("注销成功");
                // Nobody is logged in again, so cancelling the next login offers the exit dialog.
                mLoginState = 0;
                // Notifies the script side with the same CallScriptFunc id that the account-switch
                // path uses.
                PlatformInterfaceManager.Instance().CallScriptFunc(10000, "");

            }
        });

        QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                if(userInfo!=null){
                    LogUtils("switchAccountNotifier onSuccess");
                    // The game is told through the script call below to restart its login flow;
                    // when it then calls _QdopenLogin, the bundle filled here is sent without
                    // another SDK login.
                    isSwitch = true;
                    isOpenLogin = false;
                    LogUtils("切换账号成功\n\rUserID:  " + userInfo.getUID() + "\n\rUserName:  "
                            + userInfo.getUserName());
                    // Clearing drops keys from the previous account before the new ones are
                    // written.
                    mBundle.clear();
                    mBundle.putString("token", userInfo.getToken());
                    mBundle.putString("product_code", productCode);
                    // uid pairs the channel type with the UID, as LoginLogic builds it; tid also
                    // carries the UID.
                    mBundle.putString("uid", Extend.getInstance().getChannelType()+"|" +userInfo.getUID());
                    mBundle.putString("tid", userInfo.getUID());
                    PlatformInterfaceManager.Instance().CallScriptFunc(10000, "");
                }
            }
            @Override
            public void onFailed(String message, String trace) {
                LogUtils("切换账号失败");
            }
            @Override
            public void onCancel() {
                LogUtils("切换账号取消");
            }
        });
        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onCancel(String msg) {
                LogUtils("setPayNotifier onCancel");
                LogUtils("支付取消");
            }

            @Override
            public void onFailed(String cpOrderID, String message, String trace) {
                LogUtils("setPayNotifier onFailed");
                LogUtils("支付失败");
            }

            @Override
            public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                LogUtils("setPayNotifier onSuccess");
                LogUtils("支付成功");
            }
        });
        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                LogUtils("setExitNotifier onSuccess");
                LogUtils("退出成功");
                // Finishing the host Activity happens only after the SDK confirms the exit.
                mContext.finish();
            }

            @Override
            public void onFailed(String message, String trace) {
                LogUtils("setExitNotifier onFailed");
                LogUtils("退出失败");
            }
        });
    }

	@Override
	public void _Qdinit(final Activity activity) {
		// Must be set before Sdk.init reads them and before any login bundle copies productCode.
		productCode = "YOUR_PRODUCT_CODE";
		productKey = "YOUR_PRODUCT_KEY";
		Sdk.getInstance().init(mContext,
                productCode,
                productKey);
		initQkNotifiers();
        Sdk.getInstance().onCreate(mContext);
	}

	@Override
	public boolean _QdisSdkQuit() {
		LogUtils("_QdisSdkQuit()");
		// True when the SDK itself supplies an exit dialog.
		return QuickSDK.getInstance().isShowExitDialog();
	}

	@Override
	public void _QddoSdkQuit(Runnable run) {
		// run is only passed on to the base class; quitting here goes through showExitDialog.
		super._QddoSdkQuit(run);
		LogUtils("_QddoSdkQuit()");
		showExitDialog();
	}
	
	/**
	 * Runs on the UI thread because AlertDialog must be built there. If the channel has its own
	 * exit dialog, Sdk.exit is called at once; otherwise a local confirmation asks first. Either
	 * way, a confirmed exit ends in the exit notifier finishing the Activity.
	 */
	private void showExitDialog(){
		
		mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (Sdk.getInstance().isSDKShowExitDialog()) {
                    LogUtils("isSDKShowExitDialog true");

                    LogUtils("使用渠道退出");
                    Sdk.getInstance().exit(mContext);

                } else {
                    new AlertDialog.Builder(mContext).setTitle("退出").setMessage("是否退出游戏?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LogUtils("isSDKShowExitDialog false");

                                    LogUtils("使用渠道退出");
                                    Sdk.getInstance().exit(mContext);

                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Returns the user to SDK login only if the game has requested
                                    // login and no login has completed, such as after the user
                                    // cancelled the login screen.
                                    if(mLoginState==0 && isOpenLogin)
                                    	User.getInstance().login(mContext);
                                }
                            }).show();
                }
            }
        });
    
	}

	@Override
	public void _Qdexit() {
		LogUtils("_Qdexit");
		super._Qdexit();
	}

	@Override
	public void _QdonStart() {
		// Each lifecycle override calls the base class first and then forwards the same event to
		// Sdk with the host Activity.
		super._QdonStart();

		LogUtils("_QdonStart");
		
		Sdk.getInstance().onStart(mContext);
	}

	@Override
	public void _QdonRestart() {
		super._QdonRestart();
		LogUtils("_QdonRestart");
		Sdk.getInstance().onRestart(mContext);
	}

	@Override
	public void _QdonPause() {
	    // Logs directly with its own tag, so this line and its counterpart in _QdonResume do not
	    // depend on isDebug.
	    Log.d("dq_zcq", "_QdonPause");
		super._QdonPause();
		Sdk.getInstance().onPause(mContext);
	}

	@Override
	public void _QdonResume() {
        Log.d("dq_zcq", "_QdonResume");
		super._QdonResume();
		Sdk.getInstance().onResume(mContext);
	}

	@Override
	public void _QdonStop() {
		super._QdonStop();
		Sdk.getInstance().onStop(mContext);
	}

	@Override
	public void _QdonDestory() {
		super._QdonDestory();
		Sdk.getInstance().onDestroy(mContext);
	}

	@Override
	public void _QdonNewIntent(Intent intent) {
		super._QdonNewIntent(intent);
		Sdk.getInstance().onNewIntent(intent);
	}

	@Override
    public void _QdonActivityResult(int requestCode, int resultCode, Intent data) {
        super._QdonActivityResult(requestCode, resultCode, data);
        Sdk.getInstance().onActivityResult(mContext, requestCode, resultCode, data);
    }

	@Override
	public void _QdonConfigurationChanged(Configuration newConfig) {
		super._QdonConfigurationChanged(newConfig);
		
	}

	@Override
	public void _QdopenLogin() {
		// Set synchronously, before the posted work runs, so the exit dialog's cancel branch can
		// already see it.
		isOpenLogin = true;
		// After an account switch, the bundle cached by the switch notifier is sent directly and
		// the switch flag is cleared; otherwise the SDK login UI opens. Both branches clear
		// isOutlogin, which allows _Qdlogout again.
		if (isSwitch) {
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					_QdSdkLoginSuccCallback();
					isSwitch = false;
					isOutlogin = false;
				}
			});

		} else {
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					User.getInstance().login(mContext);
					isOutlogin = false;
				}
			});
		}
	}

	@Override
	public void _Qdlogin(String username, String password, String stringParam, Object objParam)
	{
		LogUtils("_Qdlogin()");
		// Calls doLogin, whereas _QdopenLogin calls login.
		User.getInstance().doLogin(mContext);
	}

	@Override
	public int _QdgetLoginState(String username) {
		// Returns 0 for any username; the actual state reaches the game only through loginResult.
		return 0;
	}

	@Override
	public String _QdgetError(String username) {
		return null;
	}

	@Override
	public String _QdgetChannelId() {
		return "";
	}

	@Override
	public String _QdgetPlatformAppId() {
		return "";
	}

	@Override
	public void _QdSendStatistic(int type, String msg) {
		LogUtils("_QdSendStatistic "+type+" : "+msg);
		// Maps type codes to cached fields: 1 gold, 2 VIP level, 3 party name, 11 creation time;
		// other types are only logged. For example, (2, "5") makes later payments report VIP level
		// "5".
		switch (type) {
		case 1:
			gold = msg;
			break;
		case 2:
			vip_level = msg;
			break;
		case 3:
			party_name = msg;
			break;
		case 11:
			create_time = msg;
			break;
		default:
			break;
		}
		
	}

	@Override
	public void _QdopenUserPanel() {
	}

	@Override
	public void _QdopenPay(int chargeId, int amount, int price, int pid, int sid, int rid, String platformUserId, String platformUserName, String serverName, String moneyName, float exchange, String roleName, String extra, String ext1, String ext2, String ext3) {
		// ext2 of "2500" or "6800" selects one of two card products with fixed ids. Any other ext2
		// is a currency purchase whose id comes from price, falling back to "13"; for example,
		// price 3000 gives id "1002".
		int goods_num = 1;
		String goods_name = "元宝";
		String goods_id;
		if(ext2.equals("2500")){
			goods_name = "月卡";
			goods_id = "2001";
		}else if(ext2.equals("6800")){
			goods_name = "永久卡";
			goods_id = "2002";
		}else{
			amount*=10;
            switch (price) {
            case 600:
                goods_id = "1001";
                break;
            case 3000:
                goods_id = "1002";
                break;
            case 6800:
                goods_id = "1003";
                break;
            case 9800:
                goods_id = "1004";
                break;
            case 12800:
                goods_id = "1005";
                break;
            case 19800:
                goods_id = "1006";
                break;
            case 32800:
                goods_id = "1007";
                break;
            case 64800:
                goods_id = "1008";
                break;
            default:
                goods_id = "13";
                break;
            }
		}
		

        // Role info for the payment carries RoleLevel from the last _QdsetUserInfo and vip_level
        // from the last _QdSendStatistic type 2.
        final GameRoleInfo info = new GameRoleInfo();
        info.setServerID(sid+"");
        info.setServerName(serverName);
        info.setGameRoleName(roleName);
        info.setGameRoleID(rid+"");
        info.setGameUserLevel(RoleLevel);
        info.setVipLevel(vip_level);
        info.setPartyName("无");
        info.setRoleCreateTime(String.valueOf(System.currentTimeMillis()));

        final OrderInfo order = new OrderInfo();
        // extra is sent as CP order ID and external params alike.
        order.setGoodsID(goods_id);
        order.setGoodsName(goods_name);
        order.setCount(goods_num);
        // Integer division: in the currency branch, amount 30 was multiplied to 300 and is sent as
        // 3. Card orders skip the multiply, so amount 2500 is sent as 25, and results below 1
        // truncate to 0.
        order.setAmount(amount/100);
        order.setCpOrderID(extra);
        order.setExternalParams(extra);
        order.setPrice(price);
        order.setGoodsDesc(ext1);

        LogUtils(" chargeId "+chargeId+" sid "+sid+" rid "+rid+" pid "+pid+" price: "+price+" extra: "+extra+" goods_name: "+goods_name+" goods_id: "+goods_id+
        		" count:"+goods_num+" ext1: "+ext1+" ext2: "+ext2
        		+"  ext3: "+ext3);
        
		// The pay result arrives only as log lines in the pay notifier.
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				Payment.getInstance().pay(mContext, order, info);
			}
		});
	}

	@Override
	public void _QdplayAnimation() {
	}

	@Override
	public void _QdsetUserInfo(int pid, int sid, int rid, final String platformUserId, final String platformUserName, final String serverName, final String roleName, int roleLevel, final String extraInfo) {
		// Set before any SDK call, so every later loginResult, including the one after an account
		// switch, reports 1.
		mLoginState = 1;
		RoleLevel = roleLevel+"";
        // This role info always reports VIP level "0" and balance "0", unlike the payment path,
        // which uses vip_level.
        final GameRoleInfo info = new GameRoleInfo();
        info.setFriendlist("无");
        info.setGameRoleGender("gg");
        info.setGameRoleID(rid+"");
        info.setGameUserLevel(RoleLevel);
        info.setGameRoleName(roleName);
        info.setGameRolePower("0");
        info.setPartyId("0");
        info.setPartyName("");
        info.setPartyRoleId("0");
        info.setPartyRoleName("");
        info.setProfession(roleName);
        info.setProfessionId(""+rid);
        info.setRoleCreateTime(String.valueOf(System.currentTimeMillis()));
        info.setServerID(sid+"");
        info.setServerName(serverName);
        info.setVipLevel("0");
        info.setGameBalance("0");
        mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Only create_role passes true as the last argument; enter_game and role_upgrade
				// send the same data with false, and any other extraInfo reports nothing to the
				// SDK.
				if (extraInfo.equals("enter_game")) {
                    LogUtils("enter_game role");
                    User.getInstance().setGameRoleInfo(mContext, info, false);
                } else if (extraInfo.equals("role_upgrade")) {
                    LogUtils("role_upgrade");
                    User.getInstance().setGameRoleInfo(mContext, info, false);
                } else if (extraInfo.equals("create_role")) {
                    LogUtils("create role");
                    User.getInstance().setGameRoleInfo(mContext, info, true);
                }
			}
		});
	}

	@Override
	public void _QdshowDialog(String pTitle, String pMessage) {
	}
	public void showToast(final String str) {
		// Posts to the UI thread so it can be called from any thread.
		this.mContext.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(PlatformSdk.this.mContext, str, Toast.LENGTH_SHORT).show();
			}
		});
	}

	
	

    public void LogUtils(String s)
    {
        // Every message in this class goes through here except the pause and resume logs.
        if (isDebug)
            Log.d("platformskd", s);
    }
    /**
     * Lazily creates the bundle, replaces its contents with the new session and hands off to
     * _QdSdkLoginSuccCallback. Unlike the switch path, it writes no tid.
     */
    private void LoginLogic(UserInfo userinfo) {

        if (this.mBundle == null) {
            mBundle = new Bundle();
        }
        LogUtils("登录账号\n\rUserID:  " + userinfo.getUID() + "\n\rUserName:  "
                        + userinfo.getUserName());

        mBundle.clear();

        mBundle.putString("token", userinfo.getToken());
        mBundle.putString("product_code", productCode);
        mBundle.putString("uid", Extend.getInstance().getChannelType()+"|" +userinfo.getUID());

        _QdSdkLoginSuccCallback();
    }
    
    private void _QdSdkLoginSuccCallback()
    {
    	LogUtils("_QdSdkLoginSuccCallback");
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                ArrayList<String> keys = new ArrayList<String>();
                ArrayList<String> value = new ArrayList<String>();
                Set<String> bundleKey = mBundle.keySet();
                for (String key : bundleKey) {
                    keys.add(key);
                }
                // Sorting makes the flattened order fixed: after a login it is product_code,
                // token, uid; after a switch, tid comes between product_code and token.
                Collections.sort(keys);
                StringBuilder logb = new StringBuilder("Login send params:\n");
                for (int i = 0; i < keys.size(); i++) {
                    String key = keys.get(i);
                    // The cast holds because every value written to mBundle in this class is a
                    // String.
                    String strValue = (String) mBundle.get(key);
                    value.add(key);
                    value.add(strValue);
                    logb.append(String.format("[%s:%s]\n", key,strValue));
                }

                String[] values = new String[value.size()];
                values = value.toArray(values);


                // Sends the current mLoginState with the pairs laid out as key, value, key, value.
                PlatformHelper.loginResult(mLoginState, "", "", "", values);
            }

        });
    }

    @Override
	public void _Qdlogout(String username) {
    	
    	LogUtils("_Qdlogout()");
    	// Skipped while an account switch is pending or a logout is already in flight; isOutlogin
    	// is set inside the posted runnable.
    	if(!isSwitch&&!isOutlogin){
    			mContext.runOnUiThread(new Runnable() {
    				
    				@Override
    				public void run() {
    					isOutlogin = true;
    					LogUtils("com.quicksdk.User.getInstance().logout");
    					User.getInstance().logout(mContext);
    				}
    		});
    	}
	}
}
