/*
 * A model element whose only attribute is a generated id, which is also its key; it carries no
 * value and owns no references. The id setter refuses changes on a read-only element, fires a SET
 * event only on a real change, clears the key and path caches and asks the current container to
 * re-file the element under the new key. delete notifies referring elements, detaches from the
 * container and then marks the element deleted.
 */
package pcm.impl

import java.util.Date
import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.events.ModelElementListener
import org.kevoree.modeling.api.events.ModelEvent
import org.kevoree.modeling.api.util.ActionType
import org.kevoree.modeling.api.util.ModelAttributeVisitor
import org.kevoree.modeling.api.util.ModelVisitor
import pcm.NotAvailable
import pcm.container.KMFContainerImpl
import pcm.container.RemoveFromContainerCommand
import pcm.util.Constants

class NotAvailableImpl : KMFContainerImpl, NotAvailable {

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
        // Raised before any notification goes out, while internal_is_deleted is set only after the
        // unset command has run.
        internal_deleteInProgress = true
        advertiseInboundRefs(ActionType.REMOVE, this)
        internal_inboundReferences.clear()
        // Null when no container holds this element, in which case there is nothing to detach
        // from.
        internal_unsetCmd?.run()
        internal_is_deleted = true
    }

    override fun withGenerated_KMF_ID(p: String): NotAvailable {
        generated_KMF_ID = p
        return this
    }

    /**
     * Starts as the hash code followed by the creation time in milliseconds, so a hash of 42 at
     * time 1000 would give "421000".
     */
    override var generated_KMF_ID: String? = "" + hashCode() + Date().time
        set(iP) {
            // Checked before the equality test, so assigning the current id to a read-only element
            // also throws.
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
                    // oldId was read while key_cache still held it, so it is the key the container
                    // filed the element under.
                    previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
                }
            }
        }

    override fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean) {
        when (refName) {
            Constants.att_generated_KMF_ID -> {
                // as? turns a non-String argument into null, which then becomes the id.
                this.generated_KMF_ID = value as? String
            }
            else -> {
                // Only the id can be set by name; every other name throws, whatever mutationType
                // is.
                throw Exception("Can not reflexively " + mutationType + " for " + refName + " on " + this)
            }
        }
    }

    /**
     * The key is the generated id, cached until the generated_KMF_ID setter clears key_cache.
     */
    override fun internalGetKey(): String? {
        // A null id leaves the cache null, so each call then reads generated_KMF_ID again.
        if (key_cache == null) {
            key_cache = generated_KMF_ID
        }
        return key_cache
    }

    override fun findByID(relationName: String, idP: String): KMFContainer? {
        // This element owns no references, so no relation name finds anything.
        return null
    }

    override fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {
        // No references to walk, so the recursive and reference flags make no difference here.
        visitor.beginVisitElem(this)
        visitor.endVisitElem(this)
    }

    override fun visitAttributes(visitor: ModelAttributeVisitor) {
        visitor.visit(this.generated_KMF_ID, Constants.att_generated_KMF_ID, this)
    }

    override fun metaClassName(): String {
        return Constants.pcm_NotAvailable
    }
}
