package pcm.container

import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.events.ModelElementListener
import org.kevoree.modeling.api.events.ModelEvent
import org.kevoree.modeling.api.trace.ModelTrace
import org.kevoree.modeling.api.util.ActionType
import org.kevoree.modeling.api.util.ModelVisitor

/**
 * The behaviour that every generated element shares: containment, inbound references, read-only
 * state, paths, queries, visits and events. Each implementation holds the state in the vars below.
 */
interface KMFContainerImpl : KMFContainer {
    var internal_eContainer: KMFContainer?
    var internal_containmentRefName: String?
    var internal_unsetCmd: RemoveFromContainerCommand?
    var internal_readOnlyElem: Boolean
    var internal_recursive_readOnlyElem: Boolean
    var internal_inboundReferences: HashMap<KMFContainer, Set<String>>
    var internal_deleteInProgress: Boolean
    var internal_is_deleted: Boolean
    var is_root: Boolean
    var path_cache: String?
    var key_cache: String?
    var internal_modelElementListeners: MutableList<ModelElementListener>
    var internal_modelTreeListeners: MutableList<ModelElementListener>

    override fun isDeleted(): Boolean {
        return internal_is_deleted
    }

    override fun eContainer(): KMFContainer? {
        return internal_eContainer
    }

    override fun getRefInParent(): String? {
        return internal_containmentRefName
    }

    override fun isRoot(): Boolean {
        return is_root
    }

    /**
     * Records the container. An element that is moved to another container first leaves the one
     * it is in, through the command that container gave it.
     */
    fun setEContainer(container: KMFContainer?, unsetCmd: RemoveFromContainerCommand?, refNameInParent: String?) {
        val previousCmd = internal_unsetCmd
        if (container != null && previousCmd != null && internal_eContainer !== container) {
            internal_unsetCmd = null
            previousCmd.run()
        }
        internal_eContainer = container
        internal_unsetCmd = unsetCmd
        internal_containmentRefName = refNameInParent
        path_cache = null
    }

    fun addInboundReference(path: KMFContainer, refName: String) {
        internal_inboundReferences[path] = (internal_inboundReferences[path] ?: emptySet()) + refName
    }

    fun removeInboundReference(path: KMFContainer, refName: String) {
        val refs = (internal_inboundReferences[path] ?: return) - refName
        if (refs.isEmpty()) {
            internal_inboundReferences.remove(path)
        } else {
            internal_inboundReferences[path] = refs
        }
    }

    /**
     * Applies the action, with this element's value, on every element that refers to this one,
     * under the reference it refers to it by.
     */
    fun advertiseInboundRefs(action: ActionType, value: Any?) {
        for ((holder, refNames) in internal_inboundReferences.entries.toList()) {
            for (refName in refNames) {
                holder.reflexiveMutator(action, refName, value, true, true)
            }
        }
    }

    override fun isReadOnly(): Boolean {
        return internal_readOnlyElem
    }

    override fun isRecursiveReadOnly(): Boolean {
        return internal_recursive_readOnlyElem
    }

    override fun setInternalReadOnly() {
        internal_readOnlyElem = true
    }

    fun setInternalRecursiveReadOnly() {
        internal_recursive_readOnlyElem = true
        setInternalReadOnly()
    }

    override fun setRecursiveReadOnly() {
        deepVisitContained(object : ModelVisitor() {
            override fun visit(elem: KMFContainer, refNameInParent: String, parent: KMFContainer) {
                (elem as KMFContainerImpl).setInternalRecursiveReadOnly()
            }
        })
        setInternalRecursiveReadOnly()
    }

    /**
     * "/" for a root, "" for an element that is neither a root nor contained, else the container's
     * path followed by `ref[key]`; the container's part is left out when it is a root or has no
     * container itself.
     */
    override fun path(): String {
        if (is_root) {
            return "/"
        }
        val container = internal_eContainer ?: return ""
        val step = internal_containmentRefName + "[" + internalGetKey() + "]"
        if (container.isRoot() || container.eContainer() == null) {
            return step
        }
        return container.path() + "/" + step
    }

    /**
     * Resolves a path such as `products[p1]/cells[c1]` from this element, one step at a time.
     */
    override fun findByPath(query: String): KMFContainer? {
        var current: KMFContainer = this
        for ((refName, key) in pathSteps(query) ?: return null) {
            current = current.findByID(refName, key) ?: return null
        }
        return current
    }

