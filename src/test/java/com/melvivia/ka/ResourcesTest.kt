package com.melvivia.ka

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The resources aapt builds keep the ids the committed R classes hold. */
@RunWith(AndroidJUnit4::class)
class ResourcesTest {
    @Test fun pinnedNamesResolveToTheCommittedIds() {
        val res = ApplicationProvider.getApplicationContext<KAApp>().resources
        fun id(name: String, type: String) = res.getIdentifier(name, type, "com.melvivia.ka")
        assertEquals(R.font.space_grotesk_bold, id("space_grotesk_bold", "font"))
        assertEquals(R.drawable.logo_lou_ka, id("logo_lou_ka", "drawable"))
        assertEquals(R.style.Theme_KA_Splash, id("Theme.KA.Splash", "style"))
        assertEquals(androidx.lifecycle.runtime.R.id.view_tree_lifecycle_owner, id("view_tree_lifecycle_owner", "id"))
        assertEquals(coil.base.R.id.coil_request_manager, id("coil_request_manager", "id"))
        assertEquals("KA", res.getString(id("app_name", "string")))
    }
}
