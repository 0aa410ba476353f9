/*
 * Stand-in for the HSP SDK's launching data, which HSP's launching server sends: the host puts each
 * IdP's information here before HSP starts.
 */
package com.ixrorio.hsp.auth.lnc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LncInfoManager {

    private static final Map<String, LncIdpInfo> sIdpInfos = new ConcurrentHashMap<String, LncIdpInfo>();

    private LncInfoManager() {
    }

    public static void putIdpInfo(String idp, LncIdpInfo info) {
        sIdpInfos.put(idp, info);
    }

    /**
     * Null when the launching data holds no such IdP.
     */
    public static LncIdpInfo getIdpInfo(String idp) {
        return sIdpInfos.get(idp);
    }
}
