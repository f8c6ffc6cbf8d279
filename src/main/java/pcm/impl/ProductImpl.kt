/*
 * Implements a Product model element that owns a keyed collection of Cell children plus a name and
 * an ID attribute, and keeps the cell-to-product link and the container bookkeeping in step. Cells
 * live in a concurrent map keyed by each cell's internalGetKey, so adds, removals and lookups all
 * go through that key, and an ID change has to re-index the parent's map through reflexiveMutator
 * with RENEW_INDEX. Public mutators call internal_ variants with opposite-setting and events
 * switched on, and reflexiveMutator reaches the same variants by reference name. The name, ID and
 * cells mutators throw when the element is read-only, and changes fire a ModelEvent carrying the
 * current path. Framework services such as paths, listeners, traces and visiting helpers are
 * forwarded to KMFContainerImpl.
 */
package pcm.impl

import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.events.ModelElementListener
import org.kevoree.modeling.api.events.ModelEvent
import org.kevoree.modeling.api.trace.ModelTrace
import org.kevoree.modeling.api.util.ActionType
import org.kevoree.modeling.api.util.ModelAttributeVisitor
import org.kevoree.modeling.api.util.ModelVisitor
import pcm.Cell
import pcm.Product
import pcm.container.KMFContainerImpl
import pcm.container.RemoveFromContainerCommand
import pcm.util.Constants

class ProductImpl : KMFContainerImpl, Product {
    /**
     * Parent element; set through setEContainer when this product is placed in a container and
     * cleared when it is detached.
     */
    override var internal_eContainer : KMFContainer? = null
    
    override var internal_containmentRefName : String? = null
    
    /**
     * Command supplied by the parent when this product is attached; delete runs it so the parent
     * drops this element from its own reference.
     */
    override var internal_unsetCmd : RemoveFromContainerCommand? = null
    
    override var internal_readOnlyElem : Boolean = false
    
    override var internal_recursive_readOnlyElem : Boolean = false
    
    /**
     * Elements that point at this product, each with the reference names they use; delete
     * advertises a REMOVE to them and then empties the map.
     */
    override var internal_inboundReferences : HashMap<KMFContainer, Set<String>> = HashMap<KMFContainer, Set<String>>()
    
    /**
     * Raised at the very start of delete, before any cell is deleted, so code reached during the
     * cascade can tell that a delete is under way.
     */
    override var internal_deleteInProgress : Boolean = false
    
    override var internal_is_deleted : Boolean = false
    
    override var is_root : Boolean = false
    
    /**
     * Cached results of path() and internalGetKey(); the generated_KMF_ID setter nulls both so
     * they are rebuilt from the new ID.
     */
    override var path_cache : String? = null
    
    override var key_cache : String? = null
    
    override var internal_modelElementListeners : MutableList<ModelElementListener> = ArrayList()
    
    override var internal_modelTreeListeners : MutableList<ModelElementListener> = ArrayList()
    
    /**
     * Deletes all contained cells first, then notifies referrers, then detaches from the parent,
     * and only at the end marks itself deleted.
     */
    override fun delete() {
        internal_deleteInProgress = true
        // Iterates over cells, which is a fresh list copied from the map, so a cell removing
        // itself from _cells during its delete does not disturb the loop.
        for (el : Cell in cells) {
            el.delete()
        }
        advertiseInboundRefs(ActionType.REMOVE, this)
        internal_inboundReferences.clear()
        // Safe call: a product that was never attached has no unset command and nothing to detach
        // from.
        internal_unsetCmd?.run()
        internal_is_deleted = true
    }

    /**
     * Fluent setter that goes through the name property, so it keeps the read-only check and the
     * change event.
     */
    override fun withName(p : String) : Product {
        this.name = p
        return this
    }
    
    override var name : String? = Constants.STRING_DEFAULTVAL
        set(iP) {
            
            // Read-only elements reject every write, including writes of the value already held.
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            // Setting the same value again is a no-op and fires no event.
            if (iP != field){
                val kmf_previousVal = field
                field = iP
                // The event carries the new value and the value held before the write, which was
                // captured before the field changed.
                fireModelEvent(ModelEvent(path(), ActionType.SET, Constants.att_name, iP, kmf_previousVal))
            }
        }

    override fun withGenerated_KMF_ID(p : String) : Product {
        this.generated_KMF_ID = p
        return this
    }
    
