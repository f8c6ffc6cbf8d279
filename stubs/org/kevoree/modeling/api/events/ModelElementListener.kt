// Stand-in for the modeling API library (org.kevoree.modeling.api); see README.md.
package org.kevoree.modeling.api.events

interface ModelElementListener {
    fun elementChanged(evt: ModelEvent)
}
