/*
 * Stand-in for the HSP SDK's device helper: the orientation of HSP's activity.
 */
package com.ixrorio.hsp.ui;

public final class DeviceController {

    private DeviceController() {
    }

    /**
     * One of Configuration.ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE.
     */
    public static int getOrientation() {
        return ResourceUtil.getActivity().getResources().getConfiguration().orientation;
    }
}
