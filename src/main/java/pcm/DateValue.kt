/*
 * Declares a model value that keeps its date as text and has a chaining setter.
 */
package pcm

interface DateValue : org.kevoree.modeling.api.KMFContainer, pcm.Value {
     var value: String?
     fun withValue(p: String):DateValue
}
