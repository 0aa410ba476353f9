/*
 * Holds the fixed settings for moving a game from HSP to Gamebase, and callers can create it only
 * through the nested Builder because the primary constructor is private. newBuilder takes the two
 * required game IDs and returns a Builder that already has a default for every other value. Each
 * setter changes one value and returns the same Builder, so calls can be chained before build
 * copies the current values into a new instance. The result extends JsonModel and exposes every
 * value as a read-only property.
 */
package com.calrilia.android.hsp.migration

import com.calrilia.android.hsp.migration.api.JsonModel

class GamebaseHSPMigrationConfiguration private constructor(

    /**
     * Game ID of HSP
     */
    val hspGameId: String,

    /**
     * Game ID of Gamebase
     */
    val gamebaseAppId: String,

    /**
     * Domain of HSP (TOAST by default)
     */
    val domain: HSPDomain,

    /**
     * HSP Game Type (ONEBUILD by default)
     */
    val gameType: HSPGameType,

    /**
     * If you have agreed to terms, Set to true.
     */
    val termsAgreedUser: Boolean,

    /**
     * Launching zone of HSP
     */
    val hspLaunchingZone: String,

    /**
     * Zone type of Gamebase
     */
    val gamebaseZoneType: String,

    /**
     * Whether the Gamebase sandbox is used
     */
    val gamebaseSandbox: Boolean,

    /**
     * Whether the HSP data is kept
     */
    val keepHspData: Boolean

) : JsonModel() {

    companion object {

        @JvmStatic
        fun newBuilder(hspGameId: String, gamebaseAppId: String): Builder {
            return Builder(hspGameId, gamebaseAppId)
        }
    }

    /**
     * The Builder is mutable and has no synchronization. Each build call takes a snapshot, so
     * changing a setter afterwards does not affect configurations that were already built.
     */
    class Builder {

        private var hspGameId: String

        private var gamebaseAppId: String

        private var domain: HSPDomain = HSPDomain.TOAST

        private var gameType: HSPGameType = HSPGameType.ONEBUILD

        private var termsAgreedUser: Boolean = false

        /**
         * Both zone values start as "real". The setters accept any string and do not check it.
         */
        private var hspLaunchingZone: String = "real"

        private var gamebaseZoneType: String = "real"

        private var gamebaseSandbox: Boolean = false

        private var keepHspData: Boolean = false

        constructor(hspGameId: String, gamebaseAppId: String) {
            this.hspGameId = hspGameId
            this.gamebaseAppId = gamebaseAppId
        }

        fun build(): GamebaseHSPMigrationConfiguration {
            // The arguments are passed by position. hspLaunchingZone and gamebaseZoneType are both
            // Strings, so swapping them here would still compile and would silently mix up the two
            // zones.
            return GamebaseHSPMigrationConfiguration(hspGameId, gamebaseAppId, domain,
                gameType, termsAgreedUser, hspLaunchingZone, gamebaseZoneType, gamebaseSandbox, keepHspData)
        }

        fun setTermsAgreedUser(termsAgreedUser: Boolean): Builder {
            this.termsAgreedUser = termsAgreedUser
            return this
        }

        fun setDomain(domain: HSPDomain): Builder {
            this.domain = domain
            return this
        }

        fun setGameType(gameType: HSPGameType): Builder {
            this.gameType = gameType
            return this
        }

        fun setHspLaunchingZone(zoneType: String): Builder {
            this.hspLaunchingZone = zoneType
            return this
        }

        fun setGamebaseZoneType(zoneType: String): Builder {
            this.gamebaseZoneType = zoneType
            return this
        }

        fun setGamebaseSandbox(gamebaseSandbox: Boolean): Builder {
            this.gamebaseSandbox = gamebaseSandbox
            return this
        }

        fun setKeepHspData(keepHspData: Boolean): Builder {
            this.keepHspData = keepHspData
            return this
        }
    }
}
