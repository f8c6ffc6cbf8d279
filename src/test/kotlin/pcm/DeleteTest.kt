/*
 * Tests deletion on a Sample model: what a deleted element takes with it, what it leaves, and
 * which references on the survivors are cleared. A final test checks that the with-builders set
 * both ends of a reference and set the container.
 */
package pcm

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DeleteTest {
    val m = Sample()

    @Test
    fun deletingACellLeavesItsProduct() {
        m.c1.delete()
        assertTrue(m.c1.isDeleted())
        assertFalse(m.p1.isDeleted())
        // c1 leaves both lists that held it: its product's cells and its feature's cells.
        assertEquals(listOf(m.c2), m.p1.cells)
        assertEquals(listOf(m.c3), m.size.cells)
        assertEquals(setOf(m.p1, m.p2), m.pcm.products.toSet())
    }

    @Test
    fun deletingAProductDeletesItsCellsAndTakesItOutOfThePcm() {
        m.p1.delete()
        // A product's cells are deleted with it, and they drop out of their features' cell lists.
        assertTrue(m.c1.isDeleted() && m.c2.isDeleted())
        assertEquals(listOf(m.p2), m.pcm.products)
        assertEquals(listOf(m.c3), m.size.cells)
        assertEquals(listOf(m.c4), m.price.cells)
    }

    @Test
    fun deletingAFeatureGroupDeletesItsFeaturesAndLeavesTheOthers() {
        m.group.delete()
        assertTrue(m.size.isDeleted())
        assertEquals(listOf(m.price), m.pcm.features)
        assertFalse(m.price.isDeleted())
        // The cell that pointed at the deleted feature keeps its product, but its feature becomes
        // null.
        assertEquals(null, m.c1.feature)
        assertEquals(listOf(m.c1, m.c2).toSet(), m.p1.cells.toSet())
    }

    @Test
    fun deletingAGroupOrAFeatureInsideAGroupLeavesThatGroup() {
        val inner = m.factory.createFeatureGroup().apply { generated_KMF_ID = "inner" }
        val plain = m.factory.createAbstractFeature().apply { generated_KMF_ID = "plain" }
        m.group.addSubFeatures(inner).addSubFeatures(plain)
        inner.delete()
        plain.delete()
        assertTrue(inner.isDeleted() && plain.isDeleted())
        assertFalse(m.group.isDeleted())
        // Deleting a nested group and a plain sub-feature leaves only size in the outer group.
        assertEquals(listOf(m.size), m.group.subFeatures)
        assertEquals(setOf(m.group, m.price), m.pcm.features.toSet())
    }

    @Test
    fun withSetsTheReferenceAndItsOpposite() {
        val cell = m.factory.createCell().withProduct(m.p2).withFeature(m.size).withInterpretation(m.factory.createNotAvailable())
        assertTrue(cell in m.p2.cells && cell in m.size.cells)
        // An interpretation set through a builder is contained by the cell.
        assertSame(cell, cell.interpretation!!.eContainer())

        val weight = m.factory.createFeature().withParentGroup(m.group)
        assertSame(m.group, weight.parentGroup)
        assertTrue(weight in m.group.subFeatures)
        assertSame(m.group, weight.eContainer())
    }
}
