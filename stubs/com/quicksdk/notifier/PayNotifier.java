// Stand-in for the channel SDK's PayNotifier: what it answers through.
package com.quicksdk.notifier;

public interface PayNotifier {
    void onCancel(String msg);
    void onFailed(String cpOrderID, String message, String trace);
    void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);
}
