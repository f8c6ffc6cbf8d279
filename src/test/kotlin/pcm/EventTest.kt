/*
 * Tests change events on a Sample model. Each test registers one listener that appends to the
 * heard list. It then checks which changes reach element listeners and tree listeners, and which
 * changes fire nothing.
 */
package pcm

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.kevoree.modeling.api.events.ModelElementListener
import org.kevoree.modeling.api.events.ModelEvent
import org.kevoree.modeling.api.util.ActionType

class EventTest {
    val m = Sample()
    val heard = ArrayList<ModelEvent>()
    val listener = object : ModelElementListener {
        override fun elementChanged(evt: ModelEvent) {
            heard.add(evt)
        }
    }

    @Test
    fun aProductListenerHearsANameChangeOnce() {
        m.p1.addModelElementListener(listener)
        m.p1.name = "A2"
        // The second assignment repeats the value and fires no event, so exactly one is heard.
        m.p1.name = "A2"
        assertEquals(1, heard.size)
        val evt = heard[0]
        assertEquals(listOf("products[p1]", ActionType.SET, "name", "A2", "A"),
            listOf(evt.sourcePath, evt.etype, evt.elementAttributeName, evt.value, evt.previous_value))
    }

    @Test
    fun aTreeListenerHearsChangesBelowIt() {
        m.pcm.addModelTreeListener(listener)
        m.c1.content = "6"
        val c5 = m.factory.createCell().withGenerated_KMF_ID("c5")
        m.p1.addCells(c5)
        // The first event heard comes from the content change, ahead of any event from adding c5.
        assertEquals("products[p1]/cells[c1]", heard[0].sourcePath)
        assertEquals("content", heard[0].elementAttributeName)
        assertTrue(heard.any { it.etype == ActionType.ADD && it.elementAttributeName == "cells" && it.value === c5 })
    }

    @Test
    fun aRemovedListenerHearsNothing() {
        m.c1.addModelElementListener(listener)
        m.pcm.addModelTreeListener(listener)
        m.c1.removeModelElementListener(listener)
        m.pcm.removeAllModelTreeListeners()
        m.c1.content = "6"
        assertEquals(emptyList<ModelEvent>(), heard)
    }

    @Test
    fun aChangeMadeWithoutEventsFiresNothing() {
        m.c1.addModelElementListener(listener)
        m.p1.addModelElementListener(listener)
        val c5 = m.factory.createCell().withGenerated_KMF_ID("c5")
        // Replacing p1's cells fires one SET on p1 whose value is the new list; c1's own listener
        // hears nothing although c1 leaves p1.
        m.p1.cells = listOf(c5)
        assertEquals(listOf(ActionType.SET), heard.map { it.etype })
        assertEquals(listOf(c5), heard[0].value)
    }
}
