// Stand-in for the modeling API library (org.kevoree.modeling.api); see README.md.
package org.kevoree.modeling.api.util

import org.kevoree.modeling.api.KMFContainer

interface ModelAttributeVisitor {
    fun visit(value: Any?, name: String, parent: KMFContainer)
}
