/*
 * Lazily created, process-wide network helper holding the application context. getNetworkType
 * reports the active connected network's ConnectivityManager type, or -1. checkNetwork turns that
 * into a boolean and toasts a prompt when offline. getProxyAddress works on mobile networks only,
 * reading the preferred APN's proxy host and port from the telephony provider.
 */
package com.melmemex.sdk_oversea.pay.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.melmemex.sdk_oversea.pay.resource.ResourceUtils;

import java.net.InetSocketAddress;

public class NetworkUtils {
	// ---------------------------------------------------------------
	// 		 区域：私有静态属性
	// ---------------------------------------------------------------
    // volatile 保证双重检查锁定时各线程可见最新的实例
    private static volatile NetworkUtils instance;
    
   	// ---------------------------------------------------------------
   	// 		 区域：私有属性
   	// ---------------------------------------------------------------
    private final Context context/*应用上下文*/;
    
   	// ---------------------------------------------------------------
   	// 		 区域：私有构造方法
   	// ---------------------------------------------------------------
    private NetworkUtils(Context context) {
        // The application context keeps the singleton from holding on to the Activity or Service
        // that first asked for it.
        this.context = context.getApplicationContext();
    }
    
   	// ---------------------------------------------------------------
   	// 		 区域：公有方法
   	// ---------------------------------------------------------------
    /**
     * 获取网络工具单例
     */
    public static NetworkUtils getInstance(Context context) {
		// Null is rejected even once the instance exists; apart from that, contexts passed after
		// the first call are ignored.
		if (context == null) {
			throw new NullPointerException();
		}
		if (instance == null) {
			synchronized (NetworkUtils.class) {
				if (instance == null) {
					instance = new NetworkUtils(context);
				}
			}
		}
		return instance;
    }
    
    /**
     * 获得当前网络连接类型
     */
    public final int getNetworkType() {
        // 1.连接管理器，管理网络连接
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 2.提供网络连接信息的描述：用于获取有关网络状态的可用信息。
        final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts as unavailable and gives -1, the same
        // as no network.
        if (activeNetwork != null && activeNetwork.isConnected()) {
        	// 3.获取网络连接的类型，如 ConnectivityManager.TYPE_MOBILE、ConnectivityManager.TYPE_WIFI 等
            return activeNetwork.getType();
        } 
        return -1/*不可用*/;
    }

    /**
     * 获得网络代理地址/端口
     */
    public final InetSocketAddress getProxyAddress() {
        // Only mobile connections are looked at; Wi-Fi, other types or no network return null.
        if (getNetworkType() == ConnectivityManager.TYPE_MOBILE) {
            // 1.内容URI
        	Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
            // 2.查询首选APN
            Cursor cursor = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                final String proxyStr = cursor.getString(cursor.getColumnIndex("proxy"));
                final String portStr = cursor.getString(cursor.getColumnIndex("port"));
                // A blank proxy means no proxy, so the cursor is closed below and null is
                // returned.
                if (proxyStr != null && proxyStr.trim().length() > 0) {
                    // 端口无法解析或超出范围时使用80
                    int port;
                    try {
                        port = Integer.parseInt(portStr);
                    } catch (NumberFormatException e) {
                        // Example: a null or empty port string fails parsing and gives 80, and
                        // "8080" gives 8080. "70000" parses but is out of range, so the check
                        // below also makes it 80.
                        port = 80;
                    }
                    if (port < 0 || port > 65535) {
                        port = 80;
                    }
                    // Closed here because this path returns before the close below.
                    cursor.close();
                    return new InetSocketAddress(proxyStr, port);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    
    /**
     * 网络检测
     * 
     * @return true/网络好，false/网络异常
     */
    public final boolean checkNetwork() {
        // Any connected network type counts as usable.
        final boolean result = getNetworkType() != -1/*不可用*/;
        if (!result) {
            ToastUtils.getInstance(context).showToast(
            		ResourceUtils.getString(context, "check_network"));
        }
        return result;
    }
}
