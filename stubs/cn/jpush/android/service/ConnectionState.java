// Stand-in for the push SDK's connection state.
package cn.jpush.android.service;

public enum ConnectionState {
    CONNECTED, DISCONNECTED
}
