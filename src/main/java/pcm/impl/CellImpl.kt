/*
 * CellImpl is a model element that holds three string attributes (content, rawContent,
 * generated_KMF_ID) and three single-valued references: feature and product, whose far side keeps
 * a cells relation, and interpretation, a Value the cell contains. Every public setter checks
 * read-only state and then hands off to an internal_* method. That method updates the far side
 * through reflexiveMutator, keeps the target's inbound-reference record, stores the value and
 * fires a SET ModelEvent that carries the new and previous values. The far side calls back with
 * setOpposite false, which keeps the two sides from looping. The element key is generated_KMF_ID
 * cached in key_cache; most remaining members forward to KMFContainerImpl.
 */
package pcm.impl

import java.util.Date
import java.util.HashMap
import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.events.ModelElementListener
import org.kevoree.modeling.api.events.ModelEvent
import org.kevoree.modeling.api.trace.ModelTrace
import org.kevoree.modeling.api.util.ActionType
import org.kevoree.modeling.api.util.ModelAttributeVisitor
import org.kevoree.modeling.api.util.ModelVisitor
import pcm.Cell
import pcm.Feature
import pcm.Product
import pcm.Value
import pcm.container.KMFContainerImpl
import pcm.container.RemoveFromContainerCommand
import pcm.util.Constants

class CellImpl : KMFContainerImpl,Cell{
    /**
     * These overrides give storage to the bookkeeping properties declared by KMFContainerImpl; the
     * cell itself writes only some of them (caches, inbound references, deletion flags).
     */
    override var internal_eContainer : KMFContainer? = null
    override var internal_containmentRefName : String? = null
    override var internal_unsetCmd : RemoveFromContainerCommand? = null
    override var internal_readOnlyElem : Boolean = false
    override var internal_recursive_readOnlyElem : Boolean = false
    /**
     * Maps each element that references this cell to the reference names it uses; delete empties
     * it after advertising the removal.
     */
    override var internal_inboundReferences : HashMap<KMFContainer,Set<String>> = HashMap()
    override var internal_deleteInProgress : Boolean = false
    override var internal_is_deleted : Boolean = false
    override var is_root : Boolean = false
    /**
     * Both caches are cleared together whenever generated_KMF_ID changes; key_cache is filled
     * lazily by internalGetKey.
     */
    override var path_cache : String? = null
    override var key_cache : String? = null
    override var internal_modelElementListeners : MutableList<ModelElementListener> = ArrayList()
    override var internal_modelTreeListeners : MutableList<ModelElementListener> = ArrayList()

    
    /**
     * Unlinks feature, interpretation and product, deleting none of them. Each reference is
     * cleared through its public setter, so deleting a read-only cell throws before it is marked
     * deleted.
     */
    override fun delete() { internal_deleteInProgress=true;
// Setting feature to null through the setter also runs internal_feature with setOpposite true, so
// the feature's cells relation drops this cell as well.
if(feature!=null){(feature as KMFContainerImpl).removeInboundReference(this,Constants.ref_feature);feature=null}
// Clearing interpretation detaches the old Value from this container through setEContainer(null,
// null, null) but does not delete it.
if(interpretation!=null){(interpretation as KMFContainerImpl).removeInboundReference(this,Constants.ref_interpretation);interpretation=null}
if(product!=null){(product as KMFContainerImpl).removeInboundReference(this,Constants.ref_product);product=null}
// The REMOVE is advertised while internal_inboundReferences still holds its entries; the map is
// cleared only afterwards.
advertiseInboundRefs(ActionType.REMOVE, this)
internal_inboundReferences.clear()
// The unset command is stored by the parent when it takes this cell in; running it removes the
// cell from that container, and it is null for a cell without one.
internal_unsetCmd?.run();internal_is_deleted = true }
    override fun withContent(p : String) : Cell{content = p; return this}
    
