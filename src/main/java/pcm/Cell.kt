/*
 * Declares a model element holding content and raw content text, with nullable links to one
 * Feature, one Product and an interpreted Value, each settable through a chainable with-method.
 */
package pcm

interface Cell : org.kevoree.modeling.api.KMFContainer {
     var content: String?
     fun withContent(p: String):Cell
     var rawContent: String?
     fun withRawContent(p: String):Cell
     var generated_KMF_ID: String?
     fun withGenerated_KMF_ID(p: String):Cell
     var feature: pcm.Feature?
     fun withFeature(ref: pcm.Feature):Cell
     var interpretation: pcm.Value?
     fun withInterpretation(ref: pcm.Value):Cell
     var product: pcm.Product?
     fun withProduct(ref: pcm.Product):Cell
}
