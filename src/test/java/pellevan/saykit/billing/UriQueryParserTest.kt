/*
 * Checks that UriQueryParser keeps each query key once, at its first position and with its first
 * value, and maps a key without a value to an empty string.
 */
package pellevan.saykit.billing

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UriQueryParserTest {
    @Test
    fun keepsFirstValueInQueryOrderAndEmptyForMissingValue() {
        val map = UriQueryParser.parse(Uri.parse("game://saypay?b=2&a=1&a=3&c"))
        assertEquals(listOf("b", "a", "c"), map.keys.toList())
        assertEquals(listOf("2", "1", ""), map.values.toList())
    }
}
