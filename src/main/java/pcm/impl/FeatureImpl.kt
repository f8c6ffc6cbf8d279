/*
 * Implements a Feature model element that holds a name, a generated id used as its key, an
 * optional parent FeatureGroup and a map of Cells keyed by each cell's own key. Public setters and
 * add/remove methods check read-only state and then delegate to internal_ methods. Those methods
 * update local state, register or drop inbound references on the other element, and push the
 * change to the opposite end through reflexiveMutator with setOpposite false so the other side
 * does not call back. Model events fire as the last step. Changing the id re-keys this feature in
 * its container through RENEW_INDEX, and most container plumbing is forwarded to KMFContainerImpl.
 */
package pcm.impl

import java.util.Date
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.events.ModelElementListener
import org.kevoree.modeling.api.events.ModelEvent
import org.kevoree.modeling.api.trace.ModelTrace
import org.kevoree.modeling.api.util.ActionType
import org.kevoree.modeling.api.util.ModelAttributeVisitor
import org.kevoree.modeling.api.util.ModelVisitor
import pcm.Cell
import pcm.Feature
import pcm.FeatureGroup
import pcm.container.KMFContainerImpl
import pcm.container.RemoveFromContainerCommand
import pcm.util.Constants

class FeatureImpl : KMFContainerImpl, Feature {
    /**
     * Deletion runs in a fixed order: flag the delete as in progress, detach from the parent
     * group, drop every cell, notify all holders of inbound references, clear that map, run the
     * container's unset command, and only then mark the element deleted.
     */
    override fun delete() {
        internal_deleteInProgress = true

        //DETACHMENT OF ALL REFERENCES
        if(parentGroup != null) {
            (parentGroup as KMFContainerImpl).removeInboundReference(this, Constants.ref_parentGroup);
            // Assigning through the setter also goes through internal_parentGroup with setOpposite
            // true, so the group's subFeatures loses this feature and a SET event fires; it throws
            // if the element is read-only.
            parentGroup = null
        }
        // Resets each cell's feature to null and fires one REMOVE_ALL event carrying the removed
        // cells.
        removeAllCells()
        // Must run before the clear below, because advertiseInboundRefs is handed this element
        // while internal_inboundReferences still lists who points at it.
        advertiseInboundRefs(ActionType.REMOVE, this)
        internal_inboundReferences.clear()
        // The unset command is whatever setEContainer last stored; when the feature was never
        // placed in a container it is null and this step is skipped.
        if (internal_unsetCmd != null) {
            internal_unsetCmd!!.run()
        }
        internal_is_deleted = true
    }
    override fun withName(p: String): Feature {
        name = p
        return this
    }
    /**
     * The setter rejects writes on read-only elements, returns silently when the value is
     * unchanged, so no event fires, and otherwise fires SET with both the new and previous value.
     */
    override var name : String? = Constants.STRING_DEFAULTVAL
        set(iP:String?)
        {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            if (field == iP)
            {
                return;
            }
            val kmf_previousVal  = field
            field = iP
            fireModelEvent(ModelEvent(path(), ActionType.SET, Constants.att_name, iP, kmf_previousVal))
        }


    override fun withGenerated_KMF_ID(p: String): Feature {
        generated_KMF_ID = p
        return this
    }
    /**
     * The default id concatenates the decimal hashCode with the current epoch milliseconds, e.g.
     * hashCode 42 and time 1700 give "421700"; it also becomes the key through internalGetKey.
     */
    override var generated_KMF_ID : String? = ("" + hashCode()) + Date().getTime()
        set(iP:String?)
        {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            if (field == iP)
            {
                return;
            }
            // The old key, container and reference name are captured before the caches are
            // cleared, because internalGetKey answers from key_cache and the parent still indexes
            // this feature under the old key.
            val oldId = internalGetKey()
            val previousParent = this.eContainer()
            val previousRefNameInParent = this.getRefInParent()
            // Clearing both caches makes path() in the event below and the next internalGetKey
            // call recompute from the new id.
            path_cache = null
            key_cache = null
            val kmf_previousVal  = field
            field = iP
            fireModelEvent(ModelEvent(path(), ActionType.SET, Constants.att_generated_KMF_ID, iP, kmf_previousVal))
            if(previousParent != null) {
                // The parent moves its index entry from oldId to the new key; the non-null
                // assertion relies on a contained element always having a reference name in its
                // parent.
                previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
            }
        }


