/*
 * Shows a welcome screen where the user must accept three terms checkboxes before Kakao login
 * starts. It uses portrait and landscape layouts that are both inflated and themed up front. Each
 * rotation picks one layout, rebinds the checkbox fields and listeners to it, and restores the
 * checked and folded state from two static flags, so choices survive a layout swap and even a new
 * instance until the back button resets them. Tapping login calls the shared login service under a
 * lock, and a processing flag ignores further taps until the result handler runs. Resume and pause
 * lock and unlock the internal state around the view's visible life.
 */
package com.ixrorio.hsp.auth.login.kakao.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPServiceProperties;
import com.ixrorio.hsp.auth.login.HSPLoginService;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.auth.login.kakao.KakaoLoginService;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DeviceController;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.view.HSPUiTheme;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;

/**
 * The checkbox and layout_items fields point at whichever layout onRotate last bound, so code that
 * touches them must run after initView.
 */
public class KakaoWelcomeView extends ContentViewContainer {
	
	private static final String TAG = "KakaoWelcomeView";
	
	/**
	 * Monitor shared by the login click and the login result handler, so the check of
	 * mIsProcessing and its reset in the callback never interleave.
	 */
	private final Object[] lock = new Object[]{};
    
    /**
     * Both layouts are kept for the life of the view, and rotation swaps between them instead of
     * inflating again, so the theme applied in the constructor stays in place.
     */
    private final View mPortView;
    private final View mLandView;
    
    /**
     * Static, so the agree-all state is shared across instances and outlives this view; only
     * resetCheckBoxItems clears it, and the back button calls that.
     */
    private static boolean mAgreeAll = false;
    /**
     * Has the same static lifetime as mAgreeAll; true shows the item list in layout_items and
     * false hides it.
     */
    private static boolean mUnfoldItems = false;
    
    /**
     * Rebound by initView on every rotation to the boxes in the current layout.
     */
    private CheckBox checkBox_agreeAll;
    private CheckBox checkBox_termsOfUse;
    private CheckBox checkBox_privacyCollection;
    private CheckBox checkBox_privacyProviding;
    
    private View layout_items;
    
    /**
     * Set true when kakaoLogin starts and false when its result arrives; the click handler reads
     * it only under lock.
     */
    private boolean mIsProcessing = false;
	
	public KakaoWelcomeView(HSPUiUri uri) {
		super(uri);
        Log.d(TAG, "KakaoWelcomeView");
        
        // Clears the welcome-login flag, so it becomes true only after a successful login from
        // this screen.
        HSPLoginService.setWelcomeLogin(false);
        
        mPortView = ResourceUtil.getLayout("hsp_auth_kakao_welcome_port");
        mLandView = ResourceUtil.getLayout("hsp_auth_kakao_welcome_land");
        
        // Puts the host activity window into fullscreen; this class never clears the flag.
        ResourceUtil.getActivity().getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Must run after both layouts are inflated, because it themes the portrait and landscape
        // views together.
        applyUiTheme();
        
        // Binds the layout for the current orientation so the view has content before any rotation
        // event.
        onRotate(DeviceController.getOrientation());
    }
	
	@Override
	protected void onBackButtonPressed() {
		super.onBackButtonPressed();
		// Clears the static flags so the next welcome view starts with every box unticked and the
		// items folded.
		resetCheckBoxItems();
	}
	
	/**
	 * Public and static so it can be called without an instance; views that are already bound keep
	 * their checked state until initView runs again.
	 */
	public static void resetCheckBoxItems() {
		mAgreeAll = false;
    	mUnfoldItems = false;
    }

    @Override
    protected void onResume() {
    	// If a login is still in flight when the view comes back, the progress dialog is shown
    	// again.
    	if (LoginService.getLoginService().isLoginProcessing()) {
    		DialogManager.showProgressDialog(false);
    	}
    	
    	// Paired with unlock in onPause; the isLock check skips a second lock call when the state
    	// is already locked.
    	if (!HSPInternalState.isLock()) {
    		HSPInternalState.lock();
    	}
    }
    
