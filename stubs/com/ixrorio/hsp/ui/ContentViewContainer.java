/*
 * Stand-in for the HSP SDK's base of its views: a frame over the current activity whose content
 * the view sets, with the calls HSPUiLauncher makes as it shows and closes it.
 */
package com.ixrorio.hsp.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ContentViewContainer {

    private final FrameLayout frame;

    public ContentViewContainer(HSPUiUri uri) {
        this.frame = new FrameLayout(ResourceUtil.getActivity());
    }

    FrameLayout getFrame() {
        return frame;
    }

    /**
     * Shows view in place of the current content; a view shown elsewhere before is moved here.
     */
    protected void setView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        frame.removeAllViews();
        frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onRotate(int orientation) {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Back closes this view.
     */
    protected void onBackButtonPressed() {
        HSPUiLauncher.getInstance().close(this);
    }

    protected void closeAllView() {
        HSPUiLauncher.getInstance().closeAll();
    }
}
