// Stand-in for the channel SDK's InitNotifier: what it answers through.
package com.quicksdk.notifier;

public interface InitNotifier {
    void onSuccess();
    void onFailed(String message, String trace);
}
