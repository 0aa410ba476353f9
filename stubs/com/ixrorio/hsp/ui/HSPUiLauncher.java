/*
 * Stand-in for the HSP SDK's view launcher: it creates the view class registered for a UI address,
 * shows it over the current activity and keeps the open views, the latest on top. Its work runs on
 * the UI thread.
 */
package com.ixrorio.hsp.ui;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class HSPUiLauncher {

    private static final HSPUiLauncher sInstance = new HSPUiLauncher();

    private final List<ContentViewContainer> views = new ArrayList<ContentViewContainer>();

    private HSPUiLauncher() {
    }

    public static HSPUiLauncher getInstance() {
        return sInstance;
    }

    public void launch(final HSPUiUri uri) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ContentViewContainer view;
                try {
                    view = (ContentViewContainer) Class.forName(uri.getClassName())
                            .getConstructor(HSPUiUri.class).newInstance(uri);
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot create the view of " + uri.getName(), e);
                }
                ResourceUtil.getActivity().addContentView(view.getFrame(),
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                views.add(view);
                view.onResume();
            }
        });
    }

    private ContentViewContainer getTopView() {
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    /**
     * The host activity's back key goes to the view on top.
     */
    public void onBackPressed() {
        ContentViewContainer top = getTopView();
        if (top != null) {
            top.onBackButtonPressed();
        }
    }

    void close(final ContentViewContainer view) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (views.remove(view)) {
                    view.onPause();
                    ((ViewGroup) view.getFrame().getParent()).removeView(view.getFrame());
                }
            }
        });
    }

    /**
     * Closes every open view and the progress dialog that belongs to them.
     */
    void closeAll() {
        DialogManager.closeProgressDialog();
        for (ContentViewContainer view : new ArrayList<ContentViewContainer>(views)) {
            close(view);
        }
    }
}
