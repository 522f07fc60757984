/*
 * Obtains a cellular data network through ConnectivityManager and hands it back via
 * MobileNetCallback. A process-wide singleton caches the last granted network and an availability
 * flag, which the system callbacks update, so a repeat request can answer at once when that
 * network is still cellular. Each new request unregisters the previous callback before registering
 * another, and release() unregisters it and drops the cached network. Callbacks run on a system
 * thread, where TokenExceptionHandler is installed so failures reach the token listener.
 */
package cc.brinevia.uaid.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import cc.brinevia.uaid.exception.CommonWebExceptions;

public class MobileNetwork {
    private static volatile MobileNetwork instance;
    private MobileNetwork(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Double-checked locking on the volatile field; only the context from the first call is kept,
     * and later contexts are ignored.
     */
    public static MobileNetwork getInstance(Context context) {
        if (instance == null) {
            synchronized (MobileNetwork.class) {
                if (instance == null) {
                    instance = new MobileNetwork(context);
                }
            }
        }
        return instance;
    }

    private Context context;
    private ConnectivityManager connectivityManager;
    private Network network;
    /**
     * Starts true so the cached-network shortcut is skipped until a callback reports a network;
     * onLost and onUnavailable set it back to true.
     */
    private boolean unavailable = true;
    private ConnectivityManager.NetworkCallback networkCallback;

    public void requestMobileNetwork(MobileNetCallback mobileCallback) {
        if (mobileCallback == null) {
            throw CommonWebExceptions.generalFailure.setMsg("mobileCallback不可为空");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The cached network is reused only if it was not lost since and still reports
            // cellular transport, in which case the caller is answered synchronously on its own
            // thread.
            if (network != null && !unavailable) {
                NetworkCapabilities cap = connectivityManager.getNetworkCapabilities(network);
                if (cap != null && cap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    mobileCallback.onAvailable(network);
                    return;
                }
            }
            // Only one request callback stays registered; if unregistering fails, the reference is
            // cleared and a new callback replaces it below.
            if (networkCallback != null) {
                //先注销
                try {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                } catch (Throwable e) {
                    networkCallback = null;
                }
            }
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            // The request asks for an internet-capable cellular network, which may bring cellular
            // up even when another network is the default.
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            // 仅关注蜂窝网络
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            // From API 26 the request takes a timeout in milliseconds: if no cellular network
            // arrives within 1000 ms, onUnavailable is called. Older versions register with no
            // timeout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                connectivityManager.requestNetwork(builder.build(), networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        // Installing the handler on the callback thread means an exception thrown
                        // from the caller's onAvailable is reported through TokenExceptionHandler
                        // to the token listener.
                        Thread.currentThread().setUncaughtExceptionHandler(TokenExceptionHandler.getInstance(context));
                        MobileNetwork.this.network = network;
                        MobileNetwork.this.unavailable = false;
                        mobileCallback.onAvailable(network);
                    }
                    @Override
                    public void onUnavailable() {
                        super.onUnavailable();
                        Thread.currentThread().setUncaughtExceptionHandler(TokenExceptionHandler.getInstance(context));
                        MobileNetwork.this.unavailable = true;
                        mobileCallback.onUnavailable();
                    }
                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        // onLost only marks the network unavailable; the reference stays but the
                        // shortcut above will not use it, and the caller is not notified.
                        MobileNetwork.this.unavailable = true;
                    }
                }, 1000);
            } else {
                connectivityManager.requestNetwork(builder.build(), networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        Thread.currentThread().setUncaughtExceptionHandler(TokenExceptionHandler.getInstance(context));
                        MobileNetwork.this.network = network;
                        MobileNetwork.this.unavailable = false;
                        mobileCallback.onAvailable(network);
                    }
                    @Override
                    public void onUnavailable() {
                        super.onUnavailable();
                        Thread.currentThread().setUncaughtExceptionHandler(TokenExceptionHandler.getInstance(context));
                        MobileNetwork.this.unavailable = true;
                        mobileCallback.onUnavailable();
                    }
                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        MobileNetwork.this.unavailable = true;
                    }
                });
            }
            return;
        } else {
            // Below API 21 no network can be requested, so the call fails with generalFailure.
            throw CommonWebExceptions.generalFailure.setMsg("当前系统版本不支持");
        }
    }

    public void release() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (connectivityManager != null && networkCallback != null) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
            }
        } catch (Throwable th) {
            // 注销失败时忽略
        }
        // Cleared even if unregistering threw, so the next request starts fresh. The unavailable
        // flag is left as is, but with network null the reuse check fails anyway.
        network = null;
        networkCallback = null;
    }
}
