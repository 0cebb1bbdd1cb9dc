// Stand-in for the channel SDK's ExitNotifier: what it answers through.
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();
    void onFailed(String message, String trace);
}
