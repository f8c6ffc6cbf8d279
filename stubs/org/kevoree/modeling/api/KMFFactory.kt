// Stand-in for the modeling API library (org.kevoree.modeling.api); see README.md.
package org.kevoree.modeling.api

import org.kevoree.modeling.api.compare.ModelCompare
import org.kevoree.modeling.api.json.JSONModelLoader
import org.kevoree.modeling.api.json.JSONModelSerializer
import org.kevoree.modeling.api.xmi.XMIModelLoader
import org.kevoree.modeling.api.xmi.XMIModelSerializer

interface KMFFactory {
    fun create(metaClassName: String): KMFContainer?
    fun root(elem: KMFContainer)
    fun select(query: String): List<KMFContainer>
    fun lookup(path: String): KMFContainer?
    fun createJSONSerializer(): JSONModelSerializer
    fun createJSONLoader(): JSONModelLoader
    fun createXMISerializer(): XMIModelSerializer
    fun createXMILoader(): XMIModelLoader
    fun createModelCompare(): ModelCompare
    fun createModelCloner(): ModelCloner
    fun createModelPruner(): ModelPruner
}
