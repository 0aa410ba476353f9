/*
 * Stand-in for the HSP SDK's service properties, which come from HSP's server: loading succeeds
 * when the device has a connected network. The answer arrives on the UI thread.
 */
package com.ixrorio.hsp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;

public class HSPServiceProperties {

    public static final int NETWORK_ERROR = 0x00020001;

    public interface HSPLoadServicePropertiesCB {
        void onServicePropertiesLoad(HSPResult hspResult);
    }

    public void loadServiceProperties(final HSPLoadServicePropertiesCB callback) {
        ConnectivityManager connectivity = (ConnectivityManager) ResourceUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        final HSPResult result = network != null && network.isConnected()
                ? HSPResult.getSuccessResult("SERVICEPROPERTIES")
                : HSPResult.getResult("SERVICEPROPERTIES", NETWORK_ERROR);
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onServicePropertiesLoad(result);
            }
        });
    }
}
