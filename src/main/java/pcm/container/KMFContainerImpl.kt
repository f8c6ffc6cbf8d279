package pcm.container

import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.events.ModelElementListener
import org.kevoree.modeling.api.events.ModelEvent
import org.kevoree.modeling.api.trace.ModelTrace
import org.kevoree.modeling.api.util.ActionType
import org.kevoree.modeling.api.util.ElementParts
import org.kevoree.modeling.api.util.ModelVisitor
import org.kevoree.modeling.api.util.elementsByPath

/**
 * The behaviour that every generated element shares: containment, inbound references, read-only
 * state, paths, queries, visits, events, traces and equality. Each implementation holds the state
 * in the vars below.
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
     * Applies the action, with value, on every element that refers to this one, through the
     * reference it refers to it by.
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
                if (key == "*") ElementParts(elem).targets()[refName]?.values.orEmpty() else listOfNotNull(elem.findByID(refName, key))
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
        for (child in ElementParts(this).contained.values.flatten()) {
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

    /**
     * The same metaclass and the same attribute values.
     */
    override fun modelEquals(similarObj: KMFContainer?): Boolean {
        return similarObj != null && similarObj.metaClassName() == metaClassName() && ElementParts(similarObj).attributes == ElementParts(this).attributes
    }

    /**
     * modelEquals for this element and for each element below it at the same path on both sides,
     * with none more on either side and the same reference targets.
     */
    override fun deepModelEquals(similarObj: KMFContainer?): Boolean {
        val mine = elementsByPath(this)
        val theirs = elementsByPath(similarObj ?: return false)
        return mine.keys == theirs.keys && mine.all { (path, elem) ->
            val similar = theirs[path]!!
            elem.modelEquals(similar) && ElementParts(elem).targets().mapValues { it.value.keys } == ElementParts(similar).targets().mapValues { it.value.keys }
        }
    }

    /**
     * Compares this element with one at the same place in another model. A plain diff gives a SET
     * for each attribute that differs (with similar's value), an ADD for each reference target only
     * similar has and a REMOVE for each only this has; merge leaves out the REMOVEs; inter gives a
     * SET for each equal attribute and an ADD for each target both have.
     */
    override fun createTraces(similarObj: KMFContainer?, isInter: Boolean, isMerge: Boolean, onlyReferences: Boolean, onlyAttributes: Boolean): List<ModelTrace> {
        val traces = ArrayList<ModelTrace>()
        val mine = ElementParts(this)
        val theirs = ElementParts(similarObj ?: return traces)
        if (!onlyReferences) {
            for ((name, text) in theirs.attributes) {
                if ((mine.attributes[name] == text) == isInter) {
                    traces.add(ModelTrace(ActionType.SET, path(), name, content = text))
                }
            }
        }
        if (!onlyAttributes) {
            val myTargets = mine.targets()
            val theirTargets = theirs.targets()
            for (refName in myTargets.keys + theirTargets.keys) {
                val ours = myTargets[refName] ?: emptyMap()
                val others = theirTargets[refName] ?: emptyMap()
                for ((targetPath, target) in others.filterKeys { (it in ours) == isInter }) {
                    traces.add(ModelTrace(ActionType.ADD, path(), refName, targetPath, typeName = target.metaClassName()))
                }
                if (!isInter && !isMerge) {
                    (ours.keys - others.keys).forEach { traces.add(ModelTrace(ActionType.REMOVE, path(), refName, it)) }
                }
            }
        }
        return traces
    }

    /**
     * A SET for each attribute, with its text, and an ADD for each reference target.
     */
    override fun toTraces(attributes: Boolean, references: Boolean): List<ModelTrace> {
        val traces = ArrayList<ModelTrace>()
        val parts = ElementParts(this)
        if (attributes) {
            parts.attributes.forEach { (name, text) -> traces.add(ModelTrace(ActionType.SET, path(), name, content = text)) }
        }
        if (references) {
            for ((refName, targets) in parts.targets()) {
                targets.forEach { (targetPath, target) -> traces.add(ModelTrace(ActionType.ADD, path(), refName, targetPath, typeName = target.metaClassName())) }
            }
        }
        return traces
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
