/*
 * Declares a value that pairs unit text with one other value, both set by chaining.
 */
package pcm

interface Unit : org.kevoree.modeling.api.KMFContainer, pcm.Value {
     var unit: String?
     fun withUnit(p: String):Unit
     var value: pcm.Value?
     fun withValue(ref: pcm.Value):Unit
}
