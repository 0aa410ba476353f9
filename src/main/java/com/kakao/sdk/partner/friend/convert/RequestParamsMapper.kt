/*
 * Converts public picker request objects into the internal parameter types, replacing each null
 * optional field with a fixed default. toInternalTabParams builds an InternalTabParams that nests
 * friend and chat sub-params. toInternalFriendsParams builds a flat InternalFriendsParams. The
 * object keeps no state, so calls are independent. Both paths apply the same defaults to shared
 * fields, so a change in one should be mirrored in the other.
 */
package com.kakao.sdk.partner.friend.convert

import com.kakao.sdk.friend.internal.InternalFriendsParams
import com.kakao.sdk.friend.internal.InternalTabParams
import com.kakao.sdk.friend.model.DefaultValues
import com.kakao.sdk.partner.friend.model.PickerFriendRequestParams
import com.kakao.sdk.partner.friend.model.PickerTabRequestParams

internal object RequestParamsMapper {

    fun toInternalTabParams(csrPickerTabRequestParams: PickerTabRequestParams): InternalTabParams {

        // The title is passed through unchanged and gets no default.
        val title = csrPickerTabRequestParams.title // require
        val viewAppearance = csrPickerTabRequestParams.viewAppearance ?: DefaultValues.DEFAULT_PICKER_VIEW_APPEARANCE
        val orientation = csrPickerTabRequestParams.orientation ?: DefaultValues.DEFAULT_PICKER_ORIENTATION
        val enableSearch = csrPickerTabRequestParams.enableSearch ?: true
        val disableSelectOptions = csrPickerTabRequestParams.disableSelectOptions ?: listOf()
        val displayAllProfile = csrPickerTabRequestParams.displayAllProfile ?: false
        // When unset, the limits become 30 and 1. Values the caller gives explicitly pass through
        // with no range or ordering check between them.
        val maxPickableCount = csrPickerTabRequestParams.maxPickableCount ?: 30
        val minPickableCount = csrPickerTabRequestParams.minPickableCount ?: 1

        // FriendsParams
        val friendsParams = csrPickerTabRequestParams.friendsParams
        // friendsParams is read without a null check, so only its fields are optional.
        val serviceTypeFilter = friendsParams.serviceTypeFilter ?: DefaultValues.DEFAULT_PICKER_SERVICE_TYPE_FILTER
        val friendFilter = friendsParams.friendFilter ?: DefaultValues.DEFAULT_PICKER_FRIEND_FILTER
        val countryCodeFilters = friendsParams.countryCodeFilters ?: listOf()
        val usingOsFilter = friendsParams.usingOsFilter ?: DefaultValues.DEFAULT_OS_FILTER
        val enableIndex = friendsParams.enableIndex ?: true
        val showMyProfile = friendsParams.showMyProfile ?: true
        val showFavorite = friendsParams.showFavorite ?: true
        val showPickedFriend = friendsParams.showPickedFriend ?: true

        // Arguments are positional, and several are adjacent Booleans. Their order must match the
        // InternalFriendsParams constructor exactly, or values land in the wrong flag without a
        // compile error.
        val csrInternalFriendsParams = InternalTabParams.InternalFriendsParams(
            serviceTypeFilter,
            friendFilter,
            countryCodeFilters,
            usingOsFilter,
            enableIndex,
            showMyProfile,
            showFavorite,
            showPickedFriend
        )

        val chatParams = csrPickerTabRequestParams.chatParams
        val selectionType = chatParams.selectionType // required
        // Only null becomes the one-element default list. An explicit empty list passes through as
        // empty.
        val chatFilters = chatParams.chatFilters ?: listOf(DefaultValues.DEFAULT_PICKER_CHAT_FILTER)

        val csrInternalChatParams = InternalTabParams.InternalChatParams(
            selectionType,
            chatFilters,
        )

        return InternalTabParams(
            title,
            viewAppearance,
            orientation,
            enableSearch,
            disableSelectOptions,
            displayAllProfile,
            maxPickableCount,
            minPickableCount,
            csrInternalFriendsParams,
            csrInternalChatParams
        )
    }

    /**
     * This uses the same defaults as the tab path, including 30 and 1 for the pickable limits and
     * true for search, index, my profile, favorites and picked friends.
     */
    fun toInternalFriendsParams(csrPickerFriendRequestParams: PickerFriendRequestParams): InternalFriendsParams {
        val serviceTypeFilter = csrPickerFriendRequestParams.serviceTypeFilter ?: DefaultValues.DEFAULT_PICKER_SERVICE_TYPE_FILTER
        val friendFilter = csrPickerFriendRequestParams.friendFilter ?: DefaultValues.DEFAULT_PICKER_FRIEND_FILTER
        val countryCodeFilters = csrPickerFriendRequestParams.countryCodeFilters ?: listOf()
        val usingOsFilter = csrPickerFriendRequestParams.usingOsFilter ?: DefaultValues.DEFAULT_OS_FILTER
        val viewAppearance = csrPickerFriendRequestParams.viewAppearance ?: DefaultValues.DEFAULT_PICKER_VIEW_APPEARANCE
        val orientation = csrPickerFriendRequestParams.orientation ?: DefaultValues.DEFAULT_PICKER_ORIENTATION
        val enableSearch = csrPickerFriendRequestParams.enableSearch ?: true
        val enableIndex = csrPickerFriendRequestParams.enableIndex ?: true
        val showMyProfile = csrPickerFriendRequestParams.showMyProfile ?: true
        val showFavorite = csrPickerFriendRequestParams.showFavorite ?: true
        val disableSelectOptions = csrPickerFriendRequestParams.disableSelectOptions ?: listOf()
        val displayAllProfile = csrPickerFriendRequestParams.displayAllProfile ?: false
        val showPickedFriend = csrPickerFriendRequestParams.showPickedFriend ?: true
        val maxPickableCount = csrPickerFriendRequestParams.maxPickableCount ?: 30
        val minPickableCount = csrPickerFriendRequestParams.minPickableCount ?: 1

        // The arguments are positional against the constructor. Reordering either side silently
        // swaps the same-typed Booleans or lists.
        return InternalFriendsParams(
            csrPickerFriendRequestParams.title,
            serviceTypeFilter, friendFilter, countryCodeFilters, usingOsFilter, viewAppearance, orientation, enableSearch,
            enableIndex, showMyProfile, showFavorite, disableSelectOptions, displayAllProfile, showPickedFriend, maxPickableCount, minPickableCount
        )
    }

}
