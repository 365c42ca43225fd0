package ac10.Studio.Core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Receives android.net.conn.CONNECTIVITY_CHANGE (registered in code by MainActivity), works out the
 * state of the active network and tells every handler in ehList.
 */
public class NetReceiver extends BroadcastReceiver {

    public interface NetEventHandle {
        void netState(NetState netCode);
    }

    public enum NetState {
        NET_NO, NET_WIFI, NET_MOBILE
    }

    /**
     * A set, so a handler added again (each MainActivity.onCreate adds OnlineService) is told
     * once, and one remove takes it out.
     */
    public static Set<NetEventHandle> ehList = new CopyOnWriteArraySet<NetEventHandle>();

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        NetState state;
        if (info == null || !info.isConnected()) {
            state = NetState.NET_NO;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            state = NetState.NET_WIFI;
        } else {
            state = NetState.NET_MOBILE;
        }
        for (NetEventHandle handle : ehList) {
            handle.netState(state);
        }
    }
}
