// Stand-in for the channel SDK's LogoutNotifier: what it answers through.
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onFailed(String message, String trace);
    void onSuccess();
}
