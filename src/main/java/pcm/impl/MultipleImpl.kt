/*
 * A model element with a generated id that owns a collection of Value elements under the subvalues
 * reference. The children sit in a concurrent map keyed by each child's own key. Every add, remove
 * or replace goes through doAddSubvalues or the internal_remove methods, which set or clear the
 * child's container and inbound reference together and then fire one ADD, ADD_ALL, REMOVE,
 * REMOVE_ALL or SET event. When a child's id changes, the child calls reflexiveMutator with
 * RENEW_INDEX and its old key so the map entry moves to the new key. Deleting this element deletes
 * every child first.
 */
package pcm.impl

import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.events.ModelElementListener
import org.kevoree.modeling.api.events.ModelEvent
import org.kevoree.modeling.api.util.ActionType
import org.kevoree.modeling.api.util.ModelAttributeVisitor
import org.kevoree.modeling.api.util.ModelVisitor
import pcm.Multiple
import pcm.Value
import pcm.container.KMFContainerImpl
import pcm.container.RemoveFromContainerCommand
import pcm.util.Constants

class MultipleImpl : KMFContainerImpl, Multiple {

    /**
     * State that the shared KMFContainerImpl logic reads and writes for this element; container,
     * reference name and unset command are handed over together by setEContainer when a container
     * takes the element in.
     */
    override var internal_eContainer: KMFContainer? = null
    override var internal_containmentRefName: String? = null
    override var internal_unsetCmd: RemoveFromContainerCommand? = null
    override var internal_readOnlyElem: Boolean = false
    override var internal_recursive_readOnlyElem: Boolean = false
    /**
     * Maps each element that points here to the reference names it points through; delete()
     * advertises REMOVE to them and then empties it.
     */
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
        for (el in subvalues) {
            el.delete()
        }
        // Inbound references are advertised only after the children are gone, and the deleted flag
        // is set last, after the unset command.
        advertiseInboundRefs(ActionType.REMOVE, this)
        internal_inboundReferences.clear()
        internal_unsetCmd?.run()
        internal_is_deleted = true
    }

    override fun withGenerated_KMF_ID(p: String): Multiple {
        generated_KMF_ID = p
        return this
    }

    /**
     * Starts as the hash code followed by the creation time in milliseconds, so a hash of 42 at
     * time 1000 would give "421000".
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
                // Cleared before the field changes so neither a key nor a path cached from the old
                // id is reused, including by path() in the event below.
                path_cache = null
                key_cache = null
                val kmf_previousVal = field
                field = iP
                fireModelEvent(ModelEvent(path(), ActionType.SET, Constants.att_generated_KMF_ID, iP, kmf_previousVal))
                if (previousParent != null) {
                    // oldId was read while key_cache still held it, so it is the key this
                    // element's own container filed it under.
                    previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
                }
            }
        }

    /**
     * Keyed by each element's internalGetKey(); the getter returns a copy, in map order.
     */
    private val _subvalues: MutableMap<String, Value> = ConcurrentHashMap<String, Value>()
    /**
     * Because ConcurrentHashMap order is not insertion order, reading this back can give the
     * children in a different order from the one they were added in.
     */
    override var subvalues: List<Value>
        get() = _subvalues.values.toList()
        set(subvaluesP) {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            internal_subvalues(subvaluesP, true, true)
        }

    /**
     * Used by the setter after its read-only check; internal_removeAllSubvalues repeats that
     * check, so a read-only element also throws here when the list differs.
     */
    fun internal_subvalues(subvaluesP: List<Value>, setOpposite: Boolean, fireEvents: Boolean) {
        val kmf_previousVal = subvalues
        // List equality is element by element and order-sensitive, so the same children in another
        // order still count as a change. Replacing [a, b] with [b, c] detaches a and b, attaches b
        // and c, and fires a single SET event.
        if (kmf_previousVal != subvaluesP) {
            // The old elements are detached without events before the new ones are added.
            internal_removeAllSubvalues(true, false)
            for (el in subvaluesP) {
                // Elements with an empty key throw part-way through, leaving the elements added so
                // far attached.
                doAddSubvalues(el)
            }
            if (fireEvents) {
                fireModelEvent(ModelEvent(path(), ActionType.SET, Constants.ref_subvalues, subvaluesP, kmf_previousVal))
            }
        }
    }

    /**
     * An element needs a non-empty key. One whose key is already present is ignored.
     */
    private fun doAddSubvalues(subvaluesP: Value) {
        // Empty and null keys are rejected because the key is the map key and what
        // findSubvaluesByID and RENEW_INDEX look up.
        val _key_ = subvaluesP.internalGetKey()
        if (_key_ == null || _key_ == "") {
            throw Exception(Constants.EMPTY_KEY)
        }
        // A second element with an existing key is skipped silently: it keeps its old container,
        // and the one already stored stays.
        if (!_subvalues.containsKey(_key_)) {
            (subvaluesP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_subvalues, subvaluesP), Constants.ref_subvalues)
            _subvalues[_key_] = subvaluesP
            subvaluesP.addInboundReference(this, Constants.ref_subvalues)
        }
    }

    override fun addSubvalues(subvaluesP: Value): Multiple {
        internal_addSubvalues(subvaluesP, true, true)
        return this
    }

    override fun addAllSubvalues(subvaluesP: List<Value>): Multiple {
        internal_addAllSubvalues(subvaluesP, true, true)
        return this
    }

    private fun internal_addSubvalues(subvaluesP: Value, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        doAddSubvalues(subvaluesP)
        if (fireEvents) {
            // The ADD event is fired even when doAddSubvalues skipped the element for having a key
            // already present.
            fireModelEvent(ModelEvent(path(), ActionType.ADD, Constants.ref_subvalues, subvaluesP, null))
        }
    }

    private fun internal_addAllSubvalues(subvaluesP: List<Value>, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        // An empty-key element throws here and leaves the earlier ones in the list attached with
        // no ADD_ALL event.
        for (el in subvaluesP) {
            doAddSubvalues(el)
        }
        if (fireEvents) {
            fireModelEvent(ModelEvent(path(), ActionType.ADD_ALL, Constants.ref_subvalues, subvaluesP, null))
        }
    }

    override fun removeSubvalues(subvaluesP: Value): Multiple {
        internal_removeSubvalues(subvaluesP, true, true)
        return this
    }

    override fun removeAllSubvalues(): Multiple {
        internal_removeAllSubvalues(true, true)
        return this
    }

    private fun internal_removeSubvalues(subvaluesP: Value, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        val _key_ = subvaluesP.internalGetKey()
        // An element that is not held here, or has no key, is a silent no-op with no event.
        if (_key_ != null && _subvalues.containsKey(_key_)) {
            _subvalues.remove(_key_)
            (subvaluesP as KMFContainerImpl).removeInboundReference(this, Constants.ref_subvalues)
            // The child is looked up by its current key, so this relies on the map having been
            // re-indexed after any id change.
            subvaluesP.setEContainer(null, null, null)
            if (fireEvents) {
                // The removed element is passed as the previous value and null as the new one.
                fireModelEvent(ModelEvent(path(), ActionType.REMOVE, Constants.ref_subvalues, null, subvaluesP))
            }
        }
    }

    private fun internal_removeAllSubvalues(setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        // A snapshot is taken before detaching, so the event can report exactly the elements that
        // were removed.
        val temp_els = subvalues
        for (el in temp_els) {
            (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_subvalues)
            el.setEContainer(null, null, null)
        }
        _subvalues.clear()
        if (fireEvents) {
            // Fired even when there were no children, with an empty list as the previous value.
            fireModelEvent(ModelEvent(path(), ActionType.REMOVE_ALL, Constants.ref_subvalues, null, temp_els))
        }
    }

    override fun findSubvaluesByID(key: String): Value? {
        // Exact key match only; an element whose id has changed is found under its new key once
        // RENEW_INDEX has run.
        return _subvalues[key]
    }

    override fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean) {
        when (refName) {
            Constants.att_generated_KMF_ID -> {
                this.generated_KMF_ID = value as? String
            }
            Constants.ref_subvalues -> {
                when (mutationType) {
                    ActionType.ADD -> {
                        internal_addSubvalues(value as Value, setOpposite, fireEvents)
                    }
                    ActionType.ADD_ALL -> {
                        // The cast is unchecked, so a list holding something other than Value
                        // fails only when doAddSubvalues uses an element.
                        internal_addAllSubvalues(value as List<Value>, setOpposite, fireEvents)
                    }
                    ActionType.REMOVE -> {
                        internal_removeSubvalues(value as Value, setOpposite, fireEvents)
                    }
                    ActionType.REMOVE_ALL -> {
                        internal_removeAllSubvalues(setOpposite, fireEvents)
                    }
                    ActionType.RENEW_INDEX -> {
                        // value is the element's old key; the element is moved under its current key.
                        val obj = _subvalues.remove(value as String)
                        if (obj != null) {
                            // internalGetKey re-reads the id because the child cleared its
                            // key_cache before calling here; a child whose id became null makes
                            // this throw after the entry was already removed.
                            _subvalues[obj.internalGetKey() ?: throw Exception("Key newed to null " + obj)] = obj
                        }
                    }
                    else -> {
                        // Only the five mutation types above apply to subvalues; SET and any other
                        // type land here.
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
        // subvalues is the only relation with lookups; any other name falls through to null.
        when (relationName) {
            Constants.ref_subvalues -> {
                return findSubvaluesByID(idP)
            }
        }
        return null
    }

    override fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {
        visitor.beginVisitElem(this)
        if (containedReference) {
            // beginVisitRef decides whether the children are walked, but endVisitRef is called
            // either way.
            if (visitor.beginVisitRef(Constants.ref_subvalues, Constants.pcm_Value)) {
                // ConcurrentHashMap iteration does not throw ConcurrentModificationException if
                // the map changes during the walk.
                for (key in _subvalues.keys) {
                    internal_visit(visitor, _subvalues[key], recursive, containedReference, nonContainedReference, Constants.ref_subvalues)
                }
            }
            visitor.endVisitRef(Constants.ref_subvalues)
        }
        visitor.endVisitElem(this)
    }

    override fun visitAttributes(visitor: ModelAttributeVisitor) {
        visitor.visit(this.generated_KMF_ID, Constants.att_generated_KMF_ID, this)
    }

    override fun metaClassName(): String {
        return Constants.pcm_Multiple
    }
}
