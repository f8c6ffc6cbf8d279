/*
 * Tests model comparison, cloning and pruning on two Sample models built the same way. The
 * factory's comparer yields trace lists, which are turned into sets of their text so that order
 * does not matter. change() alters only model b, giving a known difference to diff, merge and
 * intersect.
 */
package pcm

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.trace.ModelTrace
import org.kevoree.modeling.api.util.ActionType

class CompareTest {
    val a = Sample()
    val b = Sample()
    val compare = a.factory.createModelCompare()

    fun lines(traces: List<ModelTrace>) = traces.map { it.toString() }.toSet()

    /**
     * Renames p1, changes c1's content and adds product p3 named C, all on b only.
     */
    fun change() {
        b.p1.name = "A2"
        b.c1.content = "6"
        b.pcm.addProducts(b.factory.createProduct().withGenerated_KMF_ID("p3").withName("C"))
    }

    @Test
    fun modelsBuiltAlikeAreEqualAndHaveNoDiff() {
        assertTrue(a.pcm.deepModelEquals(b.pcm))
        assertEquals(emptyList<ModelTrace>(), compare.diff(a.pcm, b.pcm))
        // Pointing c3 at a different feature is enough to break deep equality.
        b.c3.feature = b.price
        assertFalse(a.pcm.deepModelEquals(b.pcm))
    }

    @Test
    fun diffMergeAndInterGiveTheirTraces() {
        change()
        assertEquals(setOf(
            "SET products[p1] name \"A2\"",
            "SET products[p1]/cells[c1] content \"6\"",
            "ADD / products products[p3] : pcm.Product",
            "SET products[p3] name \"C\"",
            "SET products[p3] generated_KMF_ID \"p3\""), lines(compare.diff(a.pcm, b.pcm)))
        // Going from b back to a, p3 is removed with one REMOVE trace; its attributes get no
        // traces of their own.
        assertEquals(setOf(
            "SET products[p1] name \"A\"",
            "SET products[p1]/cells[c1] content \"5\"",
            "REMOVE / products products[p3]"), lines(compare.diff(b.pcm, a.pcm)))
        val merge = compare.merge(b.pcm, a.pcm)
        // diff(b, a) has three traces, one of them a REMOVE, so a merge that drops removals leaves
        // two.
        assertTrue(merge.none { it.traceType == ActionType.REMOVE } && merge.size == 2)

        val inter = lines(compare.inter(a.pcm, b.pcm))
        assertTrue("ADD / products products[p1] : pcm.Product" in inter && "SET products[p2] name \"B\"" in inter)
        // The intersection keeps what both models share and leaves out p3, both names of p1 and
        // both contents of c1.
        assertTrue(inter.none { "p3" in it || "\"A" in it || "content \"5\"" in it || "content \"6\"" in it })
    }

    @Test
    fun aCloneIsEqualAndIndependent() {
        val clone = a.factory.createModelCloner().clone(a.pcm)
        assertTrue(clone.deepModelEquals(a.pcm))
        val originals = elements(a.pcm)
        // Identity, not equality: no element of the clone is the same object as an original.
        assertTrue(elements(clone).none { c -> originals.any { it === c } })
        (clone.findByPath("products[p1]/cells[c1]") as Cell).feature = clone.findFeaturesByID("price") as Feature
        clone.findProductsByID("p2")!!.name = "Z"
        // Changes to the clone leave the original equal to a freshly built Sample.
        assertTrue(a.pcm.deepModelEquals(Sample().pcm))
    }

    @Test
    fun pruningACellKeepsItsContainersAndFeatureOnly() {
        val traces = a.factory.createModelPruner().prune(listOf(a.c1))
        val sources = traces.map { it.srcPath }.toSet()
        // Pruning c1 keeps the root, its product, itself and its feature along with that feature's
        // group, and nothing from p2.
        assertEquals(setOf("/", "products[p1]", "products[p1]/cells[c1]", "features[g]", "features[g]/subFeatures[size]"), sources)
        assertTrue(traces.none { "p2" in it.toString() || "c2" in it.toString() })
        assertTrue("ADD products[p1]/cells[c1] feature features[g]/subFeatures[size] : pcm.Feature" in lines(traces))
    }

    /**
     * Collects the root followed by every element found by a deep walk of contained references.
     */
    fun elements(root: KMFContainer): List<KMFContainer> {
        val all = arrayListOf(root)
        root.deepVisitContained(object : org.kevoree.modeling.api.util.ModelVisitor() {
            override fun visit(elem: KMFContainer, refNameInParent: String, parent: KMFContainer) {
                all.add(elem)
            }
        })
        return all
    }
}
