/*
 * Holds socket connection settings (a token, a list of server addresses and several numeric
 * fields) and turns the address list into SocketAddress objects for connecting. getSocketAddr
 * takes one of two paths. When the user is logged in and the enable_socket_test_key switch is on,
 * it builds a single address from a config value. Otherwise it parses each Address host string as
 * host:port with an optional :timeout. Both address methods read the addrs field directly, so
 * setAddrs must be called before either one.
 */
package com.zaltatro.fanxing.core.socket.scheduler.entity;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.socket.SocketAddress;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.init.Initable;

import java.util.ArrayList;
import java.util.List;

public class SocketInfo implements Initable {
    private int pv;
    private int age;
    /**
     * socket 令牌
     */
    private String soctoken;
    /**
     * 服务地址列表
     */
    private List<Address> addrs;
    private long lastTimeStamp;
    private int socketype;

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getSoctoken() {
        return soctoken;
    }

    public void setSoctoken(String soctoken) {
        this.soctoken = soctoken;
    }

    public List<Address> getAddrs() {
        return addrs;
    }

    public void setAddrs(List<Address> addrs) {
        this.addrs = addrs;
    }

    public long getLastTimeStamp() {
        return lastTimeStamp;
    }

    public void setLastTimeStamp(long lastTimeStamp) {
        this.lastTimeStamp = lastTimeStamp;
    }

    public int getSocketype() {
        return socketype;
    }

    public void setSocketype(int socketype) {
        this.socketype = socketype;
    }

    /**
     * Appends each Address as host:timeout followed by a comma, then removes the last comma with
     * the ",$" regex. For example, hosts a:80 (timeout 5) and b:81 (timeout 0) give
     * "a:80:5,b:81:0". An empty list gives "", and an unset addrs throws NullPointerException in
     * the loop.
     */
    public String getAddrsAsString() {
        StringBuilder sb = new StringBuilder();
        for (Address addr : addrs) {
            sb.append(addr.getHost()).append(":").append(addr.getTimeout()).append(",");
        }
        String ret = sb.toString();
        ret = ret.replaceFirst(",$", "");
        return ret;
    }

    public List<SocketAddress> getSocketAddr() {
        // Stays null when the test branch finds no usable config, so callers must handle a null
        // result as well as a list.
        List<SocketAddress> addrs = null;
        final String KEY_SOCKET_HOST = "socket_server_host_key";

        // In the test branch the configured "ip:port" value replaces the whole server list. The
        // port falls back to 4321 when it is missing or not numeric.
        if (SdkFacade.isLoggedIn() && SdkFacade.getBooleanConfig("enable_socket_test_key")) {
            String socketConfig = SdkFacade.getConfig(KEY_SOCKET_HOST, null);
            if (!TextUtils.isEmpty(socketConfig)) {
                String[] socketAddrs = socketConfig.split(":");
                String ip = socketAddrs.length > 0 ? socketAddrs[0] : null;
                int port = 4321;
                if (socketAddrs.length > 1) {
                    try {
                        port = Integer.parseInt(socketAddrs[1]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                // ip is null when the split array is empty; for example, the config ":" splits to
                // no elements, so addrs stays null.
                if (ip != null) {
                    addrs = new ArrayList<SocketAddress>(1);
                    addrs.add(new SocketAddress(ip, port));
                }
            }
        } else {
            addrs = new ArrayList<SocketAddress>();
            // this. is required because the local addrs shadows the field.
            for (Address addr : this.addrs) {
                String[] addrsStr = addr.getHost().split(":");
                int port = 8080;
                int timeout = 0;
                try {
                    // For example, "h:443:3000" gives port 443 and timeout 3000. A host without a
                    // colon throws ArrayIndexOutOfBoundsException here, which the catch handles,
                    // so the port stays 8080. A non-numeric port skips the timeout parse, leaving
                    // timeout 0.
                    port = Integer.parseInt(addrsStr[1]);
                    if (addrsStr.length > 2) {
                        timeout = Integer.parseInt(addrsStr[2]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SocketAddress sa = new SocketAddress(addrsStr[0], port);
                // 地址里未带超时则使用配置项的超时
                sa.connTimeout = timeout == 0 ? addr.getTimeout() : timeout;
                addrs.add(sa);
            }
        }

        return addrs;
    }

    /**
     * One server entry. getSocketAddr parses host as host:port with an optional :timeout, and the
     * timeout field is the fallback connect timeout when host carries none. retry is not read by
     * the shown methods.
     */
    public static class Address implements Initable {
        private String host;
        private int timeout;
        private int retry;

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public int getTimeout() {
            return timeout;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        public int getRetry() {
            return retry;
        }

        public void setRetry(int retry) {
            this.retry = retry;
        }

        @Override
        public String toString() {
            return "Address{" +
                    "host='" + host + '\'' +
                    ", timeout=" + timeout +
                    ", retry=" + retry +
                    '}';
        }
    }

    /**
     * addrs is printed through List.toString, which calls Address.toString for each element.
     */
    @Override
    public String toString() {
        return "SocketInfo{" +
                "pv=" + pv +
                ", age=" + age +
                ", soctoken='" + soctoken + '\'' +
                ", addrs=" + addrs +
                ", lastTimeStamp=" + lastTimeStamp +
                ", socketype=" + socketype +
                '}';
    }
}
