/*
 * Stand-in for the HSP SDK's terms pages, which it shows from HSP's server: it names the terms of
 * its UI address.
 */
package com.ixrorio.hsp.ui.view;

import android.widget.TextView;

import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;

public class TermsView extends ContentViewContainer {

    public TermsView(HSPUiUri uri) {
        super(uri);
        TextView text = new TextView(ResourceUtil.getActivity());
        text.setText(uri.getName());
        text.setBackgroundColor(0xFFFFFFFF);
        text.setTextColor(0xFF191919);
        setView(text);
    }
}
