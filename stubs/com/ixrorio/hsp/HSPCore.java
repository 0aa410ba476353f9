/*
 * Stand-in for the HSP SDK's core. initialize is HSP's start in the game: it keeps the activity for
 * the UI helpers, reads the SDK versions, registers HSP's terms views and starts the Kakao login
 * service, whose IdP information the launching data (LncInfoManager) must already hold.
 */
package com.ixrorio.hsp;

import android.app.Activity;

import com.ixrorio.hsp.auth.login.kakao.KakaoLoginService;
import com.ixrorio.hsp.core.HSPVersion;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.view.TermsView;

public final class HSPCore {

    public interface HSPSetLoginProfileCB {
        void onChange(HSPLoginProfile profile);
    }

    private static final HSPCore sInstance = new HSPCore();

    private final HSPServiceProperties serviceProperties = new HSPServiceProperties();
    private HSPConfiguration configuration;
    private HSPSetLoginProfileCB loginProfileHandler;

    private HSPCore() {
    }

    public static HSPCore getInstance() {
        return sInstance;
    }

    public static void initialize(Activity activity) {
        ResourceUtil.setActivity(activity);
        sInstance.configuration = HSPConfiguration.getInstance(activity);
        HSPVersion.initialize(activity);

        for (String terms : new String[]{"supports.terms.ixrorio", "supports.terms.personal.collection",
                "supports.terms.personal.providing"}) {
            HSPUiFactory.registerUiUri(terms, TermsView.class.getName(), "_topbarShow=true");
        }

        KakaoLoginService.initialize(activity);
    }

    public HSPConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Lets the game change the profile that a login service reads from its IdP.
     */
    public void setLoginProfileHandler(HSPSetLoginProfileCB handler) {
        loginProfileHandler = handler;
    }

    public HSPSetLoginProfileCB getLoginProfileHandler() {
        return loginProfileHandler;
    }

    public HSPServiceProperties getServiceProperties() {
        return serviceProperties;
    }
}
