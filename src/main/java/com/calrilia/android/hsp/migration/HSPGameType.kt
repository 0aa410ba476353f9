/*
 * The kinds of HSP game a migration configuration can name.
 */
package com.calrilia.android.hsp.migration

enum class HSPGameType {
    ONEBUILD, WEBBOARD
}
