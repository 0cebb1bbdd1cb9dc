/*
 * Tests the game app through its manifest in Robolectric: the splash screen's agreement dialog and
 * permission request, the SPUtil preferences that remember the agreement, MainActivity's
 * forwarding of its lifecycle to QuickSDK, and the PlatformSdk bridge for sign-in, role info,
 * payment, logout and quit. Results are read from ShadowLog lines under fixed tags, from the
 * dialogs and toasts shown and from started intents. startGame must run before the bridge tests,
 * since it creates MainActivity and fetches the sdk, and the sign-in and exit helpers expect a
 * dialog already showing.
 */
package com.drararix.x3dgame;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.drararix.platform.PlatformSdk;
import com.drararix.platform.SPUtil;
import com.drararix.x3dgame.lib.PlatformHelper;
import com.gy.game.R;
import com.quicksdk.QuickSDK;
import com.quicksdk.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app's start, agreement and game platform bridge, as its manifest joins them. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Order matters: the request must list them in this order, and answer pairs its results with
     * them by position.
     */
    private static final String[] PERMISSIONS =
            {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    private static void idle() {
        // One simulated second is enough for the splash's delayed step, which
        // startShowsTheSplashThenHandsOn shows waits for the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    private static SplashActivity splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        return splash;
    }

    private static boolean agreed() {
        // A flag never saved reads as false, as preferencesKeepStringsAndBooleans checks.
        return SPUtil.getInstance().getBoolean(SplashActivity.IS_CHECK_PERMISSION);
    }

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Answers the permission request as the system does. */
    private static void answer(SplashActivity splash, String[] permissions, int... results) {
        // Results use the platform codes, 0 for granted and -1 for denied.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // This who-string makes the activity treat the result as the answer to its own permission
        // request, the way the system delivers it.
        shadowOf(splash).internalCallDispatchActivityResult("@android:requestPermissions:",
                SplashActivity.REQUEST_PERMISSIONS_CODE, Activity.RESULT_OK, data);
    }

    private static String nextStarted(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        // A permission request intent has only an action, so its action is returned when there is
        // no component.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    private ActivityController<MainActivity> game;
    private MainActivity activity;
    private PlatformSdk sdk;

    private void startGame() {
        game = Robolectric.buildActivity(MainActivity.class).setup();
        activity = game.get();
        // Read from PlatformHelper after setup and cast to PlatformSdk so the tests can call its
        // methods.
        sdk = (PlatformSdk) PlatformHelper.getSdk();
    }

    private static AlertDialog signIn() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void signIn(String name) {
        AlertDialog dialog = signIn();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The exit prompt uses the support library's AlertDialog, unlike the platform AlertDialog of
     * sign-in, which keeps the two lookups apart.
     */
    private static android.support.v7.app.AlertDialog exitDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing());
        return (android.support.v7.app.AlertDialog) dialog;
    }

    private static String lastLoginResult() {
        List<String> results = logs("PlatformHelper");
        // Throws when nothing was logged under the tag, since index -1 is out of range.
        return results.get(results.size() - 1);
    }

    @Test
    public void startShowsTheSplashThenHandsOn() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.gy.game");
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // onSplashStop is logged only after the clock moves, so the hand-on is delayed rather than
        // immediate.
        assertFalse(logs("SplashActivity").contains("onSplashStop"));
        idle();
        assertTrue(logs("SplashActivity").contains("onSplashStop"));
    }

    @Test
    public void firstLaunchShowsTheAgreementWithLinks() {
        SplashActivity splash = splash();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String[] links = {"https://docs.example/doc/user-agreement",
                "https://docs.example/doc/privacy-policy", "https://docs.example/doc/child-privacy"};
        int[] ids = {R.id.tv_protocol1, R.id.tv_protocol2, R.id.tv_protocol3};
        for (int i = 0; i < 3; i++) {
            TextView text = dialog.findViewById(ids[i]);
            Spanned spanned = (Spanned) text.getText();
            // Each of the three agreement texts carries a clickable span that must open its link
            // with ACTION_VIEW.
            spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
            Intent view = shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW + links[i], view.getAction() + view.getDataString());
        }
        // Neither back press nor a touch outside may dismiss the agreement.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
    }

    @Test
    public void agreeingAndGrantingBothStartsTheGame() {
        SplashActivity splash = splash();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList(PERMISSIONS),
                Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions));
        grant(PERMISSIONS);
        answer(splash, PERMISSIONS, 0, 0);
        assertTrue(agreed());
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusingEitherPermissionAsksAgainWhileTheSystemMay() {
        for (String permission : PERMISSIONS)
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        // Each pass grants one permission and answers with the second denied; while the system may
        // still ask, the splash must toast, keep the flag unset, ask again and stay open, and
        // denyPermissions resets the grants for the next pass.
        for (String granted : PERMISSIONS) {
            SplashActivity splash = splash();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
            nextStarted(splash);
            grant(granted);
            answer(splash, PERMISSIONS, 0, -1);
            assertEquals("请给予外部存储的权限，否则无法正常游戏", ShadowToast.getTextOfLatestToast());
            assertFalse(agreed());
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(splash));
            assertFalse(splash.isFinishing());
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        }
        // Once the system may no longer ask, two denials start nothing and leave the flag unset.
        for (String permission : PERMISSIONS)
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        SplashActivity splash = splash();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        nextStarted(splash);
        answer(splash, PERMISSIONS, -1, -1);
        assertFalse(agreed());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void anEmptyResultLeavesTheFlagUnset() {
        SplashActivity splash = splash();
        grant(PERMISSIONS);
        // An empty answer, with both permissions already granted, still moves on to MainActivity
        // but saves no flag.
        answer(splash, new String[0]);
        assertFalse(agreed());
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
    }

    @Test
    public void decliningExitsWithoutSavingTheFlag() {
        splash();
        final int[] status = {-1};
        // The security manager turns System.exit into a SecurityException after recording its
        // status, so the JVM keeps running; allowing every other permission keeps the rest of the
        // test working, and the finally removes it again.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int exitStatus) {
                status[0] = exitStatus;
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
            fail("no exit");
        } catch (SecurityException expected) {
            assertEquals(0, status[0]);
        } finally {
            System.setSecurityManager(null);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(agreed());
    }

    @Test
    public void aLaterLaunchGoesStraightToTheGame() {
        SPUtil.init(RuntimeEnvironment.getApplication());
        // With the flag already saved, no agreement is shown and the splash hands on at once.
        SPUtil.getInstance().putBoolean(SplashActivity.IS_CHECK_PERMISSION, true);
        SplashActivity splash = splash();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void preferencesKeepStringsAndBooleans() {
        SPUtil.init(RuntimeEnvironment.getApplication());
        SPUtil.getInstance().putString("name", "value");
        SPUtil.getInstance().putBoolean("on", true);
        assertEquals("value", SPUtil.getInstance().getString("name"));
        assertTrue(SPUtil.getInstance().getBoolean("on"));
        // Missing keys read as an empty string and false.
        assertEquals("", SPUtil.getInstance().getString("missing"));
        assertFalse(SPUtil.getInstance().getBoolean("missing"));
    }

    @Test
    public void theGameInitsTheSdk() {
        startGame();
        assertEquals(Arrays.asList("init YOUR_PRODUCT_CODE YOUR_PRODUCT_KEY", "onCreate", "onStart", "onResume"),
                logs("quicksdk"));
        assertTrue(logs("platformskd").contains("初始化成功"));
        assertSame(activity, PlatformHelper.getActivity());
    }

    @Test
    public void theGameLifecycleReachesTheSdk() {
        startGame();
        game.pause().stop().restart().resume().newIntent(new Intent("again"));
        activity.onActivityResult(7, 1, null);
        game.pause().stop().destroy();
        // The first four quicksdk lines are the init and the first create, start and resume, so
        // entries 4 to 13 hold the ten calls made here.
        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume",
                        "onNewIntent Intent { act=again }", "onActivityResult 7 1", "onPause", "onStop", "onDestroy"),
                logs("quicksdk").subList(4, 14));
    }

    @Test
    public void signingInReportsTheAccountToTheGame() {
        startGame();
        sdk._QdopenLogin();
        signIn("alice");
        // The uid is the name's hashCode with the sign bit cleared, e.g. a hashCode of -5 becomes
        // 2147483643; the token must be 36 characters of hex digits and dashes.
        String uid = String.valueOf("alice".hashCode() & Integer.MAX_VALUE);
        assertTrue(lastLoginResult(), lastLoginResult().matches(
                "loginResult 2 \\[product_code, YOUR_PRODUCT_CODE, token, [0-9a-f-]{36}, uid, 0\\|" + uid + "]"));
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // _Qdlogin must open a new sign-in dialog even after a successful sign-in.
        sdk._Qdlogin("", "", "", null);
        assertNotSame(first, signIn());
    }

    @Test
    public void aFailedSignInReopensAndACancelOffersTheExit() {
        startGame();
        sdk._QdopenLogin();
        AlertDialog first = signIn();
        // An empty name fails and reopens a fresh dialog; cancelling offers the exit prompt, whose
        // negative button returns to sign-in, and no login result is ever logged.
        signIn("");
        assertNotSame(first, signIn());
        signIn().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        exitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(signIn().isShowing());
        assertTrue(logs("PlatformHelper").isEmpty());
    }

    @Test
    public void roleInfoReachesTheSdkAndMarksTheLoginState() {
        startGame();
        sdk._QdopenLogin();
        signIn("alice");
        // Of the four events only enter_game, role_upgrade and create_role reach setGameRoleInfo,
        // the first two with false and create_role with true; the other event is not sent.
        sdk._QdsetUserInfo(1, 2, 3, "", "", "s2", "hero", 9, "enter_game");
        sdk._QdsetUserInfo(1, 2, 3, "", "", "s2", "hero", 10, "role_upgrade");
        sdk._QdsetUserInfo(1, 2, 3, "", "", "s2", "hero", 10, "create_role");
        sdk._QdsetUserInfo(1, 2, 3, "", "", "s2", "hero", 10, "other");
        List<String> sent = new ArrayList<String>();
        for (String line : logs("quicksdk")) if (line.startsWith("setGameRoleInfo")) sent.add(line);
        assertEquals(3, sent.size());
        assertTrue(sent.get(0).startsWith("setGameRoleInfo false {") && sent.get(0).contains("gameUserLevel=9"));
        assertTrue(sent.get(1).startsWith("setGameRoleInfo false {") && sent.get(1).contains("gameUserLevel=10"));
        assertTrue(sent.get(2).startsWith("setGameRoleInfo true {"));
        // After an account switch the next _QdopenLogin must report loginResult 1 instead of the 2
        // a sign-in gives.
        QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(new UserInfo("99", "bob", "t2"));
        sdk._QdopenLogin();
        assertTrue(lastLoginResult().startsWith("loginResult 1 "));
    }

    private String pay(int amount, int price, String ext2) {
        // Pays with the given amount, price and ext2 while every other argument stays fixed.
        sdk._QdopenPay(1, amount, price, 1, 2, 3, "", "", "s2", "元宝", 1f, "hero", "order-7", "desc", ext2, "");
        List<String> quick = logs("quicksdk");
        List<String> platform = logs("platformskd");
        // Every payment here must end with the last platformskd line asserted.
        assertEquals("支付失败", platform.get(platform.size() - 1));
        // Joins the third-last platformskd line with the last quicksdk line so a test can search
        // both in one string.
        return platform.get(platform.size() - 3) + quick.get(quick.size() - 1);
    }

    @Test
    public void statisticsGoWithTheNextPayment() {
        startGame();
        // A statistic sent before paying must appear as the vipLevel in the next order's role
        // info.
        sdk._QdSendStatistic(2, "5");
        assertTrue(pay(68, 6800, "").contains("vipLevel=5"));
    }

    @Test
    public void payingSendsTheOrderAndIsRefused() {
        startGame();
        // With amount 68 and price 6800 the order must carry goodsID 1003 and amount=6, and the
        // role info an empty level and vipLevel 0 when no statistic was sent.
        String sent = pay(68, 6800, "");
        assertTrue(sent, sent.contains("goods_id: 1003"));
        assertTrue(sent, sent.contains("{goodsID=1003, goodsName=元宝, count=1, amount=6, cpOrderID=order-7, "
                + "externalParams=order-7, price=6800, goodsDesc=desc}"));
        assertTrue(sent, sent.contains("serverID=2, serverName=s2, gameRoleName=hero, gameRoleID=3, gameUserLevel=, vipLevel=0"));
    }

    @Test
    public void goodsIdsFollowTheCardOrThePrice() {
        startGame();
        // An ext2 of 2500 selects goodsID 2001 under its own goods name with amount 25; with an
        // empty ext2, a price of 100 selects goodsID 13.
        String card = pay(2500, 2500, "2500");
        assertTrue(card, card.contains("{goodsID=2001, goodsName=月卡, count=1, amount=25,"));
        assertTrue(pay(1, 100, "").contains("{goodsID=13,"));
    }

    @Test
    public void logoutRunsOnceAndTellsTheScript() {
        startGame();
        sdk._QdopenLogin();
        signIn("alice");
        sdk._Qdlogout("");
        sdk._Qdlogout("");
        // The span between the first and last logout entry is 1 only if there is exactly one, so
        // the second _Qdlogout must not reach the SDK.
        assertEquals(1, logs("quicksdk").lastIndexOf("logout") - logs("quicksdk").indexOf("logout") + 1);
        assertEquals(Arrays.asList("CallScriptFunc 10000 "), logs("PlatformInterfaceManager"));
        sdk._QdopenLogin();
        // Even with the exit prompt showing after a cancelled sign-in, a logout must call the
        // script again.
        signIn().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(exitDialog().isShowing());
        sdk._Qdlogout("");
        assertEquals(2, logs("PlatformInterfaceManager").size());
    }

    @Test
    public void anAccountSwitchIsReportedAtTheNextOpenLogin() {
        startGame();
        sdk._QdopenLogin();
        signIn("alice");
        AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
        // An account switch calls the script at once; the following logout must skip the SDK, the
        // next _QdopenLogin must report the switched account without a new dialog, and only the
        // logout after that reaches the SDK.
        QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(new UserInfo("99", "bob", "t2"));
        assertEquals(Arrays.asList("CallScriptFunc 10000 "), logs("PlatformInterfaceManager"));
        sdk._Qdlogout("");
        assertFalse(logs("quicksdk").contains("logout"));
        sdk._QdopenLogin();
        assertSame(signIn, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("loginResult 2 [product_code, YOUR_PRODUCT_CODE, tid, 99, token, t2, uid, 0|99]", lastLoginResult());
        sdk._Qdlogout("");
        assertTrue(logs("quicksdk").contains("logout"));
    }

    @Test
    public void quittingAsksThenExitsThroughTheSdk() {
        startGame();
        // _QdisSdkQuit answers true; back press then shows the exit prompt, and its positive
        // button must call the SDK's exit and finish the activity.
        assertTrue(sdk._QdisSdkQuit());
        activity.onBackPressed();
        exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(logs("quicksdk").contains("exit"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRestOfTheBridgeAnswersAsWritten() {
        startGame();
        sdk.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // Joined, the four answers must spell exactly 0null, so a change to any one of them shows
        // here.
        assertEquals("0null", sdk._QdgetLoginState("") + sdk._QdgetError("") + sdk._QdgetChannelId() + sdk._QdgetPlatformAppId());
        sdk._QdopenUserPanel();
        sdk._QdplayAnimation();
        sdk._QdshowDialog("t", "m");
        // _Qdexit must leave the activity running.
        sdk._Qdexit();
        assertFalse(activity.isFinishing());
    }
}
