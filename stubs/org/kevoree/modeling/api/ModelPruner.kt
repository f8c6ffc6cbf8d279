// Stand-in for the modeling API library (org.kevoree.modeling.api); see README.md.
package org.kevoree.modeling.api

import org.kevoree.modeling.api.trace.ModelTrace
import org.kevoree.modeling.api.util.ActionType
import org.kevoree.modeling.api.util.ElementParts
import org.kevoree.modeling.api.util.elementsByPath

/**
 * Gives the traces that rebuild a model holding just the given elements, their containers up to
 * the root, and the elements they reference (with their containers).
 */
class ModelPruner(val factory: KMFFactory) {
    fun prune(elements: List<KMFContainer>): List<ModelTrace> {
        val kept = HashSet<KMFContainer>()
        for (elem in elements) {
            (listOf(elem) + ElementParts(elem).references.values.flatten()).forEach { keepWithContainers(it, kept) }
        }
        var root = elements.firstOrNull() ?: return emptyList()
        while (root.eContainer() != null) {
            root = root.eContainer()!!
        }
        val traces = ArrayList<ModelTrace>()
        for (elem in elementsByPath(root).values.filter { it in kept }) {
            traces.addAll(elem.toTraces(true, false))
            for ((refName, targets) in ElementParts(elem).targets()) {
                for ((path, target) in targets.filterValues { it in kept }) {
                    traces.add(ModelTrace(ActionType.ADD, elem.path(), refName, path, typeName = target.metaClassName()))
                }
            }
        }
        return traces
    }

    private fun keepWithContainers(elem: KMFContainer, kept: MutableSet<KMFContainer>) {
        var current: KMFContainer? = elem
        while (current != null && kept.add(current)) {
            current = current.eContainer()
        }
    }
}