    /**
     * The default ID concatenates this object's hashCode with the current time in milliseconds,
     * written as decimal text with no separator between them.
     */
    override var generated_KMF_ID : String? = "" + this.hashCode() + Date().getTime()
        set(iP) {
            
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            if (iP != field){
                // oldId is read before the caches are cleared, so it still returns the previous
                // key, which is the key the parent's map holds this product under.
                val oldId = internalGetKey()
                val previousParent = eContainer()
                val previousRefNameInParent = getRefInParent()
                // Both caches are dropped so the following path() and any later internalGetKey()
                // use the new ID.
                path_cache = null
                key_cache = null
                val kmf_previousVal = field
                field = iP
                // Fired after the field changes, so path() in the event already reflects the new
                // ID.
                fireModelEvent(ModelEvent(path(), ActionType.SET, Constants.att_generated_KMF_ID, iP, kmf_previousVal))
                if (previousParent != null) {
                    // The parent re-indexes its map from the old key to this product's new key;
                    // without this the parent could no longer find it by the new key.
                    previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
                }
            }
        }
    /**
     * Returns the backing map itself, not a copy, so writes through it skip the read-only check,
     * events and container bookkeeping.
     */
    fun get_cells() : MutableMap<String ,Cell > {
        return _cells
    }
    /**
     * Keyed by each cell's internalGetKey at the time it was inserted; ConcurrentHashMap allows
     * neither null keys nor null values.
     */
    private val  _cells : MutableMap<String ,Cell > = ConcurrentHashMap<String, Cell>()
    /**
     * Reading gives a snapshot list in the map's iteration order, which need not match insertion
     * order; writing replaces the whole collection.
     */
    override var cells : List<Cell>
        get() = _cells.values.toList()
        set(cellsP) {
            
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            if (cellsP == null) {
                throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
            }
            // Replacement always runs with back-references and events on.
            internal_cells(cellsP, true, true)
        }
                    
    /**
     * Replaces every current cell with cellsP and fires one SET event with the new list and the
     * previous snapshot.
     */
    fun internal_cells(cellsP : List<Cell>, setOpposite : Boolean, fireEvents : Boolean) {
        if(_cells.values != cellsP) {
            val kmf_previousVal = cells
            // Existing cells are detached with their product reference cleared but no per-cell
            // events, so the single SET event below describes the change.
            internal_removeAllCells(true, false)
            for (el : Cell in cellsP) {
                val elKey = el.internalGetKey()
                // A null key aborts the loop, leaving the cells added so far in place; unlike
                // doAddCells, an empty key is accepted here.
                if (elKey == null) {
                    throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                } else {
                    // If two cells in cellsP share a key, the later one replaces the earlier one
                    // in the map.
                    _cells.put(elKey, el)
                    (el as KMFContainerImpl).addInboundReference(this, Constants.ref_cells)
                    el.setEContainer(this, RemoveFromContainerCommand(
                        this,
                        ActionType.REMOVE,
                        Constants.ref_cells,
                        el),Constants.ref_cells)
                    // setOpposite is false here, so the cell's handling of its product reference
                    // does not call back into this product.
                    el.reflexiveMutator(ActionType.SET, Constants.ref_product, this, false, fireEvents)
                }
            }
            if (fireEvents) {
                fireModelEvent(ModelEvent(path(), ActionType.SET, Constants.ref_cells, cellsP, kmf_previousVal))
            }
        }
    }
    
    /**
     * Stores one cell and links it to this product as its container; this step fires no event and
     * does not touch the cell's product reference.
     */
    private fun doAddCells(cellsP : Cell)  {
        var _key_ = cellsP.internalGetKey()
        // Cells must have a non-empty key, because the map is indexed by it.
        if(_key_ == null || _key_ == "") {
            throw Exception(Constants.EMPTY_KEY)
        } else {
            // A cell whose key is already present is skipped entirely: the existing entry stays
            // and the new cell is neither stored nor reparented.
            if(!_cells.containsKey(_key_)) {
                _cells.put(_key_, cellsP)
                (cellsP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(
                    this,
                    ActionType.REMOVE,
                    Constants.ref_cells,
                    cellsP),Constants.ref_cells)
                cellsP.addInboundReference(this, Constants.ref_cells)
            }
        }
    }
    
