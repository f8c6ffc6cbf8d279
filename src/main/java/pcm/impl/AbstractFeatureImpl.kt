/*
 * Implements a model element that holds a name, a generated key and an optional link to a parent
 * FeatureGroup. The parent link is kept consistent on both sides: the group's subFeatures list and
 * its inbound-reference records follow the link. Public setters reject changes on read-only
 * elements. Parent changes go through internal_parentGroup, which updates the group via its
 * reflexiveMutator and fires a SET ModelEvent. Changing the key clears the path and key caches and
 * asks the former container to re-index the element under the new key.
 */
package pcm.impl

import java.util.Date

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

class AbstractFeatureImpl: KMFContainerImpl, AbstractFeature {

    override var internal_eContainer: KMFContainer? = null
    override var internal_containmentRefName: String? = null
    override var internal_unsetCmd: RemoveFromContainerCommand? = null
    override var internal_readOnlyElem: Boolean = false
    override var internal_recursive_readOnlyElem: Boolean = false
    /**
     * Records, for each element that points at this one, the names of the references it uses;
     * delete clears it once those referrers have been advertised.
     */
    override var internal_inboundReferences: HashMap<KMFContainer, Set<String>> = HashMap()
    override var internal_deleteInProgress: Boolean = false
    override var internal_is_deleted: Boolean = false
    override var is_root: Boolean = false
    /**
     * The path and key caches are cleared by the generated_KMF_ID setter so path() and
     * internalGetKey recompute from the new key.
     */
    override var path_cache: String? = null
    override var key_cache: String? = null
    override var internal_modelElementListeners: MutableList<ModelElementListener> = ArrayList()
    override var internal_modelTreeListeners: MutableList<ModelElementListener> = ArrayList()

