// Stand-in for the modeling API library (org.kevoree.modeling.api); see README.md.
package org.kevoree.modeling.api

import java.util.IdentityHashMap
import org.kevoree.modeling.api.util.ActionType
import org.kevoree.modeling.api.util.ElementParts
import org.kevoree.modeling.api.util.ModelBuilder

/**
 * Deep copies: attributes and keys copied, contained elements copied, and references between
 * copied elements pointed at the copies. References that leave the copied tree are not kept.
 */
class ModelCloner(val factory: KMFFactory) {
    fun <A : KMFContainer> clone(model: A): A {
        val copies = IdentityHashMap<KMFContainer, KMFContainer>()
        val copy = copy(model, copies, ModelBuilder(factory))
        if (model.isRoot()) {
            factory.root(copy)
        }
        for ((elem, elemCopy) in copies) {
            for ((refName, targets) in ElementParts(elem).references) {
                targets.mapNotNull { copies[it] }.forEach { elemCopy.reflexiveMutator(ActionType.ADD, refName, it, true, false) }
            }
        }
        @Suppress("UNCHECKED_CAST")
        return copy as A
    }

    private fun copy(elem: KMFContainer, copies: MutableMap<KMFContainer, KMFContainer>, builder: ModelBuilder): KMFContainer {
        val parts = ElementParts(elem)
        val elemCopy = builder.create(elem.metaClassName())
        copies[elem] = elemCopy
        for ((name, text) in parts.attributes) {
            builder.setAttribute(elemCopy, name, text)
        }
        for ((refName, children) in parts.contained) {
            children.forEach { builder.addContained(elemCopy, refName, copy(it, copies, builder)) }
        }
        return elemCopy
    }
}
