// Stand-in for the modeling API library (org.kevoree.modeling.api); see README.md.
package org.kevoree.modeling.api.events

import org.kevoree.modeling.api.util.ActionType

/**
 * One change: the path of the changed element, the kind of change, the attribute or reference
 * changed, and its new and previous value.
 */
class ModelEvent(val sourcePath: String, val etype: ActionType, val elementAttributeName: String, val value: Any?, val previous_value: Any?)
