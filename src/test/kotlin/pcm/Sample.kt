/*
 * Builds one fixed test model and turns any model into a set of lines that can be compared. Sample
 * uses a single factory to create a PCM root with two products, a feature group holding one
 * feature, a second top-level feature, and four cells. Each cell is attached to both a product and
 * a feature. The init block then registers the root, wires the containment and gives every cell an
 * interpretation. describe walks the root and everything it contains and gives one string per
 * element, so models with equal keys, attributes and reference paths compare equal in any visit
 * order.
 */
package pcm

import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.util.ModelAttributeVisitor
import org.kevoree.modeling.api.util.ModelVisitor
import pcm.factory.DefaultPcmFactory

/**
 * A small matrix built through the factory, with fixed keys so that two samples are alike: two
 * products, a feature in a group and one beside it, and four cells with interpretations.
 */
class Sample(val factory: DefaultPcmFactory = DefaultPcmFactory()) {
    val pcm: PCM = factory.createPCM().withName("phones").withGenerated_KMF_ID("phones")
    val p1: Product = factory.createProduct().withGenerated_KMF_ID("p1").withName("A")
    val p2: Product = factory.createProduct().withGenerated_KMF_ID("p2").withName("B")
    val group: FeatureGroup = factory.createFeatureGroup().apply { generated_KMF_ID = "g"; name = "screen" }
    val size: Feature = factory.createFeature().apply { generated_KMF_ID = "size"; name = "size" }
    val price: Feature = factory.createFeature().apply { generated_KMF_ID = "price"; name = "price" }
    val c1 = cell("c1", p1, size, "5")
    val c2 = cell("c2", p1, price, "199.5")
    val c3 = cell("c3", p2, size, "yes")
    /**
     * The quote, angle bracket and ampersand must survive XML escaping; XmiTest reads this text
     * back unchanged.
     */
    val c4 = cell("c4", p2, price, "100 or 120 if \"pro\" <b> & co")

    /**
     * This runs after the property initializers above, so the cells already sit in products and
     * features before those join the PCM.
     */
    init {
        factory.root(pcm)
        pcm.addProducts(p1).addProducts(p2).addFeatures(group).addFeatures(price)
        // The size feature hangs under the group rather than the PCM, so its path is
        // features[g]/subFeatures[size].
        group.addSubFeatures(size)
        c1.interpretation = factory.createIntegerValue().withValue(5).withGenerated_KMF_ID("i")
        c2.interpretation = factory.createRealValue().withValue(199.5).withGenerated_KMF_ID("r")
        c3.interpretation = factory.createBooleanValue().withValue(true).withGenerated_KMF_ID("b")
        val prices = factory.createMultiple().withGenerated_KMF_ID("m") as Multiple
        prices.addSubvalues(string("s1", "100")).addSubvalues(string("s2", "120"))
        // The conditional nests a multiple of two string values under c4, with a third string as
        // the condition, which gives the deepest containment in the sample.
        c4.interpretation = factory.createConditional().withValue(prices).withCondition(string("s3", "pro"))
            .withGenerated_KMF_ID("cond")
    }

    /**
     * Each cell is added to its product, which gives paths like products[p1]/cells[c1], and is
     * also listed in the feature's cells.
     */
    private fun cell(key: String, product: Product, feature: Feature, content: String): Cell {
        val cell = factory.createCell().withGenerated_KMF_ID(key).withContent(content)
        product.addCells(cell)
        feature.addCells(cell)
        return cell
    }

    private fun string(key: String, text: String) = factory.createStringValue().withValue(text).withGenerated_KMF_ID(key)
}

/**
 * Every element below root, one line each: its path, metaclass, attributes and the paths of its
 * non-contained references, so that two models can be compared line by line.
 */
fun describe(root: KMFContainer): Set<String> {
    // A set, so order of visiting is irrelevant and equal lines collapse.
    val lines = HashSet<String>()
    fun line(elem: KMFContainer) {
        val parts = ArrayList<String>()
        elem.visitAttributes(object : ModelAttributeVisitor {
            override fun visit(value: Any?, name: String, parent: KMFContainer) {
                parts.add("$name=$value")
            }
        })
        // Non-contained targets are written as paths, so two models match when targets sit at the
        // same place, whatever the objects.
        elem.visitNotContained(object : ModelVisitor() {
            override fun visit(elem: KMFContainer, refNameInParent: String, parent: KMFContainer) {
                parts.add("$refNameInParent->${elem.path()}")
            }
        })
        // Sorting the parts makes the line independent of the order in which attributes and
        // references are visited.
        lines.add(elem.path() + " " + elem.metaClassName() + " " + parts.sorted())
    }
    // The root is added by hand because the deep visit below reports only elements under it.
    line(root)
    root.deepVisitContained(object : ModelVisitor() {
        override fun visit(elem: KMFContainer, refNameInParent: String, parent: KMFContainer) {
            line(elem)
        }
    })
    return lines
}
