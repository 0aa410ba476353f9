/*
 * The HSP domains a game can migrate from; the name is sent as the token type.
 */
package com.calrilia.android.hsp.migration

enum class HSPDomain {
    TOAST, KAKAO
}