    public override fun delete(){
        this.internal_deleteInProgress = true
        // The inbound record on the group is removed explicitly. Assigning null then goes through
        // the setter, which also takes this feature out of the group's subFeatures; that setter
        // throws if the element is read-only.
        if (this.parentGroup != null) {
            (this.parentGroup as KMFContainerImpl).removeInboundReference(this, Constants.ref_parentGroup)
            this.parentGroup = null
        }
        advertiseInboundRefs(ActionType.REMOVE, this)
        this.internal_inboundReferences.clear()
        if (this.internal_unsetCmd != null) {
            // The unset command, when present, detaches this element from the container that holds
            // it.
            this.internal_unsetCmd!!.run()
        }
        internal_is_deleted = true
    }
    public override fun withName(p: String): AbstractFeature {
        this.name = p
        return this
    }
    override var name: String? = Constants.STRING_DEFAULTVAL
        set(iP) {
            if (this.isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            // Assigning the current value, null to null included, changes nothing and fires no
            // event.
            if (iP != this.name) {
                val kmf_previousVal = this.name
                field = iP
                fireModelEvent(ModelEvent(path(), ActionType.SET, Constants.att_name, iP, kmf_previousVal))
            }
        }

    public override fun withGenerated_KMF_ID(p: String): AbstractFeature {
        this.generated_KMF_ID = p
        return this
    }
    /**
     * The default key concatenates hashCode and epoch milliseconds as decimal text, so hash 42 at
     * time 1000 gives "421000".
     */
    override var generated_KMF_ID: String? = "" + this.hashCode() + Date().time
        set(iP) {
            if (this.isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            if (iP != this.generated_KMF_ID) {
                // The old key must be read before the caches are cleared, because internalGetKey
                // would otherwise return the new value once the field changes.
                val oldId: String? = this.internalGetKey()
                val previousParent: KMFContainer? = this.eContainer()
                val previousRefNameInParent: String? = getRefInParent()
                path_cache = null
                key_cache = null
                val kmf_previousVal = this.generated_KMF_ID
                field = iP
                fireModelEvent(ModelEvent(path(), ActionType.SET, Constants.att_generated_KMF_ID, iP, kmf_previousVal))
                // the key changed, so the container has to re-index this element under its new key
                if (previousParent != null) {
                    // A parent is assumed to imply a containment reference name, so a null name
                    // here throws.
                    previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
                }

            }
        }

    private var _parentGroup: FeatureGroup? = null

    public override var parentGroup: FeatureGroup?
        get() = _parentGroup
        set(parentGroupP) {
            if (this.isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            internal_parentGroup(parentGroupP, true, true)
        }

    /**
     * setOpposite is false when the group itself initiated the change; this stops the group from
     * calling back into this method again. fireEvents is passed on to the group unchanged.
     */
    fun internal_parentGroup(parentGroupP: FeatureGroup?, setOpposite: Boolean, fireEvents: Boolean) {
        if (this.parentGroup != parentGroupP) {
            if (setOpposite) {
                if (this.parentGroup != null) {
                    this.parentGroup!!.reflexiveMutator(ActionType.REMOVE, Constants.ref_subFeatures, this, false, fireEvents)
                }
                if (parentGroupP != null) {
                    parentGroupP.reflexiveMutator(ActionType.ADD, Constants.ref_subFeatures, this, false, fireEvents)
                }
            }
            // this.parentGroup still holds the old group until the assignment below, so the
            // inbound record is added on the new group and removed from the old one first.
            val kmf_previousVal = parentGroup
            if (parentGroupP != null) {
                (parentGroupP as KMFContainerImpl).addInboundReference(this, Constants.ref_parentGroup)
            }
            if (this.parentGroup != null) {
                (this.parentGroup as KMFContainerImpl).removeInboundReference(this, Constants.ref_parentGroup)
            }
            this._parentGroup = parentGroupP
            if (fireEvents) {
                fireModelEvent(ModelEvent(path(), ActionType.SET, Constants.ref_parentGroup, parentGroupP, kmf_previousVal))
            }
        }
    }

    public override fun withParentGroup(ref: FeatureGroup): AbstractFeature {
        this.parentGroup = ref
        return this
    }

    /**
     * Name and key go through their public setters, so they ignore setOpposite and fireEvents,
     * still fire events and still reject read-only elements.
     */
    public override fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean){
        when {
            (refName == Constants.att_name)->{
                name = value as? String
            }
            (refName == Constants.att_generated_KMF_ID)->{
                generated_KMF_ID = value as? String
            }
            (refName == Constants.ref_parentGroup)->{
                // SET and ADD both attach to the given group, with a non-group value becoming
                // null. REMOVE detaches. RENEW_INDEX is ignored because a single reference keeps
                // no index, and any other type throws.
                if (mutationType == ActionType.SET) {
                    internal_parentGroup(value as? FeatureGroup, setOpposite, fireEvents)
                } else {
                    if (mutationType == ActionType.REMOVE) {
                        internal_parentGroup(null, setOpposite, fireEvents)
                    } else {
                        if (mutationType == ActionType.ADD) {
                            internal_parentGroup(value as? FeatureGroup, setOpposite, fireEvents)
                        } else {
                            if (mutationType != ActionType.RENEW_INDEX) {
                                throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION+mutationType.toString())
                            }
                        }
                    }
                }
            }

            else -> {
                // Any reference name other than the three above is rejected.
                throw Exception("Can not reflexively "+mutationType.toString()+" for "+refName+" on "+this)
            }

        }
    }

    /**
     * The key is simply the generated id, cached until the id setter resets key_cache.
     */
    override public fun internalGetKey(): String? {
        if (this.key_cache != null) {
            return this.key_cache
        }
        key_cache = this.generated_KMF_ID
        return this.key_cache
    }

    public override fun findByID(relationName: String, idP: String): KMFContainer? {
        // Only the parentGroup relation can be searched; a mismatched key or any other relation
        // yields null.
        if (relationName == Constants.ref_parentGroup) {
            val objFound = this.parentGroup
            if (objFound != null && (objFound.internalGetKey() == idP)) {
                return objFound
            }
        }
        return null
    }

    public override fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {
        visitor.beginVisitElem(this)
        if (nonContainedReference) {
            // parentGroup is this element's only non-contained reference. The visitor can skip
            // descending by returning false, yet endVisitRef is still called.
            if (visitor.beginVisitRef(Constants.ref_parentGroup, Constants.pcm_FeatureGroup)) {
                this.internal_visit(visitor, this.parentGroup, recursive, containedReference, nonContainedReference, Constants.ref_parentGroup)
            }
            visitor.endVisitRef(Constants.ref_parentGroup)
        }
        visitor.endVisitElem(this)
    }
    public override fun visitAttributes(visitor: ModelAttributeVisitor) {
        // Both attributes are reported even when null.
        visitor.visit(this.name, Constants.att_name, this)
        visitor.visit(this.generated_KMF_ID, Constants.att_generated_KMF_ID, this)
    }
    public override fun metaClassName(): String {
        return Constants.pcm_AbstractFeature
    }
}
