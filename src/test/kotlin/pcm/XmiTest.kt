/*
 * Checks the sample's XMI round trip and the loader's errors. The first test serializes the model
 * and loads it back with the same factory, then compares describe sets. It also checks that a
 * cell's escaped content and its cross references resolve to objects of the loaded model. The
 * second test checks the exception messages for unclosed XML and an unknown xsi:type.
 */
package pcm

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class XmiTest {
    val m = Sample()

    @Test
    fun aModelComesBackTheSameWithItsEscapedText() {
        val text = m.factory.createXMISerializer().serialize(m.pcm)
        assertTrue(text.contains("<pcm:PCM") && text.contains("xsi:type=\"pcm:Cell\""))
        // single() fails unless the loader returns exactly one top element.
        val loaded = m.factory.createXMILoader().loadModelFromString(text).single() as PCM
        assertEquals(describe(m.pcm), describe(loaded))
        val c4 = loaded.findByPath("products[p2]/cells[c4]") as Cell
        assertEquals("100 or 120 if \"pro\" <b> & co", c4.content)
        // assertSame requires the cell's feature to be the loaded model's own price object, not an
        // equal copy.
        assertSame(loaded.findFeaturesByID("price"), c4.feature)
        assertEquals(setOf("products[p1]/cells[c1]", "products[p2]/cells[c3]"),
            (loaded.findByPath("features[g]/subFeatures[size]") as Feature).cells.map { it.path() }.toSet())
    }

    @Test
    fun malformedXmlAndAnUnknownTypeFail() {
        val loader = m.factory.createXMILoader()
        // The root tag is never closed, so parsing fails and the message gets the Malformed XMI
        // prefix.
        val malformed = assertThrows(Exception::class.java) { loader.loadModelFromString("<pcm:PCM name=\"a\">") }
        assertTrue(malformed.message!!.startsWith("Malformed XMI"))
        val unknown = assertThrows(Exception::class.java) {
            loader.loadModelFromString("<pcm:PCM><products xsi:type=\"pcm:Nothing\"/></pcm:PCM>")
        }
        // The xsi:type pcm:Nothing becomes pcm.Nothing before the factory lookup fails.
        assertEquals("Unknown eClass: pcm.Nothing", unknown.message)
    }
}
