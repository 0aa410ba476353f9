/*
 * Checks that HSPVersion.initialize reads the HSP, platform and module versions from the app's
 * resources. When the package name does not match the app, the same HSP and platform versions are
 * still reported.
 */
package com.ixrorio.hsp.core

import android.content.ContextWrapper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Job 12: HSP's start reads the SDK versions.
 */
@RunWith(RobolectricTestRunner::class)
class HSPVersionTest {

    @Test
    fun readsTheModuleVersionsOfTheAppResource() {
        HSPVersion.initialize(RuntimeEnvironment.getApplication())

        assertEquals("2.53.4", HSPVersion.getHSPVersion())
        assertEquals("2.53", HSPVersion.getHSPPlatformVersion())
        // A module's version is available both from the versions map and by name through
        // getVersion.
        assertEquals("2.53.1", HSPVersion.getVersions()["HSPAuthKakao"])
        assertEquals("2.53.1", HSPVersion.getVersion("HSPAuthKakao"))
    }

    @Test
    fun withoutTheResourceTheBuiltInVersionIsUsed() {
        val otherApp = object : ContextWrapper(RuntimeEnvironment.getApplication()) {
            override fun getPackageName() = "com.example.other"
        }
        HSPVersion.initialize(otherApp)

        assertEquals("2.53.4", HSPVersion.getHSPVersion())
        assertEquals("2.53", HSPVersion.getHSPPlatformVersion())
    }
}