    /**
     * Public single add: sets the cell's product reference and fires an ADD event; returns this
     * for chaining.
     */
    override fun addCells(cellsP : Cell) : Product {
        internal_addCells(cellsP, true, true)
        return this
    }
    
    override fun addAllCells(cellsP : List<Cell>)  : Product{
        internal_addAllCells(cellsP, true, true)
        return this
    }
    
    /**
     * Even when doAddCells skips a duplicate key, the product reference is still set on the passed
     * cell and the ADD event still fires.
     */
    private fun internal_addCells(cellsP : Cell, setOpposite : Boolean, fireEvents : Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        
        doAddCells(cellsP)
        if (setOpposite) {
            cellsP.reflexiveMutator(ActionType.SET, Constants.ref_product, this, false, fireEvents)
        }
        if (fireEvents) {
            fireModelEvent(ModelEvent(path(), ActionType.ADD, Constants.ref_cells, cellsP, null))
        }
    }
    /**
     * Adds each cell in order and fires one ADD_ALL event for the whole list; an exception part
     * way through keeps the cells already added.
     */
    private fun internal_addAllCells(cellsP : List<Cell>, setOpposite : Boolean, fireEvents : Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (setOpposite) {
            for (el : Cell in cellsP) {
                doAddCells(el)
                el.reflexiveMutator(ActionType.SET, Constants.ref_product, this, false, fireEvents)
            }
        } else {
            for (el : Cell in cellsP) {
                doAddCells(el)
            }
        }
        if (fireEvents) {
            fireModelEvent(ModelEvent(path(), ActionType.ADD_ALL, Constants.ref_cells, cellsP, null))
        }
    }
    
    /**
     * Public single removal; removing a cell that is not held does nothing and fires no event.
     */
    override fun removeCells(cellsP : Cell) : Product {
        internal_removeCells(cellsP, true, true)
        return this
    }
    
    override fun removeAllCells() : Product {
        internal_removeAllCells(true, true)
        return this
    }
    
    /**
     * The cell is found by its current key, so a cell whose key changed without a RENEW_INDEX is
     * not found and stays in the map.
     */
    private fun internal_removeCells(cellsP : Cell, setOpposite : Boolean, fireEvents : Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        
        if (_cells.size != 0 && _cells.containsKey(cellsP.internalGetKey())) {
            _cells.remove(cellsP.internalGetKey())
            (cellsP as KMFContainerImpl).removeInboundReference(this, Constants.ref_cells)
            // Clears the cell's container link so it no longer reports this product as its parent.
            cellsP.setEContainer(null, null, null)
            if (setOpposite) {
                // Passing null clears the cell's product reference.
                cellsP.reflexiveMutator(ActionType.SET, Constants.ref_product, null, false, fireEvents)
            }
            if (fireEvents) {
                // The removed cell is passed as the previous value, and the new value is null.
                fireModelEvent(ModelEvent(path(), ActionType.REMOVE, Constants.ref_cells, null, cellsP))
            }
        }
    }
    
    /**
     * Detaches every cell, then clears the map; with setOpposite it also nulls each cell's product
     * reference.
     */
    private fun internal_removeAllCells(setOpposite : Boolean, fireEvents : Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        
        // Snapshot taken before the map is cleared, so the REMOVE_ALL event can report which cells
        // were removed.
        var temp_els  =  cells
        if (setOpposite) {
            for (el :Cell in temp_els) {
                (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_cells)
                el.setEContainer(null, null, null)
                el.reflexiveMutator(ActionType.SET, Constants.ref_product, null, false, fireEvents)
            }
        } else {
            for (el :Cell in temp_els) {
                (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_cells)
                el.setEContainer(null, null, null)
            }
        }
        _cells.clear()
        if (fireEvents) {
            // Fired even when there were no cells, with an empty list as the previous value.
            fireModelEvent(ModelEvent(path(), ActionType.REMOVE_ALL, Constants.ref_cells, null, temp_els))
        }
    }
    
