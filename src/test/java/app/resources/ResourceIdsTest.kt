/*
 * Reads every static int of ResourceIds by reflection and checks that resIdExtra lies strictly
 * between resIdLowerX and resIdLowerY yet equals none of those fields.
 */
package app.resources

import app.ids.ConstantIds
import app.resources.extra.ExtraResourceIds
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ResourceIdsTest {
    @Test
    fun idsAreAppResourceIdsAndTheExtraOneStandsApart() {
        val values = ResourceIds::class.java.declaredFields.map { it.getInt(null) }
        assertTrue(ResourceIds.resIdLowerX < ExtraResourceIds.resIdExtra && ExtraResourceIds.resIdExtra < ResourceIds.resIdLowerY)
        assertFalse(ExtraResourceIds.resIdExtra in values)
        val all = values + listOf(ExtraResourceIds.resIdExtra, ConstantIds.firstId, ConstantIds.secondId, ConstantIds.thirdId)
        // ushr 24 keeps the top byte, so 0x7F010002 gives 0x7F, the package id that aapt gives the
        // app's own resources.
        assertTrue(all.all { it ushr 24 == 0x7F })
    }
}
