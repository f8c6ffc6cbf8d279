// Stand-in for the modeling API library (org.kevoree.modeling.api); see README.md.
package org.kevoree.modeling.api.util

import org.kevoree.modeling.api.KMFContainer

/**
 * Unlike the library's ModelVisitor, this stub has no stopVisit or noChildrenVisit, so a visitor
 * here cannot cut a visit short or skip an element's children.
 */
abstract class ModelVisitor {
    abstract fun visit(elem: KMFContainer, refNameInParent: String, parent: KMFContainer)
    open fun beginVisitElem(elem: KMFContainer) {}
    open fun endVisitElem(elem: KMFContainer) {}
    open fun beginVisitRef(refName: String, refType: String): Boolean = true
    open fun endVisitRef(refName: String) {}
}
