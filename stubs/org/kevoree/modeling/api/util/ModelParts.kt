// Stand-in for the modeling API library (org.kevoree.modeling.api); see README.md.
package org.kevoree.modeling.api.util

import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.KMFFactory

/**
 * An element as the serializers, compare and pruner read it: its attributes as text, the children
 * it contains and the targets of its other references, each by name.
 */
class ElementParts(elem: KMFContainer) {
    val attributes = LinkedHashMap<String, String?>()
    val contained = LinkedHashMap<String, MutableList<KMFContainer>>()
    val references = LinkedHashMap<String, MutableList<KMFContainer>>()

    init {
        elem.visitAttributes(object : ModelAttributeVisitor {
            override fun visit(value: Any?, name: String, parent: KMFContainer) {
                attributes[name] = value?.toString()
            }
        })
        elem.visit(object : ModelVisitor() {
            override fun visit(elem: KMFContainer, refNameInParent: String, parent: KMFContainer) {
                if (elem.eContainer() === parent && elem.getRefInParent() == refNameInParent) {
                    contained.getOrPut(refNameInParent) { ArrayList() }.add(elem)
                } else {
                    references.getOrPut(refNameInParent) { ArrayList() }.add(elem)
                }
            }
        }, false, true, true)
    }

    /**
     * The targets of every reference, contained or not, by reference name, then by path.
     */
    fun targets(): Map<String, Map<String, KMFContainer>> {
        return (contained.keys + references.keys).associateWith { refName ->
            ((contained[refName] ?: emptyList<KMFContainer>()) + (references[refName] ?: emptyList())).associateBy { it.path() }
        }
    }
}

/**
 * The element and every element below it by containment, by path, the element first.
 */
fun elementsByPath(root: KMFContainer): Map<String, KMFContainer> {
    val elements = linkedMapOf(root.path() to root)
    root.deepVisitContained(object : ModelVisitor() {
        override fun visit(elem: KMFContainer, refNameInParent: String, parent: KMFContainer) {
            elements[elem.path()] = elem
        }
    })
    return elements
}

/**
 * Builds a model through the factory while a loader reads its text or the cloner copies a model:
 * elements, their attributes (as text, which the elements convert) and contained children at
 * once; for the loaders, the other references by path once the whole tree is there.
 */
class ModelBuilder(val factory: KMFFactory) {
    private val pending = ArrayList<Triple<KMFContainer, String, String>>()

    fun create(eClass: String): KMFContainer {
        return factory.create(eClass) ?: throw Exception("Unknown eClass: " + eClass)
    }

    fun setAttribute(elem: KMFContainer, name: String, text: String?) {
        elem.reflexiveMutator(ActionType.SET, name, text, true, false)
    }

    fun addContained(elem: KMFContainer, refName: String, child: KMFContainer) {
        elem.reflexiveMutator(ActionType.ADD, refName, child, true, false)
    }

    fun addReference(elem: KMFContainer, refName: String, path: String) {
        pending.add(Triple(elem, refName, path))
    }

    /**
     * The names of every reference of elem, targets or not.
     */
    fun referenceNames(elem: KMFContainer): Set<String> {
        val names = HashSet<String>()
        elem.visit(object : ModelVisitor() {
            override fun visit(elem: KMFContainer, refNameInParent: String, parent: KMFContainer) {}
            override fun beginVisitRef(refName: String, refType: String): Boolean {
                names.add(refName)
                return false
            }
        }, false, true, true)
        return names
    }

    /**
     * Makes the top element root and resolves the references by path from it.
     */
    fun finish(top: KMFContainer): List<KMFContainer> {
        factory.root(top)
        for ((elem, refName, path) in pending) {
            val target = top.findByPath(path) ?: throw Exception("Unresolved reference " + refName + ": " + path)
            elem.reflexiveMutator(ActionType.ADD, refName, target, true, false)
        }
        return listOf(top)
    }
}
