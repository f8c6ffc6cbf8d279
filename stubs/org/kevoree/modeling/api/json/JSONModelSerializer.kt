// Stand-in for the modeling API library (org.kevoree.modeling.api); see README.md.
package org.kevoree.modeling.api.json

import org.json.JSONArray
import org.json.JSONObject
import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.util.ElementParts

/**
 * One JSON object an element: "eClass", each attribute by name, each contained reference as an
 * array of nested objects, each other reference as an array of the targets' paths.
 */
class JSONModelSerializer {
    fun serialize(model: KMFContainer): String {
        return toJson(model).toString()
    }

    private fun toJson(elem: KMFContainer): JSONObject {
        val parts = ElementParts(elem)
        val obj = JSONObject().put("eClass", elem.metaClassName())
        for ((name, text) in parts.attributes) {
            obj.put(name, text ?: JSONObject.NULL)
        }
        for ((refName, children) in parts.contained) {
            obj.put(refName, JSONArray(children.map { toJson(it) }))
        }
        for ((refName, targets) in parts.references) {
            obj.put(refName, JSONArray(targets.map { it.path() }))
        }
        return obj
    }
}
