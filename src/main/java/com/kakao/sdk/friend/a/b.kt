/*
 * Handles the result of an earlier step and either reports an error or opens a friend or chat
 * picker. On an error it resets j.b and d.j and passes the error to callback with no selection.
 * Otherwise it calls j.a.b().a with the chat filters and a completion lambda. An error there takes
 * the same reset path. On success the lambda fills the shared d instance with the flags, params
 * built from tabParams, i.a(tabParams) and resultReceiver, then starts a picker activity. d.j is
 * always filled before the activity is started.
 */
package com.kakao.sdk.friend.a

import android.content.Context
import android.content.Intent
import android.os.ResultReceiver

import com.kakao.sdk.friend.i.d
import com.kakao.sdk.friend.internal.InternalChatParams
import com.kakao.sdk.friend.internal.InternalFriendsParams
import com.kakao.sdk.friend.internal.InternalTabParams
import com.kakao.sdk.friend.l.i
import com.kakao.sdk.friend.model.PickerChatFilter
import com.kakao.sdk.friend.model.SelectedChat
import com.kakao.sdk.friend.model.SelectedUsers
import com.kakao.sdk.friend.view.FullPickerActivity
import com.kakao.sdk.friend.view.PopupPickerActivity
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils
import com.safedk.android.utils.Logger

/**
 * Implements Function1, so an instance can be passed where a (Throwable?) -> Unit is expected; the
 * constructor values are kept for that later call.
 */
class b(
    private val callback: Function3<SelectedUsers?, SelectedChat?, Throwable?, Unit>,
    private val tabParams: InternalTabParams,
    private val context: Context,
    private val multiSelect: Boolean,
    private val popup: Boolean,
    private val resultReceiver: ResultReceiver,
) : Function1<Throwable?, Unit> {

    override fun invoke(error: Throwable?) {
        if (error != null) {
            j.b = null
            // Fetch the picker state singleton, then clear it
            var holder = d.j
            if (holder == null) {
                holder = d()
                d.j = holder
            }
            // Either branch leaves d.j null before callback runs.
            d.j = null
            // Selected users and chat are both null whenever an error is reported.
            callback(null, null, error)

        } else {

            // Null or empty chatFilters become a single REGULAR filter. For example, emptyList()
            // turns into listOf(REGULAR), and a non-empty list passes through unchanged.
            j.a.b().a(
                tabParams.chatParams.chatFilters.let { if (it.isNullOrEmpty()) listOf(PickerChatFilter.REGULAR) else it }
            ) {
                // A non-null argument is an error and gets the same reset and report as the outer
                // error path.
                if (it != null) {
                    j.b = null
                    var holder = d.j
                    if (holder == null) {
                        holder = d()
                        d.j = holder
                    }
                    d.j = null
                    callback(null, null, it)
                } else {
                    // Reuses the existing d.j or creates and stores one, so the writes below land
                    // in the shared instance.
                    var holder = d.j
                    if (holder == null) {
                        holder = d()
                        d.j = holder
                    }
                    holder.apply {
                        a = multiSelect
                        b = popup
                        g = tabParams
                        // Flattens the shared tab options (title, appearance, orientation, search,
                        // pick counts) and the friendsParams fields into one params object.
                        d = InternalFriendsParams(
                            title = tabParams.title,
                            serviceTypeFilter = tabParams.friendsParams.serviceTypeFilter,
                            friendFilter = tabParams.friendsParams.friendFilter,
                            countryCodeFilters = tabParams.friendsParams.countryCodeFilters,
                            usingOsFilter = tabParams.friendsParams.usingOsFilter,
                            viewAppearance = tabParams.viewAppearance,
                            orientation = tabParams.orientation,
                            enableSearch = tabParams.enableSearch,
                            enableIndex = tabParams.friendsParams.enableIndex,
                            showMyProfile = tabParams.friendsParams.showMyProfile,
                            showFavorite = tabParams.friendsParams.showFavorite,
                            disableSelectOptions = tabParams.disableSelectOptions,
                            displayAllProfile = tabParams.displayAllProfile,
                            showPickedFriend = tabParams.friendsParams.showPickedFriend,
                            maxPickableCount = tabParams.maxPickableCount,
                            minPickableCount = tabParams.minPickableCount
                        )
                        // chatFilters is copied from tabParams as given, so the REGULAR default
                        // above applies only to the request, not to this object.
                        e = InternalChatParams(
                            title = tabParams.title,
                            viewAppearance = tabParams.viewAppearance,
                            orientation = tabParams.orientation,
                            enableSearch = tabParams.enableSearch,
                            disableSelectOptions = tabParams.disableSelectOptions,
                            displayAllProfile = tabParams.displayAllProfile,
                            maxPickableCount = tabParams.maxPickableCount,
                            minPickableCount = tabParams.minPickableCount,
                            selectionType = tabParams.chatParams.selectionType,
                            chatFilters = tabParams.chatParams.chatFilters
                        )
                        c = i.a(tabParams)
                        h = resultReceiver
                    }

                    // The popup flag picks the dialog-style or full-screen picker.
                    val klass = if (popup) PopupPickerActivity::class.java else FullPickerActivity::class.java
                    // FLAG_ACTIVITY_NEW_TASK lets context be any Context, not only an Activity;
                    // starting an activity from a non-Activity context without it throws.
                    startActivityChecked(context, Intent(context, klass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            }
        }
    }

    companion object {
        // Logs the call and runs the ad click check before starting the activity
        @JvmStatic
        fun startActivityChecked(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            // The call is logged even for a null intent, which then returns without starting
            // anything.
            if (intent == null) {
                return
            }
            BrandSafetyUtils.detectAdClick(intent, "com.kakao")
            context.startActivity(intent)
        }
    }
}
