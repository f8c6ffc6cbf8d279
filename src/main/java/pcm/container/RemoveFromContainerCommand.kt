package pcm.container

import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.util.ActionType

/**
 * Takes an element out of its container: run() applies the mutation that the container recorded
 * when it took the element in (a REMOVE from a collection, or a SET to null of a single reference).
 */
class RemoveFromContainerCommand(val target: KMFContainer, val mutatorType: ActionType, val refName: String, val element: Any?) {
    fun run() {
        target.reflexiveMutator(mutatorType, refName, element, true, true)
    }
}
