// Stand-in for the modeling API library (org.kevoree.modeling.api); see README.md.
package org.kevoree.modeling.api.json

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.KMFFactory
import org.kevoree.modeling.api.util.ModelBuilder

/**
 * Reads what JSONModelSerializer writes back into a model, made root.
 */
class JSONModelLoader(val factory: KMFFactory) {
    fun loadModelFromString(text: String): List<KMFContainer> {
        val json = try {
            JSONObject(text)
        } catch (e: JSONException) {
            throw Exception("Malformed JSON: " + e.message, e)
        }
        val builder = ModelBuilder(factory)
        return builder.finish(load(json, builder))
    }

    private fun load(obj: JSONObject, builder: ModelBuilder): KMFContainer {
        val elem = builder.create(obj.optString("eClass"))
        for (name in obj.keySet()) {
            val value = obj.get(name)
            if (name != "eClass" && value !is JSONArray) {
                builder.setAttribute(elem, name, if (value == JSONObject.NULL) null else value.toString())
            }
        }
        for (name in obj.keySet()) {
            val value = obj.get(name) as? JSONArray ?: continue
            for (item in value) {
                if (item is JSONObject) {
                    builder.addContained(elem, name, load(item, builder))
                } else {
                    builder.addReference(elem, name, item.toString())
                }
            }
        }
        return elem
    }
}
