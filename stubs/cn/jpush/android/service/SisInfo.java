// Stand-in for the push SDK's server lookup answer: the addresses the push server gave, of which
// configure keeps the first that HostPort accepts.
package cn.jpush.android.service;

import cn.jpush.android.util.Logger;

public class SisInfo {
    private final String[] addresses;
    private HostPort host;

    public SisInfo(String... addresses) {
        this.addresses = addresses;
    }

    public void configure() {
        for (String address : addresses) {
            try {
                host = new HostPort(address);
                return;
            } catch (Exception e) {
                Logger.warn("SisInfo", "refused " + address + ": " + e.getMessage());
            }
        }
    }

    public String getIp() {
        return host == null ? null : host.ip;
    }

    public int getPort() {
        return host.port;
    }

    static boolean isValidIPV4(String ip) {
        return ip.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    }
}
