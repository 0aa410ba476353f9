package com.ixrorio.hsp.core

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HSPVersionTest {

    @Test
    fun readsTheModuleVersionsOfTheAppResource() {
        HSPVersion.initialize(RuntimeEnvironment.getApplication())

        assertEquals("2.53.4", HSPVersion.getHSPVersion())
        assertEquals("2.53", HSPVersion.getHSPPlatformVersion())
        assertEquals("2.53.1", HSPVersion.getVersions()["HSPAuthKakao"])
    }
}