    @Override
    protected void onRotate(int orientation) {
    	// Any orientation other than portrait, including undefined, uses the landscape layout.
    	// initView runs before setView so listeners and restored state are in place when the
    	// layout appears.
    	if (orientation == Configuration.ORIENTATION_PORTRAIT) {
    		initView(mPortView);
    		setView(mPortView);
    	} else {
    		initView(mLandView);
    		setView(mLandView);
    	}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult: " + requestCode);
		
		// Forwards every result without checking requestCode, so the Kakao login service decides
		// which results belong to it.
		KakaoLoginService.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Adds the offsets to the view's current padding instead of replacing it; for example, a left
	 * padding of 10 with an offset of 40 becomes 50.
	 */
	private void modifyViewPadding(
			View v,
			int leftOffset,
			int topOffset, 
			int rightOffset, 
			int bottomOffset) {
		
        v.setPadding(v.getPaddingLeft() + leftOffset,
                     v.getPaddingTop() + topOffset,
                     v.getPaddingRight() + rightOffset,
                     v.getPaddingBottom() + bottomOffset);
	}
	
	private void checkUnfoldItems() {
    	if (mUnfoldItems) {
    		layout_items.setVisibility(View.VISIBLE);
    	} else {
    		layout_items.setVisibility(View.GONE);
    	}
    }
	
	/**
	 * Looks up controls by tag rather than id, so each layout must tag every view named here; a
	 * missing tag makes findViewWithTag return null, and the casts or listener calls below then
	 * throw.
	 */
	private void initView(View mainView) {
        checkBox_agreeAll = (CheckBox)mainView.findViewWithTag("checkBox_agreeAll");
        checkBox_termsOfUse = (CheckBox)mainView.findViewWithTag("checkBox_termsOfUse");
        checkBox_privacyCollection = (CheckBox)mainView.findViewWithTag("checkBox_privacyCollection");
        checkBox_privacyProviding = (CheckBox)mainView.findViewWithTag("checkBox_privacyProviding");
        
        layout_items = mainView.findViewWithTag("layout_items");
		View layout_unfoldItems = mainView.findViewWithTag("layout_unfoldItems");
	    
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Below API 17, shift the checkbox text right by the checkbox drawable width.
            View view_agreeAll = mainView.findViewWithTag("checkBox_agreeAll");
            View view_termsOfUse = mainView.findViewWithTag("checkBox_termsOfUse");
            View view_privacyCollection = mainView.findViewWithTag("checkBox_privacyCollection");
            View view_privacyProviding = mainView.findViewWithTag("checkBox_privacyProviding");
            
            // The intrinsic widths of the "on" drawables for the agree-all box and the item boxes
            // become the left shift for each box.
            int width_checkbox_all = ResourceUtil.getDrawable("hsp_auth_kakao_welcome_terms_checkbox_all_on").getIntrinsicWidth();
            int width_checkbox = ResourceUtil.getDrawable("hsp_auth_kakao_welcome_terms_checkbox_on").getIntrinsicWidth();
            
            modifyViewPadding(view_agreeAll, width_checkbox_all, 0, 0, 0);
            modifyViewPadding(view_termsOfUse, width_checkbox, 0, 0, 0);
            modifyViewPadding(view_privacyCollection, width_checkbox, 0, 0, 0);
            modifyViewPadding(view_privacyProviding, width_checkbox, 0, 0, 0);
        }
		
		// A login tap does nothing at all while mIsProcessing is true; if any box is unticked it
		// shows the terms alert instead of logging in.
		View loginButtonView = mainView.findViewWithTag("layout_login");
		loginButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "Kakao Connect");
				synchronized (lock) {
					if (!mIsProcessing) {
						// Only the agree-all box drives mAgreeAll. The three item boxes have no
						// listener here, so ticking them one by one never enables login, and each
						// must still be ticked when login is tapped.
						if (mAgreeAll && checkBox_termsOfUse.isChecked() && checkBox_privacyCollection.isChecked()
								&& checkBox_privacyProviding.isChecked()) {
							// Called while lock is held, so mIsProcessing is set before another
							// tap can check it.
							kakaoLogin();
						} else {
							DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.auth.kakao.welcome.terms.alert"), null);
						}
					}
				}
			}
		});
		
		// Restores all four boxes from mAgreeAll alone, so item boxes ticked one by one are
		// unticked again after a rotation.
		checkBox_agreeAll.setChecked(mAgreeAll);
    	checkBox_termsOfUse.setChecked(mAgreeAll);
    	checkBox_privacyCollection.setChecked(mAgreeAll);
    	checkBox_privacyProviding.setChecked(mAgreeAll);
    	
		CompoundButton.OnCheckedChangeListener agreeAllListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
				// Ticking or unticking agree-all forces all three items to the same state;
				// unticking it also clears items the user ticked individually.
				mAgreeAll = isChecked;
				
				checkBox_termsOfUse.setChecked(mAgreeAll);
				checkBox_privacyCollection.setChecked(mAgreeAll);
		    	checkBox_privacyProviding.setChecked(mAgreeAll);
			}
		};
		checkBox_agreeAll.setOnCheckedChangeListener(agreeAllListener);
		
		// Applies the stored fold state before the toggle is wired, so a rotated layout opens
		// folded or unfolded just as before.
		checkUnfoldItems();
		View.OnClickListener unfoldListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	// Flips the static flag, so the fold state is shared with the other layout and
		    	// survives rotation.
		    	mUnfoldItems = !mUnfoldItems;
		    	checkUnfoldItems();
			}
		};
		layout_unfoldItems.setOnClickListener(unfoldListener);
    	
    	// Each of the three text links loads service properties first and launches its terms page
    	// only when loading succeeds; on failure it only logs and no page opens.
    	TextView gameUseWebBtn = (TextView) mainView.findViewWithTag("textView_termsOfUse");
        gameUseWebBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                HSPServiceProperties properties = HSPCore.getInstance().getServiceProperties();
                properties.loadServiceProperties(new HSPServiceProperties.HSPLoadServicePropertiesCB() {
                    @Override
                    public void onServicePropertiesLoad(HSPResult hspResult) {
                        if(!hspResult.isSuccess()) {
                            Log.d(TAG, "there is error with getting LNC Info");
                            return;
                        }
                        
                        // The three terms pages get the same three parameters; only the ui uri key
                        // differs.
                        HSPUiUri uri = HSPUiFactory.getUiUri("supports.terms.ixrorio");
                        uri.setParameter("_gnbShow", "false");
                        uri.setParameter("_history", "false");
                        uri.setParameter("_closecurrentview", "true");
                        HSPUiLauncher.getInstance().launch(uri);
                        
                    }
                });
            }
        });
        
        // Same load-then-launch flow as the terms-of-use link, for the personal information
        // collection page.
        TextView privacyCollectionWebBtn = (TextView) mainView.findViewWithTag("textView_privacyCollection");
        privacyCollectionWebBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                HSPServiceProperties properties = HSPCore.getInstance().getServiceProperties();
                properties.loadServiceProperties(new HSPServiceProperties.HSPLoadServicePropertiesCB() {
                    @Override
                    public void onServicePropertiesLoad(HSPResult hspResult) {
                        if(!hspResult.isSuccess()) {
                            Log.d(TAG, "there is error with getting LNC Info");
                            return;
                        }
                        
                        HSPUiUri termsUrl = HSPUiFactory.getUiUri("supports.terms.personal.collection");
                        termsUrl.setParameter("_gnbShow", "false");
                        termsUrl.setParameter("_history", "false");
                        termsUrl.setParameter("_closecurrentview", "true");
                        HSPUiLauncher.getInstance().launch(termsUrl);
                        
                    }
                });
            }
        });
        
        // Same load-then-launch flow again, for the personal information providing page.
        TextView privacyProvidingWebBtn = (TextView) mainView.findViewWithTag("textView_privacyProviding");
        privacyProvidingWebBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                HSPServiceProperties properties = HSPCore.getInstance().getServiceProperties();
                properties.loadServiceProperties(new HSPServiceProperties.HSPLoadServicePropertiesCB() {
                    @Override
                    public void onServicePropertiesLoad(HSPResult hspResult) {
                        if(!hspResult.isSuccess()) {
                            Log.d(TAG, "there is error with getting LNC Info");
                            return;
                        }
                        
                        HSPUiUri termsUrl = HSPUiFactory.getUiUri("supports.terms.personal.providing");
                        termsUrl.setParameter("_gnbShow", "false");
                        termsUrl.setParameter("_history", "false");
                        termsUrl.setParameter("_closecurrentview", "true");
                        HSPUiLauncher.getInstance().launch(termsUrl);
                        
                    }
                });
            }
        });
	}
	
	/**
	 * The caller must hold lock. mIsProcessing stays true until the result handler runs, which
	 * blocks any further login taps.
	 */
	private void kakaoLogin() {
		Log.d(TAG, "kakaoLogin");
		
		mIsProcessing = true;
		// Shown before the login call starts; in the handler, only one failure branch closes it
		// explicitly.
		DialogManager.showProgressDialog(false);
		
		LoginService.getLoginService().appLogin(ResourceUtil.getActivity(), new HSPResHandler() {
			@Override
			public void onReceive(Object context, HSPResult hspResult, byte[] rec) {
				synchronized (lock) {
					// Cleared first on every result, so the login button works again whatever the
					// outcome.
					mIsProcessing = false;
					if(!hspResult.isSuccess()) {
						// A failed result with a non-null context ends here, with no dialog change
						// and no alert.
						if (context != null) {
							return;
						}
						
						// Failures split three ways: one code only closes the progress dialog and
						// leaves the screen open, two codes close all views, and any other code
						// shows the error alert built from the result.
						if (hspResult.getCode() == 16389) {
							DialogManager.closeProgressDialog();
						} else if (hspResult.getCode() == -2130706321
								|| hspResult.getCode() == 1310831) {
							closeAllView();
						} else {
							HSPResultUtil.showErrorAlertDialog(hspResult);
						}
						
					} else {
						// Marks the login as coming from the welcome screen before all views are
						// closed.
						HSPLoginService.setWelcomeLogin(true);
						closeAllView();
					}
				}
			}
		});
	}
	
	/**
	 * Every theme item is optional: a null value leaves the layout's own setting, and a drawable
	 * name that resolves to null is skipped. Colors go through Color.parseColor, which throws
	 * IllegalArgumentException on a string it cannot parse.
	 */
	private void applyUiTheme() {
		
		ImageView welcomeBgPort = (ImageView) mPortView.findViewWithTag("hsp.auth.kakao.welcome.background");
		ImageView welcomeBgLand = (ImageView) mLandView.findViewWithTag("hsp.auth.kakao.welcome.background");
		View loginButtonPort = mPortView.findViewWithTag("layout_login");
		View loginButtonLand = mLandView.findViewWithTag("layout_login");
		
		TextView loginButtonTextPort = (TextView) mPortView.findViewWithTag("hsp.auth.kakao.welcome.login.button.text");
		TextView loginButtonTextLand = (TextView) mLandView.findViewWithTag("hsp.auth.kakao.welcome.login.button.text");
		
		KakaoWelcomeViewTheme theme = new KakaoWelcomeViewTheme();
		
		// background image for portrait
		String bgImagePort = theme.getBackgroundImagePort();
		if (bgImagePort != null) {
			Drawable d = ResourceUtil.getDrawable(bgImagePort);
			if (d != null) {
				welcomeBgPort.setImageDrawable(d);
			}
		}
		
		// background image scale type for portrait
		String bgImageScaleTypePort = theme.getBackgroundImageScaleTypePort();
		if (bgImageScaleTypePort != null) {
			ImageView.ScaleType scaleType = HSPUiTheme.getScaleType(bgImageScaleTypePort);
			if (scaleType != null) {
				welcomeBgPort.setScaleType(scaleType);
			}
		}
		
		// background color for portrait
		String bgColorPort = theme.getBackgroundColorPort();
		if (bgColorPort != null) {
			welcomeBgPort.setBackgroundColor(Color.parseColor(bgColorPort));
		}
		
		// background image for landscape
		String bgImageLand = theme.getBackgroundImageLand();
		if (bgImageLand != null) {
			Drawable d = ResourceUtil.getDrawable(bgImageLand);
			if (d != null) {
				welcomeBgLand.setImageDrawable(d);
			}
		}
		
		// background image scale type for landscape
		String bgImageScaleTypeLand = theme.getBackgroundImageScaleTypeLand();
		if (bgImageScaleTypeLand != null) {
			ImageView.ScaleType scaleType = HSPUiTheme.getScaleType(bgImageScaleTypeLand);
			if (scaleType != null) {
				welcomeBgLand.setScaleType(scaleType);
			}
		}
		
		// background color for landscape
		String bgColorLand = theme.getBackgroundColorLand();
		if (bgColorLand != null) {
			welcomeBgLand.setBackgroundColor(Color.parseColor(bgColorLand));
		}
		
		// background image for login button 
		String loginButtonBgImage = theme.getLoginButtonBackgroundImage();
		if (loginButtonBgImage != null) {
			Drawable buttonBg = ResourceUtil.getDrawable(loginButtonBgImage);
			if (buttonBg != null) {
				// The same Drawable instance backs both login buttons, and padding is zeroed on
				// both whenever a custom image is set.
				loginButtonPort.setBackgroundDrawable(buttonBg);
				loginButtonLand.setBackgroundDrawable(buttonBg);
				loginButtonPort.setPadding(0, 0, 0, 0);
				loginButtonLand.setPadding(0, 0, 0, 0);
			}
		}
		
		//  text color for login button 
		String loginButtonTextColor = theme.getLoginButtonTextColor();
		if (loginButtonTextColor != null) {
			int textColor = Color.parseColor(loginButtonTextColor);
			loginButtonTextPort.setTextColor(textColor);
			loginButtonTextLand.setTextColor(textColor);
		}
		
		// text shadow color for login button 
		String loginButtonTextShadowColor = theme.getLoginButtonTextShadowColor();
		if (loginButtonTextShadowColor != null) {
			int textShadowColor = Color.parseColor(loginButtonTextShadowColor);
			// A zero blur radius with a 1-pixel downward offset draws a hard shadow directly below
			// the text.
			loginButtonTextPort.setShadowLayer(0.0F, 0.0F, 1.0F, textShadowColor);
			loginButtonTextLand.setShadowLayer(0.0F, 0.0F, 1.0F, textShadowColor);
		}
	}
    
    /**
     * Maps each themable property to a fixed key read through HSPUiTheme; applyUiTheme treats a
     * null result as not set.
     */
    private class KakaoWelcomeViewTheme {
    	
    	private final HSPUiTheme theme = new HSPUiTheme();
    	
		String getBackgroundImagePort() {
    		return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_BACKGROUND_IMAGE_PORT");
    	}
		
		String getBackgroundImageLand() {
			return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_BACKGROUND_IMAGE_LAND");
		}
		
		String getBackgroundImageScaleTypePort() {
    		return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_BACKGROUND_IMAGE_SCALE_TYPE_PORT");
    	}
		
		String getBackgroundImageScaleTypeLand() {
			return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_BACKGROUND_IMAGE_SCALE_TYPE_LAND");
    	}
		
		String getBackgroundColorPort() {
    		return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_BACKGROUND_COLOR_PORT");
    	}
		
		String getBackgroundColorLand() {
    		return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_BACKGROUND_COLOR_LAND");
    	}
    	
		String getLoginButtonBackgroundImage() {
    		return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_LOGIN_BUTTON_BACKGROUND_IMAGE");
    	}
		
		String getLoginButtonTextColor() {
    		return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_LOGIN_BUTTON_TEXT_COLOR");
    	}
		
		String getLoginButtonTextShadowColor() {
    		return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_LOGIN_BUTTON_TEXT_SHADOW_COLOR");
    	}
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		// Releases the lock taken in onResume, so the internal state is unlocked whenever this
		// view leaves the foreground.
		HSPInternalState.unlock();
	}
}