    /**
     * Applies a change named by reference name, used by other elements, for example a parent
     * re-indexing after an ID change, to change this product without knowing its concrete type.
     */
    override fun reflexiveMutator(mutationType : org.kevoree.modeling.api.util.ActionType, refName : String,value : Any?, setOpposite : Boolean, fireEvents: Boolean) {
        when (refName) {
            Constants.att_name -> {
                // For the attributes the mutation type is ignored and the property setter runs, so
                // read-only checks and events still apply; a non-String value becomes null.
                this.name = value as? String
            } 
            Constants.att_generated_KMF_ID -> {
                this.generated_KMF_ID = value as? String
            } 
            Constants.ref_cells -> {
                when(mutationType) {
                    ActionType.ADD -> {
                        // The value must match the action: a Cell for ADD and REMOVE, a List of
                        // Cell for ADD_ALL; a mismatch throws a cast exception.
                        internal_addCells(value as (Cell), setOpposite, fireEvents)
                    }
                    ActionType.ADD_ALL -> {
                        internal_addAllCells(value as (List<Cell>), setOpposite, fireEvents)
                    }
                    ActionType.REMOVE -> {
                        internal_removeCells(value as (Cell), setOpposite, fireEvents)
                    }
                    ActionType.REMOVE_ALL -> {
                        internal_removeAllCells(setOpposite, fireEvents)
                    }
                    ActionType.RENEW_INDEX -> {
                        // value is the old key; move the cell under its current key
                        if (_cells.size != 0 && _cells.containsKey(value)) {
                            val obj = _cells[value]!!
                            val objNewKey = obj.internalGetKey()
                            if (objNewKey == null) {
                                throw Exception("Key newed to null " + obj)
                            } else {
                                _cells.remove(value)
                                _cells.put(objNewKey, obj)
                            }
                        }
                        
                    }
                    else -> throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
                    
                }
            } 
            else -> throw Exception("Can not reflexively " +mutationType + " for " + refName + " on " + this)
        }
    }
    
