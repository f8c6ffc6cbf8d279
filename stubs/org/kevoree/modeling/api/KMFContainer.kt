// Stand-in for the modeling API library (org.kevoree.modeling.api); see README.md.
package org.kevoree.modeling.api

import org.kevoree.modeling.api.events.ModelElementListener
import org.kevoree.modeling.api.trace.ModelTrace
import org.kevoree.modeling.api.util.ActionType
import org.kevoree.modeling.api.util.ModelAttributeVisitor
import org.kevoree.modeling.api.util.ModelVisitor

interface KMFContainer {
    fun setRecursiveReadOnly()
    fun setInternalReadOnly()
    fun eContainer(): KMFContainer?
    fun isReadOnly(): Boolean
    fun isRecursiveReadOnly(): Boolean
    fun delete()
    fun isDeleted(): Boolean
    fun modelEquals(similarObj: KMFContainer?): Boolean
    fun deepModelEquals(similarObj: KMFContainer?): Boolean
    fun getRefInParent(): String?
    fun findByPath(query: String): KMFContainer?
    fun findByID(relationName: String, idP: String): KMFContainer?
    fun path(): String
    fun metaClassName(): String
    fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean)
    fun select(query: String): List<KMFContainer>
    fun addModelElementListener(lst: ModelElementListener)
    fun removeModelElementListener(lst: ModelElementListener)
    fun removeAllModelElementListeners()
    fun addModelTreeListener(lst: ModelElementListener)
    fun removeModelTreeListener(lst: ModelElementListener)
    fun removeAllModelTreeListeners()
    fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean)
    fun visitNotContained(visitor: ModelVisitor)
    fun visitContained(visitor: ModelVisitor)
    fun visitReferences(visitor: ModelVisitor)
    fun deepVisitNotContained(visitor: ModelVisitor)
    fun deepVisitContained(visitor: ModelVisitor)
    fun deepVisitReferences(visitor: ModelVisitor)
    fun visitAttributes(visitor: ModelAttributeVisitor)
    fun createTraces(similarObj: KMFContainer?, isInter: Boolean, isMerge: Boolean, onlyReferences: Boolean, onlyAttributes: Boolean): List<ModelTrace>
    fun toTraces(attributes: Boolean, references: Boolean): List<ModelTrace>
    fun internalGetKey(): String?
    fun isRoot(): Boolean
}
