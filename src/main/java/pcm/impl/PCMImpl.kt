/*
 * Maintains a model element with a name, a generated id and two keyed, contained collections,
 * products and features. For each child it keeps the container link, the inbound reference and
 * this element's key map in step. Additions go through doAdd*, which rejects an empty key and
 * attaches the child; removals drop the map entry and then detach the child. The public methods
 * wrap internal_* methods that also decide whether a ModelEvent is fired, and reflexiveMutator
 * sends changes made by name down the same paths. That includes RENEW_INDEX, which a child
 * requests after its key changes.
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
import pcm.AbstractFeature
import pcm.PCM
import pcm.Product
import pcm.container.KMFContainerImpl
import pcm.container.RemoveFromContainerCommand
import pcm.util.Constants

class PCMImpl : KMFContainerImpl, PCM {

    /**
     * Container bookkeeping declared by KMFContainerImpl. This class reads and writes
     * internal_unsetCmd, internal_inboundReferences, both delete flags and both caches directly.
     */
    override var internal_eContainer: KMFContainer? = null
    override var internal_containmentRefName: String? = null
    override var internal_unsetCmd: RemoveFromContainerCommand? = null
    override var internal_readOnlyElem: Boolean = false
    override var internal_recursive_readOnlyElem: Boolean = false
    override var internal_inboundReferences: HashMap<KMFContainer, Set<String>> = HashMap()
    override var internal_deleteInProgress: Boolean = false
    override var internal_is_deleted: Boolean = false
    override var is_root: Boolean = false
    /**
     * The generated_KMF_ID setter clears both caches together, and internalGetKey fills key_cache
     * again on its next call.
     */
    override var path_cache: String? = null
    override var key_cache: String? = null
    override var internal_modelElementListeners: MutableList<ModelElementListener> = ArrayList()
    override var internal_modelTreeListeners: MutableList<ModelElementListener> = ArrayList()

    override fun delete() {
        // The in-progress flag is raised before any child is deleted, and internal_is_deleted is
        // set only after the unset command has run.
        internal_deleteInProgress = true
        // The contained elements are deleted with this one; each leaves this element as it goes.
        for (el in products) {
            // The products getter returns a new list, so a child that drops itself from _products
            // while deleting does not disturb this loop.
            el.delete()
        }
        for (el in features) {
            el.delete()
        }
        // This runs while internal_inboundReferences still holds its entries, and they are cleared
        // only afterwards.
        advertiseInboundRefs(ActionType.REMOVE, this)
        internal_inboundReferences.clear()
        // The ?. call skips this step when no unset command was stored.
        internal_unsetCmd?.run()
        internal_is_deleted = true
    }

    /**
     * Chainable form of the name setter, so it throws the same read-only exception.
     */
    override fun withName(p: String): PCM {
        name = p
        return this
    }

    /**
     * An event fires only on a real change, so setting the current value again, for example null
     * over null, returns silently.
     */
    override var name: String? = Constants.STRING_DEFAULTVAL
        set(iP) {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            if (iP != field) {
                val kmf_previousVal = field
                field = iP
                // The new value comes before the old one, the same argument order every ModelEvent
                // in this class uses.
                fireModelEvent(ModelEvent(path(), ActionType.SET, Constants.att_name, iP, kmf_previousVal))
            }
        }

    override fun withGenerated_KMF_ID(p: String): PCM {
        generated_KMF_ID = p
        return this
    }

    /**
     * The "" prefix makes each + concatenate text instead of adding numbers: with hashCode() 42
     * and Date().time 1000 the id is "421000", not 1042.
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
                // Clearing key_cache makes the next internalGetKey read the new id, and clearing
                // path_cache keeps path() in the event below from returning the cached value.
                path_cache = null
                key_cache = null
                val kmf_previousVal = field
                field = iP
                fireModelEvent(ModelEvent(path(), ActionType.SET, Constants.att_generated_KMF_ID, iP, kmf_previousVal))
                if (previousParent != null) {
                    // With a PCMImpl parent, changing the id from "a" to "b" removes entry "a" and
                    // files the element under "b". Both flags are false, so the re-index adds no
                    // event of its own. A root element skips this step.
                    previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
                }
            }
        }

    /**
     * Keyed by each element's internalGetKey(); the getter returns a copy, in map order.
     */
    private val _products: MutableMap<String, Product> = ConcurrentHashMap<String, Product>()
    /**
     * Assigning a list replaces the whole collection through internal_products.
     */
    override var products: List<Product>
        get() = _products.values.toList()
        set(productsP) {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            internal_products(productsP, true, true)
        }

    fun internal_products(productsP: List<Product>, setOpposite: Boolean, fireEvents: Boolean) {
        // This is list equality, so the same elements in a different order from the map's count as
        // a change and the collection is rebuilt.
        val kmf_previousVal = products
        if (kmf_previousVal != productsP) {
            // The old elements are detached without events before the new ones are added.
            internal_removeAllProducts(true, false)
            for (el in productsP) {
                // An empty key throws here after the old children were already detached, leaving
                // only the elements added so far.
                doAddProducts(el)
            }
            // One SET event reports the replacement, carrying the new list and the snapshot taken
            // before anything was removed.
            if (fireEvents) {
                fireModelEvent(ModelEvent(path(), ActionType.SET, Constants.ref_products, productsP, kmf_previousVal))
            }
        }
    }

    /**
     * An element needs a non-empty key. One whose key is already present is ignored.
     */
    private fun doAddProducts(productsP: Product) {
        // The key is read from the child, so its id must be set before the add; later changes
        // reach this map through RENEW_INDEX.
        val _key_ = productsP.internalGetKey()
        if (_key_ == null || _key_ == "") {
            throw Exception(Constants.EMPTY_KEY)
        }
        if (!_products.containsKey(_key_)) {
            (productsP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_products, productsP), Constants.ref_products)
            _products[_key_] = productsP
            productsP.addInboundReference(this, Constants.ref_products)
        }
    }

    override fun addProducts(productsP: Product): PCM {
        // Public add and remove methods pass fireEvents true; silent calls come only through
        // reflexiveMutator and internal_products.
        internal_addProducts(productsP, true, true)
        return this
    }

    override fun addAllProducts(productsP: List<Product>): PCM {
        internal_addAllProducts(productsP, true, true)
        return this
    }

    private fun internal_addProducts(productsP: Product, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        doAddProducts(productsP)
        if (fireEvents) {
            fireModelEvent(ModelEvent(path(), ActionType.ADD, Constants.ref_products, productsP, null))
        }
    }

    private fun internal_addAllProducts(productsP: List<Product>, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        // Elements are added one at a time, so an empty key throws after earlier ones were
        // attached, and no ADD_ALL event fires.
        for (el in productsP) {
            doAddProducts(el)
        }
        if (fireEvents) {
            // A single ADD_ALL event covers the whole list rather than one ADD per element.
            fireModelEvent(ModelEvent(path(), ActionType.ADD_ALL, Constants.ref_products, productsP, null))
        }
    }

    override fun removeProducts(productsP: Product): PCM {
        internal_removeProducts(productsP, true, true)
        return this
    }

    override fun removeAllProducts(): PCM {
        internal_removeAllProducts(true, true)
        return this
    }

    private fun internal_removeProducts(productsP: Product, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        val _key_ = productsP.internalGetKey()
        // An element with a null key or one not filed here is ignored, with no error and no event.
        if (_key_ != null && _products.containsKey(_key_)) {
            // The map entry is removed first, then the inbound reference and the container link,
            // and the event fires only after the child is fully detached.
            _products.remove(_key_)
            (productsP as KMFContainerImpl).removeInboundReference(this, Constants.ref_products)
            productsP.setEContainer(null, null, null)
            if (fireEvents) {
                fireModelEvent(ModelEvent(path(), ActionType.REMOVE, Constants.ref_products, null, productsP))
            }
        }
    }

    private fun internal_removeAllProducts(setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        // The snapshot serves both the detaching loop and the event's old value, because _products
        // is cleared before the event fires.
        val temp_els = products
        for (el in temp_els) {
            (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_products)
            el.setEContainer(null, null, null)
        }
        _products.clear()
        if (fireEvents) {
            fireModelEvent(ModelEvent(path(), ActionType.REMOVE_ALL, Constants.ref_products, null, temp_els))
        }
    }

    override fun findProductsByID(key: String): Product? {
        // Lookup uses the key the child had when it was filed or last re-indexed, and an unknown
        // key gives null.
        return _products[key]
    }

    /**
     * Keyed by each element's internalGetKey(); the getter returns a copy, in map order.
     */
    private val _features: MutableMap<String, AbstractFeature> = ConcurrentHashMap<String, AbstractFeature>()
    /**
     * Uses the same keyed map and event pattern as products, under ref_features.
     */
    override var features: List<AbstractFeature>
        get() = _features.values.toList()
        set(featuresP) {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            internal_features(featuresP, true, true)
        }

    fun internal_features(featuresP: List<AbstractFeature>, setOpposite: Boolean, fireEvents: Boolean) {
        val kmf_previousVal = features
        // As with products, the same features in another order count as a change.
        if (kmf_previousVal != featuresP) {
            // The old elements are detached without events before the new ones are added.
            internal_removeAllFeatures(true, false)
            for (el in featuresP) {
                doAddFeatures(el)
            }
            if (fireEvents) {
                fireModelEvent(ModelEvent(path(), ActionType.SET, Constants.ref_features, featuresP, kmf_previousVal))
            }
        }
    }

    /**
     * An element needs a non-empty key. One whose key is already present is ignored.
     */
    private fun doAddFeatures(featuresP: AbstractFeature) {
        val _key_ = featuresP.internalGetKey()
        if (_key_ == null || _key_ == "") {
            throw Exception(Constants.EMPTY_KEY)
        }
        if (!_features.containsKey(_key_)) {
            (featuresP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_features, featuresP), Constants.ref_features)
            _features[_key_] = featuresP
            featuresP.addInboundReference(this, Constants.ref_features)
        }
    }

    override fun addFeatures(featuresP: AbstractFeature): PCM {
        internal_addFeatures(featuresP, true, true)
        return this
    }

    override fun addAllFeatures(featuresP: List<AbstractFeature>): PCM {
        internal_addAllFeatures(featuresP, true, true)
        return this
    }

    private fun internal_addFeatures(featuresP: AbstractFeature, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        doAddFeatures(featuresP)
        if (fireEvents) {
            fireModelEvent(ModelEvent(path(), ActionType.ADD, Constants.ref_features, featuresP, null))
        }
    }

    private fun internal_addAllFeatures(featuresP: List<AbstractFeature>, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        for (el in featuresP) {
            doAddFeatures(el)
        }
        if (fireEvents) {
            fireModelEvent(ModelEvent(path(), ActionType.ADD_ALL, Constants.ref_features, featuresP, null))
        }
    }

    override fun removeFeatures(featuresP: AbstractFeature): PCM {
        internal_removeFeatures(featuresP, true, true)
        return this
    }

    override fun removeAllFeatures(): PCM {
        internal_removeAllFeatures(true, true)
        return this
    }

    private fun internal_removeFeatures(featuresP: AbstractFeature, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        val _key_ = featuresP.internalGetKey()
        if (_key_ != null && _features.containsKey(_key_)) {
            _features.remove(_key_)
            (featuresP as KMFContainerImpl).removeInboundReference(this, Constants.ref_features)
            featuresP.setEContainer(null, null, null)
            if (fireEvents) {
                fireModelEvent(ModelEvent(path(), ActionType.REMOVE, Constants.ref_features, null, featuresP))
            }
        }
    }

    private fun internal_removeAllFeatures(setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        // The copy is taken before the clear so the REMOVE_ALL event can still report the removed
        // features.
        val temp_els = features
        for (el in temp_els) {
            (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_features)
            el.setEContainer(null, null, null)
        }
        _features.clear()
        if (fireEvents) {
            fireModelEvent(ModelEvent(path(), ActionType.REMOVE_ALL, Constants.ref_features, null, temp_els))
        }
    }

    override fun findFeaturesByID(key: String): AbstractFeature? {
        return _features[key]
    }

    /**
     * Dispatches first by name, then by mutationType. The attribute branches ignore mutationType,
     * and as? turns a value of the wrong type into null, so passing 5 for att_name sets name to
     * null.
     */
    override fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean) {
        when (refName) {
            Constants.att_name -> {
                this.name = value as? String
            }
            Constants.att_generated_KMF_ID -> {
                this.generated_KMF_ID = value as? String
            }
            Constants.ref_products -> {
                when (mutationType) {
                    ActionType.ADD -> {
                        // Here as Product throws a ClassCastException for any other type, unlike
                        // the attribute branches.
                        internal_addProducts(value as Product, setOpposite, fireEvents)
                    }
                    ActionType.ADD_ALL -> {
                        // The list cast is unchecked, so a wrong element type only fails when the
                        // loop reaches that element.
                        internal_addAllProducts(value as List<Product>, setOpposite, fireEvents)
                    }
                    ActionType.REMOVE -> {
                        internal_removeProducts(value as Product, setOpposite, fireEvents)
                    }
                    ActionType.REMOVE_ALL -> {
                        internal_removeAllProducts(setOpposite, fireEvents)
                    }
                    // RENEW_INDEX skips the read-only check and fires no event; it only moves a
                    // map entry.
                    ActionType.RENEW_INDEX -> {
                        // value is the element's old key; the element is moved under its current key.
                        val obj = _products.remove(value as String)
                        if (obj != null) {
                            // With old key "a" and current key "b", entry "a" is removed and the
                            // element is filed under "b". An old key that is absent changes
                            // nothing, and a current key of null throws after the old entry was
                            // removed.
                            _products[obj.internalGetKey() ?: throw Exception("Key newed to null " + obj)] = obj
                        }
                    }
                    else -> {
                        throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
                    }
                }
            }
            Constants.ref_features -> {
                when (mutationType) {
                    ActionType.ADD -> {
                        internal_addFeatures(value as AbstractFeature, setOpposite, fireEvents)
                    }
                    ActionType.ADD_ALL -> {
                        internal_addAllFeatures(value as List<AbstractFeature>, setOpposite, fireEvents)
                    }
                    ActionType.REMOVE -> {
                        internal_removeFeatures(value as AbstractFeature, setOpposite, fireEvents)
                    }
                    ActionType.REMOVE_ALL -> {
                        internal_removeAllFeatures(setOpposite, fireEvents)
                    }
                    ActionType.RENEW_INDEX -> {
                        // value is the element's old key; the element is moved under its current key.
                        val obj = _features.remove(value as String)
                        if (obj != null) {
                            _features[obj.internalGetKey() ?: throw Exception("Key newed to null " + obj)] = obj
                        }
                    }
                    else -> {
                        throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
                    }
                }
            }
            else -> {
                // Any other name throws, and the message names the mutation type, the name and
                // this element.
                throw Exception("Can not reflexively " + mutationType + " for " + refName + " on " + this)
            }
        }
    }

    /**
     * The key is the generated id, cached until the generated_KMF_ID setter clears key_cache.
     */
    override fun internalGetKey(): String? {
        // The cache is filled on first use; a null id leaves it null, so the id is read again on
        // the next call.
        if (key_cache == null) {
            key_cache = generated_KMF_ID
        }
        return key_cache
    }

    override fun findByID(relationName: String, idP: String): KMFContainer? {
        // Only the two contained references can be searched, and any other relation name returns
        // null without throwing.
        when (relationName) {
            Constants.ref_products -> {
                return findProductsByID(idP)
            }
            Constants.ref_features -> {
                return findFeaturesByID(idP)
            }
        }
        return null
    }

    override fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {
        // Products are visited before features, each in its map's key order. If beginVisitRef
        // returns false, that reference's elements are skipped but endVisitRef still runs; with
        // containedReference false, both references are skipped.
        visitor.beginVisitElem(this)
        if (containedReference) {
            if (visitor.beginVisitRef(Constants.ref_products, Constants.pcm_Product)) {
                for (key in _products.keys) {
                    internal_visit(visitor, _products[key], recursive, containedReference, nonContainedReference, Constants.ref_products)
                }
            }
            visitor.endVisitRef(Constants.ref_products)
            if (visitor.beginVisitRef(Constants.ref_features, Constants.pcm_AbstractFeature)) {
                for (key in _features.keys) {
                    internal_visit(visitor, _features[key], recursive, containedReference, nonContainedReference, Constants.ref_features)
                }
            }
            visitor.endVisitRef(Constants.ref_features)
        }
        visitor.endVisitElem(this)
    }

    override fun visitAttributes(visitor: ModelAttributeVisitor) {
        // name is reported before generated_KMF_ID.
        visitor.visit(this.name, Constants.att_name, this)
        visitor.visit(this.generated_KMF_ID, Constants.att_generated_KMF_ID, this)
    }

    override fun metaClassName(): String {
        return Constants.pcm_PCM
    }
}
