/*
 * Stand-in for the KakaoGame SDK's logged-in player.
 */
package com.kakaogame

class KGLocalPlayer internal constructor(val playerId: String, val idpProfile: KGIdpProfile) {

    companion object {
        /**
         * The player of the running session, or null when no one is logged in.
         */
        @JvmStatic
        val currentPlayer: KGLocalPlayer?
            get() = KGSession.player
    }
}
