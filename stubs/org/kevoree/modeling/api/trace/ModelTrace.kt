// Stand-in for the modeling API library (org.kevoree.modeling.api); see README.md.
package org.kevoree.modeling.api.trace

import org.kevoree.modeling.api.util.ActionType

/**
 * One change: on the element at srcPath, its attribute or reference refName gets the text content
 * (SET), or the element at objPath, of metaclass typeName, is added to it or removed from it.
 */
class ModelTrace(val traceType: ActionType, val srcPath: String, val refName: String, val objPath: String? = null, val content: String? = null, val typeName: String? = null) {
    override fun toString(): String {
        val what = if (objPath != null) objPath + (if (typeName != null) " : " + typeName else "") else "\"" + content + "\""
        return traceType.toString() + " " + srcPath + " " + refName + " " + what
    }
}
