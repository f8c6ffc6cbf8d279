/*
 * Maintains a model element with one optional contained reference, value, and a generated id. The
 * setter, withValue and reflexiveMutator all go through internal_value, which moves the container
 * link and inbound reference from the old child to the new one and then fires a SET event.
 * Changing the id asks the current container to re-index this element under its new key, and
 * delete deletes the contained value before detaching this element.
 */
package pcm.impl

import java.util.Date
import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.events.ModelElementListener
import org.kevoree.modeling.api.events.ModelEvent
import org.kevoree.modeling.api.util.ActionType
import org.kevoree.modeling.api.util.ModelAttributeVisitor
import org.kevoree.modeling.api.util.ModelVisitor
import pcm.Partial
import pcm.Value
import pcm.container.KMFContainerImpl
import pcm.container.RemoveFromContainerCommand
import pcm.util.Constants

class PartialImpl : KMFContainerImpl, Partial {

    override var internal_eContainer: KMFContainer? = null
    override var internal_containmentRefName: String? = null
    override var internal_unsetCmd: RemoveFromContainerCommand? = null
    override var internal_readOnlyElem: Boolean = false
    override var internal_recursive_readOnlyElem: Boolean = false
    override var internal_inboundReferences: HashMap<KMFContainer, Set<String>> = HashMap()
    override var internal_deleteInProgress: Boolean = false
    override var internal_is_deleted: Boolean = false
    override var is_root: Boolean = false
    override var path_cache: String? = null
    override var key_cache: String? = null
    override var internal_modelElementListeners: MutableList<ModelElementListener> = ArrayList()
    override var internal_modelTreeListeners: MutableList<ModelElementListener> = ArrayList()

    override fun delete() {
        internal_deleteInProgress = true
        // The contained elements are deleted with this one; each leaves this element as it goes.
        value?.delete()
        advertiseInboundRefs(ActionType.REMOVE, this)
        internal_inboundReferences.clear()
        internal_unsetCmd?.run()
        internal_is_deleted = true
    }

    override fun withGenerated_KMF_ID(p: String): Partial {
        generated_KMF_ID = p
        return this
    }

    /**
     * The "" prefix makes this text: hashCode() followed by Date().time, not their sum.
     */
    override var generated_KMF_ID: String? = "" + hashCode() + Date().time
        set(iP) {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            if (iP != field) {
                // The container files this element under its old key, so that key is read first
                // and the container is asked to re-index it once the new key is set.
                val oldId = internalGetKey()
                val previousParent = eContainer()
                val previousRefNameInParent = getRefInParent()
                path_cache = null
                // Clearing key_cache makes the next internalGetKey read the new id, and clearing
                // path_cache keeps path() in the event from returning the cached value.
                key_cache = null
                val kmf_previousVal = field
                field = iP
                fireModelEvent(ModelEvent(path(), ActionType.SET, Constants.att_generated_KMF_ID, iP, kmf_previousVal))
                // Only an element with a container requests a re-index, and both flags are false
                // so that step fires no event; a root only fires the SET event.
                if (previousParent != null) {
                    previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
                }
            }
        }

    /**
     * Backing field, written only by internal_value.
     */
    private var _value: Value? = null
    override var value: Value?
        get() = _value
        set(valueP) {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            internal_value(valueP, true, true)
        }

    /**
     * value is contained: the previous element loses its container, and the new one gets a
     * command that sets this reference back to null.
     */
    fun internal_value(valueP: Value?, setOpposite: Boolean, fireEvents: Boolean) {
        // The comparison uses equals, so assigning the current value again does nothing. Assigning
        // null detaches the old child and fires SET with null as the new value.
        if (_value != valueP) {
            (_value as KMFContainerImpl?)?.setEContainer(null, null, null)
            (valueP as KMFContainerImpl?)?.setEContainer(this, RemoveFromContainerCommand(this, ActionType.SET, Constants.ref_value, null), Constants.ref_value)
            // Captured after the container swap but before _value changes, so the event reports
            // the old child.
            val kmf_previousVal = _value
            (_value as KMFContainerImpl?)?.removeInboundReference(this, Constants.ref_value)
            (valueP as KMFContainerImpl?)?.addInboundReference(this, Constants.ref_value)
            _value = valueP
            if (fireEvents) {
                fireModelEvent(ModelEvent(path(), ActionType.SET, Constants.ref_value, valueP, kmf_previousVal))
            }
        }
    }

    override fun withValue(ref: Value): Partial {
        value = ref
        return this
    }

    override fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean) {
        when (refName) {
            Constants.att_generated_KMF_ID -> {
                this.generated_KMF_ID = value as? String
            }
            Constants.ref_value -> {
                when (mutationType) {
                    ActionType.SET, ActionType.ADD -> {
                        // SET and ADD share one path, and a value that is not a Value becomes null
                        // through as?, clearing the reference.
                        internal_value(value as? Value, setOpposite, fireEvents)
                    }
                    ActionType.REMOVE -> {
                        // REMOVE clears the reference whatever value is passed, even a different
                        // element.
                        internal_value(null, setOpposite, fireEvents)
                    }
                    // A single reference has no key index to renew.
                    ActionType.RENEW_INDEX -> {
                    }
                    else -> {
                        throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
                    }
                }
            }
            else -> {
                throw Exception("Can not reflexively " + mutationType + " for " + refName + " on " + this)
            }
        }
    }

    /**
     * The key is the generated id, cached until the generated_KMF_ID setter clears key_cache.
     */
    override fun internalGetKey(): String? {
        if (key_cache == null) {
            key_cache = generated_KMF_ID
        }
        return key_cache
    }

    override fun findByID(relationName: String, idP: String): KMFContainer? {
        when (relationName) {
            Constants.ref_value -> {
                val objFound = value
                // Returns the child only when its current key equals idP; any other relation name
                // gives null.
                return if (objFound != null && objFound.internalGetKey() == idP) objFound else null
            }
        }
        return null
    }

    override fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {
        visitor.beginVisitElem(this)
        if (containedReference) {
            // With containedReference false, the reference is skipped entirely; if beginVisitRef
            // returns false, only the child is skipped and endVisitRef still runs.
            if (visitor.beginVisitRef(Constants.ref_value, Constants.pcm_Value)) {
                internal_visit(visitor, value, recursive, containedReference, nonContainedReference, Constants.ref_value)
            }
            visitor.endVisitRef(Constants.ref_value)
        }
        visitor.endVisitElem(this)
    }

    override fun visitAttributes(visitor: ModelAttributeVisitor) {
        // Only the id is an attribute here; value is a reference and is reported through visit
        // instead.
        visitor.visit(this.generated_KMF_ID, Constants.att_generated_KMF_ID, this)
    }

    override fun metaClassName(): String {
        return Constants.pcm_Partial
    }
}
