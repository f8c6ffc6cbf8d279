/*
 * Declares the matrix itself: a name, a generated id, and two lists, products and features. Each
 * list has chaining methods to add one element, add many, remove one or clear it, plus a lookup by
 * id string. In the example, one of these is handed to the factory's root method before its lists
 * are filled.
 */
package pcm

interface PCM : org.kevoree.modeling.api.KMFContainer {
     var name: String?
     fun withName(p: String):PCM
     var generated_KMF_ID: String?
     fun withGenerated_KMF_ID(p: String):PCM
     var products: List<pcm.Product>
     fun addProducts(products: pcm.Product): PCM
     fun addAllProducts(products: List<pcm.Product>): PCM
     fun removeProducts(products: pcm.Product): PCM
     fun removeAllProducts():PCM
     fun findProductsByID(key: String): pcm.Product?
     var features: List<pcm.AbstractFeature>
     fun addFeatures(features: pcm.AbstractFeature): PCM
     fun addAllFeatures(features: List<pcm.AbstractFeature>): PCM
     fun removeFeatures(features: pcm.AbstractFeature): PCM
     fun removeAllFeatures():PCM
     fun findFeaturesByID(key: String): pcm.AbstractFeature?
}
