/*
 * Tests the model rules on a Sample model. These are opposite references kept on both ends, moves
 * between containers, re-keying, lookup by key, path and star select, refused or converted
 * mutations, recursive read-only, and creation by class name.
 */
package pcm

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.kevoree.modeling.api.util.ActionType

class ModelTest {
    val m = Sample()

    @Test
    fun keepsBothSidesOfEachOppositeAndMovesACell() {
        assertSame(m.p1, m.c1.product)
        assertSame(m.size, m.c1.feature)
        assertSame(m.group, m.size.parentGroup)
        assertEquals(setOf(m.c1, m.c3), m.size.cells.toSet())
        assertEquals(listOf(m.size), m.group.subFeatures)

        // Adding c1 to p2 takes it out of p1 and updates c1's product.
        m.p2.addCells(m.c1)
        assertEquals(listOf(m.c2), m.p1.cells)
        assertEquals(setOf(m.c1, m.c3, m.c4), m.p2.cells.toSet())
        assertSame(m.p2, m.c1.product)

        // Setting the product from the cell's side moves it back.
        m.c1.product = m.p1
        assertEquals(setOf(m.c3, m.c4), m.p2.cells.toSet())
        assertEquals(setOf(m.c1, m.c2), m.p1.cells.toSet())
    }

    @Test
    fun rePointingOrReKeyingACellOrAFeatureLeavesNoStaleLink() {
        val g2 = m.factory.createFeatureGroup().apply { generated_KMF_ID = "g2" }
        m.pcm.addFeatures(g2)
        val oldValue = m.c1.interpretation!!
        m.c1.product = m.p2
        m.c1.feature = m.price
        m.c1.interpretation = m.factory.createNotAvailable()
        m.size.parentGroup = g2
        val plain = m.factory.createAbstractFeature().apply { generated_KMF_ID = "plain" }
        m.group.addSubFeatures(plain)
        plain.parentGroup = g2
        m.price.addCells(m.c3)
        // size lost c1 to price when c1's feature changed and c3 when it was added to price, so no
        // cells remain.
        assertEquals(listOf<Cell>(), m.size.cells)
        m.group.delete()
        // size and plain were moved to g2 before the group was deleted, so they survive in g2.
        assertEquals(setOf(m.size, plain), g2.subFeatures.toSet())
        assertSame(g2, plain.parentGroup)
        m.p1.delete()
        m.size.delete()
        oldValue.delete()
        // Deleting p1, size and c1's former interpretation leaves c1 untouched, because none of
        // them is linked to it any more.
        assertEquals(setOf(m.c1, m.c3, m.c4), m.p2.cells.toSet())
        assertEquals(setOf(m.c1, m.c3, m.c4), m.price.cells.toSet())
        assertTrue(m.c1.feature === m.price && m.c3.feature === m.price && m.c1.interpretation is NotAvailable)

        m.c4.generated_KMF_ID = "c4b"
        // Re-keying c4 to "c4b" renews the price feature's index, so only the new key finds it.
        assertSame(m.c4, m.price.findCellsByID("c4b"))
        assertNull(m.price.findCellsByID("c4"))
        m.c4.delete()
        assertEquals(setOf(m.c1, m.c3), m.price.cells.toSet())

        val f2 = m.factory.createFeature().apply { generated_KMF_ID = "f2" }
        val f3 = m.factory.createFeature().apply { generated_KMF_ID = "f3" }
        m.pcm.addFeatures(f2).addFeatures(f3)
        f2.addAllCells(listOf(m.c1))
        f3.cells = listOf(m.c3)
        // Adding c1 to f2 and setting f3's cells to c3 take both away from price, leaving its list
        // empty.
        assertEquals(listOf<Cell>(), m.price.cells)
    }

    @Test
    fun movingAFeatureIntoAGroupTakesItOutOfThePcm() {
        m.group.addSubFeatures(m.price)
        assertEquals(listOf(m.group), m.pcm.features)
        assertSame(m.group, m.price.parentGroup)
        // Moving price into the group also changes its path; c2 still refers to the same object,
        // so it sees the new path.
        assertEquals("features[g]/subFeatures[price]", m.price.path())
        assertEquals("features[g]/subFeatures[price]", m.c2.feature!!.path())
    }

    @Test
    fun mutationsTheRulesRefuseOrConvert() {
        // A cell with an empty key is refused, and so is an unknown reference name.
        assertThrows(Exception::class.java) { m.p1.addCells(m.factory.createCell().withGenerated_KMF_ID("")) }
        assertThrows(Exception::class.java) { m.c1.reflexiveMutator(ActionType.SET, "weight", "1", true, true) }
        val value = m.c1.interpretation as IntegerValue
        value.reflexiveMutator(ActionType.SET, "value", "7", true, true)
        // The string "7" is converted, so the integer value becomes 7.
        assertEquals(7, value.value)
        // A path lacking the slash between steps finds nothing.
        assertNull(m.pcm.findByPath("products[p1]cells"))
    }

    @Test
    fun findsByKeyAndPathAlsoAfterAKeyChange() {
        assertEquals("products[p1]/cells[c1]", m.c1.path())
        assertSame(m.c1, m.pcm.findByPath("products[p1]/cells[c1]"))
        assertSame(m.size, m.pcm.findByPath("features[g]/subFeatures[size]"))
        assertNull(m.pcm.findByPath("products[p9]/cells[c1]"))

        m.p1.generated_KMF_ID = "p1b"
        // Changing p1's key renews every path below it and the product index.
        assertEquals("products[p1b]/cells[c1]", m.c1.path())
        assertSame(m.p1, m.pcm.findByID("products", "p1b"))
        assertNull(m.pcm.findByID("products", "p1"))
        assertSame(m.c1, m.pcm.findByPath(m.c1.path()))
    }

    @Test
    fun selectWithAStarReturnsEveryElementOfAReference() {
        assertEquals(setOf(m.p1, m.p2), m.pcm.select("products[*]").toSet())
        // A leading slash is accepted; stars at both levels give all four cells.
        assertEquals(setOf(m.c1, m.c2, m.c3, m.c4), m.pcm.select("/products[*]/cells[*]").toSet())
        assertEquals(setOf(m.c3, m.c4), m.pcm.select("products[p2]/cells[*]").toSet())
    }

    @Test
    fun aRecursivelyReadOnlyModelThrowsOnAChange() {
        m.pcm.setRecursiveReadOnly()
        // Read-only reaches down to an interpretation two levels below the root.
        assertTrue(m.c4.interpretation!!.isReadOnly())
        assertThrows(Exception::class.java) { m.c1.content = "6" }
        assertThrows(Exception::class.java) { m.p1.addCells(m.factory.createCell()) }
        assertThrows(Exception::class.java) { m.size.name = "weight" }
    }

    @Test
    fun createByNameGivesNullForAnUnknownName() {
        assertTrue(m.factory.create("pcm.Cell") is Cell)
        // An unknown class name gives null rather than an exception.
        assertNull(m.factory.create("pcm.Nothing"))
    }
}
