/*
 * Declares a named model element with an ID and an optional parent FeatureGroup; each with-method
 * returns AbstractFeature, so calls can chain.
 */
package pcm

interface AbstractFeature : org.kevoree.modeling.api.KMFContainer {
     var name: String?
     fun withName(p: String):AbstractFeature
     var generated_KMF_ID: String?
     fun withGenerated_KMF_ID(p: String):AbstractFeature
     var parentGroup: pcm.FeatureGroup?
     fun withParentGroup(ref: pcm.FeatureGroup):AbstractFeature
}