    /**
     * The read-only check runs before the equality test, so even assigning the current value
     * throws on a read-only cell; an equal value otherwise fires no event.
     */
    override var content : String? = Constants.STRING_DEFAULTVAL
        set(iP) {
			if (isReadOnly()) { throw Exception(Constants.READ_ONLY_EXCEPTION) }
            if (iP != field) {
                val kmf_previousVal = field 
field = iP
// path() is evaluated after the field is written, and the event carries the new value before the
// previous one.
fireModelEvent(ModelEvent(path(),ActionType.SET,Constants.att_content,iP,kmf_previousVal))
            }
        }
    override fun withRawContent(p : String) : Cell{rawContent = p; return this}
    
    /**
     * Same pattern as content, reported under its own attribute name in events.
     */
    override var rawContent : String? = Constants.STRING_DEFAULTVAL
        set(iP) {
			if (isReadOnly()) { throw Exception(Constants.READ_ONLY_EXCEPTION) }
            if (iP != field) {
                val kmf_previousVal = field 
field = iP
fireModelEvent(ModelEvent(path(),ActionType.SET,Constants.att_rawContent,iP,kmf_previousVal))
            }
        }
    override fun withGenerated_KMF_ID(p : String) : Cell{generated_KMF_ID = p; return this}
    
