/*
 * Models a feature group: an element with a name, a generated identifier, an optional parent group
 * and a keyed collection of contained sub-features. Every mutator throws first when the element is
 * read-only, and most then report the change as a ModelEvent. Sub-features sit in a concurrent map
 * keyed by each child's internalGetKey(), so a child whose key changes must have its owner re-key
 * it through reflexiveMutator with RENEW_INDEX. The parent link and the sub-feature containment
 * are kept in step from both sides: public setters pass setOpposite true, and the internal_
 * methods call reflexiveMutator on the other element with setOpposite false so the update does not
 * echo back. Inbound-reference bookkeeping inherited from KMFContainerImpl is updated alongside,
 * and delete() tears it down before flagging the element deleted.
 */
package pcm.impl

import java.util.Date
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.events.ModelElementListener
import org.kevoree.modeling.api.events.ModelEvent
import org.kevoree.modeling.api.util.ActionType
import org.kevoree.modeling.api.util.ModelAttributeVisitor
import org.kevoree.modeling.api.util.ModelVisitor

import pcm.AbstractFeature
import pcm.FeatureGroup
import pcm.container.KMFContainerImpl
import pcm.container.RemoveFromContainerCommand
import pcm.util.Constants

class FeatureGroupImpl : KMFContainerImpl, FeatureGroup {

    override var internal_unsetCmd: RemoveFromContainerCommand? = null
    override var internal_is_deleted: Boolean = false
    override var internal_eContainer: KMFContainer? = null
    override var internal_deleteInProgress: Boolean = false
    override var internal_containmentRefName: String? = null
    override var internal_readOnlyElem: Boolean = false
    override var internal_recursive_readOnlyElem: Boolean = false
    /**
     * Keyed by a referring element, holding the reference names it points at this one through;
     * delete() empties it once the referrers have been advertised.
     */
    override var internal_inboundReferences: HashMap<KMFContainer, Set<String>> = HashMap<KMFContainer, Set<String>>()

    override var is_root: Boolean = false

    /**
     * Both caches are dropped by the generated_KMF_ID setter so that the next path or key lookup
     * is recomputed from the new identifier.
     */
    override var path_cache: String? = null
    override var key_cache: String? = null
    override var internal_modelElementListeners: MutableList<ModelElementListener> = ArrayList()
    override var internal_modelTreeListeners: MutableList<ModelElementListener> = ArrayList()

    /**
     * Deletes children recursively, detaches from the parent, then runs the container-supplied
     * remove command, so the element leaves its owner's map before it is flagged deleted.
     */
    override fun delete() {
        internal_deleteInProgress = true
        if (parentGroup != null) {
            (parentGroup as KMFContainerImpl).removeInboundReference(this, Constants.ref_parentGroup)
            parentGroup = null
        }
        for (el in subFeatures) {
            el.delete()
        }
        // Called before the inbound map is cleared so it still sees every recorded referrer.
        advertiseInboundRefs(ActionType.REMOVE, this)
        internal_inboundReferences.clear()
        // The command is installed by the container through setEContainer; a root or detached
        // element has none and skips this step.
        if (internal_unsetCmd != null) {
            internal_unsetCmd!!.run()
        }
        internal_is_deleted = true
    }

    override fun withName(p: String): FeatureGroup {
        name = p
        return this
    }