    /**
     * Takes the path syntax of findByPath, where a key may also be `*` for every element of that
     * reference, and returns all the elements that match.
     */
    override fun select(query: String): List<KMFContainer> {
        var current: List<KMFContainer> = listOf(this)
        for ((refName, key) in pathSteps(query) ?: return emptyList()) {
            current = current.flatMap { elem ->
                if (key == "*") referenced(elem, refName) else listOfNotNull(elem.findByID(refName, key))
            }
        }
        return current
    }

    fun internal_visit(visitor: ModelVisitor, internalElem: KMFContainer?, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean, refName: String) {
        if (internalElem == null) {
            return
        }
        visitor.visit(internalElem, refName, this)
        // Only the elements this one contains are entered, so reference cycles are never followed.
        if (recursive && internalElem.eContainer() === this && internalElem.getRefInParent() == refName) {
            internalElem.visit(visitor, recursive, containedReference, nonContainedReference)
        }
    }

    override fun visitNotContained(visitor: ModelVisitor) {
        visit(visitor, false, false, true)
    }

    override fun visitContained(visitor: ModelVisitor) {
        visit(visitor, false, true, false)
    }

    override fun visitReferences(visitor: ModelVisitor) {
        visit(visitor, false, true, true)
    }

    override fun deepVisitNotContained(visitor: ModelVisitor) {
        visitNotContained(visitor)
        for (child in referenced(this, null)) {
            child.deepVisitNotContained(visitor)
        }
    }

    override fun deepVisitContained(visitor: ModelVisitor) {
        visit(visitor, true, true, false)
    }

    override fun deepVisitReferences(visitor: ModelVisitor) {
        visit(visitor, true, true, true)
    }

    override fun addModelElementListener(lst: ModelElementListener) {
        internal_modelElementListeners.add(lst)
    }

    override fun removeModelElementListener(lst: ModelElementListener) {
        internal_modelElementListeners.remove(lst)
    }

    override fun removeAllModelElementListeners() {
        internal_modelElementListeners.clear()
    }

    override fun addModelTreeListener(lst: ModelElementListener) {
        internal_modelTreeListeners.add(lst)
    }

    override fun removeModelTreeListener(lst: ModelElementListener) {
        internal_modelTreeListeners.remove(lst)
    }

    override fun removeAllModelTreeListeners() {
        internal_modelTreeListeners.clear()
    }

    /**
     * Hands the event to this element's listeners, then to the tree listeners of this element and
     * of each container above it.
     */
    fun fireModelEvent(evt: ModelEvent) {
        internal_modelElementListeners.toList().forEach { it.elementChanged(evt) }
        var current: KMFContainer? = this
        while (current is KMFContainerImpl) {
            current.internal_modelTreeListeners.toList().forEach { it.elementChanged(evt) }
            current = current.eContainer()
        }
    }

    override fun modelEquals(similarObj: KMFContainer?): Boolean {
        TODO("model equality")
    }

    override fun deepModelEquals(similarObj: KMFContainer?): Boolean {
        TODO("model equality")
    }

    override fun createTraces(similarObj: KMFContainer?, isInter: Boolean, isMerge: Boolean, onlyReferences: Boolean, onlyAttributes: Boolean): List<ModelTrace> {
        TODO("model traces")
    }

    override fun toTraces(attributes: Boolean, references: Boolean): List<ModelTrace> {
        TODO("model traces")
    }
}

/**
 * The steps of a path, each a reference name and a key, or null when the text is not such a path.
 */
private fun pathSteps(query: String): List<Pair<String, String>>? {
    val steps = query.removePrefix("/")
    val found = Regex("""([^/\[\]]+)\[([^\]]*)]""").findAll(steps).toList()
    if (found.isEmpty() || found.joinToString("/") { it.value } != steps) {
        return null
    }
    return found.map { Pair(it.groupValues[1], it.groupValues[2]) }
}

/**
 * The targets of the named reference of elem; with a null name, the elements that elem contains.
 */
internal fun referenced(elem: KMFContainer, refName: String?): List<KMFContainer> {
    val targets = ArrayList<KMFContainer>()
    elem.visit(object : ModelVisitor() {
        override fun visit(elem: KMFContainer, refNameInParent: String, parent: KMFContainer) {
            if (refName == null || refName == refNameInParent) {
                targets.add(elem)
            }
        }
    }, false, true, refName != null)
    return targets
}