    /**
     * The default id concatenates the hash code and the current time in milliseconds, e.g. hash
     * code 42 at time 1000 gives "421000".
     */
    override var generated_KMF_ID : String? = hashCode().toString()+Date().time.toString()
        set(iP) {
			if (isReadOnly()) { throw Exception(Constants.READ_ONLY_EXCEPTION) }
            if (iP != field) {
                // The old key and the parent slot must be read before the caches are cleared,
                // because the parent and the feature need the old key to re-index this cell.
                val oldId = internalGetKey()
val previousParent = eContainer()
val previousRefNameInParent = getRefInParent()
path_cache = null
key_cache = null
                val kmf_previousVal = field 
field = iP
// Fired after path_cache is cleared, so path() is recomputed rather than read from the stale
// cache.
fireModelEvent(ModelEvent(path(),ActionType.SET,Constants.att_generated_KMF_ID,iP,kmf_previousVal))
                // The parent is asked to renew its index under the ref name the cell held, passing
                // the old id so the stale entry can be found; a parent without a ref name would
                // fail on the !! here.
                if(previousParent!=null){previousParent.reflexiveMutator(ActionType.RENEW_INDEX,previousRefNameInParent!!,oldId,false,false)}
                // The feature's cells relation is reindexed the same way, again with the old id.
                featureValue?.reflexiveMutator(ActionType.RENEW_INDEX,Constants.ref_cells,oldId,false,false)
            }
        }
    private var productValue : Product? = null
    override var product : Product?
        get() = productValue
        set(productP) {
			if (isReadOnly()) { throw Exception(Constants.READ_ONLY_EXCEPTION) }
            internal_product(productP,true,true)
        }
    /**
     * Nothing happens when the new product equals the current one. With setOpposite the old
     * product removes this cell from its cells and the new one adds it, both with setOpposite
     * false so neither calls back into this cell.
     */
    fun internal_product(productP : Product?,setOpposite : Boolean,fireEvents : Boolean){if(productValue !=productP){
if(setOpposite){
productValue?.reflexiveMutator(ActionType.REMOVE,Constants.ref_cells,this,false,fireEvents)
productP?.reflexiveMutator(ActionType.ADD,Constants.ref_cells,this,false,fireEvents)
}
                val kmf_previousVal = productValue 
// A non-null product records this cell as an inbound reference; the previous product drops its
// record on every change.
if(productP!=null){(productP as KMFContainerImpl).addInboundReference(this,Constants.ref_product)}
(productValue as KMFContainerImpl?)?.removeInboundReference(this,Constants.ref_product)
productValue =productP
// fireEvents false lets the far side change the reference silently during its own mutation.
if(fireEvents){fireModelEvent(ModelEvent(path(),ActionType.SET,Constants.ref_product,productP,kmf_previousVal))}}}
    /**
     * Going through the setter keeps the read-only check, unlike calling internal_product
     * directly.
     */
    override fun withProduct(ref : Product) : Cell{
product = ref
return this
}
    private var featureValue : Feature? = null
    override var feature : Feature?
        get() = featureValue
        set(featureP) {
			if (isReadOnly()) { throw Exception(Constants.READ_ONLY_EXCEPTION) }
            internal_feature(featureP,true,true)
        }
    /**
     * Mirrors internal_product, keeping the feature's cells relation in step with this reference.
     */
    fun internal_feature(featureP : Feature?,setOpposite : Boolean,fireEvents : Boolean){if(featureValue !=featureP){
if(setOpposite){
featureValue?.reflexiveMutator(ActionType.REMOVE,Constants.ref_cells,this,false,fireEvents)
featureP?.reflexiveMutator(ActionType.ADD,Constants.ref_cells,this,false,fireEvents)
}
                val kmf_previousVal = featureValue 
if(featureP!=null){(featureP as KMFContainerImpl).addInboundReference(this,Constants.ref_feature)}
(featureValue as KMFContainerImpl?)?.removeInboundReference(this,Constants.ref_feature)
featureValue =featureP
if(fireEvents){fireModelEvent(ModelEvent(path(),ActionType.SET,Constants.ref_feature,featureP,kmf_previousVal))}}}
    override fun withFeature(ref : Feature) : Cell{
feature = ref
return this
}
    private var interpretationValue : Value? = null
    override var interpretation : Value?
        get() = interpretationValue
        set(interpretationP) {
			if (isReadOnly()) { throw Exception(Constants.READ_ONLY_EXCEPTION) }
            internal_interpretation(interpretationP,true,true)
        }
    /**
     * Interpretation is containment, so there is no far-side list to update and setOpposite is
     * ignored. The old Value loses its container, and the new one gets a command that SETs this
     * slot to null, so removing the Value later empties the slot.
     */
    fun internal_interpretation(interpretationP : Value?,setOpposite : Boolean,fireEvents : Boolean){if(interpretationValue !=interpretationP){
(interpretationValue as KMFContainerImpl?)?.setEContainer(null,null,null)
(interpretationP as KMFContainerImpl?)?.setEContainer(this,RemoveFromContainerCommand(this,ActionType.SET,Constants.ref_interpretation,null),Constants.ref_interpretation)
                val kmf_previousVal = interpretationValue 
if(interpretationP!=null){(interpretationP as KMFContainerImpl).addInboundReference(this,Constants.ref_interpretation)}
(interpretationValue as KMFContainerImpl?)?.removeInboundReference(this,Constants.ref_interpretation)
interpretationValue =interpretationP
if(fireEvents){fireModelEvent(ModelEvent(path(),ActionType.SET,Constants.ref_interpretation,interpretationP,kmf_previousVal))}}}
    override fun withInterpretation(ref : Value) : Cell{
interpretation = ref
return this
}
    // Applies a mutation to the attribute or reference named by refName; values of the wrong type become null
    override fun reflexiveMutator(mutationType: ActionType,refName: String, value: Any?, setOpposite: Boolean,fireEvents : Boolean) {
// Attribute names go through the public setters, so the read-only check applies and events fire
// whatever fireEvents says; a value of the wrong type, such as an Int for content, stores null.
if (refName == Constants.att_content) { content = value as? String; } else
if (refName == Constants.att_rawContent) { rawContent = value as? String; } else
if (refName == Constants.att_generated_KMF_ID) { generated_KMF_ID = value as? String; } else
if (refName == Constants.ref_feature) { when(mutationType){ActionType.SET->{ internal_feature(value as? Feature,setOpposite,fireEvents)}ActionType.REMOVE->{ internal_feature(null,setOpposite,fireEvents)}ActionType.ADD->{ internal_feature(value as? Feature,setOpposite,fireEvents)}ActionType.RENEW_INDEX->{}else->{throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION+mutationType)}} } else
if (refName == Constants.ref_interpretation) { when(mutationType){ActionType.SET->{ interpretation = value as? Value}ActionType.REMOVE->{interpretation = null }ActionType.ADD->{ interpretation = value as? Value}ActionType.RENEW_INDEX->{}else->{throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION+mutationType)}} } else
if (refName == Constants.ref_product) { when(mutationType){ActionType.SET->{ internal_product(value as? Product,setOpposite,fireEvents)}ActionType.REMOVE->{ internal_product(null,setOpposite,fireEvents)}ActionType.ADD->{ internal_product(value as? Product,setOpposite,fireEvents)}ActionType.RENEW_INDEX->{}else->{throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION+mutationType)}} } else
{throw Exception("Can not reflexively "+ mutationType +" for "+refName+" on "+this)}
}
    /**
     * The first call copies generated_KMF_ID into key_cache and later calls return it, which is
     * why the id setter must clear the cache; a null id leaves the cache null and is read again on
     * each call.
     */
    override fun internalGetKey() : String? {
if(key_cache!=null){
return key_cache
} else {
key_cache  = generated_KMF_ID
return key_cache
}
}
    /**
     * Each relation holds one object, so the lookup returns it only when its key equals idP; a
     * mismatch, an empty slot or an unknown relation name gives null.
     */
    override fun findByID(relationName : String,idP : String) : KMFContainer? {
if(relationName.equals(Constants.ref_feature)){val objFound = feature
if(objFound != null){
if(objFound.internalGetKey().equals(idP)){
return objFound
} else {
return null
}
} else {
return null
}
}
if(relationName.equals(Constants.ref_interpretation)){val objFound = interpretation
if(objFound != null){
if(objFound.internalGetKey().equals(idP)){
return objFound
} else {
return null
}
} else {
return null
}
}
if(relationName.equals(Constants.ref_product)){val objFound = product
if(objFound != null){
if(objFound.internalGetKey().equals(idP)){
return objFound
} else {
return null
}
} else {
return null
}
}
return null
}
    /**
     * Contained and non-contained references are gated separately: interpretation is visited only
     * with containedReference, and feature and product only with nonContainedReference.
     * endVisitRef is called even when beginVisitRef declines.
     */
    override fun visit(visitor : ModelVisitor,recursive : Boolean,containedReference : Boolean,nonContainedReference : Boolean) { 
visitor.beginVisitElem(this)
if(containedReference){if(visitor.beginVisitRef(Constants.ref_interpretation,Constants.pcm_Value)){
internal_visit(visitor,interpretation,recursive,containedReference,nonContainedReference,Constants.ref_interpretation)
}
visitor.endVisitRef(Constants.ref_interpretation)
}
if(nonContainedReference){if(visitor.beginVisitRef(Constants.ref_feature,Constants.pcm_Feature)){
internal_visit(visitor,feature,recursive,containedReference,nonContainedReference,Constants.ref_feature)
}
visitor.endVisitRef(Constants.ref_feature)
if(visitor.beginVisitRef(Constants.ref_product,Constants.pcm_Product)){
internal_visit(visitor,product,recursive,containedReference,nonContainedReference,Constants.ref_product)
}
visitor.endVisitRef(Constants.ref_product)
}
visitor.endVisitElem(this)
}
    /**
     * Attributes are reported in a fixed order: content, rawContent, then the id.
     */
    override fun visitAttributes(visitor : ModelAttributeVisitor) { 
visitor.visit(content,Constants.att_content,this)
visitor.visit(rawContent,Constants.att_rawContent,this)
visitor.visit(generated_KMF_ID,Constants.att_generated_KMF_ID,this)
}
    /**
     * Returns the metaclass constant for cells.
     */
    override fun metaClassName() : String {

return Constants.pcm_Cell
}
    /**
     * The remaining overrides forward to KMFContainerImpl, naming it explicitly as the supertype
     * whose implementation is used.
     */
    override fun isDeleted() : Boolean { return super<KMFContainerImpl>.isDeleted(
) }
    override fun eContainer() : KMFContainer? { return super<KMFContainerImpl>.eContainer(
) }
    override fun addInboundReference(path : KMFContainer,refName : String) { super<KMFContainerImpl>.addInboundReference(path  ,refName) }
    override fun removeInboundReference(path : KMFContainer,refName : String) { super<KMFContainerImpl>.removeInboundReference(path  ,refName) }
    override fun advertiseInboundRefs(action : ActionType,value : Any?) { super<KMFContainerImpl>.advertiseInboundRefs(action  ,value) }
    override fun setRecursiveReadOnly() { super<KMFContainerImpl>.setRecursiveReadOnly(
) }
    override fun setInternalReadOnly() { super<KMFContainerImpl>.setInternalReadOnly(
) }
    override fun setInternalRecursiveReadOnly() { super<KMFContainerImpl>.setInternalRecursiveReadOnly(
) }
    override fun getRefInParent() : String? { return super<KMFContainerImpl>.getRefInParent(
) }
    override fun isReadOnly() : Boolean { return super<KMFContainerImpl>.isReadOnly(
) }
    override fun isRecursiveReadOnly() : Boolean { return super<KMFContainerImpl>.isRecursiveReadOnly(
) }
    /**
     * internal_interpretation calls this on its Value with this cell as container; the command
     * passed here is what delete later runs.
     */
    override fun setEContainer(container : KMFContainer?,unsetCmd : RemoveFromContainerCommand?,refNameInParent : String?) { super<KMFContainerImpl>.setEContainer(container  ,unsetCmd  ,refNameInParent) }
    override fun select(query : String) : List<KMFContainer> { return super<KMFContainerImpl>.select(query
) }
    override fun addModelElementListener(lst : ModelElementListener) { super<KMFContainerImpl>.addModelElementListener(lst) }
    override fun removeModelElementListener(lst : ModelElementListener) { super<KMFContainerImpl>.removeModelElementListener(lst) }
    override fun removeAllModelElementListeners() { super<KMFContainerImpl>.removeAllModelElementListeners(
) }
    override fun addModelTreeListener(lst : ModelElementListener) { super<KMFContainerImpl>.addModelTreeListener(lst) }
    override fun removeModelTreeListener(lst : ModelElementListener) { super<KMFContainerImpl>.removeModelTreeListener(lst) }
    override fun removeAllModelTreeListeners() { super<KMFContainerImpl>.removeAllModelTreeListeners(
) }
    override fun internal_visit(visitor : ModelVisitor,internalElem : KMFContainer?,recursive : Boolean,containedReference : Boolean,nonContainedReference : Boolean,refName : String) { super<KMFContainerImpl>.internal_visit(visitor  ,internalElem,recursive,containedReference,nonContainedReference,refName) }
    override fun isRoot() : Boolean { return super<KMFContainerImpl>.isRoot(
) }
    /**
     * Every ModelEvent fired by this class takes its element path from here.
     */
    override fun path() : String { return super<KMFContainerImpl>.path(
) }
    override fun modelEquals(similarObj : KMFContainer?) : Boolean { return super<KMFContainerImpl>.modelEquals(similarObj) }
    override fun deepModelEquals(similarObj : KMFContainer?) : Boolean { return super<KMFContainerImpl>.deepModelEquals(similarObj) }
    override fun findByPath(query : String) : KMFContainer? { return super<KMFContainerImpl>.findByPath(query
) }
    /**
     * Trace creation and model comparison are left wholly to the shared implementation, which
     * reads attributes and references through the visitors above.
     */
    override fun createTraces(similarObj : KMFContainer?,isInter : Boolean,isMerge : Boolean,onlyReferences : Boolean,onlyAttributes : Boolean) : List<ModelTrace> { return super<KMFContainerImpl>.createTraces(similarObj  ,isInter,isMerge,onlyReferences,onlyAttributes
) }
    override fun toTraces(attributes : Boolean,references : Boolean) : List<ModelTrace> { return super<KMFContainerImpl>.toTraces(attributes  ,references
) }
    override fun visitNotContained(visitor : ModelVisitor) { super<KMFContainerImpl>.visitNotContained(visitor
) }
    override fun visitContained(visitor : ModelVisitor) { super<KMFContainerImpl>.visitContained(visitor
) }
    override fun visitReferences(visitor : ModelVisitor) { super<KMFContainerImpl>.visitReferences(visitor
) }
    /**
     * The deep visitors also forward unchanged; their traversal goes through visit and
     * internal_visit defined above.
     */
    override fun deepVisitNotContained(visitor : ModelVisitor) { super<KMFContainerImpl>.deepVisitNotContained(visitor
) }
    override fun deepVisitContained(visitor : ModelVisitor) { super<KMFContainerImpl>.deepVisitContained(visitor
) }
    override fun deepVisitReferences(visitor : ModelVisitor) { super<KMFContainerImpl>.deepVisitReferences(visitor
) }
}
