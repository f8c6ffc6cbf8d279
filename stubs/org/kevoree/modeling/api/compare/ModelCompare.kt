// Stand-in for the modeling API library (org.kevoree.modeling.api); see README.md.
package org.kevoree.modeling.api.compare

import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.KMFFactory
import org.kevoree.modeling.api.trace.ModelTrace
import org.kevoree.modeling.api.util.elementsByPath

/**
 * Matches the elements of two models by path and gives the traces that lead from origin to target:
 * all the differences (diff), the same without removals (merge), or what both share (inter).
 */
class ModelCompare(val factory: KMFFactory) {
    fun diff(origin: KMFContainer, target: KMFContainer): List<ModelTrace> {
        return compare(origin, target, false, false)
    }

    fun merge(origin: KMFContainer, target: KMFContainer): List<ModelTrace> {
        return compare(origin, target, false, true)
    }

    fun inter(origin: KMFContainer, target: KMFContainer): List<ModelTrace> {
        return compare(origin, target, true, false)
    }

    /**
     * An element only in the target is added by its container's traces and followed by its own;
     * one only in the origin is removed by its container's traces.
     */
    private fun compare(origin: KMFContainer, target: KMFContainer, isInter: Boolean, isMerge: Boolean): List<ModelTrace> {
        val traces = ArrayList<ModelTrace>()
        val originElements = elementsByPath(origin)
        for ((path, elem) in elementsByPath(target)) {
            val similar = originElements[path]
            if (similar != null) {
                traces.addAll(similar.createTraces(elem, isInter, isMerge, false, false))
            } else if (!isInter) {
                traces.addAll(elem.toTraces(true, true))
            }
        }
        return traces
    }
}