    /**
     * Lazily caches the ID as this element's key; the ID setter clears the cache so the next call
     * picks up the new value.
     */
    override fun internalGetKey() : String? {
        if(key_cache == null) {
            key_cache = generated_KMF_ID
        }
        return key_cache
    }
    override fun findCellsByID(key : String) : Cell? {
        // Direct map lookup; gives null when no cell is stored under that key.
        return _cells[key]
    }
    override fun findByID(relationName : String, idP : String) : KMFContainer? {
        // Cells are the only keyed relation here, so any other relation name gives null.
        if (relationName == Constants.ref_cells) {
            return findCellsByID(idP)
        }
        return null
    }
    /**
     * Reports this element to the visitor and, when contained references are requested, each cell
     * through internal_visit.
     */
    override fun visit(visitor : ModelVisitor, recursive : Boolean, containedReference : Boolean, nonContainedReference : Boolean)  {
        visitor.beginVisitElem(this)
        if (containedReference) {
            // The visitor's answer decides whether the cells are visited, but endVisitRef below is
            // still called either way.
            if(visitor.beginVisitRef(Constants.ref_cells, Constants.pcm_Cell)){
                
                for (key in _cells.keys) {
                    // The map can change while keys are being walked, so the lookup may yield
                    // null, which internal_visit accepts.
                    internal_visit(visitor, _cells[key], recursive, containedReference, nonContainedReference, Constants.ref_cells)
                }
                
            }
            visitor.endVisitRef(Constants.ref_cells)
        }
        visitor.endVisitElem(this)
    }
    /**
     * Reports the two attributes, name first and then the ID.
     */
    override fun visitAttributes(visitor : ModelAttributeVisitor) {
        visitor.visit(this.name, Constants.att_name, this)
        visitor.visit(this.generated_KMF_ID, Constants.att_generated_KMF_ID, this)
    }
    override fun metaClassName() : String  {
        return Constants.pcm_Product
    }
    /**
     * Each override from here to the end forwards to KMFContainerImpl's version, named explicitly
     * through the qualified super call.
     */
    override fun isDeleted() : Boolean {
        return super<KMFContainerImpl>.isDeleted()
    }
    override fun eContainer() : KMFContainer? {
        return super<KMFContainerImpl>.eContainer()
    }
    override fun addInboundReference(path : KMFContainer, refName : String) {
        super<KMFContainerImpl>.addInboundReference(path, refName)
    }
    override fun removeInboundReference(path : KMFContainer, refName : String) {
        super<KMFContainerImpl>.removeInboundReference(path, refName)
    }
    override fun advertiseInboundRefs(action : ActionType, value : Any?) {
        super<KMFContainerImpl>.advertiseInboundRefs(action, value)
    }
    override fun setRecursiveReadOnly() {
        super<KMFContainerImpl>.setRecursiveReadOnly()
    }
    override fun setInternalReadOnly() {
        super<KMFContainerImpl>.setInternalReadOnly()
    }
    override fun setInternalRecursiveReadOnly() {
        super<KMFContainerImpl>.setInternalRecursiveReadOnly()
    }
    override fun getRefInParent() : String? {
        return super<KMFContainerImpl>.getRefInParent()
    }
    override fun isReadOnly() : Boolean {
        return super<KMFContainerImpl>.isReadOnly()
    }
    override fun isRecursiveReadOnly() : Boolean {
        return super<KMFContainerImpl>.isRecursiveReadOnly()
    }
    override fun setEContainer(container : KMFContainer?, unsetCmd : RemoveFromContainerCommand?, refNameInParent : String? ) {
        super<KMFContainerImpl>.setEContainer(container, unsetCmd, refNameInParent)
    }
    override fun select(query : String) : List<KMFContainer> {
        return super<KMFContainerImpl>.select(query)
    }
    override fun addModelElementListener(lst : org.kevoree.modeling.api.events.ModelElementListener) {
        super<KMFContainerImpl>.addModelElementListener(lst)
    }
    override fun removeModelElementListener(lst : org.kevoree.modeling.api.events.ModelElementListener) {
        super<KMFContainerImpl>.removeModelElementListener(lst)
    }
    override fun removeAllModelElementListeners() {
        super<KMFContainerImpl>.removeAllModelElementListeners()
    }
    override fun addModelTreeListener(lst : org.kevoree.modeling.api.events.ModelElementListener) {
        super<KMFContainerImpl>.addModelTreeListener(lst)
    }
    override fun removeModelTreeListener(lst : org.kevoree.modeling.api.events.ModelElementListener) {
        super<KMFContainerImpl>.removeModelTreeListener(lst)
    }
    override fun removeAllModelTreeListeners() {
        super<KMFContainerImpl>.removeAllModelTreeListeners()
    }
    override fun internal_visit(visitor : ModelVisitor, internalElem : KMFContainer?, recursive : Boolean, containedReference : Boolean, nonContainedReference : Boolean, refName : String) {
        super<KMFContainerImpl>.internal_visit(visitor, internalElem, recursive, containedReference, nonContainedReference, refName)
    }
    override fun isRoot() : Boolean {
        return super<KMFContainerImpl>.isRoot()
    }
    override fun path() : String {
        return super<KMFContainerImpl>.path()
    }
    override fun modelEquals(similarObj : KMFContainer?) : Boolean {
        return super<KMFContainerImpl>.modelEquals(similarObj)
    }
    override fun deepModelEquals(similarObj : KMFContainer?) : Boolean {
        return super<KMFContainerImpl>.deepModelEquals(similarObj)
    }
    override fun findByPath(query : String) : KMFContainer? {
        return super<KMFContainerImpl>.findByPath(query)
    }
    override fun createTraces(similarObj : KMFContainer?, isInter : Boolean, isMerge : Boolean, onlyReferences : Boolean, onlyAttributes : Boolean) : List<ModelTrace> {
        return super<KMFContainerImpl>.createTraces(similarObj, isInter, isMerge, onlyReferences, onlyAttributes)
    }
    override fun toTraces(attributes : Boolean, references : Boolean) : List<ModelTrace> {
        return super<KMFContainerImpl>.toTraces(attributes, references)
    }
    override fun visitNotContained(visitor : ModelVisitor) {
        super<KMFContainerImpl>.visitNotContained(visitor)
    }
    override fun visitContained(visitor : ModelVisitor) {
        super<KMFContainerImpl>.visitContained(visitor)
    }
    override fun visitReferences(visitor : ModelVisitor) {
        super<KMFContainerImpl>.visitReferences(visitor)
    }
    override fun deepVisitNotContained(visitor : ModelVisitor) {
        super<KMFContainerImpl>.deepVisitNotContained(visitor)
    }
    override fun deepVisitContained(visitor : ModelVisitor) {
        super<KMFContainerImpl>.deepVisitContained(visitor)
    }
    override fun deepVisitReferences(visitor : ModelVisitor) {
        super<KMFContainerImpl>.deepVisitReferences(visitor)
    }
    
}