    /**
     * The getter returns a fresh list built from the map values, in ConcurrentHashMap iteration
     * order rather than insertion order, so callers cannot mutate the map through it.
     */
    override var cells: List<Cell>
        //_cells == oldcollection
        //cellsP == newCollection
        get() = _cells.values.toList()
        set(cellsP) {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            if (cellsP == null) {
                throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
            }
            internal_cells(cellsP, true, true)
        }

    /**
     * Replaces the whole cell set. The previous list is snapshotted, the current cells are
     * detached with opposite updates but no event, each new cell is keyed and linked, and one SET
     * event carries both lists.
     */
    fun internal_cells(cellsP: List<Cell>, setOpposite: Boolean, fireEvents: Boolean) {
        if (_cells.values != cellsP) {
            val kmf_previousVal  = cells
            internal_removeAllCells(true, false)
            for (el in cellsP) {
                val elKey = el.internalGetKey()
                // Cells processed earlier in the loop stay in the map when a later cell has no key
                // and the exception is thrown.
                if (elKey == null) {
                    throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                }
                _cells.put(elKey!!, el)
                (el as KMFContainerImpl).addInboundReference(this, Constants.ref_cells);
                // A cell still pointing at another feature is removed from that feature's cells
                // before being re-pointed here.
                if (el.feature != this) {
                    el.feature?.reflexiveMutator(ActionType.REMOVE, Constants.ref_cells, el, false, fireEvents)
                }
                el.reflexiveMutator(ActionType.SET, Constants.ref_feature, this, false, fireEvents);
            }
            if (fireEvents) {
                fireModelEvent(ModelEvent(path(), ActionType.SET, Constants.ref_cells, cellsP, kmf_previousVal))
            }
        }
    }

    /**
     * A null or empty key is rejected. A key already present leaves the first cell in place and
     * registers no inbound reference, but callers still run their opposite and event steps.
     */
    private fun doAddCells(cellsP: Cell) {
        val _key_ = cellsP.internalGetKey()
        if (_key_ == null || _key_ == "") {
            throw Exception(Constants.EMPTY_KEY)
        }
        if (!_cells.containsKey(_key_)) {
            _cells.put(_key_, cellsP)
            (cellsP as KMFContainerImpl).addInboundReference(this, Constants.ref_cells);
        }
    }

    /**
     * The public add and remove methods always request opposite updates and events and return this
     * for chaining.
     */
    override fun addCells(cellsP: Cell): Feature {
        internal_addCells(cellsP, true, true)
        return this
    }

    override fun addAllCells(cellsP: List<Cell>): Feature {
        internal_addAllCells(cellsP, true, true)
        return this
    }

    /**
     * setOpposite decides whether the cell's feature pointer is updated. reflexiveMutator passes
     * false when the cell itself started the change.
     */
    private fun internal_addCells(cellsP: Cell, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        doAddCells(cellsP)
        if (setOpposite) {
            // The cell leaves the feature it had, as when its own feature setter re-points it.
            if (cellsP.feature != this) {
                cellsP.feature?.reflexiveMutator(ActionType.REMOVE, Constants.ref_cells, cellsP, false, fireEvents)
            }
            // Passing setOpposite false stops the cell from calling addCells back on this feature,
            // which would otherwise recurse.
            cellsP.reflexiveMutator(ActionType.SET, Constants.ref_feature, this, false, fireEvents);
        }
        if (fireEvents) {
            fireModelEvent(ModelEvent(path(), ActionType.ADD, Constants.ref_cells, cellsP, null))
        }
    }

    /**
     * Adds each cell and fires one ADD_ALL event for the whole list instead of one ADD per cell.
     * Without setOpposite only the map and inbound references change.
     */
    private fun internal_addAllCells(cellsP: List<Cell>, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }

