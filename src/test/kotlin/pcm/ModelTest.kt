package pcm

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import pcm.factory.DefaultPcmFactory

class ModelTest {
    val factory = DefaultPcmFactory()
    val pcm = factory.createPCM().withName("phones")
    val p1 = factory.createProduct().withGenerated_KMF_ID("p1").withName("A")
    val p2 = factory.createProduct().withGenerated_KMF_ID("p2").withName("B")
    val group = factory.createFeatureGroup().apply { generated_KMF_ID = "g" }
    val size = factory.createFeature().apply { generated_KMF_ID = "size" }
    val c1 = factory.createCell().withGenerated_KMF_ID("c1").withContent("5")

    init {
        factory.root(pcm)
        pcm.addProducts(p1).addProducts(p2).addFeatures(group)
        group.addSubFeatures(size)
        p1.addCells(c1)
        size.addCells(c1)
    }

    @Test
    fun keepsBothSidesOfEachOppositeAndMovesACell() {
        assertSame(p1, c1.product)
        assertSame(size, c1.feature)
        assertSame(group, size.parentGroup)
        assertEquals(listOf(c1), size.cells)
        assertEquals(listOf(size), group.subFeatures)

        p2.addCells(c1)
        assertEquals(emptyList<Cell>(), p1.cells)
        assertEquals(listOf(c1), p2.cells)
        assertSame(p2, c1.product)

        c1.product = p1
        assertEquals(emptyList<Cell>(), p2.cells)
        assertEquals(listOf(c1), p1.cells)
    }

    @Test
    fun findsByKeyAndPathAlsoAfterAKeyChange() {
        assertEquals("products[p1]/cells[c1]", c1.path())
        assertSame(c1, pcm.findByPath("products[p1]/cells[c1]"))
        assertSame(size, pcm.findByPath("features[g]/subFeatures[size]"))
        assertNull(pcm.findByPath("products[p9]/cells[c1]"))

        p1.generated_KMF_ID = "p1b"
        assertEquals("products[p1b]/cells[c1]", c1.path())
        assertSame(p1, pcm.findByID("products", "p1b"))
        assertNull(pcm.findByID("products", "p1"))
        assertSame(c1, pcm.findByPath(c1.path()))
    }

    @Test
    fun selectWithAStarReturnsEveryElementOfAReference() {
        val c2 = factory.createCell().withGenerated_KMF_ID("c2")
        p2.addCells(c2)
        assertEquals(setOf(p1, p2), pcm.select("products[*]").toSet())
        assertEquals(setOf(c1, c2), pcm.select("/products[*]/cells[*]").toSet())
        assertEquals(listOf(c2), pcm.select("products[p2]/cells[*]"))
    }

    @Test
    fun aRecursivelyReadOnlyModelThrowsOnAChange() {
        pcm.setRecursiveReadOnly()
        assertTrue(c1.isReadOnly())
        assertThrows(Exception::class.java) { c1.content = "6" }
        assertThrows(Exception::class.java) { p1.addCells(factory.createCell()) }
        assertThrows(Exception::class.java) { size.name = "weight" }
    }

    @Test
    fun createByNameGivesNullForAnUnknownName() {
        assertTrue(factory.create("pcm.Cell") is Cell)
        assertNull(factory.create("pcm.Nothing"))
    }
}
