package com.orange.airboxflybox;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run: the phone's Wi-Fi, and the main thread's looper and clock, which
 * Robolectric runs only when asked.
 */
public final class Phone {

    private static final long TIMEOUT_MS = 20000;

    private Phone() {
    }

    /**
     * Connects the phone to a Wi-Fi whose DHCP gateway is the given address.
     */
    public static void joinWifi(Context context, String gateway) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.gateway = toLittleEndianInt(gateway);
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
        setWifiState(context, NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
    }

    /**
     * Disconnects the phone from the Wi-Fi and tells the system, as the platform does.
     */
    public static void leaveWifi(Context context) {
        NetworkInfo wifi = setWifiState(context, NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
    }

    /**
     * Connects the phone to the Wi-Fi again and tells the system, as the platform does.
     */
    public static void rejoinWifi(Context context, String gateway) {
        joinWifi(context, gateway);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)));
    }

    private static NetworkInfo setWifiState(Context context, NetworkInfo.DetailedState detailedState, NetworkInfo.State state) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(detailedState, ConnectivityManager.TYPE_WIFI, 0,
                true, state);
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivityManager).setActiveNetworkInfo(state == NetworkInfo.State.CONNECTED ? wifi : null);
        return wifi;
    }

    private static int toLittleEndianInt(String address) {
        try {
            byte[] bytes = InetAddress.getByName(address).getAddress();
            return (bytes[0] & 0xFF) | (bytes[1] & 0xFF) << 8 | (bytes[2] & 0xFF) << 16 | (bytes[3] & 0xFF) << 24;
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(address, e);
        }
    }

    /**
     * Runs the main thread (answers of the box arrive there) until the condition holds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        idleUntil(condition, () -> "");
    }

    /**
     * As idleUntil, saying what was awaited and what the app did if it times out.
     */
    public static void idleUntil(BooleanSupplier condition, Supplier<String> state) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting on the app " + state.get());
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Lets the given time pass on the main thread's clock, running what falls due.
     */
    public static void passTime(long milliseconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }
}