        if (setOpposite) {
            for (el in cellsP) {
                doAddCells(el)
                if (el.feature != this) {
                    el.feature?.reflexiveMutator(ActionType.REMOVE, Constants.ref_cells, el, false, fireEvents)
                }
                (el as KMFContainerImpl).reflexiveMutator(ActionType.SET, Constants.ref_feature, this, false, fireEvents);
            }
        } else {
            for (el in cellsP) {
                doAddCells(el)
            }
        }
        if (fireEvents) {
            fireModelEvent(ModelEvent(path(), ActionType.ADD_ALL, Constants.ref_cells, cellsP, null))
        }
    }
    override fun removeCells(cellsP: Cell): Feature {
        internal_removeCells(cellsP, true, true)
        return this
    }

    override fun removeAllCells(): Feature {
        internal_removeAllCells(true, true)
        return this
    }

    /**
     * Removal only acts when the cell's current key is in the map. An absent cell, or an empty
     * map, is a no-op with no event.
     */
    private fun internal_removeCells(cellsP: Cell, setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (_cells.size != 0 && _cells.containsKey(cellsP.internalGetKey())) {
            _cells.remove(cellsP.internalGetKey())
            (cellsP as KMFContainerImpl).removeInboundReference(this, Constants.ref_cells);
            if (setOpposite) {
                // The cell's feature becomes null without the cell calling back, since setOpposite
                // is false there.
                cellsP.reflexiveMutator(ActionType.SET, Constants.ref_feature, null, false, fireEvents);
            }
            if (fireEvents) {
                fireModelEvent(ModelEvent(path(), ActionType.REMOVE, Constants.ref_cells, null, cellsP))
            }
        }
    }

    /**
     * The snapshot is taken before the map is cleared so the REMOVE_ALL event can report the
     * removed cells. Cells lose their inbound reference and feature pointer only when setOpposite
     * is true.
     */
    private fun internal_removeAllCells(setOpposite: Boolean, fireEvents: Boolean) {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        val temp_els = cells
        if (setOpposite) {
            for (el in temp_els) {
                (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_cells)
                el.reflexiveMutator(ActionType.SET, Constants.ref_feature, null, false, fireEvents);
            }
        }
        _cells.clear()
        if (fireEvents) {
            fireModelEvent(ModelEvent(path(), ActionType.REMOVE_ALL, Constants.ref_cells, null, temp_els))
        }
    }
    /**
     * Entries are keyed by the cell's key at insertion time and kept current through RENEW_INDEX.
     * ConcurrentHashMap accepts neither null keys nor null values.
     */
    val _cells: MutableMap<String,pcm.Cell> = ConcurrentHashMap<String,pcm.Cell>()
    private var _parentGroup : pcm.FeatureGroup? = null
    override var parentGroup : pcm.FeatureGroup?
        get() = _parentGroup
        set(parentGroupP) {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            internal_parentGroup(parentGroupP, true, true)
        }

    /**
     * Does nothing when the group is unchanged. Otherwise it updates subFeatures on the old and
     * new groups when setOpposite is set, moves the inbound reference from the old group to the
     * new one, stores the new value and fires SET with the previous group.
     */
    fun internal_parentGroup(parentGroupP : pcm.FeatureGroup?, setOpposite: Boolean, fireEvents: Boolean)
    {
        if (_parentGroup!= parentGroupP)
        {
            if (setOpposite)
            {
                if (_parentGroup != null)
                {
                    _parentGroup!!.reflexiveMutator(ActionType.REMOVE, Constants.ref_subFeatures, this, false, fireEvents);
                }
                if (parentGroupP != null)
                {
                    parentGroupP.reflexiveMutator(ActionType.ADD, Constants.ref_subFeatures, this, false, fireEvents);
                }
            }
            val kmf_previousVal : pcm.FeatureGroup? = _parentGroup
            if (parentGroupP != null) {
                (parentGroupP as KMFContainerImpl).addInboundReference(this, Constants.ref_parentGroup);
            }
            if (_parentGroup != null)
            {
                (_parentGroup as KMFContainerImpl).removeInboundReference(this, Constants.ref_parentGroup);
            }
            _parentGroup = parentGroupP
            if (fireEvents) {
                fireModelEvent(ModelEvent(path(), ActionType.SET, Constants.ref_parentGroup, parentGroupP, kmf_previousVal))
            }
        }
    }


    /**
     * Unlike the nullable property, this builder takes a non-null group; detaching goes through
     * the property or reflexiveMutator.
     */
    override fun withParentGroup(ref: pcm.FeatureGroup): pcm.Feature
    {
        parentGroup = ref
        return this
    }

    /**
     * Dispatches a change named by a reference string, the path other elements use to update this
     * side of a shared reference. Attribute names ignore the mutation type and go through the
     * public setters, so read-only checks and events apply whatever fireEvents says.
     */
    override fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean) {
        when (refName) {
            Constants.att_name -> {
                name = value as? String
            }
            Constants.att_generated_KMF_ID -> {
                generated_KMF_ID = value as? String
            }
            Constants.ref_parentGroup -> {
                when (mutationType) {
                    ActionType.SET -> {
                        internal_parentGroup(value as? pcm.FeatureGroup, setOpposite, fireEvents)
                    }
                    ActionType.REMOVE -> {
                        // REMOVE ignores the passed value and always clears the parent group.
                        internal_parentGroup(null, setOpposite, fireEvents)
                    }
                    ActionType.ADD -> {
                        internal_parentGroup(value as? pcm.FeatureGroup, setOpposite, fireEvents)
                    }
                    // The parent group is not an indexed collection here, so RENEW_INDEX has
                    // nothing to update.
                    ActionType.RENEW_INDEX -> {
                    }
                    else -> {
                        throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
                    }
                }
            }
            Constants.ref_cells -> {
                when (mutationType) {
                    ActionType.ADD -> {
                        // The value is cast without checking, so a wrong type fails with
                        // ClassCastException before any state changes.
                        internal_addCells(value as pcm.Cell, setOpposite, fireEvents)
                    }
                    ActionType.ADD_ALL -> {
                        internal_addAllCells(value as List<pcm.Cell>, setOpposite, fireEvents)
                    }
                    ActionType.REMOVE -> {
                        internal_removeCells(value as pcm.Cell, setOpposite, fireEvents)
                    }
                    ActionType.REMOVE_ALL -> {
                        internal_removeAllCells(setOpposite, fireEvents)
                    }
                    ActionType.RENEW_INDEX -> {
                        // re-index the cell stored under its previous key
                        if (_cells.size != 0 && _cells.containsKey(value)) {
                            val obj = _cells.get(value)!!
                            val objNewKey = obj.internalGetKey()
                            if (objNewKey == null) {
                                throw Exception("Key newed to null " + obj)
                            }
                            _cells.remove(value)
                            _cells.put(objNewKey, obj)
                        }
                    }
                    else -> {
                        throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
                    }
                }
            }
            else -> {
                // Any reference name not handled above throws, naming the action, the reference
                // and this element.
                throw Exception("Can not reflexively " + mutationType + " for " + refName + " on " + this)
            }
        }
    }

    /**
     * The key is the generated id, computed once and cached. The id setter clears key_cache so the
     * next call picks up the new value.
     */
    override fun internalGetKey(): String? {
        if (key_cache != null) {
            return key_cache
        }
        key_cache = generated_KMF_ID
        return key_cache
    }

    override fun findCellsByID(key: String): Cell? {
        return this._cells.get(key)
    }


    /**
     * For parentGroup the single referenced group is returned only when its key equals idP. For
     * cells the map is looked up directly. Any other relation name yields null.
     */
    override fun findByID(relationName: String, idP: String): KMFContainer? {
        var objFound: KMFContainer? = null
        when (relationName) {
            (Constants.ref_parentGroup) -> {
                objFound = parentGroup
                if (objFound != null && objFound.internalGetKey() == idP) {
                    return objFound
                }
                objFound = null
            }
            (Constants.ref_cells) -> {
                objFound = findCellsByID(idP)
                return objFound
            }
        }
        return objFound
    }

    /**
     * Only non-contained references are walked here. The recursive and containedReference flags
     * are passed through to internal_visit unchanged, and endVisitRef is called whether or not
     * beginVisitRef accepted the reference.
     */
    override fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference : Boolean) {
        visitor.beginVisitElem(this)
        if(nonContainedReference){
            if (visitor.beginVisitRef(Constants.ref_parentGroup, Constants.pcm_FeatureGroup)){
                internal_visit(visitor,this.parentGroup,recursive,containedReference,nonContainedReference,Constants.ref_parentGroup);
            }
            visitor.endVisitRef(Constants.ref_parentGroup)
            if (visitor.beginVisitRef(Constants.ref_cells, Constants.pcm_Cell)){
                // Cells are visited in the map's key iteration order, with each value looked up
                // again by key.
                for(key in this._cells.keys)
                {
                    internal_visit(visitor,this._cells.get(key),recursive,containedReference,nonContainedReference,Constants.ref_cells);
                }
            }
            visitor.endVisitRef(Constants.ref_cells)
        }
        visitor.endVisitElem(this)
    }

    override fun visitAttributes(visitor: ModelAttributeVisitor) {
        // Attributes are reported in the order name, then generated_KMF_ID.
        visitor.visit(name,Constants.att_name,this)
        visitor.visit(generated_KMF_ID,Constants.att_generated_KMF_ID,this)
    }

    override fun metaClassName(): String {
        return Constants.pcm_Feature
    }

    /**
     * The overridden state below is declared by KMFContainerImpl and read or written by its
     * methods and by this class: container link, unset command, read-only flags, inbound
     * references, deletion flags, caches and listeners.
     */
    override var internal_eContainer: KMFContainer? = null

    override var internal_containmentRefName: String? = null

    override var internal_unsetCmd: RemoveFromContainerCommand? = null

    override var internal_readOnlyElem: Boolean = false

    override var internal_recursive_readOnlyElem: Boolean = false

    /**
     * Maps each referencing element to the reference names it uses to point here.
     * addInboundReference and removeInboundReference maintain it, and delete clears it after
     * advertising.
     */
    override var internal_inboundReferences: HashMap<KMFContainer, Set<String>> = HashMap<KMFContainer, Set<String>>()

    override var internal_deleteInProgress: Boolean = false

    override var internal_is_deleted: Boolean = false

    override var is_root: Boolean = false

    /**
     * path_cache and key_cache are cleared together by the id setter, because both depend on the
     * key.
     */
    override var path_cache: String? = null

    override var key_cache: String? = null

    override var internal_modelElementListeners: MutableList<ModelElementListener> = ArrayList()

    override var internal_modelTreeListeners: MutableList<ModelElementListener> = ArrayList()

    /**
     * Each override from here on forwards to KMFContainerImpl. Naming the supertype with
     * super<KMFContainerImpl> selects that implementation, as Kotlin requires when more than one
     * supertype could supply a member.
     */
    override fun isDeleted(): Boolean {
        return super<KMFContainerImpl>.isDeleted()
    }

    override fun eContainer(): KMFContainer? {
        return super<KMFContainerImpl>.eContainer()
    }

    override fun addInboundReference(path: KMFContainer, refName: String) {
        super<KMFContainerImpl>.addInboundReference(path, refName)
    }

    override fun removeInboundReference(path: KMFContainer, refName: String) {
        super<KMFContainerImpl>.removeInboundReference(path, refName)
    }

    override fun advertiseInboundRefs(action: ActionType, value: Any?) {
        super<KMFContainerImpl>.advertiseInboundRefs(action, value)
    }

    override fun setRecursiveReadOnly(): Unit {
        super<KMFContainerImpl>.setRecursiveReadOnly()
    }

    override fun setInternalReadOnly(): Unit {
        super<KMFContainerImpl>.setInternalReadOnly()
    }

    override fun setInternalRecursiveReadOnly(): Unit {
        super<KMFContainerImpl>.setInternalRecursiveReadOnly()
    }

    /**
     * The id setter reads this before changing the key so it can tell the parent which index to
     * renew.
     */
    override fun getRefInParent(): String? {
        return super<KMFContainerImpl>.getRefInParent()
    }

    override fun isReadOnly(): Boolean {
        return super<KMFContainerImpl>.isReadOnly()
    }

    override fun isRecursiveReadOnly(): Boolean {
        return super<KMFContainerImpl>.isRecursiveReadOnly()
    }

    /**
     * setEContainer supplies the unset command that delete later runs to remove this feature from
     * its container.
     */
    override fun setEContainer(
        container: KMFContainer?,
        unsetCmd: RemoveFromContainerCommand?,
        refNameInParent: String?
    ) {
        super<KMFContainerImpl>.setEContainer(container, unsetCmd, refNameInParent)
    }

    override fun select(query: String): List<KMFContainer> {
        return super<KMFContainerImpl>.select(query)
    }

    override fun addModelElementListener(lst: ModelElementListener) {
        super<KMFContainerImpl>.addModelElementListener(lst)
    }

    override fun removeModelElementListener(lst: ModelElementListener) {
        super<KMFContainerImpl>.removeModelElementListener(lst)
    }

    override fun removeAllModelElementListeners() {
        super<KMFContainerImpl>.removeAllModelElementListeners()
    }

    override fun addModelTreeListener(lst: ModelElementListener) {
        super<KMFContainerImpl>.addModelTreeListener(lst)
    }

    override fun removeModelTreeListener(lst: ModelElementListener) {
        super<KMFContainerImpl>.removeModelTreeListener(lst)
    }

    override fun removeAllModelTreeListeners() {
        super<KMFContainerImpl>.removeAllModelTreeListeners()
    }

    override fun internal_visit(
        visitor: ModelVisitor,
        internalElem: KMFContainer?,
        recursive: Boolean,
        containedReference: Boolean,
        nonContainedReference: Boolean,
        refName: String
    ) {
        super<KMFContainerImpl>.internal_visit(
            visitor,
            internalElem,
            recursive,
            containedReference,
            nonContainedReference,
            refName
        )
    }

    override fun isRoot(): Boolean {
        return super<KMFContainerImpl>.isRoot()
    }

    /**
     * Every fireModelEvent call in this class builds its event from path(), which is why the id
     * setter clears path_cache before firing.
     */
    override fun path(): String {
        return super<KMFContainerImpl>.path()
    }

    override fun modelEquals(similarObj: KMFContainer?): Boolean {
        return super<KMFContainerImpl>.modelEquals(similarObj)
    }

    override fun deepModelEquals(similarObj: KMFContainer?): Boolean {
        return super<KMFContainerImpl>.deepModelEquals(similarObj)
    }

    override fun findByPath(query: String): KMFContainer? {
        return super<KMFContainerImpl>.findByPath(query)
    }

    /**
     * Trace creation compares this element with another one, and the flags limit it to references,
     * attributes, merge or intersection output as KMFContainerImpl interprets them.
     */
    override fun createTraces(
        similarObj: KMFContainer?,
        isInter: Boolean,
        isMerge: Boolean,
        onlyReferences: Boolean,
        onlyAttributes: Boolean
    ): List<ModelTrace> {
        return super<KMFContainerImpl>.createTraces(
            similarObj,
            isInter,
            isMerge,
            onlyReferences,
            onlyAttributes
        )
    }

    override fun toTraces(attributes: Boolean, references: Boolean): List<ModelTrace> {
        return super<KMFContainerImpl>.toTraces(attributes, references)
    }

    /**
     * The visit helpers below all build on the visit method defined above, which walks only
     * non-contained references for this class.
     */
    override fun visitNotContained(visitor: ModelVisitor) {
        super<KMFContainerImpl>.visitNotContained(visitor)
    }

    override fun visitContained(visitor: ModelVisitor) {
        super<KMFContainerImpl>.visitContained(visitor)
    }

    override fun visitReferences(visitor: ModelVisitor) {
        super<KMFContainerImpl>.visitReferences(visitor)
    }

    override fun deepVisitNotContained(visitor: ModelVisitor) {
        super<KMFContainerImpl>.deepVisitNotContained(visitor)
    }

    override fun deepVisitContained(visitor: ModelVisitor) {
        super<KMFContainerImpl>.deepVisitContained(visitor)
    }

    override fun deepVisitReferences(visitor: ModelVisitor) {
        super<KMFContainerImpl>.deepVisitReferences(visitor)
    }
}
