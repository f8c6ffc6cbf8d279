/*
 * Tests the JSON round trip on a Sample model: serialize, load back, and compare element
 * descriptions. It also checks that loaded references resolve to the loaded elements and that bad
 * input fails with specific messages.
 */
package pcm

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class JsonTest {
    val m = Sample()

    @Test
    fun aModelComesBackTheSame() {
        val text = m.factory.createJSONSerializer().serialize(m.pcm)
        val loaded = m.factory.createJSONLoader().loadModelFromString(text).single() as PCM
        assertEquals(describe(m.pcm), describe(loaded))
        // The loaded model is described by 18 entries, the same as the original.
        assertEquals(18, describe(loaded).size)
        assertTrue(loaded.isRoot())
        val c1 = loaded.findByPath("products[p1]/cells[c1]") as Cell
        // The feature and product read from c1 are the very elements found by path in the loaded
        // model.
        assertSame(loaded.findByPath("features[g]/subFeatures[size]"), c1.feature)
        assertSame(loaded.findProductsByID("p1"), c1.product)
        assertEquals(5, (c1.interpretation as IntegerValue).value)
        assertEquals(199.5, (loaded.findByPath("products[p1]/cells[c2]/interpretation[r]") as RealValue).value)
        assertEquals(true, (loaded.findByPath("products[p2]/cells[c3]/interpretation[b]") as BooleanValue).value)
    }

    @Test
    fun malformedTextAndAnUnknownEClassFail() {
        val loader = m.factory.createJSONLoader()
        // Text cut off after the eClass key fails with a message starting "Malformed JSON"; a
        // well-formed but unknown eClass names the class in its message.
        val malformed = assertThrows(Exception::class.java) { loader.loadModelFromString("{\"eClass\": ") }
        assertTrue(malformed.message!!.startsWith("Malformed JSON"))
        val unknown = assertThrows(Exception::class.java) { loader.loadModelFromString("{\"eClass\": \"pcm.Nothing\"}") }
        assertEquals("Unknown eClass: pcm.Nothing", unknown.message)
    }
}