    override var name: String? = Constants.STRING_DEFAULTVAL
        get() {
            return field
        }
        set(value) {
            // Assigning the current value returns early, so no event is fired for a no-op;
            // otherwise the event carries both new and previous values.
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            } else if (value == name) {
                return
            }
            val kmf_previousVal = field
            field = value
            fireModelEvent(ModelEvent(path(), ActionType.SET, Constants.att_name, value, kmf_previousVal))
        }


    override fun withGenerated_KMF_ID(p: String): FeatureGroup {
        generated_KMF_ID = p
        return this
    }

    /**
     * Default identifier is the object's hash code followed by the current time in milliseconds,
     * concatenated as text; hash 42 at time 1000 gives "421000".
     */
    override var generated_KMF_ID: String? = "" + hashCode() + Date().time.toString()
        get() {
            return field
        }
        set(value) {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            } else if (value == generated_KMF_ID) {
                return
            }
            // Old key, container and reference name are captured before the caches are cleared,
            // because afterwards internalGetKey() would already return the new value.
            val oldId = this.internalGetKey()
            val previousParent = this.eContainer()
            val previousRefNameInParent = this.getRefInParent()
            this.path_cache = null
            this.key_cache = null
            val kmf_previousVal = field
            field = value
            fireModelEvent(ModelEvent(path(), ActionType.SET, Constants.att_generated_KMF_ID, value, kmf_previousVal))
                // The container's map still holds this element under the old key; RENEW_INDEX with
                // oldId makes it move the entry to the new key.
                if (previousParent != null) {
                    previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
                }

        }

    override var parentGroup: FeatureGroup?
        get() {
            return parentGroupValue
        }
        set(parentGroupP) {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            internal_parentGroup(parentGroupP, true, true)
        }

    private var parentGroupValue: FeatureGroup? = null

    /**
     * Shared by the public setter and by reflexiveMutator; setOpposite decides whether the old and
     * new groups' sub-feature collections are updated too.
     */
    fun internal_parentGroup(parentGroupP: FeatureGroup?, setOpposite: Boolean, fireEvents: Boolean) {
        // Returning on an unchanged value keeps a repeated assignment from removing and re-adding
        // this element in the parent's collection and from firing a duplicate event.
        if (parentGroupValue == parentGroupP) {
            return
        }
        if (setOpposite) {
            if (parentGroupValue != null) {
                // setOpposite is passed as false so the old group does not call back into this
                // method while removing the element.
                parentGroupValue!!.reflexiveMutator(ActionType.REMOVE, Constants.ref_subFeatures, this, false, fireEvents)
            }
            if (parentGroupP != null) {
                parentGroupP.reflexiveMutator(ActionType.ADD, Constants.ref_subFeatures, this, false, fireEvents)
            }
        }
        val kmf_previousVal = parentGroupValue
        // The inbound reference is added on the new group before it is removed from the old one,
        // then the backing field is switched.
        if (parentGroupP != null) {
            (parentGroupP as KMFContainerImpl).addInboundReference(this, Constants.ref_parentGroup)
        }
        if (parentGroupValue != null) {
            (parentGroupValue as KMFContainerImpl).removeInboundReference(this, Constants.ref_parentGroup)
        }
        parentGroupValue = parentGroupP
        if (fireEvents) {
            fireModelEvent(ModelEvent(path(), ActionType.SET, Constants.ref_parentGroup, parentGroupP, kmf_previousVal))
        }
    }

    override fun withParentGroup(ref: FeatureGroup): FeatureGroup {
        parentGroup = ref
        return this
    }


    /**
     * Keys are each child's internalGetKey(); a key change has to be propagated with RENEW_INDEX
     * or lookups by ID miss the child.
     */
    val _subFeatures: MutableMap<String, AbstractFeature> = ConcurrentHashMap<String, AbstractFeature>()

    override var subFeatures: List<AbstractFeature>
        get() {
            // Returns a fresh list built from the map values, so callers cannot mutate the
            // collection through it and its order follows the map's iteration, not insertion
            // order.
            return _subFeatures.values.toList()
        }
        set(subFeaturesP) {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            if (subFeaturesP == null) {
                throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
            }
            internal_subFeatures(subFeaturesP, true, true)
        }

    /**
     * Replaces the whole collection: existing children are detached with their parent cleared but
     * no per-element events, then each new element is keyed, contained and pointed back at this
     * group, and a single SET event reports old and new lists.
     */
    fun internal_subFeatures(subFeaturesP: List<AbstractFeature>, setOpposite: Boolean, fireEvents: Boolean) {
        if (_subFeatures.values == subFeaturesP) {
            return
        }
        // Captured before the clear so the event can report the previous content.
        val kmf_previousVal = subFeatures
        internal_removeAllSubFeatures(true, false)
        val iterator = subFeaturesP.iterator()
        while (iterator.hasNext()) {
            val el = iterator.next()
            val elKey = el.internalGetKey()
            // A keyless element throws at this point, after any earlier elements of the list have
            // already been inserted.
            if (elKey == null) {
                throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
            } else {
                // Two elements with the same key leave only the later one in the map.
                _subFeatures[elKey] = el
                (el as KMFContainerImpl).addInboundReference(this, Constants.ref_subFeatures)
                // The remove command given to the child lets the child's own delete() take it out
                // of this collection.
                el.setEContainer(this, RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_subFeatures, el), Constants.ref_subFeatures)
                el.reflexiveMutator(ActionType.SET, Constants.ref_parentGroup, this, false, fireEvents)
            }
        }
        if (fireEvents) {
            fireModelEvent(ModelEvent(path(), ActionType.SET, Constants.ref_subFeatures, subFeaturesP, kmf_previousVal))
        }

    }


    /**
     * Rejects a null or empty key; an element whose key is already present is left as it stands,
     * without replacing the entry or changing its container.
     */
    private fun doAddSubFeatures(subFeaturesP: AbstractFeature) {
        val key = subFeaturesP.internalGetKey()
        if (key == null || key == "") {
            throw Exception(Constants.EMPTY_KEY)
        } else {
            if (!_subFeatures.containsKey(key)) {
                _subFeatures[key] = subFeaturesP
                (subFeaturesP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_subFeatures, subFeaturesP), Constants.ref_subFeatures)
                subFeaturesP.addInboundReference(this, Constants.ref_subFeatures)
            }
        }
    }

    override fun addSubFeatures(subFeaturesP: AbstractFeature): FeatureGroup {
        internal_addSubFeatures(subFeaturesP, true, true)
        return this
    }

    override fun addAllSubFeatures(subFeaturesP: List<AbstractFeature>): FeatureGroup {
        internal_addAllSubFeatures(subFeaturesP, true, true)
        return this
    }

    /**
     * Adds one child, optionally sets the child's parentGroup to this group, and fires an ADD
     * event with no previous value.
     */
    private fun internal_addSubFeatures(subFeaturesP: AbstractFeature, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        doAddSubFeatures(subFeaturesP)
        if (setOpposite) {
            subFeaturesP.reflexiveMutator(ActionType.SET, Constants.ref_parentGroup, this, false, fireEvents)
        }
        if (fireEvents) {
            fireModelEvent(ModelEvent(path(), ActionType.ADD, Constants.ref_subFeatures, subFeaturesP, null))
        }
    }


    /**
     * Both branches insert every element; only the first also points each child's parentGroup at
     * this group. One ADD_ALL event covers the whole list.
     */
    private fun internal_addAllSubFeatures(subFeaturesP: List<AbstractFeature>, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (setOpposite) {
            for (el in subFeaturesP) {
                doAddSubFeatures(el)
                el.reflexiveMutator(ActionType.SET, Constants.ref_parentGroup, this, false, fireEvents)
            }
        } else {
            for (el in subFeaturesP) {
                doAddSubFeatures(el)
            }
        }
        if (fireEvents) {
            fireModelEvent(ModelEvent(path(), ActionType.ADD_ALL, Constants.ref_subFeatures, subFeaturesP, null))
        }
    }

    override fun removeSubFeatures(subFeaturesP: AbstractFeature): FeatureGroup {
        internal_removeSubFeatures(subFeaturesP, true, true)
        return this
    }

    override fun removeAllSubFeatures(): FeatureGroup {
        internal_removeAllSubFeatures(true, true)
        return this
    }

    /**
     * A child whose key is not in the map is ignored silently; otherwise it loses its container
     * and inbound reference, and the REMOVE event puts the child in the previous-value slot.
     */
    private fun internal_removeSubFeatures(subFeaturesP: AbstractFeature, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (_subFeatures.size != 0 && _subFeatures.containsKey(subFeaturesP.internalGetKey())) {
            _subFeatures.remove(subFeaturesP.internalGetKey())
            (subFeaturesP as KMFContainerImpl).removeInboundReference(this, Constants.ref_subFeatures)
            subFeaturesP.setEContainer(null, null, null)
            if (setOpposite) {
                subFeaturesP.reflexiveMutator(ActionType.SET, Constants.ref_parentGroup, null, false, fireEvents)
            }
            if (fireEvents) {
                fireModelEvent(ModelEvent(path(), ActionType.REMOVE, Constants.ref_subFeatures, null, subFeaturesP))
            }
        }
    }

    private fun internal_removeAllSubFeatures(setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        // The snapshot is taken before the map is cleared so the loop and the REMOVE_ALL event
        // still see the removed children.
        val temp_els = subFeatures
        if (setOpposite) {
            for (el in temp_els) {
                (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_subFeatures)
                el.setEContainer(null, null, null)
                el.reflexiveMutator(ActionType.SET, Constants.ref_parentGroup, null, false, fireEvents)
            }
        } else {
            for (el in temp_els) {
                (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_subFeatures)
                el.setEContainer(null, null, null)
            }
        }
        _subFeatures.clear()
        if (fireEvents) {
            fireModelEvent(ModelEvent(path(), ActionType.REMOVE_ALL, Constants.ref_subFeatures, null, temp_els))
        }
    }


    /**
     * Generic entry point used by opposite references, container commands and key renewal;
     * dispatches first on the reference or attribute name, then on the mutation type.
     */
    override fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean) {
        when (refName) {
            Constants.att_name -> {
                // Attribute branches ignore mutationType and setOpposite; a value that is not a
                // String is cast to null and assigned as null.
                name = value as? String
            }
            Constants.att_generated_KMF_ID -> {
                generated_KMF_ID = value as? String
            }
            Constants.ref_parentGroup -> {
                when (mutationType) {
                    // SET and ADD both assign the single parent, REMOVE clears it, and RENEW_INDEX
                    // does nothing because a single reference keeps no keyed index.
                    ActionType.SET -> {
                        internal_parentGroup(value as? FeatureGroup, setOpposite, fireEvents)
                    }
                    ActionType.REMOVE -> {
                        internal_parentGroup(null, setOpposite, fireEvents)
                    }
                    ActionType.ADD -> {
                        internal_parentGroup(value as? FeatureGroup, setOpposite, fireEvents)
                    }
                    ActionType.RENEW_INDEX -> {
                    }
                    else -> {
                        throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
                    }
                }
            }
            Constants.ref_subFeatures -> {
                when (mutationType) {
                    ActionType.ADD -> {
                        internal_addSubFeatures(value as AbstractFeature, setOpposite, fireEvents)
                    }
                    ActionType.ADD_ALL -> {
                        internal_addAllSubFeatures(value as List<AbstractFeature>, setOpposite, fireEvents)
                    }
                    ActionType.REMOVE -> {
                        internal_removeSubFeatures(value as AbstractFeature, setOpposite, fireEvents)
                    }
                    ActionType.REMOVE_ALL -> {
                        internal_removeAllSubFeatures(setOpposite, fireEvents)
                    }
                    // value is the child's old key; the child is found under it and reinserted
                    // under its current key, e.g. a child renamed from "a" to "b" turns {"a":
                    // child} into {"b": child}.
                    ActionType.RENEW_INDEX -> {
                        if (_subFeatures.size != 0 && _subFeatures.containsKey(value)) {
                            val obj = _subFeatures[value]!!
                            val objNewKey = obj.internalGetKey()
                            if (objNewKey == null) {
                                throw Exception("Key newed to null " + obj)
                            } else {
                                _subFeatures.remove(value)
                                _subFeatures.put(objNewKey, obj)
                            }
                        }
                    }
                    else -> {
                        throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
                    }
                }
            }
            else -> {
                // Unknown reference names fail loudly instead of being ignored.
                throw Exception("Can not reflexively " + mutationType + " for " + refName + " on " + this)
            }
        }

    }

    /**
     * The key is the generated identifier, cached until the identifier setter clears key_cache.
     */
    override fun internalGetKey(): String? {
        if (key_cache != null) {
            return key_cache
        }
        key_cache = generated_KMF_ID
        return key_cache
    }

    override fun findSubFeaturesByID(key: String): AbstractFeature? {
        return _subFeatures.get(key)
    }

    /**
     * The parent is returned only when its key equals idP; sub-features are looked up directly in
     * the keyed map; any other relation name yields null.
     */
    override fun findByID(relationName: String, idP: String): KMFContainer? {
        when (relationName) {
            Constants.ref_parentGroup -> {
                val objFound = this.parentGroup
                if (objFound != null && objFound.internalGetKey() == idP) {
                    return objFound
                }
                return null
            }
            Constants.ref_subFeatures -> {
                return findSubFeaturesByID(idP)
            }
            else -> {
                return null
            }
        }
    }

    /**
     * Sub-features are visited only when containedReference is set and the visitor accepts the
     * reference; the parent link counts as non-contained. endVisitRef is called even when
     * beginVisitRef declined.
     */
    override fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {
        visitor.beginVisitElem(this)
        if (containedReference) {
            if (visitor.beginVisitRef(Constants.ref_subFeatures, Constants.pcm_AbstractFeature)) {
                for (key in this._subFeatures.keys) {
                    this.internal_visit(visitor, this._subFeatures.get(key), recursive, containedReference, nonContainedReference, Constants.ref_subFeatures)
                }
            }
            visitor.endVisitRef(Constants.ref_subFeatures)
        }
        if (nonContainedReference) {
            if (visitor.beginVisitRef(Constants.ref_parentGroup, Constants.pcm_FeatureGroup)) {
                this.internal_visit(visitor, this.parentGroup, recursive, containedReference, nonContainedReference, Constants.ref_parentGroup)
            }
            visitor.endVisitRef(Constants.ref_parentGroup)
        }
        visitor.endVisitElem(this)
    }

    /**
     * Reports both attributes, the name first and then the generated identifier, each with its
     * attribute constant and this element as owner.
     */
    override fun visitAttributes(visitor: ModelAttributeVisitor) {
        visitor.visit(this.name, Constants.att_name, this)
        visitor.visit(this.generated_KMF_ID, Constants.att_generated_KMF_ID, this)
    }

    /**
     * Returns the metaclass constant that visit() also passes as the declared type of the parent
     * reference.
     */
    override fun metaClassName(): String {
        return Constants.pcm_FeatureGroup
    }

}
